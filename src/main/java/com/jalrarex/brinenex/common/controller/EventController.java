/*
 * Dispatches enum-keyed events to EventHandler objects. Handlers can be removed one at a time or
 * all at once for a given event. The list is guarded by mLock. raiseEvent copies the list under
 * the lock and then calls handle() outside it, so a handler may add or remove handlers during
 * dispatch without breaking the loop.
 */
package com.jalrarex.brinenex.common.controller;

import com.jalrarex.brinenex.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EventController {

    private final Object mLock = new Object();
    private String mTag = "EventController(default)";
    private final List<EventHandler> mHandlerList = new ArrayList<>();

    public EventController(String tag) {
        mTag = tag;
    }

    public void addEventHandler(EventHandler handler) {
        // A handler with a null event could never match a raised event, so it is rejected at
        // registration.
        if (handler.mEvent == null) {
            throw new IllegalArgumentException("EventHandler.mEvent must not be null");
        }
        synchronized (mLock) {
            mHandlerList.add(handler);
        }
        Logger.d(mTag, handler.mEvent + " added handler " + handler);
    }

    public void removeEventHandler(EventHandler handler) {
        synchronized (mLock) {
            // List.remove compares with equals, which EventHandler does not override, so a handler
            // that was added twice loses only its first entry.
            mHandlerList.remove(handler);
        }
        Logger.d(mTag, handler.mEvent + " removed handler " + handler);
    }

    public void removeEventHandler(Enum e) {
        synchronized (mLock) {
            final Iterator<EventHandler> iterator = mHandlerList.iterator();
            while (iterator.hasNext()) {
                EventHandler eventHandler = iterator.next();
                // 如果为空就跳过，若不为空则需要进一步判断
                if (null != eventHandler && null != eventHandler.mEvent && eventHandler.mEvent.equals(e)) {
                    // iterator.remove lets the loop delete every handler bound to this event
                    // without invalidating the iteration.
                    iterator.remove();
                }
            }
        }
        Logger.d(mTag, " removed handle :" + e);
    }

    public void raiseEvent(Enum e, Object... objects) {
        if (e == null) {
            return;
        }
        final List<EventHandler> snapshot;
        synchronized (mLock) {
            snapshot = new ArrayList<>(mHandlerList);
        }
        for (EventHandler handler : snapshot) {
            if (e.equals(handler.mEvent)) {
                handler.handle(objects);
                Logger.d(mTag, e + " handled by " + handler);
            }
        }
    }
}
