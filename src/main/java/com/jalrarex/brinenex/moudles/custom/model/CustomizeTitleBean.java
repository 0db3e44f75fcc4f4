/*
 * Holds one theme or service choice on the customization screens, with a numeric value, an icon, a
 * title and an optional description.
 */
package com.jalrarex.brinenex.moudles.custom.model;

import java.io.Serializable;

/**
 * 定制主题或服务项: 值、图标、标题和说明.
 */
public class CustomizeTitleBean implements Serializable {
    public int value;
    public int icon;
    public String title;
    public String content;
    /**
     * Neither constructor sets `selected`, so every item starts unselected until the screen marks
     * it.
     */
    public boolean selected;

    public CustomizeTitleBean(int value, int icon, String title) {
        // With this form `content` stays null.
        this(value, icon, title, null);
    }

    public CustomizeTitleBean(int value, int icon, String title, String content) {
        this.value = value;
        this.icon = icon;
        this.title = title;
        this.content = content;
    }
}
