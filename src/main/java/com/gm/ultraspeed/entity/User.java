/*
 * Holds the current user's profile in static fields behind a lazily created singleton. getInstance
 * builds the object on first use and records the device serial as udid. The instance getters and
 * setters read and write the shared static fields. Because the data is static, every reference,
 * including one installed through update, sees the same values.
 */
package com.gm.ultraspeed.entity;

import android.os.Build;

public class User {
    private static String udid;
    private static String uid;
    private static String username;
    private static String buyed;
    private static String device_id;
    private static String trial;

    public static String getTrial() {
        return trial;
    }

    public static void setTrial(String trial) {
        User.trial = trial;
    }

    public static void update(User user) {
        // Passing null makes the next getInstance build a new object, which rewrites udid.
        instance = user;
    }

    /**
     * expire_in starts as "0", while the other fields start null.
     */
    private static String expire_in = "0";

    private static User instance;

    /**
     * Private, so only getInstance creates an object. Each construction overwrites udid with
     * Build.SERIAL.
     */
    private User() {
        udid = Build.SERIAL;
    }

    public static User getInstance() {
        if (instance == null) {
            instance = new User();
        }
        return instance;
    }

    public String getBuyed() {
        return buyed;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getExpire_in() {
        return expire_in;
    }

    public String getUdid() {
        return udid;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public void setBuyed(String buyed) {
        this.buyed = buyed;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setExpire_in(String expire_in) {
        this.expire_in = expire_in;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String toString() {
        return "udid:" + udid + "\n" +
                "uid:" + uid + "\n" +
                "userName:" + username + "\n" +
                "expire_in:" + expire_in + "\n" +
                "device_id" + device_id + "\n" +
                "trial";
    }
}
