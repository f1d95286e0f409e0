/*
 * Supplies the app id and app hash as placeholder strings, returning one of two pairs depending on
 * how BuildScript.getUiVersion() compares with the literal "ui1".
 */
package com.gm.ultraspeed.constant;

import com.gm.ultraspeed.BuildScript;

public class AppKeys {
    public static String getAppId() {
        if (BuildScript.getUiVersion() == "ui1") {
            return "YOUR_APP_ID_UI1";
        } else {
            return "YOUR_APP_ID";
        }
    }

    public static String getAppHash() {
        if (BuildScript.getUiVersion() == "ui1") {
            return "YOUR_APP_SECRET_UI1";
        } else {
            return "YOUR_APP_SECRET";
        }

    }
}
