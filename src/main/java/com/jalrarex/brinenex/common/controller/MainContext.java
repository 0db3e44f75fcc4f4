/*
 * Holds the shared event enum and a single static EventController; initial() creates the
 * controller only once, and sController stays null until initial() is called.
 */
package com.jalrarex.brinenex.common.controller;

public class MainContext {
    public enum MainEvent {
        FOREIGN_DESTINATION_CHANGED,
        INTERNAL_DESTINATION_CHANGED,
        SEARCH_DESTINATION_CHANGED,
        RESULT_DESTINATION_CHANGED,
        LOCATION_ADD_CHANGED,
        PHOTO_SELECTION_CHANGED,
        FRIEND_LIST_CHANGED,
    }

    public static EventController sController;

    public static void initial() {
        if (sController == null) {
            sController = new EventController("EventController(Main)");
        }
    }
}
