/*
 * Callers build a request with createFetchRequest and pass it to fetchAttributes, and the two
 * share the preferences entry under HASH_KEY: the first reads it and the second writes it. The
 * returned source drops 304 answers and turns every other answer into a list of attributes. It
 * saves the new hash only after parsing succeeds, so a body that fails to parse errors the stream
 * and leaves the old hash in place.
 */
package com.instabug.library.networkv2.userattributes;

import com.instabug.library.internal.utils.PreferencesUtils;
import com.instabug.library.model.UserAttribute;
import com.instabug.library.networkv2.ReactiveNetworkManager;
import com.instabug.library.networkv2.RequestResponse;
import com.instabug.library.networkv2.request.Request;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.List;

/**
 * Fetches the user's attributes from the server. The hash of the last fetched set (the response's
 * If-Match header) is kept in the preferences and sent back, so an unchanged set answers 304 and
 * emits nothing.
 */
class UserAttributesApi {

    /**
     * Renaming this key strands the saved hash, so the next fetch starts without it.
     */
    private static final String HASH_KEY = "ib_user_attributes_hash";

    private final ReactiveNetworkManager networkManager;
    private final PreferencesUtils preferencesUtils;

    UserAttributesApi(ReactiveNetworkManager networkManager, PreferencesUtils preferencesUtils) {
        this.networkManager = networkManager;
        this.preferencesUtils = preferencesUtils;
    }

    Request createFetchRequest(String email) {
        // The hash is read when the request is built, so a request built before a later save still
        // carries the older hash.
        return UserAttributesUtils.buildFetchRequest(email, preferencesUtils.getString(HASH_KEY));
    }

    ObservableSource<List<UserAttribute>> fetchAttributes(Request request) {
        return networkManager.doRequest(1, request)
                .filter(new Predicate<RequestResponse>() {
                    @Override
                    public boolean test(RequestResponse response) {
                        // Because 304 is filtered out here, map never runs for it and the saved
                        // hash stays as it was.
                        return response.getResponseCode() != 304;
                    }
                })
                .map(new Function<RequestResponse, List<UserAttribute>>() {
                    @Override
                    public List<UserAttribute> apply(RequestResponse response) throws Exception {
                        List<UserAttribute> attributes = UserAttributesUtils.toAttributeList(UserAttributesUtils
                                .parseUserAttributes(UserAttributesUtils.extractResponseBody(response)).getAll());
                        if (response.getHeaders().get("If-Match") != null) {
                            preferencesUtils.saveString(HASH_KEY, response.getHeaders().get("If-Match"));
                        }
                        return attributes;
                    }
                });
    }
}
