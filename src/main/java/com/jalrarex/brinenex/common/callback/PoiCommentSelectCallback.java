/*
 * Declares one callback that hands a chosen PoiCommentVO to the implementer.
 */
package com.jalrarex.brinenex.common.callback;

import com.jalrarex.brinenex.model.VO.PoiCommentVO;

public interface PoiCommentSelectCallback {
    public void selectPoiComemnt(PoiCommentVO poiComment);
}
