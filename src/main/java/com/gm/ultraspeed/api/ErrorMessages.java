/*
 * Turns server error keys into localized strings from app resources, and shows short toasts with
 * either a message's text or a fallback resource. getErrorMessage receives the raw error body from
 * ApiClient's failed responses. Its result becomes the error_description in the JSON that
 * ApiClient returns.
 */
package com.gm.ultraspeed.api;

import android.content.Context;
import android.os.Message;
import android.widget.Toast;

import com.ultraspeed.vpn1.R;

public class ErrorMessages {

    /**
     * Matches the whole string exactly and case-sensitively. Any other text, including an empty
     * body or a key wrapped in JSON, gives an empty string. A null message throws
     * NullPointerException from the String switch.
     */
    public static String getErrorMessage(Context context, String message) {
        String messageStr = "";
        switch (message) {
            case "unavail_uid":
                messageStr = context.getString(R.string.unavail_uid);
                break;
            case "unavail_udid":
                messageStr = context.getString(R.string.unavail_udid);
                break;
            case "unavail_server_id":
                messageStr = context.getString(R.string.unavail_server_id);
                break;
            case "unavail_server_port":
                messageStr = context.getString(R.string.unavail_server_port);
                break;
            case "unavail_server_pass":
                messageStr = context.getString(R.string.unavail_server_pass);
                break;
            case "unavail_device_type":
                messageStr = context.getString(R.string.unavail_device_type);
                break;
            case "unavail_channel":
                messageStr = context.getString(R.string.unavail_channel);
                break;
            case "user_not_register":
                messageStr = context.getString(R.string.user_not_register);
                break;
            case "device_not_register":
                messageStr = context.getString(R.string.device_not_register);
                break;
            case "user_register_failed":
                messageStr = context.getString(R.string.user_register_failed);
                break;
            case "device_register_failed":
                messageStr = context.getString(R.string.device_register_failed);
                break;
            case "available_server_empty":
                messageStr = context.getString(R.string.available_server_empty);
                break;
            case "user_expired":
                messageStr = context.getString(R.string.user_expired);
                break;
            case "verify_code_error":
                messageStr = context.getString(R.string.verify_code_error);
                break;
            case "invalid_password_old":
                messageStr = context.getString(R.string.invalid_password_old);
                break;
            case "unavail_user":
                messageStr = context.getString(R.string.unavail_user);
                break;
            case "user_banned":
                messageStr = context.getString(R.string.user_banned);
                break;
            case "invalid_password":
                messageStr = context.getString(R.string.invalid_password);
                break;
            case "email_not_exist":
                messageStr = context.getString(R.string.email_not_exist);
                break;
            case "email_exist":
                messageStr = context.getString(R.string.email_exist);
                break;
            case "invalid_device":
                messageStr = context.getString(R.string.invalid_device);
                break;
        }
        return messageStr;
    }

    //tips
    public static void showToast(Context context, Message msg, int reStr) {
        // msg.obj must be a String or null; any other type throws ClassCastException. A null or
        // empty text falls back to the reStr resource, so callers can pass a default message for
        // failures that had no description.
        String str = (String) msg.obj;
        if (str != null && str.length() > 0) {
            Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, context.getResources().getString(reStr), Toast.LENGTH_SHORT).show();
        }
    }
}
