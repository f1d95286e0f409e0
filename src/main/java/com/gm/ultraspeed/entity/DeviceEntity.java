/*
 * Carries one device record between components, including name and type, purchase and trial flags,
 * expiry, connection state and server id, port and password. Every field is a String kept as
 * given, with no parsing or validation. It is Serializable so it can be passed in serialized form.
 */
package com.gm.ultraspeed.entity;

import java.io.Serializable;

/**
 * 传递设备信息的实体类
 */
public class DeviceEntity implements Serializable {

    String device_id;
    /**
     * 设备名
     */
    String device_name;
    /**
     * 设备类型
     */
    String device_type;
    /**
     * buyed, trial and connected are stored as strings, not booleans. Readers must compare or
     * parse the text themselves.
     */
    String buyed;
    /**
     * 是否在试用中
     */
    String trial;
    /**
     * 到期时间
     */
    String expire_in;
    String server_id;
    String server_pass;
    String server_port;
    String connected;
    String UDID;

    public String getBuyed() {
        return buyed;
    }

    public String getConnected() {
        return connected;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getDevice_name() {
        return device_name;
    }

    public String getDevice_type() {
        return device_type;
    }

    public String getExpire_in() {
        return expire_in;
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

    public String getTrial() {
        return trial;
    }

    public String getUDID() {
        return UDID;
    }

    public void setBuyed(String buyed) {
        this.buyed = buyed;
    }

    public void setConnected(String connected) {
        this.connected = connected;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public void setExpire_in(String expire_in) {
        this.expire_in = expire_in;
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

    public void setTrial(String trial) {
        this.trial = trial;
    }

    public void setUDID(String UDID) {
        this.UDID = UDID;
    }

}
