/* Replacement for the unserved com.smartarmenia.dotnetcoresignalrclientjava HubConnection, written from the app's callers. */
package com.smartarmenia.dotnetcoresignalrclientjava;

/** A link to a SignalR hub. */
public interface HubConnection {
    boolean isConnected();

    void connect();

    void disconnect();

    void addListener(HubConnectionListener listener);

    void removeListener(HubConnectionListener listener);

    void subscribeToEvent(String event, HubEventListener listener);

    void unSubscribeFromEvent(String event, HubEventListener listener);

    void invoke(String method, Object... args);
}
