/*
 * A Volley request that sends the map from getParams as multipart/form-data text parts and hands
 * the raw NetworkResponse, with its bytes and headers, to the listener. getBodyContentType and
 * getBody must name the same boundary, so it is fixed as a field when the request is built. Each
 * map entry becomes one part with only a Content-Disposition header.
 */
package com.belritra.cctv.Utility;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

public class VolleyMultipartRequest extends Request<NetworkResponse> {

    private final String twoHyphens = "--";
    private final String lineEnd = "\r\n";
    /**
     * Uses the millisecond clock as a suffix; the header and the body both read this one value.
     */
    private final String boundary = "apiclient-" + System.currentTimeMillis();

    private final Response.Listener<NetworkResponse> mListener;

    public VolleyMultipartRequest(int method, String url,
                                  Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                // Volley's default params encoding is UTF-8. Field text uses this encoding, while
                // the closing line always uses UTF-8; both give the same bytes for the boundary,
                // which is plain ASCII.
                String encoding = getParamsEncoding();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // A null value is sent as an empty field rather than the text "null".
                    String value = entry.getValue() == null ? "" : entry.getValue();
                    bos.write((twoHyphens + boundary + lineEnd).getBytes(encoding));
                    bos.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + lineEnd).getBytes(encoding));
                    // A blank line separates the part's header from its value.
                    bos.write(lineEnd.getBytes(encoding));
                    bos.write((value + lineEnd).getBytes(encoding));
                }
            }
            bos.write((twoHyphens + boundary + twoHyphens + lineEnd).getBytes("UTF-8"));
            return bos.toByteArray();
        } catch (IOException e) {
            Log.e("VolleyMultipartRequest", "getBody: " + e.getMessage());
        }
        // Reached only when writing the body threw an IOException, which is logged above.
        return null;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // Every response that gets here is passed on unchanged as a success, with cache headers
        // taken from the response itself.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        // Volley calls this on the main thread by default, so the listener can touch views.
        mListener.onResponse(response);
    }
}
