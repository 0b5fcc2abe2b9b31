/*
 * Holds an Android Context and an enabled flag, both fixed at construction in final fields.
 */
package com.instabug.apm.state;

import android.content.Context;

public class ApmStateHolder {

    private final Context context;
    private final boolean enabled;

    public ApmStateHolder(Context context, boolean enabled) {
        this.context = context;
        this.enabled = enabled;
    }
}
