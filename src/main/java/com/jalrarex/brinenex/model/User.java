package com.jalrarex.brinenex.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalrarex.brinenex.model.VO.UserVO;

/**
 * The signed-in account, stored in the user table (its first row is the current user).
 * main_account is the server's user id.
 */
@DatabaseTable(tableName = "user")
public class User extends BaseEntity {

    @DatabaseField(id = true)
    public int main_account;

    @DatabaseField
    public String auth_token;

    @DatabaseField
    public String name;

    @DatabaseField
    public String avatar;

    @DatabaseField
    public int gender;

    @DatabaseField
    public String intro;

    @DatabaseField
    public String email;

    @DatabaseField
    public boolean vip;

    @DatabaseField
    public String vip_intro;

    @DatabaseField
    public String bind_phone;

    @DatabaseField
    public String qq_uid;

    @DatabaseField
    public String qq_token;

    @DatabaseField
    public String weibo_uid;

    @DatabaseField
    public String weibo_token;

    public User() {
    }

    public int getId() {
        return main_account;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * Copies the profile fields of the server's user record; the account and tokens stay.
     */
    public void setValuesByVO(UserVO vo) {
        if (vo == null) {
            return;
        }
        name = vo.name;
        avatar = vo.avatar;
        gender = vo.gender;
        intro = vo.intro;
        vip = vo.vip;
        vip_intro = vo.vipIntro;
        if (vo.email != null) {
            email = vo.email;
        }
        if (vo.phone != null) {
            bind_phone = vo.phone;
        }
    }
}
