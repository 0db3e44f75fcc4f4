/*
 * Holds a list of DestinationItemBean places, each with its own selection and layout state, plus
 * public fields for the chosen service level, date, designer, package, route and requirements of a
 * custom trip. Callers write the top-level fields directly or through plain setters. No setter
 * validates or derives anything. setData stores the list it is given. getRouteCustomType reads
 * only its argument, not the object's state. DestinationItemBean implements Serializable on its
 * own, while RequirementBean extends BaseDataBean.
 */
package com.jalrarex.brinenex.moudles.custom.model;

import com.jalrarex.brinenex.moudles.custom.protocol.BaseProtocolBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DestinationBean extends BaseProtocolBean {
    /**
     * The CUSTOMIZE_ constants run from 0 to 3. Nothing in this class checks customizeType against
     * them, so setCustomizeType stores any int exactly as given.
     */
    public static final int CUSTOMIZE_NORMAL = 0;
    //设计师服务方式
    public static final int CUSTOMIZE_DESIGNER = 1;
    //品牌服务方式
    public static final int CUSTOMIZE_BRAND = 2;
    //路线商城方式
    public static final int CUSTOMNIZE_ROUTE = 3;

    /**
     * getRouteCustomType returns values from this set, but it only ever yields FREE or GROUP.
     */
    public static final int ROUTE_CUSTOM_TYPE_NONE = 0;
    //自由行定制
    public static final int ROUTE_CUSTOM_TYPE_FREE = 1;

    //跟团游定制
    public static final int ROUTE_CUSTOM_TYPE_GROUP = 2;

    private int customizeType;//定制方式

    /**
     * Kept apart from customizeType. Each field has its own getter and setter, and setting one
     * leaves the other unchanged.
     */
    private int item_customizeType;//定制方式

    public int index = -1;
    public boolean isChangeDesigner;
    /**
     * 从首页 服务进入非专家页面
     */
    public boolean fromRecommend = false;

    /**
     * Null until setData runs or the field is assigned directly. Because the field is public and
     * typed List, a direct assignment can store a list that is not an ArrayList.
     */
    public List<DestinationItemBean> data;

    /**
     * Stores the caller's list itself rather than a copy, so later changes to that ArrayList show
     * up in data. Passing null clears the field.
     */
    public void setData(ArrayList<DestinationItemBean> data) {
        this.data = data;
    }

    /**
     * Every field here is a String, a boolean or an int, so default Java serialization covers the
     * whole object. No serialVersionUID is declared, so adding or removing a field changes the
     * computed id, and data serialized from the old shape can no longer be read back.
     */
    public static class DestinationItemBean implements Serializable {

        /**
         * These codes are Strings, so compare warning_level with equals. A null warning_level
         * matches none of them. PLACE_TYPE_ALL_AREA is compared against all_area in the same way.
         */
        public static final String WARNING_LEVEL_DONT_GO = "1";
        public static final String WARNING_LEVEL_CAUTIONS = "2";
        public static final String WARNING_LEVEL_CAREFUL = "3";
        public static final String PLACE_TYPE_ALL_AREA = "1";
        public String place_id;
        public String place_name_cn;
        public String place_name_en;
        public String place_img;
        public String is_subject;

        /**
         * Selection state kept on the client. It starts false and changes only through
         * setSelected, the six-argument constructor or a direct write.
         */
        public boolean isSelected = false;

        /**
         * Stays 2 under the no-argument, two-argument and six-argument constructors. Only the int
         * constructor, setLayoutType or a direct write changes it.
         */
        public int LayoutType = 2;
        public String country_id;
        public String info;
        public String warning_desc;
        public String warning_level; //警告等级（1 不建议去，2注意安全，3非常安全，）
        public String all_area;//类型 直辖状态（1为直辖）
        public String warning_text;
        public String warning_url;

        public DestinationItemBean() {
        }

        public DestinationItemBean(int layoutType) {
            LayoutType = layoutType;
        }

        /**
         * Leaves place_name_en, place_img and is_subject null, and isSelected false.
         */
        public DestinationItemBean(String place_id, String place_name_cn) {
            this.place_id = place_id;
            this.place_name_cn = place_name_cn;
        }

        public DestinationItemBean(String place_id, String place_name_cn, String place_name_en, String place_img, String is_subject, boolean isSelected) {
            this.place_id = place_id;
            this.place_name_cn = place_name_cn;
            this.place_name_en = place_name_en;
            this.place_img = place_img;
            this.is_subject = is_subject;
            this.isSelected = isSelected;
        }

        public String getPlace_id() {
            return place_id;
        }

        public void setPlace_id(String place_id) {
            this.place_id = place_id;
        }

        public String getPlace_name_cn() {
            return place_name_cn;
        }

        public void setPlace_name_cn(String place_name_cn) {
            this.place_name_cn = place_name_cn;
        }

        public String getPlace_name_en() {
            return place_name_en;
        }

        public void setPlace_name_en(String place_name_en) {
            this.place_name_en = place_name_en;
        }

        public String getPlace_img() {
            return place_img;
        }

        public void setPlace_img(String place_img) {
            this.place_img = place_img;
        }

        public String getIs_subject() {
            return is_subject;
        }

        public void setIs_subject(String is_subject) {
            this.is_subject = is_subject;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        public int getLayoutType() {
            return LayoutType;
        }

        public void setLayoutType(int layoutType) {
            LayoutType = layoutType;
        }
    }

    public int getCustomizeType() {
        return customizeType;
    }

    public void setCustomizeType(int customizeType) {
        this.customizeType = customizeType;
    }

    public int getItemCustomizeType() {
        return item_customizeType;
    }

    /**
     * Writes only item_customizeType. Its parameter is named customizeType, but the customizeType
     * field is left untouched.
     */
    public void setItemCustomizeType(int customizeType) {
        this.item_customizeType = customizeType;
    }

    /**
     * Values 1 to 3. Nothing in this class checks item_customizeType against them.
     */
    public static final int ITEM_CUSTOMIZE_FREE_WALKER = 1;
    public static final int ITEM_CUSTOMIZE_PACK_BUS = 2;
    public static final int ITEM_CUSTOMIZE_INVITING = 3;

    /**
     * 根据当前customFlag获取当前路线定制类别
     * 自由行定制 = 1;  跟团游定制 =2;  两者都有则 跟团游定制优先
     */
    public int getRouteCustomType(int customizeFlags) {
        // 0x10 is 16. Flags 24 (8 | 16) give 24 & 16 = 16, which is non-zero, so the result is
        // GROUP (2). Flags 8 or 0 give 0 and fall through to FREE (1), so NONE is never returned.
        if((customizeFlags & 0x10) != 0) {
            return ROUTE_CUSTOM_TYPE_GROUP;
        } else {
            return ROUTE_CUSTOM_TYPE_FREE;
        }
    }

    //选中的服务品质
    public ServiceLevelBean.ServiceLevelItemBean serviceLevelList;

    //选中的日期控件对象
    public DateBean dateBean;

    //选择的专家ID
    public String designer_id;

    //套餐的价格
    public String packagePrice;

    //套餐ID
    public String packageId;

    //厂商包套餐全称
    public String packageName;

    //优惠劵最大额度
    public String vouchersMax;

    //天数、小时数传递
    public String dayCount;


    //专家或品牌或路线选中的Bean
    public DesignerHomeBean.DesignerHomeItemBean designerBean;

    //品牌bean
    public StudioDetailBean.SummaryBean summary;

    //路线商城信息bean
    public HomeDataBean.RouteInfoBean routeInfoBean;

    //路线商城信息bean
    public HomeDataBean.RouteInfoBean routeInfo;

    //需求bean
    public RequirementBean requirementBean;

    public int hasOrder;//是否已有未完成的订单

    /**
     * Budget and head counts are Strings, so any arithmetic on them needs an explicit conversion
     * first. booking starts as an empty ArrayList, so code can append to it on a newly constructed
     * bean without a null check.
     */
    public static class RequirementBean extends BaseDataBean {
        //最高数字
        public String per_budget;
        //最佳预算文案
        public String per_budget_text;
        //既往及偏好
        public List<String> booking = new ArrayList<>();
        //出发地
        public String start_city;
        //基础需求
        public String destine_mark;
        //成人数量
        public String adult_num;
        //儿童数量
        public String children_num;
        //老人数量
        public String elderly_num;

        public String custom_title;

        public String custom_type;

        public String custom_service_provider;

    }


    public String searchKey;
    public String order_id;
}
