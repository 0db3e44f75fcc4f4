/*
 * Base for content beans that carry an item type, which is 0 unless given to the constructor.
 */
package com.jalrarex.brinenex.moudles.custom.model;

public class BaseContentBean extends BaseDataBean {
    /**
     * item type default 0
     */
    public int itemType = 0;


    public BaseContentBean() {
    }

    public BaseContentBean(int type) {
        itemType = type;
    }
}
