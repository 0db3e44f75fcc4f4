/*
 * Binds a handler to one enum event, which EventController matches through the package-private
 * mEvent field; the tag doubles as the handler's log text.
 */
package com.jalrarex.brinenex.common.controller;

public abstract class EventHandler {
    private String mTag = "EventHandler(default)";

    Enum mEvent;

    protected EventHandler(Enum event, String tag) {
        mEvent = event;
        mTag = tag;
    }

    @Override
    public String toString() {
        return mTag;
    }

    public abstract void handle(Object... objects);
}
