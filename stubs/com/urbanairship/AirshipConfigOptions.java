/*
 * Stand-in for the push service's configuration, which can't be had here: there is no push
 * server to configure, so the default options hold nothing.
 */
package com.urbanairship;

import android.content.Context;

public class AirshipConfigOptions {
    public static AirshipConfigOptions loadDefaultOptions(Context context) {
        return new AirshipConfigOptions();
    }
}
