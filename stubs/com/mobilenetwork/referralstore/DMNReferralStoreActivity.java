/*
 * Stand-in for the referral store's activity, whose store can't be had here: an empty screen.
 */
package com.mobilenetwork.referralstore;

import android.app.Activity;

public class DMNReferralStoreActivity extends Activity {
}
