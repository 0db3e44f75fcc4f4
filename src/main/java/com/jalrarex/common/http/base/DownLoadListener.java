package com.jalrarex.common.http.base;

/**
 * Hears of a download's progress (BaseVolleyHttpClient.downLoad): onstart before the first byte,
 * onSeekChange with the percent done (0 first, then only rising values), onComplate at the end.
 */
public interface DownLoadListener {

    void onstart();

    void onSeekChange(int progress);

    void onComplate();
}
