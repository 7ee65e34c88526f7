/*
 * A Volley HurlStack that sends requests implementing MultiPartRequest through an Apache
 * HttpClient, and hands every other request to HurlStack unchanged. For a multipart request it
 * builds the request object for the HTTP method, copies the extra and request headers, sets the
 * socket timeout, and runs it on a new DefaultHttpClient. POST and PUT get a multipart body: file
 * parts first, then UTF-8 text parts. PATCH is sent without a body, and the deprecated GET-or-POST
 * method sends the raw body bytes.
 */
package com.project.myrecord.frame.Volley;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 支持上传文件的多表单请求
 * Multi part stack implementation for Volley. Add this stack to your Request Queue to add support
 * for multi part requests.
 */
public class MultiPartStack extends HurlStack {

    private static final String TAG = MultiPartStack.class.getSimpleName();

    private static final String HEADER_CONTENT_TYPE = "Content-Type";

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {

        // If request is not a multi part one, we just perform the request as usual.
        if (!(request instanceof MultiPartRequest)) {
            // Only requests implementing MultiPartRequest take the HttpClient path; everything
            // else keeps HurlStack's behavior.
            return super.performRequest(request, additionalHeaders);
        }

        return performMultiPartRequest(request, additionalHeaders);
    }

    private static void addHeaders(HttpUriRequest httpRequest, Map<String, String> headers) {
        for (String key : headers.keySet()) {
            // setHeader replaces any earlier header with the same name, so a later call overrides
            // an earlier one for a shared key.
            httpRequest.setHeader(key, headers.get(key));
        }
        // This is set again on every call, so a "Charset" entry in either map is always replaced
        // by this value.
        httpRequest.setHeader("Charset","gb2312");
    }

    public HttpResponse performMultiPartRequest(Request<?> request,
                                                Map<String, String> additionalHeaders) throws IOException, AuthFailureError {

        HttpUriRequest httpRequest = createMultiPartRequest(request, additionalHeaders);
        // The extra headers go first and the request's own headers second. If both have the same
        // key, the request's value wins.
        addHeaders(httpRequest, additionalHeaders);
        addHeaders(httpRequest, request.getHeaders());
        HttpParams httpParams = httpRequest.getParams();
        int timeoutMs = request.getTimeoutMs();
// 设置超时时间
        if (timeoutMs != -1) {
            HttpConnectionParams.setSoTimeout(httpParams, timeoutMs);
        }
        // A new client is created for each request, so no connections are reused between uploads.
        HttpClient httpClient = new DefaultHttpClient(httpParams);
        return httpClient.execute(httpRequest);

    }

    /**
     * Create the request. To construct the appropriate HttpUriRequest
     *
     * @param request
     * @return
     * @throws AuthFailureError
     */
    static HttpUriRequest createMultiPartRequest(Request<?> request,
                                                 Map<String, String> additionalHeaders) throws AuthFailureError {

        switch (request.getMethod()) {
            case Request.Method.DEPRECATED_GET_OR_POST:
                // This is the deprecated way that needs to be handled for backwards compatibility.
                // If the request's post body is null, then the assumption is that the request is
                // GET.  Otherwise, it is assumed that the request is a POST.
                byte[] postBody = request.getBody();
                // A non-null body means POST with that body sent as raw bytes; a null body falls
                // back to a plain GET.
                if (postBody != null) {
                    final HttpPost httpPost = new HttpPost(request.getUrl());
                    if (request.getBodyContentType() != null) {
                        httpPost.addHeader(HEADER_CONTENT_TYPE, request.getBodyContentType());
                    }
                    HttpEntity entity = new ByteArrayEntity(postBody);
                    httpPost.setEntity(entity);
                    return httpPost;
                } else {
                    return new HttpGet(request.getUrl());
                }
            case Request.Method.GET:
                return new HttpGet(request.getUrl());
            case Request.Method.DELETE:
                return new HttpDelete(request.getUrl());
            case Request.Method.POST: {
                final HttpPost httpPost = new HttpPost(request.getUrl());
                // The Content-Type header comes from the request's getBodyContentType, not from
                // the multipart entity built below.
                if (request.getBodyContentType() != null) {
                    httpPost.addHeader(HEADER_CONTENT_TYPE, request.getBodyContentType());
                }
                // Adds the files and text fields as the entity; without this the POST would have
                // no body.
                setMultiPartBody(httpPost, request);
                return httpPost;
            }
            case Request.Method.PUT: {
                final HttpPut httpPut = new HttpPut(request.getUrl());
                if (request.getBodyContentType() != null) {
                    httpPut.addHeader(HEADER_CONTENT_TYPE, request.getBodyContentType());
                }
                setMultiPartBody(httpPut, request);
                return httpPut;
            }
            // PATCH gets a Content-Type header but no entity, so its file and text parts are not
            // sent.
            case Request.Method.PATCH: {
                final HttpPatch httpPatch = new HttpPatch(request.getUrl());
                if (request.getBodyContentType() != null) {
                    httpPatch.addHeader(HEADER_CONTENT_TYPE, request.getBodyContentType());
                }
                return httpPatch;
            }
            default:
                // Any other Volley method, such as HEAD, ends the request with this exception.
                throw new IllegalStateException("Unknown request method.");
        }

    }

    private static void setMultiPartBody(HttpEntityEnclosingRequestBase httpEntityEnclosingRequestBase,
                                         Request<?> request) throws AuthFailureError {

        // Return if there is nothing to attach to build the multi part form data
        if (!(request instanceof MultiPartRequest)) {
            return;
        }

        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        // Browser-compatible mode writes the parts the way browsers format form uploads.
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

        MultiPartRequest multiPartRequest = (MultiPartRequest) request;

        // Iterate over the file upload array
        for (Map.Entry<String, File> entry : multiPartRequest.getFileUploads().entrySet()) {
            // Each map key becomes the form field name, and FileBody streams the file from disk
            // when the request is written.
            builder.addPart(entry.getKey(), new FileBody(entry.getValue()));
        }
        // Declares every text field as UTF-8 plain text, so non-ASCII values keep their
        // characters.
        ContentType contentType = ContentType.create("text/plain", "UTF-8");
        // Iterate over the string array
        for (Map.Entry<String, String> entry : multiPartRequest.getStringUploads().entrySet()) {
            try {
                builder.addPart(entry.getKey(), new StringBody(entry.getValue(),contentType));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Build the multipart request
        httpEntityEnclosingRequestBase.setEntity(builder.build());
    }

}
