/*
 * Carries two lists of DiscoveryItemVO, routes then themes, through a Parcel as typed lists
 * written and read in that order.
 */
package com.jalrarex.brinenex.model.VO;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalrarex.brinenex.model.VO.discovery.DiscoveryItemVO;

import java.util.ArrayList;
import java.util.List;

public class RecommendVO implements Parcelable {
    public List<DiscoveryItemVO> routes;// 行程推荐
    public List<DiscoveryItemVO> themes;// 主题推荐

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(routes);
        dest.writeTypedList(themes);
    }

    public RecommendVO() {
    }

    /**
     * Each list is created before readTypedList fills it, since that call writes into the list it
     * is given. routes must be read before themes to match writeToParcel.
     */
    private RecommendVO(Parcel in) {
        if (routes == null) {
            this.routes = new ArrayList<DiscoveryItemVO>();
        }
        in.readTypedList(this.routes, DiscoveryItemVO.CREATOR);

        if (themes == null) {
            this.themes = new ArrayList<DiscoveryItemVO>();
        }
        in.readTypedList(this.themes, DiscoveryItemVO.CREATOR);
    }

    public static final Parcelable.Creator<RecommendVO> CREATOR = new Parcelable.Creator<RecommendVO>() {
        public RecommendVO createFromParcel(Parcel source) {
            return new RecommendVO(source);
        }

        public RecommendVO[] newArray(int size) {
            return new RecommendVO[size];
        }
    };
}
