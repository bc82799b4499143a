/*
 * EventBus message announcing that the WebSocket connection ended; needRetry tells subscribers
 * whether a reconnect is wanted.
 */
package com.jalrotro.kommander.event;

public class WsDisConnectEvent {

    public boolean needRetry;

    private WsDisConnectEvent() {}

    public static WsDisConnectEvent close(boolean needRetry) {
        WsDisConnectEvent event = new WsDisConnectEvent();
        event.needRetry = needRetry;
        return event;
    }

}
