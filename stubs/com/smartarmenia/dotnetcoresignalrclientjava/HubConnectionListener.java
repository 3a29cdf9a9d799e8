/* Replacement for the unserved com.smartarmenia.dotnetcoresignalrclientjava HubConnectionListener, written from the app's callers. */
package com.smartarmenia.dotnetcoresignalrclientjava;

/** Hears the link's state and every message the hub sends. */
public interface HubConnectionListener {
    void onConnected();

    void onDisconnected();

    void onMessage(HubMessage message);

    void onError(Exception exception);
}
