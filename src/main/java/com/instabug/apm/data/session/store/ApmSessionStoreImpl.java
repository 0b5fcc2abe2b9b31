/*
 * Implements ApmSessionStore on top of one ApmSessionHolder, which it receives at construction and
 * keeps in a final field.
 */
package com.instabug.apm.data.session.store;

import com.instabug.apm.data.session.ApmSessionHolder;

public class ApmSessionStoreImpl implements ApmSessionStore {

    private final ApmSessionHolder sessionHolder;

    public ApmSessionStoreImpl(ApmSessionHolder sessionHolder) {
        this.sessionHolder = sessionHolder;
    }
}
