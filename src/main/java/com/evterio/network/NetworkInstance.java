package com.evterio.network;

/**
 * Settings of the network library that the host app may change.
 */
public class NetworkInstance {
    /** Drawable shown in the middle of the loading dialog; 0 keeps the default icon. */
    public static int progressDialogIcon = 0;
}
