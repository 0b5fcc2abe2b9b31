/*
 * Performs one blocking HTTP exchange per call over HttpURLConnection. It applies the method,
 * 15-second timeouts and the request's headers, and writes a body: multipart for uploads, and JSON
 * text for any other method but GET. It then collects the status, the headers, and either the body
 * text or a downloaded file. The finally block disconnects the connection every time, also when an
 * exception escapes.
 */
package com.instabug.library.networkv2;

import com.instabug.library.networkv2.request.FileToUpload;
import com.instabug.library.networkv2.request.Request;
import com.instabug.library.networkv2.request.RequestParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Sends a {@link Request} over HTTP and waits for the answer. A status of 400 or more throws the
 * connection's IOException (FileNotFoundException for 404 and 410).
 */
public class NetworkManager {

    private static final String BOUNDARY = "InstabugBoundary";

    /**
     * @param type 1 = a normal request, 2 = a multipart upload, 3 = a download into the request's file
     */
    RequestResponse doRequest(int type, Request request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getRequestUrl()).openConnection();
        try {
            connection.setRequestMethod(request.getRequestMethod());
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            for (RequestParameter header : request.getHeaders()) {
                connection.setRequestProperty(header.getKey(), String.valueOf(header.getValue()));
            }
            // Type 2 is sent as multipart whatever the method; for other types a JSON body is sent
            // only when the method is not GET, so a GET never calls getRequestBody.
            if (type == 2) {
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                connection.setDoOutput(true);
                writeMultipart(connection.getOutputStream(), request);
            } else if (!"GET".equals(request.getRequestMethod())) {
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.getRequestBody().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // Case-insensitive, so lookups such as etag and ETag find the same header; only the
            // first value of a repeated header is kept.
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // HttpURLConnection lists the status line under a null key, and this skips it.
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    headers.put(header.getKey(), header.getValue().get(0));
                }
            }
            try (InputStream in = connection.getInputStream()) {
                // The body goes to a file only on status 200; any other status below 400, such as
                // 204, falls through and is returned as body text instead.
                if (type == 3 && code == HttpURLConnection.HTTP_OK) {
                    File file = request.getFileToDownload();
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    try (OutputStream out = new FileOutputStream(file)) {
                        copy(in, out);
                    }
                    return new RequestResponse(code, null, headers);
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                copy(in, body);
                // An empty body becomes null rather than an empty string.
                return new RequestResponse(code, body.size() > 0 ? body.toString("UTF-8") : null, headers);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static void writeMultipart(OutputStream stream, Request request) throws IOException {
        // Taking the connection's stream in try-with-resources closes it after the closing
        // boundary, which finishes the request body.
        try (OutputStream out = stream) {
            for (RequestParameter parameter : request.getParameters()) {
                // Each text parameter becomes its own part: a boundary line, a disposition naming
                // the key, a blank line, then the value's text form.
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + parameter.getKey()
                        + "\"\r\n\r\n" + parameter.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
            }
            FileToUpload file = request.getFileToUpload();
            if (file != null) {
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + file.getFilePartName()
                        + "\"; filename=\"" + file.getFileName() + "\"\r\nContent-Type: " + file.getFileType()
                        + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                try (InputStream in = new FileInputStream(file.getFilePath())) {
                    copy(in, out);
                }
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            // The closing boundary carries two trailing dashes, which end the multipart body.
            out.write(("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // Copies in 8 KB chunks until read returns -1, writing only as many bytes as each read
        // returned.
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
    }
}
