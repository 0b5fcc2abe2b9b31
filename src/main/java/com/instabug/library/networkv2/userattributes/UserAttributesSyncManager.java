/*
 * Gatekeeper for user attribute sync: sync() checks that the user is identified and that the
 * BE_USER_ATTRIBUTES experimental feature is available, then reads the app token, uuid and email
 * and hands them to the syncer. The factory wires a fresh network manager, the "instabug"
 * preferences, the API and the cache store into one syncer.
 */
package com.instabug.library.networkv2.userattributes;

import android.content.Context;

import com.instabug.library.Feature;
import com.instabug.library.core.InstabugCore;
import com.instabug.library.internal.utils.PreferencesUtils;
import com.instabug.library.networkv2.ReactiveNetworkManager;
import com.instabug.library.settings.SettingsManager;
import com.instabug.library.user.UserManager;

import io.reactivex.Completable;

/**
 * manages the process of syncing the user attributes.
 * the manager checks that the user is identified and that the sync feature
 * is available before syncing the attributes.
 */
public class UserAttributesSyncManager {
    private final UserAttributesSyncer syncer;

    UserAttributesSyncManager(UserAttributesSyncer syncer) {
        this.syncer = syncer;
    }

    public static UserAttributesSyncManager create(Context context) {
        final ReactiveNetworkManager networkManager = new ReactiveNetworkManager();
        final PreferencesUtils utils = new PreferencesUtils(context, "instabug");
        final UserAttributesApi userAttributesApi = new UserAttributesApi(networkManager, utils);
        final UserAttributesCacheStore userAttributesCacheStore = new UserAttributesCacheStore();
        final UserAttributesSyncer syncer = new UserAttributesSyncer(userAttributesApi, userAttributesCacheStore);
        return new UserAttributesSyncManager(syncer);
    }

    boolean isUserIdentified() {
        return UserManager.isUserIdentified();
    }

    public Completable sync() {
        // Failures come back as an errored Completable rather than a thrown exception, so callers
        // see them in onError; the identity check runs first, so an unidentified user gets that
        // message even when the feature is off.
        if (!isUserIdentified()) {
            return Completable.error(new SyncException("current user is not identified"));
        }

        if (!isSyncFeatureEnabled()) {
            return Completable.error(new SyncException("sync feature is not available"));
        }

        // These values are read when sync() is called, not when the returned completable is
        // subscribed.
        final String appToken = SettingsManager.getInstance().getAppToken();
        final String uuid = UserManager.getUuid();
        final String email = UserManager.getEmail();


        return syncer.syncAttributes(appToken, uuid, email);
    }

    boolean isSyncFeatureEnabled() {
        return InstabugCore.isExperimentalFeatureAvailable(Feature.BE_USER_ATTRIBUTES);
    }
}
