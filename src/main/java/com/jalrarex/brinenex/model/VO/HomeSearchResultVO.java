/*
 * Holds the results of a home search: a count and a list for journals, themes, users, places and
 * guides, plus place images and a product result. The private constructor reads these back from a
 * Parcel in the same interleaved order that writeToParcel writes them, each count followed by its
 * list. Android rebuilds instances through CREATOR.
 */
package com.jalrarex.brinenex.model.VO;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalrarex.brinenex.model.Destination.Guide;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.SearchDestination.SerchProduct;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryItemVO;

import java.util.ArrayList;
import java.util.List;

public class HomeSearchResultVO implements Parcelable{
    public int journalCount;      // 游记总数
    public int themeCount;        // 主题帖总数
    public int userCount;         // 用户总数
    public int poiCount;          // 地点总数
    public int strategyCount;     // 攻略总数

    /**
     * The lists are final and created with the object, so the Parcel constructor can pass them
     * straight to readTypedList without null checks, and callers fill them rather than replace
     * them.
     */
    public final List<DiscoveryItemVO> journalList = new ArrayList<>();  // 游记列表
    public final List<DiscoveryItemVO> themeList = new ArrayList<>();    // 主题帖列表
    public final List<UserVO> userList = new ArrayList<>();             // 用户列表
    public final List<Guide> guideList = new ArrayList<>();          // 攻略列表
    public final List<Location> poiList = new ArrayList<>();            // 地点列表
    /**
     * Filled independently of poiList, so nothing here ties its size or order to the places list.
     */
    public final List<String> poiImage = new ArrayList<>();             // 地点列表图片

    public SerchProduct serchProducts;     // 商品搜索

    public HomeSearchResultVO() {
    }

    /**
     * The read order is journal, theme, user, place, place images, strategy and guides, then
     * products. The strategy count sits just before guideList, so any new field must be added at
     * the same position in both methods.
     */
    private HomeSearchResultVO(Parcel in) {
        journalCount = in.readInt();
        in.readTypedList(journalList, DiscoveryItemVO.CREATOR);
        themeCount = in.readInt();
        in.readTypedList(themeList, DiscoveryItemVO.CREATOR);
        userCount = in.readInt();
        in.readTypedList(userList, UserVO.CREATOR);
        poiCount = in.readInt();
        in.readTypedList(poiList, Location.CREATOR);
        in.readStringList(poiImage);
        strategyCount = in.readInt();
        in.readTypedList(guideList, Guide.CREATOR);
        // Uses SerchProduct's class loader to resolve the class name stored by writeParcelable; a
        // null serchProducts is written and read back as null.
        serchProducts = in.readParcelable(SerchProduct.class.getClassLoader());
    }

    public static final Creator<HomeSearchResultVO> CREATOR = new Creator<HomeSearchResultVO>() {
        @Override
        public HomeSearchResultVO createFromParcel(Parcel in) {
            return new HomeSearchResultVO(in);
        }

        @Override
        public HomeSearchResultVO[] newArray(int size) {
            return new HomeSearchResultVO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(journalCount);
        dest.writeTypedList(journalList);
        dest.writeInt(themeCount);
        dest.writeTypedList(themeList);
        dest.writeInt(userCount);
        dest.writeTypedList(userList);
        dest.writeInt(poiCount);
        dest.writeTypedList(poiList);
        dest.writeStringList(poiImage);
        dest.writeInt(strategyCount);
        dest.writeTypedList(guideList);
        // The caller's flags are passed on to the nested product, unlike the typed lists, which
        // take no flags.
        dest.writeParcelable(serchProducts, flags);
    }
}
