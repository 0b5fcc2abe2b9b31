/*
 * Fetches the user's attributes from the API, stamps each with the current uuid, not-deleted and
 * sync status 1, then replaces the cached synced attributes with the result. Everything runs as
 * one completable chain; the fetch request is built eagerly, while the network call and cache
 * writes wait for subscription.
 */
package com.instabug.library.networkv2.userattributes;

import com.instabug.library.model.UserAttribute;
import com.instabug.library.networkv2.request.Request;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * a class dealing with the attributes syncing mechanism, it makes sure to
 * fetch the attributes then update the cache.
 */
class UserAttributesSyncer {
    private final UserAttributesApi api;
    private final UserAttributesCacheStore cache;

    UserAttributesSyncer(UserAttributesApi api, UserAttributesCacheStore cache) {
        this.api = api;
        this.cache = cache;
    }

    Completable syncAttributes(final String appToken, final String uuid, final String email) {
        return Observable.just(api.createFetchRequest(email))
                .flatMap(new Function<Request, ObservableSource<List<UserAttribute>>>() {
                    @Override
                    public ObservableSource<List<UserAttribute>> apply(Request request) {
                        return api.fetchAttributes(request);
                    }
                })
                .map(new Function<List<UserAttribute>, List<UserAttribute>>() {
                    @Override
                    public List<UserAttribute> apply(List<UserAttribute> attributes) {
                        return applyRequestParams(attributes, uuid, false, 1);
                    }
                })
                .flatMapCompletable(new Function<List<UserAttribute>, CompletableSource>() {
                    @Override
                    public CompletableSource apply(List<UserAttribute> attributes) {
                        // concatArray subscribes to the save only after the clear completes, so
                        // the clear cannot delete the new entries. Since the clear removes status
                        // 1 rows and new rows get status 1, rows with any other status survive:
                        // two synced cached rows plus one other, then a fetch of three, leaves
                        // four.
                        return Completable.concatArray(
                                cache.clearCache(),
                                cache.saveAttributes(attributes)
                        );
                    }
                });
    }

    /**
     * Returns a new list of rebuilt copies in input order; the passed list itself is not modified,
     * and an empty input yields an empty list.
     */
    List<UserAttribute> applyRequestParams(List<UserAttribute> attributes, String uuid, boolean isDeleted, int syncStatus) {
        List<UserAttribute> updatedList = new ArrayList<>();
        for (UserAttribute attribute : attributes) {
            UserAttribute updated =
                    attribute
                            .toBuilder()
                            .setDeleted(isDeleted)
                            .setUuid(uuid)
                            .setSyncStatus(syncStatus)
                            .build();
            updatedList.add(updated);
        }
        return updatedList;
    }
}
