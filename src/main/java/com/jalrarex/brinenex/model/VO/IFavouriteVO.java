package com.jalrarex.brinenex.model.VO;

/**
 * A favourite list item, with the time it was favoured.
 */
public interface IFavouriteVO extends IFindItemVO {

    String getCreatedAt();
}
