/*
 * Stand-in for the vendor's network status: not reachable, or reachable through Wi-Fi or a
 * mobile network.
 */
package com.disneymobile.network;

public enum DMONetworkStatus {
    NotReachable, ReachableViaWiFi, ReachableViaWWAN
}
