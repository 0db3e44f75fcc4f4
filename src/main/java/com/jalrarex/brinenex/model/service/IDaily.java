package com.jalrarex.brinenex.model.service;

import com.jalrarex.brinenex.common.logic.ListItem;

/**
 * A day header of a journal or plan day list.
 */
public interface IDaily extends ListItem {

    int getDay();

    String getDesc();

    String getDate();

    String getWeekDay();

    String getDestinations();
}
