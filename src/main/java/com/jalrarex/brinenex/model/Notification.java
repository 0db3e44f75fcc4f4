package com.jalrarex.brinenex.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A notification kept for the notification list. id is the server's id; user_id is the account
 * it belongs to (0 for official ones received without a user). hasread is 0 or 1.
 */
@DatabaseTable(tableName = "notification")
public class Notification extends BaseEntity {

    @DatabaseField(id = true)
    public Integer id;

    @DatabaseField
    public String message;

    @DatabaseField
    public int category;

    @DatabaseField
    public int sub_category;

    @DatabaseField
    public int user_id;

    @DatabaseField
    public int from_user_id;

    @DatabaseField
    public String from_user_name;

    @DatabaseField
    public String avatar;

    @DatabaseField
    public String time;

    @DatabaseField
    public String link;

    @DatabaseField
    public String reference;

    @DatabaseField
    public String image;

    @DatabaseField
    public int hasread;

    public Notification() {
    }
}
