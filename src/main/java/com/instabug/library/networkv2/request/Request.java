package com.instabug.library.networkv2.request;

import com.instabug.library.settings.SettingsManager;
import com.instabug.library.user.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * A request to the reporting server: an endpoint under the base URL setting
 * ({@link SettingsManager#getBaseUrl()}) or an absolute url, a method, headers and parameters.
 * Unless turned off, the parameters also carry the app token ("application_token") and the
 * user's uuid ("uuid"). GET sends the parameters as the query, other methods as a JSON body
 * (type 1) or as form fields beside {@link FileToUpload} (type 2).
 */
public class Request {

    /**
     * The outcome of a request: {@code onSucceeded} with its result, {@code onFailed} with the cause.
     */
    public interface Callbacks<T, K> {
        void onSucceeded(T response);

        void onFailed(K error);
    }

    private final Builder builder;
    private final List<RequestParameter> parameters;

    /**
     * The app token and uuid are read once, here. Settings changed after build do not reach this
     * request. They go before the builder's parameters, so in a JSON body a builder parameter with
     * the same key overwrites them.
     */
    private Request(Builder builder) {
        this.builder = builder;
        parameters = new ArrayList<>();
        String appToken = SettingsManager.getInstance().getAppToken();
        if (!builder.disableDefaultParameters && appToken != null) {
            parameters.add(new RequestParameter<>("application_token", appToken));
        }
        // The uuid follows hasUuid alone; disableDefaultParameters drops only the app token.
        if (builder.hasUuid && UserManager.getUuid() != null) {
            parameters.add(new RequestParameter<>("uuid", UserManager.getUuid()));
        }
        parameters.addAll(builder.parameters);
    }

    public String getRequestMethod() {
        return builder.method;
    }

    public List<RequestParameter> getHeaders() {
        return builder.headers;
    }

    public List<RequestParameter> getParameters() {
        return parameters;
    }

    public FileToUpload getFileToUpload() {
        return builder.fileToUpload;
    }

    public File getFileToDownload() {
        return builder.fileToDownload;
    }

    /**
     * The absolute url, or the base URL setting followed by the endpoint; for GET with the
     * parameters as the query.
     */
    public String getRequestUrl() {
        // The endpoint is appended with no separator, so it carries its own leading slash, as in
        // "/surveys".
        String url = builder.url != null ? builder.url : SettingsManager.getInstance().getBaseUrl() + builder.endpoint;
        // The method is compared case-sensitively: only "GET" gets the query.
        if (!"GET".equals(builder.method) || parameters.isEmpty()) {
            return url;
        }
        StringBuilder query = new StringBuilder(url).append(url.contains("?") ? "&" : "?");
        try {
            for (RequestParameter parameter : parameters) {
                query.append(URLEncoder.encode(parameter.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(parameter.getValue()), "UTF-8")).append('&');
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported on the platform, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
        // Drops the trailing '&' after the last pair. There is at least one pair, because empty
        // parameters returned early.
        return query.substring(0, query.length() - 1);
    }

    /**
     * The parameters as a JSON object.
     */
    public String getRequestBody() {
        // Parameters are written in order, so for a repeated key the last one wins. A null value
        // leaves its key out.
        JSONObject body = new JSONObject();
        try {
            for (RequestParameter parameter : parameters) {
                body.put(parameter.getKey(), parameter.getValue());
            }
        } catch (JSONException e) {
            // Rethrown unchecked because callers of getRequestBody do not handle JSONException.
            throw new IllegalArgumentException(e);
        }
        return body.toString();
    }

    public static class Builder {
        private String endpoint;
        private String url;
        private String method = "GET";
        private int type = 1;
        private final List<RequestParameter> headers = new ArrayList<>();
        private final List<RequestParameter> parameters = new ArrayList<>();
        private FileToUpload fileToUpload;
        private File fileToDownload;
        /**
         * On by default: every request sends the uuid unless hasUuid(false) is set.
         */
        private boolean hasUuid = true;
        private boolean disableDefaultParameters;

        public Builder endpoint(String endpoint) {
            this.endpoint = endpoint;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        /**
         * 1 = a normal request, 2 = a multipart upload, 3 = a file download.
         */
        public Builder type(int type) {
            this.type = type;
            return this;
        }

        public Builder addHeader(RequestParameter header) {
            headers.add(header);
            return this;
        }

        public Builder addParameter(RequestParameter parameter) {
            parameters.add(parameter);
            return this;
        }

        public Builder fileToUpload(FileToUpload fileToUpload) {
            this.fileToUpload = fileToUpload;
            return this;
        }

        public Builder fileToDownload(File fileToDownload) {
            this.fileToDownload = fileToDownload;
            return this;
        }

        public Builder hasUuid(boolean hasUuid) {
            this.hasUuid = hasUuid;
            return this;
        }

        public Builder disableDefaultParameters(boolean disableDefaultParameters) {
            this.disableDefaultParameters = disableDefaultParameters;
            return this;
        }

        /**
         * The settings are read here, at build time, not when the request is sent.
         */
        public Request build() {
            return new Request(this);
        }
    }
}
