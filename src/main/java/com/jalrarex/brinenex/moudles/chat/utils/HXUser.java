package com.jalrarex.brinenex.moudles.chat.utils;

import com.jalrarex.brinenex.model.User;

/**
 * Chat ids of app users: the chat id of a user is the text of the user's id, and "" stands for
 * no user.
 */
public class HXUser {

    public static String getUserId(User user) {
        return user == null ? "" : getUserId(user.getId());
    }

    public static String getUserId(int id) {
        return id > 0 ? String.valueOf(id) : "";
    }
}
