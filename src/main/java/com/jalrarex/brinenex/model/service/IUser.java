package com.jalrarex.brinenex.model.service;

import java.util.List;

/**
 * A chat partner: a user or a group.
 */
public interface IUser {

    int getId();

    String getName();

    String getAvatar();

    List<String> getAvatarList();

    String getHxId();

    boolean isGroup();
}
