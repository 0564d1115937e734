/*
 * Stand-in for the Google Play billing helper's SKU details: the stand-in store knows no titles
 * or prices, so the details of a queried SKU hold nothing.
 */
package com.android.payments.utils;

public class SkuDetails {
}
