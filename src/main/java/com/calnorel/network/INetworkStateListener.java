package com.calnorel.network;

/**
 * Registered with {@link NetworkReceiver#addNetworkStateListener(INetworkStateListener)} to hear
 * about connectivity changes.
 */
public interface INetworkStateListener {

    void networkStateChanged(boolean isOnline);
}
