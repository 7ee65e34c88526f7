/*
 * A Volley request that carries files and text fields to upload and returns the response body as a
 * String. Callers add parts before the request is queued. parseNetworkResponse decodes the body
 * bytes with the charset named in the response headers, and deliverResponse passes the text to the
 * listener.
 */
package com.project.myrecord.frame.Volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 上传文件的字符串请求. MultiPartStack builds the multipart body from the two upload maps; both
 * getters may be overridden but must never return null.
 */
public class MultiPartStringRequest extends Request<String> implements MultiPartRequest {

    private final Response.Listener<String> mListener;
    /**
     * Keyed by parameter name, so adding the same name again replaces the earlier part; HashMap
     * keeps no order among parts.
     */
    private final Map<String, File> fileUploads = new HashMap<String, File>();
    private final Map<String, String> stringUploads = new HashMap<String, String>();

    public MultiPartStringRequest(int method, String url, Response.Listener<String> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    @Override
    public void addFileUpload(String param, File file) {
        fileUploads.put(param, file);
    }

    @Override
    public void addStringUpload(String param, String content) {
        stringUploads.put(param, content);
    }

    @Override
    public Map<String, File> getFileUploads() {
        // This is the live map, not a copy, so parts added later still reach the body.
        return fileUploads;
    }

    @Override
    public Map<String, String> getStringUploads() {
        return stringUploads;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Uses the charset from the Content-Type header, or UTF-8 when none is given. An
            // unsupported name falls back to the platform default charset.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        // The cache entry is built from the response's caching headers.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // A null listener simply drops the result; errors still go to the error listener given to
        // the superclass.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    /**
     * No fixed content type: MultiPartStack would otherwise send Volley's form-urlencoded header
     * and the entity's multipart/form-data boundary header would be lost.
     */
    @Override
    public String getBodyContentType() {
        return null;
    }
}
