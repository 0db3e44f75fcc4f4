/*
 * Shares a WeChat mini-program card into a chat, with a thumbnail taken from a downloaded icon or
 * the launcher icon. Callers start it through one of the two enter overloads, which pass path,
 * title, icon URL and an optional mini-program id as intent extras. onCreate creates and registers
 * wxApi, checks that WeChat is installed and works out the thumbnail bitmap. Then
 * shareByMimiProgram reads the same extras, builds the message and sends it. The activity finishes
 * after the send or when WeChat is missing.
 */
package com.jalrarex.brinenex.moudles.custom.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.jalrarex.brinenex.R
import com.jalrarex.brinenex.moudles.custom.utils.BitmapUtils
import com.jalrarex.brinenex.moudles.custom.view.NetworkImageView
import com.jalrarex.brinenex.util.Toast
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class MiniProgramShareActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate; shareByMimiProgram dereferences it with !!, so it must only run after
     * onCreate.
     */
    var wxApi: IWXAPI? = null
    /**
     * Byte cap for the thumbnail handed to BitmapUtils.bitmapBytes: 128 * 1024 = 131072 bytes.
     */
    val MAX_IMAGE_SIZE = 128 * 1024

    companion object {
        /**
         * Leaves out the xcxId extra, so shareByMimiProgram falls back to its default mini-program
         * id.
         */
        fun enter(context: Context, path: String?, title: String?, iconUrl: String?) {
            val intent = Intent(context, MiniProgramShareActivity::class.java)
            intent.putExtra("path", path)
            intent.putExtra("title", title)
            intent.putExtra("iconUrl", iconUrl)
            context.startActivity(intent)
        }

        fun enter(context: Context, xcxId: String?, path: String?, title: String?, iconUrl: String?) {
            val intent = Intent(context, MiniProgramShareActivity::class.java)
            intent.putExtra("xcxId", xcxId)
            intent.putExtra("path", path)
            intent.putExtra("title", title)
            intent.putExtra("iconUrl", iconUrl)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true)
        wxApi!!.registerApp("YOUR_WX_APP_ID")
        // Without WeChat installed, a toast is shown and the activity closes without sharing.
        if (wxApi!!.isWXAppInstalled) {
            // 下载图片并分享
            val url = intent.getStringExtra("iconUrl")
            // isEmpty is true for both null and "", so either goes straight to the launcher icon.
            if (!TextUtils.isEmpty(url)) {
                NetworkImageView.downloadImage(this, url, true, object : NetworkImageView.DownloadListener {
                    override fun downloadFinish(result: Bitmap?) {
                        // A null or recycled download result is replaced by the launcher icon, so
                        // the share always has a thumbnail.
                        if (result == null || result.isRecycled) {
                            shareByMimiProgram(BitmapUtils.drawableToBitmap(resources.getDrawable(R.drawable.ic_launcher)))
                        } else {
                            shareByMimiProgram(result)
                        }
                    }

                    // Failure also falls back to the launcher icon; each callback ends in one
                    // share call.
                    override fun downloadFailure(throwable: Throwable) {
                        shareByMimiProgram(BitmapUtils.drawableToBitmap(resources.getDrawable(R.drawable.ic_launcher)))
                    }
                })
            } else {
                val bitmap = BitmapUtils.drawableToBitmap(resources.getDrawable(R.drawable.ic_launcher))
                shareByMimiProgram(bitmap)
            }
        } else {
            Toast.show("您还没有安装微信客户端哦~")
            finish()
        }
    }

    fun shareByMimiProgram(bitmap: Bitmap) {
        // A missing or empty extra selects the default id below.
        var xcxId = intent?.getStringExtra("xcxId")
        if (TextUtils.isEmpty(xcxId)) {
            xcxId = "YOUR_MINI_PROGRAM_ID"
        }

        val miniProgramObj = WXMiniProgramObject()
        miniProgramObj.userName = xcxId //小程序ID---即原始id
        miniProgramObj.path = intent?.getStringExtra("path") //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        miniProgramObj.webpageUrl = "http://m.app.example" // 兼容低版本的网页链接

        val msg = WXMediaMessage(miniProgramObj)
        msg.title = intent.getStringExtra("title") // 小程序消息title
        msg.description = "" // 小程序消息desc
        // Compresses the bitmap into the thumbnail bytes, limited by MAX_IMAGE_SIZE.
        msg.thumbData = BitmapUtils.bitmapBytes(bitmap, MAX_IMAGE_SIZE)

        val req = SendMessageToWX.Req()
        // The prefix plus the current milliseconds gives each request its own transaction tag.
        req.transaction = "webpage" + System.currentTimeMillis()
        req.message = msg
        // WXSceneSession sends the card to a chat conversation.
        req.scene = SendMessageToWX.Req.WXSceneSession
        wxApi!!.sendReq(req)
        // The activity only carries out the share, so it closes as soon as the request is handed
        // to WeChat.
        finish()
    }
}
