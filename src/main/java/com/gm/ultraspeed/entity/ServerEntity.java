/*
 * Bundles the details for one server connection, namely user, device, hostname, server id, port
 * and password, all as strings. It is Serializable for passing between components. toString builds
 * a multi-line summary with Chinese labels, one field per line.
 */
package com.gm.ultraspeed.entity;

import java.io.Serializable;

/**
 * 用于封装服务器各种信息
 */
public class ServerEntity implements Serializable{

    String uid;
    String device_id;
    String hostname;
    String server_id;
    String server_port;
    String server_pass;

    public String getDevice_id() {
        return device_id;
    }

    public String getHostname() {
        return hostname;
    }

    public String getServer_id() {
        return server_id;
    }

    public String getServer_pass() {
        return server_pass;
    }

    public String getServer_port() {
        return server_port;
    }

    public String getUid() {
        return uid;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public void setServer_pass(String server_pass) {
        this.server_pass = server_pass;
    }

    public void setServer_port(String server_port) {
        this.server_port = server_port;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        // Null fields print as "null". The password is included in the text as stored.
        return "用户uid: " + uid +
                " 设备id: " + device_id + '\n' +
                "服务器: " + hostname + '\n' +
                "服务器id: " + server_id + '\n' +
                "服务器端口号: " + server_port  + '\n' +
                "连接密码: " + server_pass + '\n';
    }
}
