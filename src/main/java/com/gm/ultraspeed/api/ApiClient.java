/*
 * Sends signed HTTP GET, PUT and POST calls to one fixed backend host and returns the response
 * body as a string, without throwing for network or server failures. Each public request method
 * takes the current time in seconds and builds a signature from the method name, app id,
 * timestamp, API name, stored access token and the caller's parameters. It then sends that
 * signature and timestamp as headers next to the parameters. init must run first, because the
 * locale lookup and every token read go through the static appContext it sets. Failures come back
 * as small JSON strings with error_code 103, so callers parse one shape either way.
 */
package com.gm.ultraspeed.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.gm.ultraspeed.constant.AppKeys;
import com.gm.ultraspeed.util.NetworkUtil;
import com.gm.ultraspeed.util.PrefsUtils;
import com.gm.ultraspeed.util.StringComparator;
import com.gm.ultraspeed.util.TimeoutConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApiClient {

    /**
     * Set by init. Every request method reads the locale and the stored access token through it,
     * so it must be non-null before any call.
     */
    public static Context appContext;//上下文
    public static SharedPreferences prefs;

    /**
     * Maps the locale country to a header value: CN gives zh-cn, TW gives zh-tw, and any other
     * country, including an empty one, gives en-us.
     */
    private static String getAcceptLanguage() {
        String Language = "";
        if (appContext.getResources().getConfiguration().locale.getCountry().equals("CN")) {
            Language = "zh-cn";
        } else if (appContext.getResources().getConfiguration().locale.getCountry().equals("TW")) {
            Language = "zh-tw";
        } else {
            Language = "en-us";
        }
        return Language;
    }

    /**
     * doPut请求
     *
     * @param apiName
     * @param customSignParams
     * @return
     */
    public static String doPut(String apiName, List<NameValuePair> customSignParams) {
        String bodyString = "";
        String url = "https://backend.example:8080/" + apiName;
        // Whole seconds, not milliseconds: 12345 ms becomes 12. The same value is signed and sent
        // in the timestamp header, so both must come from this one variable.
        long timestamp = System.currentTimeMillis() / 1000L;
        String signature = buildPutSignature(apiName, customSignParams, timestamp);
        String acceptLang = getAcceptLanguage();
        // A new client is built for each call, with only the connect timeout taken from
        // TimeoutConfig.
        OkHttpClient mOkClient = new OkHttpClient.Builder()
                .connectTimeout(TimeoutConfig.getTimeoutMillis(), TimeUnit.MILLISECONDS)
                .build();
        Request.Builder requestBuilder = new Request.Builder().url(url)
                .addHeader("Accept-Encoding", "gzip")
                .addHeader("X-middle-client", AppKeys.getAppId())
                .addHeader("X-middle-signature", signature)
                .addHeader("X-middle-timestamp", timestamp + "")
                .addHeader("Accept-Language", acceptLang);
        // The token is optional. When it is absent or empty, neither this header nor the
        // oauth_token sign entry is added.
        String acessToken = PrefsUtils.getPref(appContext, "access_token");
        if (acessToken != null && acessToken.length() > 0) {
            requestBuilder.addHeader("X-middle-token", acessToken);
        }
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        // Every pair goes into the form body, duplicates included, while the signature map keeps
        // only the last value for a repeated name.
        for (int i = 0; i < customSignParams.size(); i++) {
            bodyBuilder.add(customSignParams.get(i).getName(), customSignParams.get(i).getValue());
        }
        Request request = requestBuilder.put(bodyBuilder.build()).build();
        Call call = mOkClient.newCall(request);
        Response response = null;
        try {
            response = call.execute();
            // Non-2xx codes do not throw. The body is read and mapped to a localized message
            // instead.
            if (response.isSuccessful()) {
                bodyString = readBody(response);
                Log.d("HttpDataConn", "HttpDataConn:---doPut请求发送成功---" + bodyString);
            } else {
                String responseBody = readBody(response);
                String errorStr = ErrorMessages.getErrorMessage(appContext, responseBody);
                // If the body matches no known error key, errorStr is empty and the description is
                // an empty string.
                bodyString = "{\"error_code\":\"103\",\"error_description\":\"" + errorStr + "\"}";
                Log.d("HttpDataConn", "HttpDataConn:---doPut服务器返回失败---" + errorStr);
            }
        } catch (IOException e) {
            // This catch also covers a body read that fails in either branch, since readBody
            // rethrows its IOException.
            bodyString = "{\"error_code\":\"103\"}";
            Log.d("HttpDataConn", "HttpDataConn:---doPut请求发送失败---" + e);
        } finally {
            // Closing here releases the connection even when reading the body threw.
            if (null != response) {
                response.close();
            }
        }
        return bodyString;
    }

    /**
     * 构造PUT网络请求签名
     *
     * @param apiName
     * @param customSignParams
     * @param timestamp
     * @return
     */
    private static String buildPutSignature(String apiName, List<NameValuePair> customSignParams,
                                            long timestamp) {
        String signature = "";
        // The keys stay sorted. Caller parameters are put after the fixed oauth entries, so a
        // caller name equal to one of those keys replaces its value.
        Map<String, String> signParams = new TreeMap<>();
        signParams.put("oauth_method", "PUT");
        signParams.put("oauth_client", AppKeys.getAppId());
        signParams.put("oauth_timestamp", timestamp + "");
        signParams.put("oauth_api", apiName);
        String acessToken = PrefsUtils.getPref(appContext, "access_token");
        if (acessToken != null && acessToken.length() > 0) {
            signParams.put("oauth_token", acessToken);
        }

        //添加请求参数
        for (int i = 0; i < customSignParams.size(); i++) {
            signParams.put(customSignParams.get(i).getName(), customSignParams.get(i).getValue());
        }
        Log.d("HttpDataConn", "HttpDataConn:---doPut参数---" + customSignParams.toString());

        // Re-sorts with StringComparator. The map always holds at least four entries here, so
        // sortParams never returns null on this path.
        Map<String, String> sortedParams = sortParams(signParams);
        // The app hash frames the string on both sides, and each key is followed directly by its
        // value with no separator: entries a=1 and b=2 give hash + a1b2 + hash.
        String paraStr = AppKeys.getAppHash();
        for (Map.Entry<String, String> entry : sortedParams.entrySet()) {
            paraStr += entry.getKey() + entry.getValue();
        }
        paraStr += AppKeys.getAppHash();
        try {
            // The whole string is encoded and then lowercased. A value A B becomes a%20b once the
            // space's + is replaced, and an escape such as %2F becomes %2f. The server must repeat
            // these exact steps to match.
            paraStr = URLEncoder.encode(paraStr, "UTF-8").toLowerCase().replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // After URL encoding the string holds only ASCII, so the default charset used by getBytes
        // gives the same bytes on any platform.
        signature = NetworkUtil.encode(paraStr.getBytes());
        Log.i("HttpDataConn", "HttpDataConn:---doPut签名结果---" + signature);
        return signature;
    }

    /**
     * doGet请求
     *
     * @param apiName
     * @param customSignParams
     * @param timeType
     * @param timeFlag
     * @return
     */
    public static String doGet(String apiName, List<NameValuePair> customSignParams, int timeType,
                               long timeFlag) {
        String bodyString = "";
        String url = "https://backend.example:8080/" + apiName;
        long timestamp = System.currentTimeMillis() / 1000L;
        // The signature is built from the caller's list before buildGetUrl appends time_type and
        // time_flag to it. Both keys are already in the sign map, so the signed set is the same,
        // but the caller's list comes back two entries longer.
        String signature = buildGetSignature(apiName, customSignParams, timestamp, timeType, timeFlag);
        String builtUrl = buildGetUrl(url, customSignParams, timeType, timeFlag);
        String acceptLang = getAcceptLanguage();

        OkHttpClient mOkClient = new OkHttpClient.Builder()
                .connectTimeout(TimeoutConfig.getTimeoutMillis(), TimeUnit.MILLISECONDS)
                .build();
        // Parameters travel only in the query string built by buildGetUrl; a GET carries no body.
        Request.Builder requestBuilder = new Request.Builder().url(builtUrl)
                .addHeader("Accept-Encoding", "gzip")
                .addHeader("X-middle-client", AppKeys.getAppId())
                .addHeader("X-middle-signature", signature)
                .addHeader("X-middle-timestamp", timestamp + "")
                .addHeader("Accept-Language", acceptLang);
        String acessToken = PrefsUtils.getPref(appContext, "access_token");
        if (acessToken != null && acessToken.length() > 0) {
            requestBuilder.addHeader("X-middle-token", acessToken);
        }
        Request request = requestBuilder.get().build();
        Call call = mOkClient.newCall(request);

        Response response = null;
        try {
            response = call.execute();
            if (response.isSuccessful()) {
                bodyString = readBody(response);
                Log.d("HttpDataConn", "HttpDataConn:---doGet请求发送成功---" + bodyString);
            } else {
                String responseBody = readBody(response);
                String errorStr = ErrorMessages.getErrorMessage(appContext, responseBody);
                bodyString = "{\"error_code\":\"103\",\"error_description\":\"" + errorStr + "\"}";
                Log.d("HttpDataConn", "HttpDataConn:---doGet服务器返回失败---" + errorStr);
            }
        } catch (IOException e) {
            bodyString = "{\"error_code\":\"103\"}";
            Log.d("HttpDataConn", "HttpDataConn:---doGet请求发送失败---" + e);
        } finally {
            if (null != response) {
                response.close();
            }
        }
        return bodyString;
    }

    /**
     * 构造GET网络请求签名
     *
     * @param apiName
     * @param customSignParams
     * @param timestamp
     * @param timeType
     * @param timeFlag
     * @return
     */
    private static String buildGetSignature(String apiName, List<NameValuePair> customSignParams,
                                            long timestamp, int timeType, long timeFlag) {
        String signature = "";
        Map<String, String> signParams = new TreeMap<>();
        signParams.put("oauth_method", "GET");
        signParams.put("oauth_client", AppKeys.getAppId());
        signParams.put("oauth_timestamp", timestamp + "");
        signParams.put("oauth_api", apiName);
        // Only the GET signature includes time_type and time_flag. buildGetUrl sends the same two
        // values in the query.
        signParams.put("time_type", timeType + "");
        signParams.put("time_flag", timeFlag + "");
        String acessToken = PrefsUtils.getPref(appContext, "access_token");
        if (acessToken != null && acessToken.length() > 0) {
            signParams.put("oauth_token", acessToken);
        }
        //添加请求参数
        for (int i = 0; i < customSignParams.size(); i++) {
            signParams.put(customSignParams.get(i).getName(), customSignParams.get(i).getValue());
        }
        Log.d("HttpDataConn", "HttpDataConn:---doGet参数---" + customSignParams.toString());

        Map<String, String> sortedParams = sortParams(signParams);
        String paraStr = AppKeys.getAppHash();
        for (Map.Entry<String, String> entry : sortedParams.entrySet()) {
            paraStr += entry.getKey() + entry.getValue();
        }
        paraStr += AppKeys.getAppHash();
        try {
            paraStr = URLEncoder.encode(paraStr, "UTF-8").toLowerCase().replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        signature = NetworkUtil.encode(paraStr.getBytes());
        Log.i("HttpDataConn", "HttpDataConn:---doGet签名结果---" + signature);
        return signature;
    }

    /**
     * 拼接url
     *
     * @param url
     * @param params
     * @param timeType
     * @param timeFlag
     * @return
     */
    private static String buildGetUrl(String url, List<NameValuePair> params, int timeType,
                                      long timeFlag) {
        //拼接参数到服务端API的url中
        params.add(new BasicNameValuePair("time_type", timeType + ""));
        // Both adds change the caller's list in place, so it must be mutable. The query ends with
        // time_type and time_flag as its last two parameters.
        params.add(new BasicNameValuePair("time_flag", timeFlag + ""));
        // Only values are encoded; names go into the query as given.
        String paraStr = "?";
        for (int i = 0; i < params.size(); i++) {
            // The value is URL-encoded; the signature takes it as it is.
            String value = String.valueOf(params.get(i).getValue());
            try {
                value = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The last pair gets no trailing ampersand: pairs a=1 and b=2 give ?a=1&b=2.
            if (i == params.size() - 1) {
                paraStr += params.get(i).getName() + "=" + value;
            } else {
                paraStr += params.get(i).getName() + "=" + value + "&";
            }
        }
        String newUrl = url + paraStr;
        Log.i("HttpDataConn", "HttpDataConn:---doGet最终请求的url---" + newUrl);
        return newUrl;
    }

    /**
     * doPost请求
     *
     * @param apiName
     * @param customSignParams
     * @return
     */
    public static String doPost(String apiName, List<NameValuePair> customSignParams) {
        String bodyString = "";
        String url = "https://backend.example:8080/" + apiName;
        long timestamp = System.currentTimeMillis() / 1000L;
        // POST follows the same path as doPut: sign, add headers and the optional token, send the
        // parameters as a form body, then read or map the error.
        String signature = buildPostSignature(apiName, customSignParams, timestamp);
        String acceptLang = getAcceptLanguage();

        OkHttpClient mOkClient = new OkHttpClient.Builder()
                .connectTimeout(TimeoutConfig.getTimeoutMillis(), TimeUnit.MILLISECONDS)
                .build();
        Request.Builder requestBuilder = new Request.Builder().url(url)
                .addHeader("Accept-Encoding", "gzip")
                .addHeader("X-middle-client", AppKeys.getAppId())
                .addHeader("X-middle-signature", signature)
                .addHeader("X-middle-timestamp", timestamp + "")
                .addHeader("Accept-Language", acceptLang);
        String acessToken = PrefsUtils.getPref(appContext, "access_token");
        if (acessToken != null && acessToken.length() > 0) {
            requestBuilder.addHeader("X-middle-token", acessToken);
        }

        FormBody.Builder bodyBuilder = new FormBody.Builder();
        for (int i = 0; i < customSignParams.size(); i++) {
            bodyBuilder.add(customSignParams.get(i).getName(), customSignParams.get(i).getValue());
        }
        Request request = requestBuilder.post(bodyBuilder.build()).build();
        Call call = mOkClient.newCall(request);

        Response response = null;
        try {
            response = call.execute();
            if (response.isSuccessful()) {
                bodyString = readBody(response);
                Log.d("HttpDataConn", "HttpDataConn:---doPost请求发送成功---" + bodyString);
            } else {
                String responseBody = readBody(response);
                String errorStr = ErrorMessages.getErrorMessage(appContext, responseBody);
                bodyString = "{\"error_code\":\"103\",\"error_description\":\"" + errorStr + "\"}";
                Log.d("HttpDataConn", "HttpDataConn:---doPost服务器返回失败---" + errorStr);
            }
        } catch (IOException e) {
            bodyString = "{\"error_code\":\"103\"}";
            Log.d("HttpDataConn", "HttpDataConn:---doPost请求发送失败---" + e);
        } finally {
            if (null != response) {
                response.close();
            }
        }
        return bodyString;
    }

    /**
     * 构造POST网络请求签名
     *
     * @param apiName
     * @param customSignParams
     * @param timestamp
     * @return
     */
    private static String buildPostSignature(String apiName, List<NameValuePair> customSignParams, long timestamp) {
        String signature = "";
        Map<String, String> signParams = new TreeMap<>();
        // This method value is the only difference from the PUT signature input. GET additionally
        // signs time_type and time_flag.
        signParams.put("oauth_method", "POST");
        signParams.put("oauth_client", AppKeys.getAppId());
        signParams.put("oauth_timestamp", timestamp + "");
        signParams.put("oauth_api", apiName);
        String acessToken = PrefsUtils.getPref(appContext, "access_token");
        if (acessToken != null && acessToken.length() > 0) {
            signParams.put("oauth_token", acessToken);
        }
        //添加请求参数
        for (int i = 0; i < customSignParams.size(); i++) {
            signParams.put(customSignParams.get(i).getName(), customSignParams.get(i).getValue());
        }
        Log.d("HttpDataConn", "HttpDataConn:---doPost参数---" + customSignParams.toString());

        Map<String, String> sortedParams = sortParams(signParams);
        String paraStr = AppKeys.getAppHash();
        for (Map.Entry<String, String> entry : sortedParams.entrySet()) {
            paraStr += entry.getKey() + entry.getValue();
        }
        paraStr += AppKeys.getAppHash();
        try {
            paraStr = URLEncoder.encode(paraStr, "UTF-8").toLowerCase().replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        signature = NetworkUtil.encode(paraStr.getBytes());
        Log.i("HttpDataConn", "HttpDataConn:---doPost签名结果---" + signature);
        return signature;
    }

    /**
     * 读取返回的输入流，返回String类型数据
     *
     * @param response
     * @return
     * @throws IOException when the body cannot be read whole
     */
    private static String readBody(Response response) throws IOException {
        String bodyString = "";
        // The stream is read only once, and the caller closes the response afterwards.
        InputStream inputStream = response.body().byteStream();
        //HTTP数据是否是gzip压缩，是则解压
        String contentEncoding = response.header("Content-Encoding");
        // The request sets Accept-Encoding itself, so OkHttp leaves a gzip body compressed, and it
        // has to be unwrapped here.
        if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
            try {
                inputStream = new GZIPInputStream(inputStream);
            } catch (IOException e) {
                e.printStackTrace();
                // Rethrown so the request method's IOException branch returns the error 103 JSON.
                throw e;
            }
        }
        // contentLength is -1 when unknown, which keeps the 10000-byte default. The buffer is only
        // a read chunk, so a gzip body whose inflated size is larger than its stated length is
        // still read whole by the loop.
        long contentLength = response.body().contentLength();
        int size = 10000;
        if (contentLength > 0) {
            size = (int) contentLength;
        }
        byte[] bytes = new byte[size];
        int len = 0;
        // The bytes are decoded once at the end, so a character split between reads stays whole.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            while ((len = inputStream.read(bytes)) != -1) {
                out.write(bytes, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        // The bytes are always decoded as UTF-8, whatever charset the response header names.
        bodyString = out.toString("UTF-8");
        return bodyString;
    }

    /**
     * 对Map的key进行排序
     *
     * @param params
     * @return
     */
    public static Map<String, String> sortParams(Map<String, String> params) {
        // Returns null for a null or empty map. Otherwise it returns a new map ordered by
        // StringComparator and leaves the input unchanged.
        Map<String, String> sortedParams = null;
        if (params != null && !params.isEmpty()) {
            sortedParams = new TreeMap<>(new StringComparator());
            sortedParams.putAll(params);
        }
        return sortedParams;
    }

    /**
     * Must run before any request. It stores the context whose resources and preferences the other
     * methods read.
     */
    public static void init(Context context) {
        appContext = context;        // 获取全局上下文
        prefs = PrefsUtils.getPreferences(context);// 获取SharedPreferences
    }
}
