package com.jalrarex.brinenex.model.allProduct;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the designer who offers a product: the designer's details.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DesignerInfo implements Serializable {

    public DesignerDetailInfo data;

    /**
     * A designer: profile, level, rating, price, studio and the cities served. service_type 2 is
     * a studio (brand) designer.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DesignerDetailInfo implements Serializable {
        public String designer_id;
        public String name;
        public String image;
        public String level;
        public String level_name;
        public String level_icon;
        public String service_type;
        public String service_price;
        public String avg_star_num;
        public String appraise_num;
        public StudioInfo studio_info;
        public List<CitysBean> citys;

        public DesignerDetailInfo() {
        }

        public DesignerDetailInfo(DesignerInfoBean.DesignerItemBean bean) {
            designer_id = bean.designer_id;
            name = bean.name;
            image = bean.image;
            level = bean.level;
            level_name = bean.level_name;
            level_icon = bean.level_icon;
            service_type = bean.service_type;
            service_price = bean.service_price;
            avg_star_num = bean.avg_star_num;
            appraise_num = bean.appraise_num;
            studio_info = bean.studio_info;
            citys = bean.citys;
        }
    }

    /**
     * The studio a designer works for.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class StudioInfo implements Serializable {
        public String brand_name;
        public String brand_icon;
    }

    /**
     * A city a designer serves.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CitysBean implements Serializable {
        public String name_cn;
    }

    /**
     * A service the designer offers, shown in the service grid.
     */
    public static class ItemBean implements Serializable {
        public String service_name;
        public String brief;

        public ItemBean(String service_name, String brief) {
            this.service_name = service_name;
            this.brief = brief;
        }
    }
}
