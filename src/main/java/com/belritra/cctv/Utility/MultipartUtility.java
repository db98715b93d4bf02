/*
 * Builds and sends a multipart/form-data POST over HttpURLConnection. The constructor opens the
 * connection and its output stream at once, so callers add text fields and files in the order they
 * should appear, and each is written and flushed straight to the stream. Every call sequence must
 * end with finish, which writes the closing boundary, requires HTTP 200 and returns the response
 * body as a string. Text goes through a PrintWriter in the given charset, while file bytes go to
 * the raw stream beneath it; the writer is flushed around each file so the two never interleave
 * out of order.
 */
package com.belritra.cctv.Utility;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class MultipartUtility {

    private static final String LINE_FEED = "\r\n";
    private final String boundary;
    private final HttpURLConnection httpConn;
    private final String charset;
    private final OutputStream outputStream;
    private final PrintWriter writer;

    public MultipartUtility(String requestURL, String charset) throws IOException {
        this.charset = charset;
        // The boundary is the millisecond clock wrapped in "===" on both sides; it marks the part
        // borders in the body and must match the Content-Type header set below.
        boundary = "===" + System.currentTimeMillis() + "===";
        URL url = new URL(requestURL);
        httpConn = (HttpURLConnection) url.openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestMethod("POST");
        // 50 000 ms, so both connecting and each read of the response may take up to 50 seconds
        // before a timeout exception.
        httpConn.setConnectTimeout(50000);
        httpConn.setReadTimeout(50000);
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        outputStream = httpConn.getOutputStream();
        // autoFlush acts only on println, printf and format, not on append, which is why every
        // method below calls flush itself.
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
    }

    public void addFormField(String name, String value) {
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED);
        writer.append("Content-Type: text/plain; charset=").append(charset).append(LINE_FEED);
        writer.append(LINE_FEED);
        // A null value is sent as an empty field; appending null directly would write the text
        // "null".
        writer.append(value == null ? "" : value).append(LINE_FEED);
        writer.flush();
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        // Guessed from the file name's extension; an unknown extension gives null and the part is
        // then labelled application/octet-stream.
        String contentType = URLConnection.guessContentTypeFromName(fileName);
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(fileName).append("\"").append(LINE_FEED);
        writer.append("Content-Type: ").append(contentType != null ? contentType : "application/octet-stream").append(LINE_FEED);
        writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
        writer.append(LINE_FEED);
        // The part headers must reach the stream before the file bytes are written to outputStream
        // directly, or they would land after the content.
        writer.flush();

        FileInputStream inputStream = new FileInputStream(uploadFile);
        byte[] buffer = new byte[4096];
        int bytesRead;
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, bytesRead);
        }
        outputStream.flush();
        inputStream.close();

        // CRLF that ends the file part before the next boundary line.
        writer.append(LINE_FEED);
        writer.flush();
    }

    public String finish() throws IOException {
        // The closing boundary carries the trailing "--". Closing the writer also closes the
        // underlying output stream, which ends the request body before the status is read.
        writer.append("--").append(boundary).append("--").append(LINE_FEED);
        writer.close();

        int status = httpConn.getResponseCode();
        Log.e("MultipartUtility", "finish: status " + status);
        // Any status other than 200, including other 2xx codes, is treated as failure: the
        // connection is dropped and an IOException thrown, and no response body is read.
        if (status != HttpURLConnection.HTTP_OK) {
            httpConn.disconnect();
            throw new IOException("Server returned non-OK status: " + status);
        }
        InputStream inputStream = httpConn.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int bytesRead;
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            body.write(buffer, 0, bytesRead);
        }
        inputStream.close();
        httpConn.disconnect();
        // Decoded with the same charset that was used for the request fields.
        return body.toString(charset);
    }
}
