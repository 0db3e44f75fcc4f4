/*
 * Models one page response as nested plain beans. HomeDataBean.data is a HomeDataItemBean whose
 * lists hold ads, footer ads, recommended designers, routes, articles, appraises and studios, each
 * typed by a class declared here. Classes that extend BaseContentBean take an itemType in their
 * constructor and store it in the inherited itemType field. RecommendedDesignersBean adds
 * isZnmDesigner, which reads bits from its service_type string. RouteInfoBean adds setRouteData,
 * which sets name and icon together. Most counts, rates, ids and coordinates are Strings, so
 * callers convert them before any arithmetic or comparison by size.
 */
package com.jalrarex.brinenex.moudles.custom.model;

import com.jalrarex.brinenex.moudles.custom.protocol.BaseProtocolBean;
import com.jalrarex.common.utils.ConvertUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeDataBean extends BaseProtocolBean {

    public HomeDataItemBean data;

    public static class HomeDataItemBean extends BaseDataBean {
        /**
         * 轮播文案
         */
        public List<String> carousel_text;
        /**
         * 广告信息
         */
        public List<UserBean> guide_ads;
        /**
         * 新广告
         */
        public List<UserBean> guide_ads_new;
        /**
         * 页脚区域信息
         */
        public FooterAdBean footer_ads;
        /**
         * 定制专家
         */
        public List<RecommendedDesignersBean> recommended_designers;
        /**
         * 推荐数据
         */
        public List<RecommendedRoutesBean> recommended_routes;
        /**
         * 推荐文章
         */
        public List<RecommendedArticlesBean> recommended_articles;

        /**
         * Declared as ArrayList rather than List like its neighbours, so code that assigns this
         * field must supply an ArrayList.
         */
        public ArrayList<RecommendedAppraisesBean> recommended_appraises;
        public List<RecommendedStudioBean> recommended_studios;

    }

    /**
     * Used by guide_ads and guide_ads_new and by all three FooterAdBean lists. A field added here
     * therefore appears in every one of those lists.
     */
    public static class UserBean extends BaseDataBean{
        /**
         * target_uri : view_designer_studio/646
         * img : /data/airship/uploads/1/5d11408489563.jpg
         * title : 推荐
         * id : 2
         * type : 2
         * type_title : 专家
         */

        public String target_uri;
        public String cover_image;
        public String title;
        public String id;
        public String is_need_login;

        public String type;
        public String type_title;

        public String journal_no;
        public String theme;
        public String is_recommend;
        public List<String> tags;
        /**
         * These wildcard lists and the Object summary carry no element type. Reading their
         * contents takes a cast, or a change to a typed declaration such as the one
         * RecommendedArticlesBean uses for the same keys.
         */
        public List<?> recommended_designers;
        public List<?> recommended_designer_ids;
        public List<?> recommended_routes;
        public List<?> recommended_route_ids;
        public Object summary;

    }

    public static class FooterAdBean extends BaseDataBean{
        public List<UserBean> all;
        public List<UserBean> user;
        public List<UserBean> visitor;
    }

    public static class RecommendedRoutesBean extends BaseContentBean{
        /**
         * Stores itemType into the field inherited from BaseContentBean. RecommendedArticlesBean
         * and RecommendedDesignersBean do the same and likewise have no no-argument constructor.
         * RecommendedAppraisesBean also offers a no-argument constructor, which leaves itemType at
         * whatever BaseContentBean gives it.
         */
        public RecommendedRoutesBean(int itemType) {
            this.itemType = itemType;
        }

        public String route_title;
        public String route_icon;
        public String target_city;
        public String days_total;
        public String start_city;
        public String route_url;
        public String route_hash;
        public String trip_route_id;
        public List<TargetCityInfoBean> target_city_info;
    }

    public static class TargetCityInfoBean extends BaseDataBean{
        /**
         * place_name : 西中国
         * place_id : 101
         * country_id : 1
         */

        public String place_name;
        public String place_id;
        public String country_id;
        public String country_name;
        /**
         * lat and lng are Strings and must be parsed before they are used as numbers.
         */
        public String lat;
        public String lng;

        public String place_img;

        public String is_foreign;//0：国内 1：国外
        public String place_name_en;

    }

    public static class RecommendedArticlesBean extends BaseContentBean {
        public RecommendedArticlesBean(int itemType) {
            this.itemType = itemType;
        }

        public String id;
        public String is_recommend;
        public String journal_date;
        public String journal_no;
        public String target_uri;
        public String title;
        public String type;
        public String type_title;
        public List<String> tags;
        public StudioDetailBean.SummaryBean summary;
        public String theme;
        public String cover_image;
        public List<String> recommended_designer_ids;
        public List<RecommendedDesignersBean> recommended_designers;
        public List<String> recommended_route_ids;
        public List<RecommendedRoutesBean> recommended_routes;
        /**
         * Keys are plain Strings, so a lookup must use the exact key text. A missing key returns
         * null from get.
         */
        public Map<String, RouteInfoBean> route_order_info;
    }

    /**
     * This is also the type of DestinationBean.routeInfoBean and DestinationBean.routeInfo. A
     * field added here therefore travels with the chosen route in that bean too.
     */
    public static class RouteInfoBean extends BaseDataBean {
        public String route_id;
        public String route_icon;
        public String route_name;
        public String designer_id;
        public String star_shop_id;
        public String studio_id;
        public String custom_route_type;//路线定制方式
        //1：免费机票路线，去掉定制按钮，显示去定制，跳转有专家页面对应的机票专家，
        // 2：订购路线，订购与定制(优先订购成功)。 3： 免费机票路线，并且属于订购路线 两个按钮：去订购 去定制
        int customType = ConvertUtils.stringToInt(custom_route_type);


        public RouteInfoBean() {
        }

        public RouteInfoBean(String route_name) {
            this.route_name = route_name;
        }

        /**
         * Overwrites only route_name and route_icon. The ids, studio_id and custom_route_type keep
         * their current values.
         */
        public void setRouteData(String route_name, String route_icon) {
            this.route_name = route_name;
            this.route_icon = route_icon;
        }
    }

    /**
     * Not the type of DestinationBean.summary or RecommendedArticlesBean.summary; both use
     * StudioDetailBean.SummaryBean. Editing this class does not change those fields.
     */
    public static class SummaryBean extends BaseDataBean{
        /**
         * id : 代表机构id
         * brand_icon : 品牌头像
         * brand_name : 机构名称
         * slogan : 品牌标语
         * images : ["/data//08e15a33fd1be21a6dff35cab9ff0oo0/1523933453_ool1VIqP3j"]
         * brand_story : 品牌故事
         * designer_num : 专家人数
         * place_num : 订制目的地数量
         * case_num : 服务案例数量
         * service_type : 与云脉合作类型；1正常合作 2模糊服务
         * contact_phone : 官方咨询电话
         * appraise_num : 点评总数
         * good_appraise_rate : 好评率
         * avg_star_num : 平均团员评分
         * share_url : 机构分享链接
         */

        /**
         * 与云脉合作类型；1正常合作 2模糊服务
         */
        // 云脉合作
        public static final String SERVICE_TYPE_NORMAL = "1";
        public String id;
        public String brand_icon;
        //机构类型
        public String brand_type;
        public String brand_name;
        public String slogan;
        public List<String> images;
        public String brand_story;
        public String designer_num;
        public String place_num;
        public String case_num;
        /**
         * A String. Check it against SERVICE_TYPE_NORMAL with equals, and note that a null value
         * matches nothing.
         */
        public String service_type;
        public String contact_phone;
        public String appraise_num;
        public String good_appraise_rate;
        public String avg_star_num;
        public String share_url;
        public String can_route_service;
        public String contact_uid;
        public String service_num;//已服务人次
        public String znm_brand_icon;//会员标签
        public String service_package_tour;//是否有套餐
        /**
         * Expand state kept on the client. It starts false and is not among the sample keys listed
         * above.
         */
        public boolean isOpened = false;
    }

    public static class RecommendedAppraisesBean extends BaseContentBean {
        public RecommendedAppraisesBean() {
        }

        public RecommendedAppraisesBean(int itemType) {
            this.itemType = itemType;
        }

        public String content;
        public DesignerBean designer;
        public String appraise_id;
        public String route_hash;
        public String route_icon;
        public String route_id;
        public String uname;

        public String route_name;
        public String star_num;
        public String service_score;
        public String efficiency_score;
        public String route_url;
        public String u_head_pic;
        public String route_score;
        public String time;
        public List<ReplyBean> replies;

        public String user_id;
        public List<String> tags;
        public List<String> images;

        public String re_content;//评论回复
        public boolean replyIsOpened;//兼容评论回复展开闭合逻辑
        /**
         * Like replyIsOpened, this starts false and is only set by client code.
         * appendCommentIsOpened is tracked separately, so each toggles independently.
         */
        public boolean commentIsOpened;
        public boolean appendCommentIsOpened;
    }

    public static class ReplyBean extends BaseDataBean {
        /**
         * content: 這是回復內容
         * time: 1580890713000 String类型
         */

        public String content;
        public String time;
    }

    public static class DesignerBean extends BaseDataBean{

        public String designer_id;
        public String realname;
        public String designer_icon;
        public String designer_type;

    }

    /**
     * Shares most of SummaryBean's fields but adds desc and recommend_image, and lacks brand_type,
     * can_route_service, service_package_tour and isOpened. It has only the implicit no-argument
     * constructor, so itemType is never set here.
     */
    public static class RecommendedStudioBean extends BaseContentBean{
        /**
         * brand_icon : 品牌头像
         * brand_name : 机构名称
         * slogan : 品牌标语
         * images : ["/data//08e15a33fd1be21a6dff35cab9ff0oo0/1523933453_ool1VIqP3j"]
         * brand_story : 品牌故事
         * designer_num : 专家人数
         * place_num : 订制目的地数量
         * case_num : 服务案例数量
         * service_type : 与云脉合作类型；1正常合作 2模糊服务
         * contact_phone : 官方咨询电话
         * appraise_num : 点评总数
         * good_appraise_rate : 好评率
         * avg_star_num : 平均团员评分
         * share_url : 机构分享链接
         */

        public String id;
        public String brand_icon;
        public String brand_name;
        public String slogan;
        public List<String> images;
        public String brand_story;
        public String desc;
        public String designer_num;
        public String place_num;
        public String case_num;
        public String contact_phone;
        public String contact_uid;
        public String appraise_num;
        public String good_appraise_rate;
        public String avg_star_num;
        public String share_url;
        public String recommend_image;
        public String service_num;
        public String znm_brand_icon;
    }

    public static class RecommendedDesignersBean extends BaseContentBean {

        public String designer_id;
        public String studio_id;
        public String name;
        public String is_join_znm;
        public String desc;
        public String image;
        public String star_num;
        public String place_num;
        public String service_num;
        public String appraise_num;
        public String good_appraise_rate;
        public String level_icon;
        public String level_name;
        public String level;

        public String service_type;//1闲聊 2种草 4推荐 8自由行 16跟团游 32酒店 64机票

        public String uname;

        public String service_price;

        public String exam_status;

        /**
         * These are instance constants, not static, so they are read through an object.
         * SERVICE_TYPE_ALL (3) acts as a mask over the two lowest bits.
         */
        public final int SERVICE_TYPE_FREE = 1;
        public final int SERVICE_TYPE_GROUP = 2;
        public final int SERVICE_TYPE_ALL = 3;
        public RecommendedDesignersBean(int itemType) {
            this.itemType = itemType;
        }
        public boolean isZnmDesigner(){
            // Keeps the two low bits of service_type and returns false only when exactly the 2 bit
            // is left. "2" gives 2 & 3 = 2, so false; "6" also gives 2, so false. "3" gives 3 and
            // "16" gives 0, so both are true.
            return (ConvertUtils.stringToInt(service_type) & SERVICE_TYPE_ALL) != SERVICE_TYPE_GROUP;
        }
    }

}
