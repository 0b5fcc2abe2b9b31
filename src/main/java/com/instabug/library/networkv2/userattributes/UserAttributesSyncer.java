package com.instabug.library.networkv2.userattributes;

import com.instabug.library.model.UserAttribute;
import com.instabug.library.networkv2.request.Request;

import f.d.a_2;
import f.d.e_2;
import f.d.m;
import f.d.p;
import f.d.a0.f_2;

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

    /**
     * Builds the fetch request, fetches the attributes, stamps each with the uuid, and then
     * replaces the cache.
     */
    a_2 syncAttributes(final String appToken, final String uuid, final String email) {
        return m.L(api.createFetchRequest(email))
                .y(new f_2<Request, p<List<UserAttribute>>>() {
                    @Override
                    public p<List<UserAttribute>> apply(Request request) {
                        return api.fetchAttributes(request);
                    }
                })
                .M(new f_2<List<UserAttribute>, List<UserAttribute>>() {
                    @Override
                    public List<UserAttribute> apply(List<UserAttribute> attributes) {
                        // Fetched attributes are marked not deleted with sync status 1, so they
                        // are stored as already synced with the server.
                        return applyRequestParams(attributes, uuid, false, 1);
                    }
                })
                .D(new f_2<List<UserAttribute>, e_2>() {
                    @Override
                    public e_2 apply(List<UserAttribute> attributes) {
                        // The cache is cleared before the save, so the stored set matches the
                        // fetched list exactly. Swapping the two would wipe the attributes that
                        // were just saved.
                        return a_2.d(
                                cache.clearCache(),
                                cache.saveAttributes(attributes)
                        );
                    }
                });
    }

    /**
     * Returns new copies built via toBuilder and leaves the input list unchanged. An empty input
     * gives an empty list.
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
