package com.jalrarex.brinenex.model.VO;

import android.os.Parcelable;

/**
 * An item of the discovery, favourite and search lists, opened by its url; passed
 * to the detail screens in intents.
 */
public interface IFindItemVO extends Parcelable {

    String getTitle();

    String getSubTitle();

    String getImage();

    String getUrl();

    int getType();

    String getEvent();

    boolean getHasMask();
}
