/*
 * Maps a response whose data is a list of DestinationInfoListBean.DestItemBean places. In the
 * sample, each entry carries place_id, Chinese and English names, an image and is_subject.
 */
package com.jalrarex.brinenex.moudles.custom.model;

import com.jalrarex.brinenex.moudles.custom.protocol.BaseProtocolBean;

import java.util.List;

public class ProvinceBean extends BaseProtocolBean {

    /**
     * data : [{"place_id":"101006","place_name_cn":"北京","place_name_en":"north china beijing","place_img":"","is_subject":"1"},{"place_id":"101007","place_name_cn":"天津","place_name_en":"north china tianjin","place_img":"","is_subject":"0"},{"place_id":"101008","place_name_cn":"河北","place_name_en":"north china hebei","place_img":"","is_subject":"0"},{"place_id":"101009","place_name_cn":"内蒙古","place_name_en":"north china neimenggu","place_img":"","is_subject":"0"},{"place_id":"101010","place_name_cn":"山西","place_name_en":"north china shanxi","place_img":"","is_subject":"0"}]
     */

    public List<DestinationInfoListBean.DestItemBean> data;

}
