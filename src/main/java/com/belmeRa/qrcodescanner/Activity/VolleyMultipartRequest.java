/*
 * Builds one multipart/form-data body for a Volley request and returns the server's raw answer.
 * getBody writes every getParams() entry as a text part, then every getByteData() entry as a file
 * part, then the closing delimiter. getBodyContentType announces the same boundary so the server
 * can split the parts. Callers supply fields by overriding getParams and getByteData, and the
 * unparsed NetworkResponse reaches the listener given to the constructor.
 */
package com.belmeRa.qrcodescanner.Activity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Volley request that posts getParams() as text fields and getByteData() as files in one
 * multipart/form-data body, and hands the raw NetworkResponse to its listener.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {
    /**
     * Fixed when the request is built, so the Content-Type header and every delimiter in the body
     * share one string. The server splits parts on it, so it must not occur inside any field or
     * file content.
     */
    private final String boundary = "volley-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> mListener;

    /**
     * The error listener goes to Volley's Request; only the success listener is kept here, for
     * deliverResponse.
     */
    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    @Override
    public String getBodyContentType() {
        // The value after "boundary=" must be exactly what getBody writes after the two leading
        // dashes.
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // The whole body, files included, is assembled in memory before Volley sends it.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // Volley's default getParams returns null, so a request with no text fields skips this
            // loop.
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    writePart(bos, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n",
                            entry.getValue().getBytes("UTF-8"));
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    // File parts add a filename and a generic octet-stream type; the bytes are
                    // written unchanged.
                    writePart(bos, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
                            + entry.getValue().fileName + "\"\r\nContent-Type: application/octet-stream\r\n",
                            entry.getValue().content);
                }
            }
            // The trailing "--" marks the last part; without it the server cannot tell where the
            // body ends.
            bos.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bos.toByteArray();
    }

    /**
     * For a field id with value 7 this writes "--" plus the boundary, CRLF, the headers, CRLF,
     * "7", CRLF. The headers string must end in its own CRLF, because the extra CRLF added here is
     * the blank line that ends the headers.
     */
    private void writePart(ByteArrayOutputStream bos, String headers, byte[] content) throws IOException {
        bos.write(("--" + boundary + "\r\n" + headers + "\r\n").getBytes("UTF-8"));
        bos.write(content);
        bos.write("\r\n".getBytes("UTF-8"));
    }

    /**
     * The files to send, by field name. None unless a caller overrides it.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        // A null result means no file parts; getBody checks for it.
        return null;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The response is passed on unparsed, with a cache entry built from its headers.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        // Volley calls this on its delivery thread, the main thread by default.
        mListener.onResponse(response);
    }

    /**
     * One file to upload: its name and raw bytes, read straight from the fields by getBody. As a
     * non-static inner class it can only be created through an instance of the request.
     */
    public class DataPart {
        private String fileName;
        private byte[] content;

        public DataPart(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }
    }
}
