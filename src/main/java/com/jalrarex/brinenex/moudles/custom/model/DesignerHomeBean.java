/*
 * Reads the designer list reply into `DesignerHomeItemBean` entries. Because each entry is
 * `Serializable`, one can be passed between screens as the chosen designer. The second constructor
 * builds an entry by hand from display fields.
 */
package com.jalrarex.brinenex.moudles.custom.model;

import com.jalrarex.brinenex.moudles.custom.protocol.BaseProtocolBean;

import java.io.Serializable;
import java.util.List;

/**
 * 设计师列表; 每项也作为选中的设计师随需求 (DestinationBean.designerBean) 传递.
 */
public class DesignerHomeBean extends BaseProtocolBean {

    public List<DesignerHomeItemBean> data;

    /**
     * `Serializable` lets a chosen designer be put into an intent or a bundle.
     */
    public static class DesignerHomeItemBean implements Serializable {
        public String id;
        public String designer_id;
        public String name;
        public String image;
        public String level;
        public String level_name;
        public String level_icon;
        public String service_price;
        public String service_type;
        public String auth_type;

        /**
         * Leaves every field null; Gson fills them from the reply.
         */
        public DesignerHomeItemBean() {
        }

        /**
         * `id`, `designer_id`, `level` and `auth_type` stay null in an entry built this way.
         */
        public DesignerHomeItemBean(String name, String image, String level_name, String level_icon,
                                    String service_price, String service_type) {
            this.name = name;
            this.image = image;
            this.level_name = level_name;
            this.level_icon = level_icon;
            this.service_price = service_price;
            this.service_type = service_type;
        }
    }
}
