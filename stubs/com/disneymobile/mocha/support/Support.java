/*
 * Stand-in for the vendor's device-support library: it keeps the context that UIDevice reads.
 */
package com.disneymobile.mocha.support;

import android.content.Context;

public class Support {
    private static Context context = null;

    public static void setContext(Context value) {
        context = value;
    }

    public static Context getContext() {
        return context;
    }
}
