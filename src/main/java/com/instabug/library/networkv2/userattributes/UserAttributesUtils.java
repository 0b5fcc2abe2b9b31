package com.instabug.library.networkv2.userattributes;

import com.instabug.library.model.UserAttribute;
import com.instabug.library.model.UserAttributes;
import com.instabug.library.networkv2.RequestResponse;
import com.instabug.library.networkv2.request.Request;
import com.instabug.library.networkv2.request.RequestParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Static helpers for the user attributes sync; the class is final and package-private, so it is
 * used only inside this package.
 */
final class UserAttributesUtils {
    static UserAttributes parseUserAttributes(final String responseBody) throws JSONException {
        final UserAttributes userAttributes = new UserAttributes();
        userAttributes.fromJson(responseBody);
        return userAttributes;
    }


    /**
     * builds the request that fetches the user attributes.
     * when {@code ifMatchHash} is not null, an "If-Match" header carrying it is added to the request.
     *
     * @param email       the email of the user
     * @param ifMatchHash the value of the If-Match header, may be null
     * @return the created request
     */
    public static Request buildFetchRequest(String email, String ifMatchHash) {
        Request.Builder builder =
                new Request.Builder()
                        .endpoint("/users/attributes")
                        .type(1)
                        .method("GET")
                        .addParameter(new RequestParameter<>("email", email));

        // The header is added only when a hash is given, so a first fetch without a stored hash
        // sends no If-Match.
        if (ifMatchHash != null) {
            builder.addHeader(new RequestParameter<>("If-Match", ifMatchHash));
        }

        return builder.build();
    }

    /**
     * Falls back to "{}" when the response or its body is null, so parsing later sees an empty
     * JSON object rather than null. The body is cast to String, so a non-string body throws
     * ClassCastException.
     */
    static String extractResponseBody(RequestResponse response) {
        return response != null && response.getResponseBody() != null ?
                (String) response.getResponseBody() : "{}";
    }

    /**
     * Builds one attribute per map entry in the map's iteration order; an empty map gives an empty
     * list, and a null map throws.
     */
    static List<UserAttribute> toAttributeList(Map<String, String> attributesMap) {
        List<UserAttribute> attributes = new ArrayList<>();
        for (Map.Entry<String, String> entry : attributesMap.entrySet()) {
            final UserAttribute attribute =
                    new UserAttribute.Builder(entry.getKey(), entry.getValue())
                            .build();
            attributes.add(attribute);
        }
        return attributes;
    }
}
