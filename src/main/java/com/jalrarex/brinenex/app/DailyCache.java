/*
 * Keeps an in-memory list of daily POI comment items that grows page by page from
 * PoiCommentConnectionManager.getDailyPoiCommentsList. init stores the context and starts the
 * first fetch; getPoiCommentList, getUrls and contains look items up by a "yyyy.MM.dd" position
 * string and fetch another page when the cache runs short. Lookups build a probe item holding only
 * year, month and day and search with indexOf or contains, so they depend on how
 * DailyPoiCommentsListItemVO defines equals. mIsLoadingData lets one request run at a time, and
 * destroy bumps mGeneration so replies to earlier requests are dropped.
 */
package com.jalrarex.brinenex.app;

import android.content.Context;

import com.jalrarex.brinenex.connection.PoiCommentConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.VO.DailyPoiCommentsListItemVO;
import com.jalrarex.brinenex.util.NetWork;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DailyCache {
  private List<DailyPoiCommentsListItemVO> mDailyList = new ArrayList<DailyPoiCommentsListItemVO>();

  private Context mContext;
  /**
   * Set before a request is sent and cleared by that request's callback or by destroy; while true,
   * getData does nothing.
   */
  private boolean mIsLoadingData = false;
  /**
   * Turns false once a page comes back empty; only contains reads it.
   */
  private boolean mHasMoreData = true;
  /**
   * Each request captures this value, and its callbacks act only if it is still current.
   */
  private int mGeneration = 0;

  public void init(Context context) {
    mContext = context;
    if (mDailyList != null && mDailyList.size() == 0) {
      getData();
    }
  }

  private void getData() {
    getData(null);
  }

  /**
   * Does nothing when the network is unavailable, there is no context, or a request is pending,
   * and then responseHandler is never called.
   */
  private void getData(final HttpResponseHandler<List<DailyPoiCommentsListItemVO>> responseHandler) {
    if (NetWork.isAvailable() && mContext != null && !mIsLoadingData) {
      mIsLoadingData = true;
      final int generation = mGeneration;
      String startDeta = null;
      // An empty cache starts from the day after today as "yyyy-MM-dd"; otherwise paging continues
      // from the last cached item's date.
      if (mDailyList != null && mDailyList.size() == 0) {
        Date untilDate = Utils.getNextDate(new Date());
        startDeta = Utils.getDateStr(untilDate, "yyyy-MM-dd");
      } else {
        startDeta = getLastDate();
      }
      PoiCommentConnectionManager.getDailyPoiCommentsList(mContext, startDeta, new HttpResponseHandler<List<DailyPoiCommentsListItemVO>>() {
        @Override
        public void onFailure(int statusCode, Throwable error) {
          // Without this check, a reply arriving after destroy would refill the cleared list and
          // reset the flag of a newer request.
          if (generation != mGeneration) {
            return;
          }
          mIsLoadingData = false;
          if (responseHandler != null) {
            responseHandler.onFailure(statusCode, error);
          }
        }

        @Override
        public void onSuccess(int statusCode, List<DailyPoiCommentsListItemVO> content) {
          if (generation != mGeneration) {
            return;
          }
          mIsLoadingData = false;
          if (content != null) {
            // Pages are appended as received, with no check for items already cached.
            mDailyList.addAll(content);
            if (content.size() == 0) {
              mHasMoreData = false;
            }
          }
          if (responseHandler != null) {
            responseHandler.onSuccess(statusCode, content);
          }
        }
      });
    }
  }

  /**
   * 获取postion对应的列表
   *给定的postion 是往前遍历,直到mDailyList的最后一个元素
   * @param position
   * @param responseHandler
   */
  public void getPoiCommentList(String position,final HttpResponseHandler<List<DailyPoiCommentsListItemVO>> responseHandler) {
    // A null keyItem, from an empty or unparseable position, falls through to a fetch.
    DailyPoiCommentsListItemVO keyItem = getPoiCommentItem(position);
    // With nothing cached after the position, the next page is fetched.
    if (mDailyList != null && keyItem != null && mDailyList.contains(keyItem)
        && mDailyList.indexOf(keyItem) < mDailyList.size() - 1) {
      // With five cached items and the key at index 2, the handler gets subList(3, 5), a view
      // backed by mDailyList rather than a copy.
      int index = mDailyList.indexOf(keyItem);
      responseHandler.onSuccess(200, mDailyList.subList(index + 1, mDailyList.size()));
    } else {
      getData(responseHandler);
    }
  }

  public void add(DailyPoiCommentsListItemVO item) {
    if (item != null) {
      mDailyList.add(item);
    }
  }

  /**
   * The index must lie in 0..size, as List.add requires.
   */
  public void add(DailyPoiCommentsListItemVO item, int index) {
    if (item != null) {
      mDailyList.add(index, item);
    }
  }

  /**
   * Returns a new list of the URLs of the item matching position. It returns null when that item
   * is not cached or has no URLs.
   */
  public List<String> getUrls(String position) {
    int index = -1;
    if (!StrUtils.isEmpty(position)) {
      DailyPoiCommentsListItemVO keyItem = getPoiCommentItem(position);
      index = mDailyList.indexOf(keyItem);
    }
    if (index > -1) {
      // Prefetches near the end: with ten items, indexes 7, 8 and 9 trigger getData.
      if (index >= mDailyList.size() - 3) {
        getData();
      }
      DailyPoiCommentsListItemVO item = mDailyList.get(index);
      if (item != null && item.urls != null && item.urls.length > 0) {
        List<String> images = new ArrayList<String>();
        for (int i = 0; i < item.urls.length; i++) {
          images.add(item.urls[i]);
        }
        return images;
      }
    }
    return null;
  }

  /**
   * Returns null for an empty or unparseable position. Calendar.MONTH is zero-based, so one is
   * added to match the stored month.
   */
  private DailyPoiCommentsListItemVO getPoiCommentItem(String position) {
    if (!StrUtils.isEmpty(position)) {
      Date date = Utils.getDate(position, "yyyy.MM.dd");
      if (date != null) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date.getTime());
        DailyPoiCommentsListItemVO item = new DailyPoiCommentsListItemVO();
        item.year = calendar.get(Calendar.YEAR);
        item.month = calendar.get(Calendar.MONTH) + 1;
        item.day = calendar.get(Calendar.DAY_OF_MONTH);
        return item;
      }
    }
    return null;
  }

  public String getLastDate() {
    if (mDailyList != null && mDailyList.size() > 0) {
      DailyPoiCommentsListItemVO item = mDailyList.get(mDailyList.size() - 1);
      if (item != null) {
        // Month and day are zero-padded, so month 3 and day 7 give "-03-07".
        return item.year + "-" + String.format("%02d", item.month) + "-" + String.format("%02d", item.day);
      }
    }
    return null;
  }

  /**
   * Returns whether the date is cached now. If it is not cached, more data is expected and the
   * date is before the present moment, this starts a fetch but still returns false.
   */
  public boolean contains(String position) {
    boolean contain = false;
    if (!StrUtils.isEmpty(position)) {
      DailyPoiCommentsListItemVO keyItem = getPoiCommentItem(position);
      contain = mDailyList.contains(keyItem);
      if (!contain && mHasMoreData) {
        Date date = Utils.getDate(position, "yyyy.MM.dd");
        Date curDate = new Date();
        if (date != null && date.before(curDate)) {
          getData();
        }
      }
    }
    return contain;
  }

  /**
   * After this, getData does nothing until init supplies a context again.
   */
  public void destroy() {
    mDailyList.clear();
    mContext = null;
    mGeneration++;
    mIsLoadingData = false;
  }

}
