/*
 * Sends HTTP requests to a base URL read from AppConfig, with the function name appended, using
 * Volley. It offers GET, form POST, JSON POST and multipart file upload, and sends each result or
 * error to the IRequestListiner given at construction. The key passed to the listener varies by
 * method: the function name for GET and the parameterless POST, the map's "Method" entry for the
 * map POST, the method argument for JSON, and the file type for uploads. Most calls use
 * VolleySingle's queue; uploads use a static queue built around MultiPartStack. Calls that take
 * parameters also add platform and device details.
 */
package com.project.myrecord.frame.Volley;

import android.content.Context;
import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.project.myrecord.frame.AppConfig;
import com.project.myrecord.frame.LogHelper;
import com.project.myrecord.unitls.DeviceUnit;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求
 */
public class WebHelper {
    //上传文件共用的请求队列
    private static RequestQueue uploadQueue;
    /**
     * Read once in the constructor; each request appends the function name directly, with no
     * separator added.
     */
    String url = "";
    /**
     * Called on every response and error without a null check, so it must not be null.
     */
    IRequestListiner requestListiner = null;

    Context mcontext;

    public WebHelper(Context con, IRequestListiner listiner) {
        mcontext = con;
        requestListiner = listiner;
        url = getRequestUrl(con);
    }

    /**
     * get请求，需要加参数，直接在RequestGetString上加
     *
     * @param Func
     */
    public void RequestGetString(final String Func) {
        RequestQueue mQueue = VolleySingle.getVolleySingle(mcontext).getRequestQueue();
        // With null params getDebugUrl returns only base URL plus Func, so this GET carries no
        // query string.
        String url = getDebugUrl(Func, null);
            LogHelper.w(url);
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            LogHelper.w(response);
                            requestListiner.RequestFinish(Func, response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogHelper.w(error.getMessage());
                    requestListiner.RequestError(Func, error.getMessage());
                }
            });
        // Timeout comes from AppConfig, with 0 retries and backoff 1.0, so a timed-out request
        // fails after a single attempt and the listener gets RequestError.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(AppConfig.getConnectTimeOut(mcontext), 0, 1.0f));
        mQueue.add(stringRequest);
    }


    /**
     * Platform, DeviceName and SystemVersion are written into the caller's map, so it must be
     * mutable and will keep those keys afterwards. Every value is URL-encoded into the query.
     */
    public void RequestGetString(final String Func, final Map<String, String> params) {

        RequestQueue mQueue = VolleySingle.getVolleySingle(mcontext).getRequestQueue();
        params.put("Platform", "1");
        params.put("DeviceName", DeviceUnit.getSystemModel());
        params.put("SystemVersion", DeviceUnit.getSystemVersion());
        // This builds the real request URL. Each entry becomes key=Uri.encode(value)&, in map
        // iteration order, with a trailing & kept. For example, {page=1} gives base + Func +
        // "?page=1&Platform=1&…&".
        String url = getDebugUrl(Func, params);
        LogHelper.w(url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String ret) {
                        LogHelper.w(ret);
                        requestListiner.RequestFinish(Func, ret);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogHelper.w(error.getMessage());
                requestListiner.RequestError(Func, error.getMessage());
            }
        });
        // Same policy as the other requests: the AppConfig timeout, 0 retries, and a single
        // attempt before RequestError.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(AppConfig.getConnectTimeOut(mcontext), 0, 1.0f));
        mQueue.add(stringRequest);
    }

    /**
     * 请求请求，加url直接在RequestPostString加就行
     *
     * @param Func
     */
    public void RequestPostString(final String Func) {
        RequestQueue mQueue = VolleySingle.getVolleySingle(mcontext).getRequestQueue();

        // This URL is only logged; the request below posts to base URL plus Func with no form
        // fields.
        String url = getDebugUrl(Func, null);
        LogHelper.w(url);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, this.url + Func,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogHelper.w(response);
                        requestListiner.RequestFinish(Func, response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogHelper.w(error.getMessage());
                requestListiner.RequestError(Func, error.getMessage());
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(AppConfig.getConnectTimeOut(mcontext), 0, 1.0f));
        mQueue.add(stringRequest);

    }

    public void RequestPostString(final String Func, final Map<String, String> params) {

        // Read before getParams runs and used as the listener key. If the map has no "Method"
        // entry, the callbacks receive null.
        final String Method = params.get("Method");
        RequestQueue mQueue = VolleySingle.getVolleySingle(mcontext).getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, this.url + Func,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogHelper.w(response);
                        requestListiner.RequestFinish(Method, response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogHelper.w("请求失败" + error.getMessage());
                requestListiner.RequestError(Method, error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<>();
                // The new map is replaced here, so the device fields are written into the caller's
                // own map and that map becomes the posted form.
                param = params;
                param.put("Platform", "1");
                // Only these two values go through toURLEncoded; the caller's other values are
                // handed to Volley as they are.
                param.put("DeviceName", toURLEncoded(DeviceUnit.getSystemModel()));
                param.put("SystemVersion", toURLEncoded(DeviceUnit.getSystemVersion()));
                // Built only for the log line; the form fields themselves are what Volley posts.
                String url = getDebugUrl(Func, param);
                LogHelper.w(url);
                return param;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(AppConfig.getConnectTimeOut(mcontext), 0, 1.0f));
        mQueue.add(stringRequest);
    }


    public void RequestPostJson(String Func, final String method, JSONObject params) {
        try {
            // Platform is the number 1 here, while the form and query requests send the string
            // "1".
            params.put("Platform", 1);
            params.put("DeviceName", toURLEncoded(DeviceUnit.getSystemModel()));
            // A JSONException is only printed, and the request is still sent with whatever fields
            // were added.
            params.put("SystemVersion", toURLEncoded(DeviceUnit.getSystemVersion()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleySingle mVolleySingle = VolleySingle.getVolleySingle(mcontext);
        RequestQueue mRequestQueue = mVolleySingle.getRequestQueue();
        // No retry policy is set here, so Volley's default timeout and retries apply to JSON
        // posts.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url + Func, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogHelper.w(response.toString());
                        // The JSON reply is passed back as a string, keyed by the method argument
                        // and not by Func.
                        requestListiner.RequestFinish(method, response.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogHelper.w("请求失败" + error.getMessage());
                requestListiner.RequestError(method, error.getMessage());
            }
        }) {
        };
        mRequestQueue.add(request);
    }

    /**
     * 组合参数
     *
     * @param url
     * @param params
     * @return
     */
    private String appendParameter(String url, Map<String, String> params) {
        // Pairs are appended after any query the URL already has. getQuery returns only the query
        // part, in decoded form, so for "a=1" plus {b=x y} it returns "a=1&b=x y".
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().getQuery();
    }

    /**
     * 获取请求的url
     *
     * @param mcontext 上下文
     * @return url
     */
    private String getRequestUrl(Context mcontext) {
        return AppConfig.getWebsURL(mcontext);
    }

    /**
     * 调试方法
     *
     * @param Func
     * @param params
     * @return
     */
    private String getDebugUrl(String Func, Map<String, String> params) {
        String url = this.url + Func;
        if (params == null) {
            LogHelper.w("参数为空");
            return url;
        }
        String param = "";
        for (String key : params.keySet()) {
            // Values are percent-encoded with Uri.encode. An empty map still yields a trailing
            // "?", and a non-empty one ends with "&".
            param += key + "=" + Uri.encode(params.get(key)) + "&";
        }
        url = url + "?" + param;

        return url;
    }

    /**
     * Unlike the overload above, this leaves out Func and does not encode the values.
     */
    private String getDebugUrl(Map<String, String> params) {
        String url = this.url;
        if (params == null) {
            LogHelper.w("参数为空");
            return url;
        }
        String param = "";
        for (String key : params.keySet()) {
            param += key + "=" + params.get(key) + "&";
        }
        url = url + "?" + param;
        return url;
    }

    /**
     * 转码
     *
     * @param value
     * @return
     */
    private String toURLEncoded(String value) {
        // Null or empty input is logged and becomes "", so the field is sent empty.
        if (value == null || value.equals("")) {
            LogHelper.w("toURLEncoded error:" + value);
            return "";
        }
        String result = "";
        try {
            // On Android the default charset is UTF-8, so this round trip leaves the text as it
            // was. URLEncoder then turns spaces into "+", so "Android 10" becomes "Android+10".
            result = new String(value.getBytes(), "UTF-8");
            result = URLEncoder.encode(result, "UTF-8");
        } catch (Exception exception) {
            LogHelper.w("toURLEncoded error:" + value);
            return "";
        }
        return result;
    }


    public void UpdateFile(String Func, final String filetype, final Map<String, File> files, final String fileName) {
        // Uploads share their own queue around MultiPartStack, made on the first upload, because
        // the shared queue's stack cannot write a multipart body.
        if (uploadQueue == null)
            uploadQueue = Volley.newRequestQueue(mcontext.getApplicationContext(), new MultiPartStack());
        RequestQueue mRequestQueue = uploadQueue;
        // The anonymous subclass supplies the caller's file map as it is, plus three fixed text
        // fields, which MultiPartStack writes into the body.
        MultiPartStringRequest mpsr;
        mpsr = new MultiPartStringRequest(Request.Method.POST, url + Func,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The response is decoded only for the log; the listener receives the raw
                        // text, keyed by filetype.
                        LogHelper.w(decode(response));
                        requestListiner.RequestFinish(filetype, response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogHelper.w("请求失败" + error.getMessage());
                requestListiner.RequestError(filetype, error.getMessage());
            }
        }) {
            @Override
            public Map<String, File> getFileUploads() {
                return files;
            }

            @Override
            public Map<String, String> getStringUploads() {
                // A new map is built on every call, so the caller's values for type and name are
                // sent as given.
                Map<String, String> map = new HashMap<String, String>();
                map.put("Method", "UploadFile");
                map.put("FileType", filetype);
                map.put("FileName", fileName);
                return map;
            }
        };
        // Uploads get a fixed 100000 ms timeout and no retries, separate from the AppConfig
        // timeout used elsewhere.
        mpsr.setRetryPolicy(new DefaultRetryPolicy(100000, 0, 1.0f));
        mRequestQueue.add(mpsr);

    }

    /**
     * 把 \\uXXXX 转义序列还原为字符
     */
    public static String decode(String string) {
        if (string == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        int i = 0;
        int len = string.length();
        char aChar;

        while (i < len) {
            aChar = string.charAt(i);
            if (aChar == '\\') {
                // The bound i < len - 5 makes sure the four digits at i+2 through i+5 exist. A
                // shorter tail is copied as is.
                if (i < len - 5 && (string.charAt(i + 1) == 'u' || string.charAt(i + 1) == 'U')) {
                    try {
                        aChar = (char) Integer.parseInt(string.substring(i + 2, i + 6), 16);
                        sb.append(aChar);
                        // With the i++ below, this moves past all six characters of the escape.
                        i += 5;
                    } catch (NumberFormatException e) {
                        // If the digits are not valid hex, only the backslash is copied and
                        // scanning resumes at the next character, so the text after it is kept.
                        sb.append(string.charAt(i));
                    }
                } else {
                    sb.append(string.charAt(i));
                }
            } else {
                sb.append(string.charAt(i));
            }
            i++;
        }

        return sb.toString();
    }


}
