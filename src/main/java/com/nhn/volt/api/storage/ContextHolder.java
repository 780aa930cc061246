/*
 * Calls getApplicationContext on the given context and keeps nothing.
 */
package com.nhn.volt.api.storage;

import android.content.Context;

public final class ContextHolder {

    public ContextHolder(Context context) {
        context.getApplicationContext();
    }
}
