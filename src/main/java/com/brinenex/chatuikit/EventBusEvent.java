package com.brinenex.chatuikit;

/**
 * Events the chat kit posts on the EventBus.
 */
public class EventBusEvent {

    /**
     * Asks the app to open the booking page; params is the query string, starting with "?".
     */
    public static class ViewReserveEvent {
        public String params;

        public ViewReserveEvent(String params) {
            this.params = params;
        }
    }
}
