/*
 * Response model for a list of comments. Each comment has an author, a time, a route, images, a
 * star rating held as text, replies and UI expand flags.
 */
package com.jalrarex.brinenex.moudles.custom.model;

import com.jalrarex.brinenex.moudles.custom.protocol.BaseProtocolBean;

import java.util.ArrayList;

public class CommentBean extends BaseProtocolBean {

    public ArrayList<CommentItemBean> data;

    public static class CommentItemBean extends BaseDataBean {

        public String uname;
        public String time;
        public String route_id;
        public String route_name;
        public ArrayList<String> images;
        public String u_head_pic;
        public ArrayList<RepliesBean> replies;
        public String content;
        public String re_content;
        public String star_num;
        public String comment_save_content;
        public String appraise_id;
        //是否展开回复
        public boolean isExpandReply = false;
        //是否展开用户追评
        public boolean isExpandUserAppend = false;
        //是否展开用户评价
        public boolean isExpandUserComment = false;
        /**
         * Beans built through this constructor start with an empty replies list rather than null,
         * so replies can be iterated or added directly.
         */
        public CommentItemBean() {
            replies = new ArrayList<>();
        }
    }

    public static class RepliesBean extends BaseDataBean {
        public String time;
        public String content;

        public RepliesBean() {
        }

        /**
         * Builds a reply from its content alone, so time stays null.
         */
        public RepliesBean(String content) {
            this.content = content;
        }
    }
}
