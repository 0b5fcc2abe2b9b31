package com.instabug.library.networkv2.userattributes;

import com.instabug.library.internal.datasource.LocalDataSource;
import com.instabug.library.internal.storage.cache.db.userAttribute.UserAttributeCacheManager;
import com.instabug.library.internal.storage.cache.db.userAttribute.UserAttributesDbHelper;
import com.instabug.library.model.UserAttribute;

import f.d.a_2;
import f.d.b_2;
import f.d.d_2;
import f.d.e_2;
import f.d.m;
import f.d.a0.f_2;

import java.util.List;

class UserAttributesCacheStore extends LocalDataSource<UserAttribute, String> {
    UserAttributesCacheStore() {
        super();
    }

    /**
     * Deletes every cached attribute stored under key 1 and then completes; nothing runs until the
     * returned completable is subscribed.
     */
    public a_2 clearCache() {
        return a_2.e(new d_2() {
            @Override
            public void a(b_2 emitter) {
                UserAttributeCacheManager.deleteAll(1);
                emitter.onComplete();
            }
        });
    }

    /**
     * Wraps the list in a single emission and bulk inserts it when subscribed; the insert
     * completes as soon as insertBulk returns.
     */
    public a_2 saveAttributes(List<UserAttribute> attributes) {
        return m.L(attributes)
                .D(new f_2<List<UserAttribute>, e_2>() {
                    @Override
                    public e_2 apply(List<UserAttribute> attributes) {
                        UserAttributesDbHelper.insertBulk(attributes);
                        return a_2.c();
                    }
                });
    }
}
