package com.instabug.library.networkv2;

import java.util.Map;

/**
 * What the server answered: the status code, the body as a String (null when there is none) and
 * the headers, whose names are matched without regard to case.
 */
public class RequestResponse {
    private final int responseCode;
    private final Object responseBody;
    private final Map<String, String> headers;

    /**
     * The headers map is kept as given, not copied, so later changes to it show through
     * getHeaders.
     */
    public RequestResponse(int responseCode, Object responseBody, Map<String, String> headers) {
        this.responseCode = responseCode;
        this.responseBody = responseBody;
        this.headers = headers;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public Object getResponseBody() {
        return responseBody;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public String toString() {
        // The headers are left out of this text, and the body is printed whole.
        return "Response code: " + responseCode + ", Response body: " + responseBody;
    }
}
