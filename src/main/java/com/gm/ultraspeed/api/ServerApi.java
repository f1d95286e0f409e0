/*
 * Wraps the app's server endpoints as static calls that turn caller arguments into name-value
 * parameter lists and send them through ApiClient's doGet, doPost or doPut. Each outcome reaches a
 * Handler as a message whose what code names both the call and its result. Each request method has
 * its own failure and success code pair, so one Handler can serve several calls. The Handler runs
 * its messages on its own looper thread, even though each request runs on a worker thread. Several
 * methods read device_id or udid from the User singleton inside the worker, so they send whatever
 * it holds when the thread runs. pause and pauseBackoff make no request; they only change the
 * timeout held by TimeoutConfig.
 */
package com.gm.ultraspeed.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.gm.ultraspeed.entity.User;
import com.gm.ultraspeed.util.TimeoutConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Every request method follows the same pattern. It calls ApiClient.init with the given context,
 * runs the network call on a new thread and returns true at once, so the return value says nothing
 * about the outcome. Results arrive on the handler. An error_code of exactly "103" sends the
 * method's failure code with error_description as obj. Any other response, including one without
 * error_code, sends the success code with the whole raw response string. An exception is printed
 * and sends the failure code with a null obj.
 */
public class ServerApi {

    /**
     * This does not sleep or block: it only sets TimeoutConfig to 2000 ms, the same value
     * pauseBackoff gives for a count of 0.
     */
    public static void pause() {
        TimeoutConfig.setTimeoutMillis(2 * 1000);
    }

    /**
     * Grows linearly at 2000 ms per step: count 0 gives 2000 and count 2 gives (2 + 1) * 2 * 1000
     * = 6000. A count of -1 gives 0 and lower counts give negative values. The int product
     * overflows once count reaches 1073741, since 1073742 * 2000 exceeds Integer.MAX_VALUE.
     */
    public static void pauseBackoff(int count) {
        TimeoutConfig.setTimeoutMillis((count + 1) * 2 * 1000);
    }

    /**
     * Sends a GET to "server" keyed by the current device id; failure is 261, success 262.
     * ApiClient.init runs on the calling thread before the worker starts, so the worker itself
     * never touches the context.
     */
    public static boolean fetchServers(Context context, final Handler handler) {
        ApiClient.init(context);
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Built inside run, so User.getInstance() is read on the worker thread when it
                    // starts, not when fetchServers is called.
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("device_id", User.getInstance().getDevice_id()));
                    // The two trailing 0 arguments are passed unchanged, as in every GET in this
                    // class.
                    String result = ApiClient.doGet("server", params, 0, 0);
                    // Parsing starts at the first "{", so any text before the JSON is skipped.
                    // With no "{" at all, indexOf gives -1, substring throws, and the failure
                    // code follows.
                    JSONObject jsonObject = new JSONObject(result.substring(result.indexOf("{")));

                    // optString returns an empty string, not null, for a missing key, so a reply
                    // without error_code takes the success branch. It also turns non-string values
                    // into text, so a numeric 103 matches just as "103" does; any other code, such
                    // as "102", counts as success.
                    if (jsonObject.optString("error_code")!= null && jsonObject.optString("error_code").equals("103")) {
                        // obj carries the description text, or an empty string when the reply has
                        // none.
                        Message msg = handler.obtainMessage(261, jsonObject.optString("error_description"));
                        handler.sendMessage(msg);
                    }else {
                        // obj is the full unparsed reply, including any text before the first "{",
                        // so the handler has to parse it again.
                        Message msg = handler.obtainMessage(262, result);
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The same 261 covers network, parsing and 103 replies; only obj tells an
                    // exception (null) from a server error (a String).
                    handler.sendEmptyMessage(261);
                }
            }
        });
        t.start();
        // This returns before the request is even sent, and the thread is not kept, so the caller
        // cannot join or cancel it.
        return true;
    }

    /**
     * Sends a POST to "push_token" with the device id and the given token; failure is 353, success
     * 354. Parsing and message routing match fetchServers.
     */
    public static boolean registerPushToken(Context context, final Handler handler, final String pushToken) {
        ApiClient.init(context);
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("device_id", User.getInstance().getDevice_id()));
                    params.add(new BasicNameValuePair("push_token", pushToken));
                    String result = ApiClient.doPost("push_token", params);
                    JSONObject jsonObject = new JSONObject(result.substring(result.indexOf("{")));

                    if (jsonObject.optString("error_code")!= null && jsonObject.optString("error_code").equals("103")) {
                        Message msg = handler.obtainMessage(353, jsonObject.optString("error_description"));
                        handler.sendMessage(msg);
                    }else {
                        Message msg = handler.obtainMessage(354, result);
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(353);
                }
            }
        });
        t.start();
        return true;
    }

    /**
     * Sends a POST to "preorder" with product, pay_type and the current device id; failure is 273,
     * success 274.
     */
    public static boolean createPreorder(Context context, final Handler handler, final String payType, final String product) {
        ApiClient.init(context);
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("product", product));
                    params.add(new BasicNameValuePair("pay_type", payType));
                    params.add(new BasicNameValuePair("device_id", User.getInstance().getDevice_id()));
                    String result = ApiClient.doPost("preorder", params);
                    JSONObject jsonObject = new JSONObject(result.substring(result.indexOf("{")));
                    if (jsonObject.optString("error_code")!= null && jsonObject.optString("error_code").equals("103")) {
                        Message msg = handler.obtainMessage(273, jsonObject.optString("error_description"));
                        handler.sendMessage(msg);
                    }else {
                        Message msg = handler.obtainMessage(274, result);
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(273);
                }
            }
        });
        t.start();
        return true;
    }

    /**
     * Sends a POST to the same "server" path that fetchServers reads with GET, carrying the server
     * id, port and pass along with the device id; failure is 263, success 264.
     */
    public static boolean connectServer(Context context, final Handler handler, final String serverPass,
                                        final String serverPort, final String serverId
                                        ) {
        ApiClient.init(context);
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("device_id", User.getInstance().getDevice_id()));
                    params.add(new BasicNameValuePair("server_id", serverId));
                    params.add(new BasicNameValuePair("server_port", serverPort));
                    params.add(new BasicNameValuePair("server_pass", serverPass));

                    // The half-second wait runs on the worker thread, so the caller is not
                    // delayed. An interrupt during it throws InterruptedException, which the catch
                    // below turns into 263.
                    Thread.sleep(500);

                    String result = ApiClient.doPost("server", params);
                    JSONObject jsonObject = new JSONObject(result.substring(result.indexOf("{")));

                    if (jsonObject.optString("error_code")!= null && jsonObject.optString("error_code").equals("103")) {
                        Message msg = handler.obtainMessage(263, jsonObject.optString("error_description"));
                        handler.sendMessage(msg);
                    }else {
                        Message msg = handler.obtainMessage(264, result);
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(263);
                }
            }
        });
        t.start();
        return true;
    }

    /**
     * Sends a POST to "user" with the caller's device_id argument rather than the User
     * singleton's; failure is 295, success 296.
     */
    public static boolean registerUser(Context context, final Handler handler, final String email, final String password, final String device_id, final String channel) {
        ApiClient.init(context);
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("email", email));
                    params.add(new BasicNameValuePair("password", password));
                    params.add(new BasicNameValuePair("device_id", device_id));
                    params.add(new BasicNameValuePair("channel", channel));
                    String result = ApiClient.doPost("user", params);
                    JSONObject jsonObject = new JSONObject(result.substring(result.indexOf("{")));
                    if (jsonObject.optString("error_code")!= null && jsonObject.optString("error_code").equals("103")) {
                        Message msg = handler.obtainMessage(295, jsonObject.optString("error_description"));
                        handler.sendMessage(msg);
                    }else {
                        Message msg = handler.obtainMessage(296, result);
                        // Logs the whole reply at info level under the tag "tag" before delivery;
                        // the same log line appears in several other success branches.
                        Log.i("tag", "-------------------------->" + result);
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(295);
                }
            }
        });
        t.start();
        return true;
    }

    /**
     * Sends a PUT to "server" with only the device id, after the same 500 ms worker-thread wait as
     * connectServer; failure is 265, success 266.
     */
    public static boolean fetchServersAfterDelay(Context context, final Handler handler) {
        ApiClient.init(context);
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("device_id", User.getInstance().getDevice_id()));

                    Thread.sleep(500);

                    String result = ApiClient.doPut("server", params);
                    JSONObject jsonObject = new JSONObject(result.substring(result.indexOf("{")));
                    if (jsonObject.optString("error_code")!= null && jsonObject.optString("error_code").equals("103")) {
                        Message msg = handler.obtainMessage(265, jsonObject.optString("error_description"));
                        handler.sendMessage(msg);
                    }else {
                        Message msg = handler.obtainMessage(266, result);
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(265);
                }
            }
        });
        t.start();
        return true;
    }

    /**
     * Sends a GET to "user" using the device_id argument, so the id sent need not match the User
     * singleton's; failure is 291, success 292.
     */
    public static boolean fetchUser(Context context, final Handler handler, final String device_id) {
        ApiClient.init(context);
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("device_id", device_id));
                    String result = ApiClient.doGet("user", params, 0, 0);
                    JSONObject jsonObject = new JSONObject(result.substring(result.indexOf("{")));
                    if (jsonObject.optString("error_code")!= null && jsonObject.optString("error_code").equals("103")) {
                        Message msg = handler.obtainMessage(291, jsonObject.optString("error_description"));
                        handler.sendMessage(msg);
                    }else {
                        Message msg = handler.obtainMessage(292, result);
                        Log.i("tag", "-------------------------->" + result);
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(291);
                }
            }
        });
        t.start();
        return true;
    }

    /**
     * Sends a POST to "order" with the order id and receipt plus the current device id; failure is
     * 275, success 276.
     */
    public static boolean verifyOrder(Context context, final Handler handler, final String orderId, final String receipt) {
        ApiClient.init(context);
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("device_id", User.getInstance().getDevice_id()));
                    params.add(new BasicNameValuePair("order_id", orderId));
                    params.add(new BasicNameValuePair("receipt", receipt));
                    String result = ApiClient.doPost("order", params);
                    JSONObject jsonObject = new JSONObject(result.substring(result.indexOf("{")));

                    if (jsonObject.optString("error_code")!= null && jsonObject.optString("error_code").equals("103")) {
                        Message msg = handler.obtainMessage(275, jsonObject.optString("error_description"));
                        handler.sendMessage(msg);
                    }else {
                        Message msg = handler.obtainMessage(276, result);
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(275);
                }
            }
        });
        t.start();
        return true;
    }

    /**
     * Sends a POST to "access_token" with the email, password and the caller's device_id; failure
     * is 293, success 294. The success obj is the raw reply string, not a parsed token.
     */
    public static boolean loginAccessToken(Context context, final Handler handler, final String email, final String password, final String device_id) {
        ApiClient.init(context);
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("email", email));
                    params.add(new BasicNameValuePair("password", password));
                    params.add(new BasicNameValuePair("device_id", device_id));

                    String result = ApiClient.doPost("access_token", params);
                    JSONObject jsonObject = new JSONObject(result.substring(result.indexOf("{")));
                    if (jsonObject.optString("error_code")!= null && jsonObject.optString("error_code").equals("103")) {
                        Message msg = handler.obtainMessage(293, jsonObject.optString("error_description"));
                        handler.sendMessage(msg);
                    }else {
                        Message msg = handler.obtainMessage(294, result);
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // As in the other methods, an exception arrives as 293 with a null obj, so
                    // the 293 case cannot assume error_description text is present.
                    e.printStackTrace();
                    // Notify the caller of the failure
                    handler.sendEmptyMessage(293);
                }
            }
        });
        t.start();
        return true;
    }

    /**
     * Sends a GET to "advertise" with an empty parameter list, the only request here with no
     * parameters at all; failure is 277, success 278.
     */
    public static boolean fetchAdvertise(Context context, final Handler handler) {
        ApiClient.init(context);
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    String result = ApiClient.doGet("advertise", params, 0, 0);
                    JSONObject jsonObject = new JSONObject(result.substring(result.indexOf("{")));
                    if (jsonObject.optString("error_code")!= null && jsonObject.optString("error_code").equals("103")) {
                        Message msg = handler.obtainMessage(277, jsonObject.optString("error_description"));
                        handler.sendMessage(msg);
                    }else {
                        Message msg = handler.obtainMessage(278, result);
                        Log.i("tag", "-------------------------->" + result);
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(277);
                }
            }
        });
        t.start();
        return true;
    }

    /**
     * Sends a POST to "forgot_pass" with just the email; failure is 297 but success is 304, so
     * these two codes are not adjacent as in most methods. verifyForgotCode (GET) and
     * resetPassword (PUT) use the same path.
     */
    public static boolean sendForgotPassword(Context context, final Handler handler, final String email) {
        ApiClient.init(context);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("email", email));

                    String result = ApiClient.doPost("forgot_pass", params);
                    JSONObject jsonObject = new JSONObject(result.substring(result.indexOf("{")));
                    if (jsonObject.optString("error_code")!= null && jsonObject.optString("error_code").equals("103")) {
                        Message msg = handler.obtainMessage(297, jsonObject.optString("error_description"));
                        handler.sendMessage(msg);
                    }else {
                        Message msg = handler.obtainMessage(304, result);
                        Log.i("tag", "-------------------------->" + result);
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(297);
                }
            }
        });
        t.start();
        return true;
    }

    /**
     * Sends a POST to "android_receipt" with the product, receipt and current device id; failure
     * is 345 and success is 352, again not adjacent.
     */
    public static boolean verifyAndroidReceipt(Context context, final Handler handler, final String product, final String receipt) {
        ApiClient.init(context);
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("device_id", User.getInstance().getDevice_id()));
                    params.add(new BasicNameValuePair("product", product));
                    params.add(new BasicNameValuePair("receipt", receipt));
                    String result = ApiClient.doPost("android_receipt", params);
                    JSONObject jsonObject = new JSONObject(result.substring(result.indexOf("{")));
                    if (jsonObject.optString("error_code")!= null && jsonObject.optString("error_code").equals("103")) {
                        Message msg = handler.obtainMessage(345, jsonObject.optString("error_description"));
                        handler.sendMessage(msg);
                    }else {
                        Message msg = handler.obtainMessage(352, result);
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(345);
                }
            }
        });
        t.start();
        return true;
    }

    /**
     * Sends a GET to "device"; failure is 289, success 290. The device type goes as the literal
     * string "2", and the device is identified by udid rather than device_id.
     */
    public static boolean registerDevice(Context context, final Handler handler) {
        ApiClient.init(context);
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("device_type", "2"));
                    params.add(new BasicNameValuePair("udid", User.getInstance().getUdid()));

                    String result = ApiClient.doGet("device", params, 0, 0);
                    JSONObject jsonObject = new JSONObject(result.substring(result.indexOf("{")));
                    if (jsonObject.optString("error_code")!= null && jsonObject.optString("error_code").equals("103")) {
                        Message msg = handler.obtainMessage(289, jsonObject.optString("error_description"));
                        handler.sendMessage(msg);
                    }else {
                        Message msg = handler.obtainMessage(290, result);
                        Log.i("tag", "-------------------------->" + result);
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(289);
                }
            }
        });
        t.start();
        return true;
    }

    /**
     * Sends a PUT to "password" with only the old and new passwords; unlike most calls here it
     * adds no device id or uid to the parameters. Failure is 307, success 308.
     */
    public static boolean changePassword(Context context, final Handler handler, final String oldPassword, final String newPassword) {
        ApiClient.init(context);
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("old_password", oldPassword));
                    params.add(new BasicNameValuePair("new_password", newPassword));

                    String result = ApiClient.doPut("password", params);
                    JSONObject jsonObject = new JSONObject(result.substring(result.indexOf("{")));
                    if (jsonObject.optString("error_code")!= null && jsonObject.optString("error_code").equals("103")) {
                        Message msg = handler.obtainMessage(307, jsonObject.optString("error_description"));
                        handler.sendMessage(msg);
                    }else {
                        Message msg = handler.obtainMessage(308, result);
                        Log.i("tag", "-------------------------->" + result);
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(307);
                }
            }
        });
        t.start();
        return true;
    }

    /**
     * Sends a GET to "forgot_pass" with the verification code and uid; failure is 305, success
     * 306. For this call and resetPassword the uid comes from the caller, not from the User
     * singleton.
     */
    public static boolean verifyForgotCode(Context context, final Handler handler, final String verifyCode, final String uid) {
        ApiClient.init(context);
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("verify_code", verifyCode));
                    params.add(new BasicNameValuePair("uid", uid));

                    String result = ApiClient.doGet("forgot_pass", params, 0, 0);
                    JSONObject jsonObject = new JSONObject(result.substring(result.indexOf("{")));
                    if (jsonObject.optString("error_code")!= null && jsonObject.optString("error_code").equals("103")) {
                        Message msg = handler.obtainMessage(305, jsonObject.optString("error_description"));
                        handler.sendMessage(msg);
                    }else {
                        Message msg = handler.obtainMessage(306, result);
                        Log.i("tag", "-------------------------->" + result);
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(305);
                }
            }
        });
        t.start();
        return true;
    }

    /**
     * Sends a PUT to "forgot_pass" with the new password and uid; failure is 309, success 310. Of
     * the three forgot_pass calls, this is the only one that sends a password.
     */
    public static boolean resetPassword(Context context, final Handler handler, final String newPassword, final String uid) {
        ApiClient.init(context);
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("new_password", newPassword));
                    params.add(new BasicNameValuePair("uid", uid));

                    String result = ApiClient.doPut("forgot_pass", params);
                    JSONObject jsonObject = new JSONObject(result.substring(result.indexOf("{")));
                    if (jsonObject.optString("error_code")!= null && jsonObject.optString("error_code").equals("103")) {
                        Message msg = handler.obtainMessage(309, jsonObject.optString("error_description"));
                        handler.sendMessage(msg);
                    }else {
                        Message msg = handler.obtainMessage(310, result);
                        Log.i("tag", "-------------------------->" + result);
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(309);
                }
            }
        });
        t.start();
        return true;
    }
}
