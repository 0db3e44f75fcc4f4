/*
 * Carries the second form of the discovery index as public fields for callers to fill and read.
 * Its field set matches DiscoveryIndexVO exactly, but it is a separate type.
 */
package com.jalrarex.brinenex.model.VO.discovery;

import com.jalrarex.brinenex.model.VO.IFindItemVO;
import com.jalrarex.brinenex.model.VO.PoiCommentVO;
import com.jalrarex.brinenex.model.VO.TagVO;
import com.jalrarex.brinenex.model.service.IEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The discovery index (second version): banners and a mixed list of items. Every section is
 * optional and starts empty.
 */
public class DiscoveryIndexVOV2 {

    public int mNewFeedCount;
    /**
     * Each list except tags is final, so it is filled in place and the reference never changes.
     */
    public final ArrayList<String> keywords = new ArrayList<>();
    public final List<IEvent> banners = new ArrayList<>();
    public final List<IEvent> events = new ArrayList<>();
    public final List<IFindItemVO> items = new ArrayList<>();
    public final List<DiscoveryItemVO> journals = new ArrayList<>();
    public final List<DiscoveryItemVO> themes = new ArrayList<>();
    public final List<PoiCommentVO> poiComments = new ArrayList<>();
    public List<TagVO> tags = new ArrayList<>();
    /**
     * Starts null rather than empty; check it before reading.
     */
    public DiscoveryCollectionsVO discoveryCollectionsVO;

    public DiscoveryIndexVOV2() {
    }
}
