/*
 * Models the server's designer-level reply: an about text plus a list of designer types. Each type
 * has a type value, three icons, a title, a service price and a description. Every value is a
 * string with a getter only, so fields are set either by the full DesignerType constructor or by
 * code writing the fields directly.
 */
package com.jalrarex.brinenex.moudles.custom.model;

import com.jalrarex.brinenex.moudles.custom.protocol.BaseProtocolBean;

import java.io.Serializable;
import java.util.List;

/**
 * 设计师等级列表, 含每级的标题、价格、图标和说明; 也缓存在 ACache 里 (key "designer_level").
 */
public class CustomDesignerLevel extends BaseProtocolBean {

    /**
     * Null when nothing has set it, so getData can return null.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Serializable, as are the designer types, so the reply's contents can be written with Java
     * serialization for the cache.
     */
    public static class DataBean implements Serializable {
        private String znm_about;
        private List<DesignerType> designer_type;

        public String getZnm_about() {
            return znm_about;
        }

        public List<DesignerType> getDesigner_type() {
            return designer_type;
        }
    }

    public static class DesignerType implements Serializable {
        private String designer_type;
        private String icon1;
        private String icon2;
        private String icon3;
        private String designer_title;
        private String service_price;
        private String content;

        /**
         * Leaves every field null.
         */
        public DesignerType() {
        }

        /**
         * Builds a level from all seven values, given in field order.
         */
        public DesignerType(String designer_type, String icon1, String icon2, String icon3, String designer_title,
                            String service_price, String content) {
            this.designer_type = designer_type;
            this.icon1 = icon1;
            this.icon2 = icon2;
            this.icon3 = icon3;
            this.designer_title = designer_title;
            this.service_price = service_price;
            this.content = content;
        }

        public String getDesigner_type() {
            return designer_type;
        }

        public String getIcon1() {
            return icon1;
        }

        public String getIcon2() {
            return icon2;
        }

        public String getIcon3() {
            return icon3;
        }

        public String getDesigner_title() {
            return designer_title;
        }

        public String getService_price() {
            return service_price;
        }

        public String getContent() {
            return content;
        }
    }
}
