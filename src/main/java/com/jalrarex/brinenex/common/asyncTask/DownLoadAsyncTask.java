/*
 * Downloads one image URL off the main thread, decodes it to a Bitmap and passes it to
 * ViewUtils.saveBitmap together with the caller's Handler. When no bitmap is obtained,
 * onPostExecute reports it by sending message 1110 to the same Handler.
 */
package com.jalrarex.brinenex.common.asyncTask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;

import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownLoadAsyncTask extends AsyncTask<String, Void, Boolean> {

    private Context mContext;
    private Handler mHandler;

    public DownLoadAsyncTask(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    /**
     * Returns null instead of throwing when the URL is malformed, the connection fails or
     * BitmapFactory cannot decode the stream.
     */
    public static Bitmap getNetWorkBitmap(String url) {
        Bitmap bitmap = null;
        try {
            URL fileurl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) fileurl
                    .openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Only the first parameter is used.
        Bitmap bitmap = getNetWorkBitmap(ImageUtil.filterUrl(params[0], false));
        if (bitmap == null) {
            return false;
        }
        // 1000: 保存成功的消息
        ViewUtils.saveBitmap(mContext, bitmap, 500, mHandler, 1000);
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // A true result sends nothing here; the success message is left to saveBitmap through the
        // 1000 code.
        if (!result) {
            // 1110: 下载失败的消息
            mHandler.sendEmptyMessage(1110);
        }
    }
}
