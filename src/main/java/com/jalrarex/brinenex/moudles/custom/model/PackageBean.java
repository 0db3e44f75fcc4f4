/*
 * Maps a list of service packages, each with a provider, grouped service items and counters stored
 * as Strings. initDescList turns the provider type and three counters into four DescBean rows. It
 * reads provider and the counters, so it must run after they are filled, and descList stays null
 * until it does.
 */
package com.jalrarex.brinenex.moudles.custom.model;

import com.jalrarex.brinenex.moudles.custom.protocol.BaseProtocolBean;

import java.util.ArrayList;
import java.util.List;

public class PackageBean extends BaseProtocolBean {

    /**
     * A list of packages rather than a single object, so an empty response gives an empty or null
     * list.
     */
    public ArrayList<DataBean> data;

    public static class DataBean extends BaseDataBean {
        /**
         * id : wjB4c3
         * enable : true
         * visible : true
         * name : 标准化套餐
         * remark :
         * provider : {"id":"ZsIKsn","auth_type":"4","desc":"普通专家"}
         * apply_scene :
         * service_groups : [{"name":"行程定制服务","icon":"","items":[{"type":"1","name":"1对1和客户全程沟通，了解\u201c我\u201d的喜好","value":1,"enable":true},{"type":"1","name":"最终出游前发送设备租赁、机票、住宿等\u201c花哨\u201d提醒","value":1,"enable":true},{"type":"1","name":"海量目的地资源和翻译口袋书","value":1,"enable":true},{"type":"1","name":"提供游览套餐与行程参考，无需自行制定出行计划","value":1,"enable":true},{"type":"1","name":"旅途精彩，幕后分享，了解每位专家背后的故事","value":1,"enable":true}]}]
         * service_item_count : 1
         * first_deliver_within_hours : 1
         * route_modify_times : 1
         * day_price : 15
         */

        public String id;
        public boolean enable;
        public boolean visible;
        public String name;
        public String remark;
        public ProviderBean provider;
        public String apply_scene;
        public String service_item_count;
        public String first_deliver_within_hours;
        public String route_modify_times;
        public String day_price;
        public boolean recommended;//是否推荐

        public List<ServiceGroupsBean> service_groups;

        public List<DescBean> descList;

        /**
         * Builds a fresh list on each call, replacing any earlier one. Each DescBean takes the
         * value as title and the label as desc. For example, service_item_count "1" gives title
         * "1项", and route_modify_times "1" gives "1 次" with a space. A null counter becomes the
         * text "null" through string concatenation, and a null provider passes null to
         * getDesignerType.
         */
        public void initDescList() {
            descList = new ArrayList<>();
            descList.add(new DescBean(Constants.DesignerConstants.getDesignerType(provider != null ? provider.auth_type : null), "提供服务"));
            descList.add(new DescBean(service_item_count + "项", "行程精细化标准"));
            descList.add(new DescBean(first_deliver_within_hours + "小时内", "交付初版行程"));
            descList.add(new DescBean(route_modify_times + " 次", "行程修改次数"));
        }
    }

    public static class ProviderBean extends BaseDataBean {
        /**
         * id : ZsIKsn
         * auth_type : 4
         * desc : 普通专家
         */

        public String auth_type;
        public String desc;
    }

    public static class ServiceGroupsBean extends BaseDataBean {
        /**
         * name : 行程定制服务
         * icon :
         * items : [{"type":"1","name":"1对1和客户全程沟通，了解\u201c我\u201d的喜好","value":1,"enable":true},{"type":"1","name":"最终出游前发送设备租赁、机票、住宿等\u201c花哨\u201d提醒","value":1,"enable":true},{"type":"1","name":"海量目的地资源和翻译口袋书","value":1,"enable":true},{"type":"1","name":"提供游览套餐与行程参考，无需自行制定出行计划","value":1,"enable":true},{"type":"1","name":"旅途精彩，幕后分享，了解每位专家背后的故事","value":1,"enable":true}]
         */

        public String name;
        public String icon;
        public List<ItemsBean> items;
    }

    public static class ItemsBean extends BaseDataBean {
        /**
         * type : 1
         * name : 1对1和客户全程沟通，了解“我”的喜好
         * value : 1
         * enable : true
         */

        public String type;
        public String name;
        /**
         * The sample shows value as the number 1, but it is stored here as a String.
         */
        public String value;
        public boolean enable;
    }

    public static class DescBean extends BaseDataBean {
        public String title;
        public String desc;

        public DescBean(String title, String desc) {
            this.title = title;
            this.desc = desc;
        }
    }
}
