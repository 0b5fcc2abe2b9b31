/*
 * Local store for user attributes that wraps the database helpers in RxJava completables, so
 * callers can chain a clear and a save; the database writes run only when the returned completable
 * is subscribed, on whatever thread that subscription uses.
 */
package com.instabug.library.networkv2.userattributes;

import com.instabug.library.internal.datasource.LocalDataSource;
import com.instabug.library.internal.storage.cache.db.userAttribute.UserAttributeCacheManager;
import com.instabug.library.internal.storage.cache.db.userAttribute.UserAttributesDbHelper;
import com.instabug.library.model.UserAttribute;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.List;

class UserAttributesCacheStore extends LocalDataSource<UserAttribute, String> {
    UserAttributesCacheStore() {
        super();
    }

    /**
     * Deletes every cached attribute with sync status 1 (synced) and then completes; nothing runs
     * until the returned completable is subscribed.
     */
    public Completable clearCache() {
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter emitter) {
                UserAttributeCacheManager.deleteAll(1);
                emitter.onComplete();
            }
        });
    }

    /**
     * The list is captured when this is called, but insertBulk runs inside flatMapCompletable, so
     * nothing is written until subscription; a null list makes Observable.just throw at once,
     * while an empty list reaches insertBulk as is.
     */
    public Completable saveAttributes(List<UserAttribute> attributes) {
        return Observable.just(attributes)
                .flatMapCompletable(new Function<List<UserAttribute>, CompletableSource>() {
                    @Override
                    public CompletableSource apply(List<UserAttribute> attributes) {
                        UserAttributesDbHelper.insertBulk(attributes);
                        return Completable.complete();
                    }
                });
    }
}
