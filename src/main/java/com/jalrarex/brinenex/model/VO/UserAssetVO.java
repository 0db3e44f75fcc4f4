/*
 * Bundles one user's profile with their journal items and place comments so the whole set can
 * travel through an Android Parcel. writeToParcel and the private Parcel constructor, reached
 * through CREATOR, must handle the three fields in the same order.
 */
package com.jalrarex.brinenex.model.VO;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalrarex.brinenex.model.VO.discovery.DiscoveryItemVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的足迹
 */
public class UserAssetVO implements Parcelable {

    public List<PoiCommentVO> poiCommentVOs;
    public List<DiscoveryItemVO> journalItemVOs;
    public UserVO userVO;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Write order is user, journals, comments, and the Parcel constructor reads them back in
        // exactly this order, so reordering either side corrupts the fields that follow.
        parcel.writeParcelable(userVO, 0);
        parcel.writeTypedList(journalItemVOs);
        parcel.writeTypedList(poiCommentVOs);
    }

    public UserAssetVO() {

    }

    private UserAssetVO(Parcel parcel) {
        userVO = parcel.readParcelable(UserVO.class.getClassLoader());
        // readTypedList fills the list it is given, so an empty list is created first.
        if (journalItemVOs == null) {
            journalItemVOs = new ArrayList<DiscoveryItemVO>();
        }
        parcel.readTypedList(journalItemVOs, DiscoveryItemVO.CREATOR);
        if (poiCommentVOs == null) {
            poiCommentVOs = new ArrayList<PoiCommentVO>();
        }
        parcel.readTypedList(poiCommentVOs, PoiCommentVO.CREATOR);
    }

    public static final Creator<UserAssetVO> CREATOR = new Creator<UserAssetVO>() {
        @Override
        public UserAssetVO createFromParcel(Parcel parcel) {
            return new UserAssetVO(parcel);
        }

        @Override
        public UserAssetVO[] newArray(int size) {
            return new UserAssetVO[size];
        }
    };
}
