/*
 * Stand-in for the vendor's device-support library: the network status comes from
 * ConnectivityManager's active network, and the MAC hash is the hex SHA-1 of the Wi-Fi MAC
 * address.
 */
package com.disneymobile.mocha.support;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.disneymobile.network.DMONetworkStatus;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UIDevice {
    public static UIDevice currentDevice = new UIDevice();
    private Context context = null;

    public void init() {
        context = Support.getContext();
    }

    public DMONetworkStatus internetConnectionStatus() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return DMONetworkStatus.NotReachable;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? DMONetworkStatus.ReachableViaWiFi : DMONetworkStatus.ReachableViaWWAN;
    }

    public String getMacHash() {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String mac = wifi.getConnectionInfo().getMacAddress();
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(mac.getBytes())) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
