package com.jalrarex.brinenex.model.allProduct;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a designer's home page: the designer.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DesignerInfoBean implements Serializable {

    public DesignerItemBean data;

    /**
     * A designer (or a studio's designer): profile, level, rating, price and served cities.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DesignerItemBean implements Serializable {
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
        public DesignerInfo.StudioInfo studio_info;
        public List<DesignerInfo.CitysBean> citys;
    }
}
