package com.gm.ultraspeed;

/**
 * Build settings of this build (the Google Play one). The fields are not final so tests can switch
 * them.
 */
public class BuildScript {

    public enum VersionType {
        OnlyChina, OnlyGoogle
    }

    public static boolean debugMode = false;
    public static boolean testMode = false;
    public static boolean facebookEnabled = true;
    public static boolean facebookDebug = false;
    public static VersionType versionType = VersionType.OnlyGoogle;

    private static String uiVersion = "ui2";

    public static String getUiVersion() {
        return uiVersion;
    }
}
