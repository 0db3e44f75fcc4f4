/*
 * Shows web pages in a WebView and lets page JavaScript drive native features: opening detail
 * screens, sharing, likes, login, chat, payment, copying plans and picking images. setWebViewData
 * must run first, after mWebView is set. It registers with EventBus, configures the view, replaces
 * its cookies, exposes JsObject under two names and loads the start URL, adding a signed header
 * when a user is logged in. Most page calls arrive on the WebView's bridge thread and are posted
 * to the main looper before touching views; outcomes go back to the page by running
 * BrinenexJsAgent functions through loadUrl. Results from launched screens, file pickers and
 * payment return through onActivityResult, the main-thread handler, the EventBus pay event and the
 * task callbacks keyed by ids 100, 110, 120 and 130.
 */
package com.jalrarex.brinenex.moudles.web;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.dialog.CommonDialog;
import com.jalrarex.brinenex.common.dialog.LoginDialog;
import com.jalrarex.brinenex.common.dialog.RepostDialog;
import com.jalrarex.brinenex.connection.HttpGetSecret;
import com.jalrarex.brinenex.connection.HttpSecret;
import com.jalrarex.brinenex.connection.LikeConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpClient;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.ChangeLog;
import com.jalrarex.brinenex.model.EventBusModel;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.VO.EventVO;
import com.jalrarex.brinenex.model.VO.FindItemVO;
import com.jalrarex.brinenex.model.VO.RouteVO;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryItemVO;
import com.jalrarex.brinenex.model.allProduct.Product;
import com.jalrarex.brinenex.model.enumType.ResourceType;
import com.jalrarex.brinenex.model.service.ChangeLogService;
import com.jalrarex.brinenex.model.service.PlanService;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.chat.activity.ChatActivity;
import com.jalrarex.brinenex.moudles.comment.CommentAllActivity;
import com.jalrarex.brinenex.moudles.comment.PcCommentActivity;
import com.jalrarex.brinenex.moudles.custom.activity.MiniProgramShareActivity;
import com.jalrarex.brinenex.moudles.custom.activity.PayResultActivity;
import com.jalrarex.brinenex.moudles.custom.activity.SubmitRequirementActivity;
import com.jalrarex.brinenex.moudles.custom.model.BaseDataBean;
import com.jalrarex.brinenex.moudles.custom.model.DestinationBean;
import com.jalrarex.brinenex.moudles.custom.model.HomeDataBean;
import com.jalrarex.brinenex.moudles.custom.protocol.BaseHttpQuery;
import com.jalrarex.brinenex.moudles.custom.protocol.BaseProtocolBean;
import com.jalrarex.brinenex.moudles.custom.protocol.PersistentCookieStore;
import com.jalrarex.brinenex.moudles.custom.protocol.ServerConfig;
import com.jalrarex.brinenex.moudles.custom.protocol.ZnmHttpQuery;
import com.jalrarex.brinenex.moudles.custom.view.NetworkImageView;
import com.jalrarex.brinenex.moudles.custom.view.PayResultDialog;
import com.jalrarex.brinenex.moudles.find.FindEventCommentActivity;
import com.jalrarex.brinenex.moudles.impression.detail.ImpressionDetailActivity;
import com.jalrarex.brinenex.moudles.journal.JournalDetailActivity;
import com.jalrarex.brinenex.moudles.location.LocationDetailActivity;
import com.jalrarex.brinenex.moudles.plan.PlanDetailActivity;
import com.jalrarex.brinenex.moudles.product.ProductActivity;
import com.jalrarex.brinenex.moudles.product.ProductDetailAcrivity;
import com.jalrarex.brinenex.moudles.recommend.RoutesDetailActivity;
import com.jalrarex.brinenex.moudles.recommend.ThemesDetailActivity;
import com.jalrarex.brinenex.moudles.setting.WebViewActivity;
import com.jalrarex.brinenex.moudles.sync.ChangedEntity;
import com.jalrarex.brinenex.moudles.sync.ChangedType;
import com.jalrarex.brinenex.moudles.topic.TopicDetailActivity;
import com.jalrarex.brinenex.moudles.user.ProfileActivity;
import com.jalrarex.brinenex.service.ServiceManager;
import com.jalrarex.brinenex.task.ImageUploader;
import com.jalrarex.brinenex.util.Config;
import com.jalrarex.brinenex.util.FileUtil;
import com.jalrarex.brinenex.util.JsonUtil;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.NetWork;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.image.ImageFilePath;
import com.jalrarex.brinenex.util.image.ImageUtil;
import com.jalrarex.common.base.BaseTask;
import com.jalrarex.common.base.HttpTask;
import com.jalrarex.common.base.TaskListener;
import com.jalrarex.common.utils.ListUtils;
import com.sxu.permission.CheckPermission;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.net.HttpCookie;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base screen for in-app web pages. A subclass assigns mWebView, implements progressChanged and
 * calls setWebViewData with the start URL. This class then handles cookies, navigation rules, the
 * page bridge, file choosing, payment and the screens the page asks to open, and passes their
 * results back to the page.
 */
public abstract class BaseWebViewActivity extends BaseActivity {

    /** Host of the app update download; a setting (the tests, the start command) may point it elsewhere. */
    public static String ASSETS_HOST = "http://assets.travelapp.example";
    /**
     * Request code for the camera-or-gallery chooser started by takePicture; its result answers
     * mFilePathCallback with a Uri array, or with null when nothing usable came back.
     */
    public static final int INPUT_FILE_REQUEST_CODE  =   81;
    /**
     * Request code for the legacy openFileChooser path; its result answers mUploadMessage with a
     * single Uri, rewritten to a file URI when ImageFilePath can resolve a path for it.
     */
    protected static final int FILECHOOSER_RESULTCODE   =   82;
    /**
     * Comment list screens opened from detail return their new comment count under this code, and
     * onActivityResult forwards it to the page through comment_result.
     */
    public static final int REQUEST_CODE_COMMENT_CHANGE_COUNT = 83;
    /**
     * Detail screens opened from detail return count, likes and liked flag under this code; any
     * extra they leave out reaches the page as -1.
     */
    public static final int REQUEST_CODE_POI_COMMENT_CHANGE = 84;

    /**
     * Each extra key is prefixed with this class's full name, which keeps it distinct from plain
     * keys other screens put in the same result intent.
     */
    public static final String EXTRA_COMMENT_COUNT = BaseWebViewActivity.class.getName() + "_comment_count";
    public static final String EXTRA_COMMENT_LIKES_COUNT = BaseWebViewActivity.class.getName() + "_comment_likes_count";
    public static final String EXTRA_COMMENT_LIKED = BaseWebViewActivity.class.getName() + "_comment_liked";
    public static final String EXTRA_WEB_URL = BaseWebViewActivity.class.getName() + "_web_url";

    /**
     * Created by the page's share call on first use and reused afterwards; all three share
     * callbacks dismiss it, whichever way the share ends.
     */
    protected RepostDialog mRepostDialog;

    /**
     * Must be assigned by the subclass before setWebViewData runs; while it is null,
     * setWebViewData does nothing, and the share, like and comment callbacks skip their page
     * calls.
     */
    protected   WebView mWebView;

    /**
     * Overwritten by initShareInfo with the page's share path, or with its link when the path is
     * empty.
     */
    protected   String  mUrl;

    /**
     * Set by takePicture to a file: URI string of the temp photo; onActivityResult hands it to the
     * page when the camera returns no intent data.
     */
    protected   String  mCameraPhotoPath;
    /**
     * Share title, description and icon reported by the page through initShareInfo; each call with
     * valid JSON replaces all three along with mUrl.
     */
    protected String mTitle;
    protected String mDesc;
    protected String mIconUrl;

    /**
     * Pending callback from the legacy openFileChooser overloads; it is answered once when
     * FILECHOOSER_RESULTCODE returns and then cleared.
     */
    protected ValueCallback<Uri> mUploadMessage;
    /**
     * Pending callback from onShowFileChooser; a new request first answers the old one with null,
     * and onActivityResult clears it after answering.
     */
    protected ValueCallback<Uri[]> mFilePathCallback;

    /**
     * Configures mWebView and loads data as the start URL. The same data also becomes the URL that
     * cookies are written against and the host that later links may stay on, so what is passed
     * here decides how the rest of the session behaves.
     */
    public void setWebViewData(String data) {
        if (mWebView != null) {

            // EventBus throws when the same subscriber registers twice, so repeated calls check
            // first; onEvent only receives pay results after this registration, and onDestroy
            // undoes it.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }

            // All settings are applied before loadUrl below, so the first page already runs with
            // JavaScript, DOM storage, databases and the wide viewport.
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            // setCookie, called a few lines below, switches the mode to LOAD_NO_CACHE whenever
            // data is non-empty, so this cache-first mode only stays in effect for an empty start
            // URL.
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webSettings.setDomStorageEnabled(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setDatabaseEnabled(true);
            // Appending instead of replacing keeps the stock WebView agent text in front of the
            // suffix from Config.
            webSettings.setUserAgentString(mWebView.getSettings().getUserAgentString() + Config.getUserAgentSuffix());
            // Cookies are written before loadUrl, so the first request for the page already
            // carries the stored cookies.
            setCookie(mWebView, data);

            // Downloads started by the page are not saved by the WebView; the URL is handed to
            // whichever app handles ACTION_VIEW for it.
            mWebView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    Logger.w("download>", "============url:" + url);
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                    startActivity(intent);
                }
            });
            // The same bridge is exposed under two global names; JsObject keeps no fields of its
            // own, so pages using either name reach identical methods and share the activity's
            // state.
            mWebView.addJavascriptInterface(new JsObject(),"CfbAndroidAgent");
            mWebView.addJavascriptInterface(new JsObject(),"ZNMAndroidAgent");

            // Only this first load carries the signed header; links followed later in
            // shouldOverrideUrlLoading are loaded with a plain loadUrl and no extra headers.
            Map<String, String> extraHeaders = getExtraHeaders();
            if (extraHeaders != null)
                mWebView.loadUrl(data, extraHeaders);
            else
                mWebView.loadUrl(String.valueOf(data));
            // Captured for the WebViewClient below, so links on the start page's host keep loading
            // inside this view.
            final String startUrl = data;
            mWebView.setWebViewClient(new WebViewClient() {
                // Returns true on every path, so the WebView never navigates by itself: http links
                // on allowed hosts load here, other http links go to an external viewer, and any
                // other scheme is parsed as an intent URI.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (url.startsWith("http") && isTrustedUrl(url, startUrl)) {
                        view.loadUrl(url);
                    } else if (url.startsWith("http")) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (Exception e) {
                            e.printStackTrace(System.out);
                        }
                    } else {
                        try {
                            // Non-http schemes are parsed as intent URIs; a malformed URI or a
                            // missing target activity only prints the exception.
                            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            // Clearing component and selector and adding BROWSABLE means the page
                            // cannot name a specific activity; only activities that accept
                            // browsable intents for the parsed action and data can be started.
                            intent.setComponent(null);
                            intent.setSelector(null);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace(System.out);
                        }
                    }
                    return true;
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Any certificate error cancels the load instead of proceeding, so a page with
                    // a bad certificate is not shown at all.
                    handler.cancel();
                }

                // On one fixed order page, copies the cookies named znmapp and user_info from the
                // WebView cookie jar into PersistentCookieStore, stored under the same URL with
                // the page host swapped for the API host; every other page goes straight to the
                // default handling.
                @Override
                public void onPageFinished(WebView view, String url) {
                    if ("http://m.customtrip.example/order/#/city".equals(url)) {
                        String cookieStr = CookieManager.getInstance().getCookie(url);
                        if (!TextUtils.isEmpty(cookieStr)) {
                            String[] arrays = cookieStr.split(";");
                            if (arrays != null && arrays.length != 0) {
                                for (String s : arrays) {
                                    // The limit of 2 keeps any '=' inside the value, so a part
                                    // 'user_info=a=b' yields the name 'user_info' and the value
                                    // 'a=b'.
                                    String[] cookie = s.split("=", 2);
                                    if (cookie != null && cookie.length > 1) {
                                        if ("znmapp".equals(cookie[0].trim())
                                                || "user_info".equals(cookie[0].trim())) {
                                            HttpCookie httpCookie = new HttpCookie(cookie[0], cookie[1]);
                                            // Version 0 makes it an old Netscape-style cookie
                                            // rather than an RFC 2965 one.
                                            httpCookie.setVersion(0);
                                            // The target URI is the finished page URL with its
                                            // host replaced, so the copied cookies are filed for
                                            // the API host instead of the page host.
                                            PersistentCookieStore.getInstance().add(URI.create(url.replace("m.customtrip.example", "api.customtrip.example")), httpCookie);
                                        }
                                    }
                                }
                            } else {
                                return;
                            }
                        }
                    }
                    super.onPageFinished(view, url);
                }
            });
            mWebView.setWebChromeClient(mWebChromeClient);
            // A long press on an image saves it; returning false leaves the WebView's default
            // long-press behaviour in place.
            mWebView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    WebView.HitTestResult result = mWebView.getHitTestResult();
                    // For IMAGE_TYPE hits getExtra holds the image source, an http URL or a data
                    // URI, which savePicture tells apart; an empty source saves nothing.
                    if (result.getType() == WebView.HitTestResult.IMAGE_TYPE) {
                        if (!TextUtils.isEmpty(result.getExtra())) {
                            savePicture(result.getExtra());
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Saves an image to the gallery from an http URL, downloaded through NetworkImageView, or from
     * a data URI decoded in place; any other string is ignored. Annotated to require the storage
     * write permission. A null or recycled bitmap shows the failure toast instead of saving, and
     * each file is named by the current millisecond, so 1234567890123 gives 1234567890123.jpeg.
     */
    @CheckPermission(permissions = Manifest.permission.WRITE_EXTERNAL_STORAGE)
    private void savePicture(final String result) {
        if (result.startsWith("http")) {
            NetworkImageView.downloadImage(BaseWebViewActivity.this, result, true, new NetworkImageView.DownloadListener() {
                @Override
                public void downloadFinish(Bitmap bitmap) {
                    if (bitmap == null || bitmap.isRecycled()) {
                        Toast.show("保存失败");
                    } else {
                        FileUtil.saveImageToGallery(BaseWebViewActivity.this, bitmap, System.currentTimeMillis() + ".jpeg");
                    }
                }

                @Override
                public void downloadFailure(Throwable e) {
                    Toast.show("保存失败");
                }
            });
        } else if (result.contains(",")){
            byte[] bitmapArray;
            // Takes the text after the first comma, the base64 body of a data URI;
            // 'data:image/png;base64,<body>' yields '<body>'.
            String encodeData = result.split(",")[1];
            bitmapArray = Base64.decode(encodeData, Base64.DEFAULT);
            // decodeByteArray returns null for bytes that are not an image, which lands in the
            // failure toast below.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
            if (bitmap == null || bitmap.isRecycled()) {
                Toast.show("保存失败");
            } else {
                FileUtil.saveImageToGallery(BaseWebViewActivity.this, bitmap, System.currentTimeMillis() + ".jpeg");
            }
        }
    }

    /**
     * Replaces every WebView cookie with the entries held in PersistentCookieStore, all set
     * against the start URL. An empty URL returns before anything changes; otherwise the cache is
     * also cleared and set to LOAD_NO_CACHE, so the page is fetched fresh with the new cookies.
     */
    private void setCookie(WebView webView, String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.clearCache(true);

        //noinspection deprecation
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        // Cookies must be accepted before the stored ones are written back, or the setCookie calls
        // below would have no effect.
        cookieManager.setAcceptCookie(true);
        //noinspection deprecation
        cookieManager.removeSessionCookie();
        //noinspection deprecation
        cookieManager.removeAllCookie();
        // Read after the session and persistent cookies were removed above, so the WebView ends up
        // holding only the cookies from this store.
        List<HttpCookie> cookies = PersistentCookieStore.getInstance().getCookies();

        if (!ListUtils.isEmpty(cookies)) {
            for (HttpCookie cookie : cookies) {
                StringBuilder cookieValue = new StringBuilder();
                // Each cookie becomes 'name=value;domain=...;path=/'. When the start URL contains
                // the domain tested in the condition, the domain is widened to that domain with a
                // leading dot; otherwise the cookie's own domain is kept. A cookie sid with value
                // abc thus gives 'sid=abc;domain=.<domain>;path=/'.
                cookieValue.append(String.format(cookie.getName() + "=%s", cookie.getValue()))
                        .append(String.format(";domain=%s", data != null && data.contains("customtrip.example") ? ".customtrip.example" : cookie.getDomain()))
                        .append(String.format(";path=%s", "/"));
                // Every cookie is set against the start URL rather than a URL of its own.
                cookieManager.setCookie(data, cookieValue.toString());
            }
        }
        //noinspection deprecation
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Decides which http links stay inside the WebView: the start URL's host, or either of the two
     * fixed app domains and their subdomains; a URL without a host returns false. Matching is
     * exact or by a dotted suffix, so 'm.<domain>' matches while a host that only ends with the
     * same letters, with no dot before them, does not.
     */
    private boolean isTrustedUrl(String url, String startUrl) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        // An empty start URL gives a null start host, which equals no host, so only the fixed
        // domains remain.
        String startHost = TextUtils.isEmpty(startUrl) ? null : Uri.parse(startUrl).getHost();
        return host.equals(startHost)
                || host.equals("customtrip.example") || host.endsWith(".customtrip.example")
                || host.equals("travelapp.example") || host.endsWith(".travelapp.example");
    }

    /**
     * Builds the CFB_TOKEN header when a user is logged in and returns null otherwise, in which
     * case setWebViewData loads without headers. The seconds value is taken once, so the hash and
     * the header carry the same number. Subclasses may override it to send other headers.
     */
    protected Map<String,String> getExtraHeaders(){
        if(BrinenexApplication.getUser_2() != null){
            Map<String ,String> headers = new HashMap<String, String>();
            // 服务端用户信息身份验证相关信息
            {
                // 根据授权码生成校验码
                long time = new Date().getTime();
                // The secret parts are collected from constants and string resources into
                // HttpGetSecret; HttpSecret.getSecret3 combines them into the text mixed into the
                // hash below.
                HttpGetSecret secret = new HttpGetSecret();
                secret.setSecret1("SECRET_PART_A");
                secret.setSecret2(BrinenexApplication.getContext().getString(R.string.http_secret3));
                secret.setSecret3("SECRET_PART_A");
                secret.setSecret4("SECRET_PART_B");
                secret.setSecret5("SECRET_PART_C");
                secret.setSecret6(BrinenexApplication.getContext().getString(R.string.http_secret1));
                secret.setSecret7(BrinenexApplication.getContext().getString(R.string.http_secret2));
                secret.setSecret9(BrinenexApplication.getContext().getString(R.string.http_secret5));
                secret.setSecret8(BrinenexApplication.getContext().getString(R.string.http_secret4));
                secret.setSecret10("SECRET_PART_D");
                secret.setSecret11("SECRET_PART_E");
                secret.setSecret12("SECRET_PART_F");
                secret.setSecret13(BrinenexApplication.getContext().getString(R.string.http_secret6));
                secret.setSecret14(BrinenexApplication.getContext().getString(R.string.http_secret7));
                secret.setSecret15(BrinenexApplication.getContext().getString(R.string.http_secret8));
                secret.setSecret16(BrinenexApplication.getContext().getString(R.string.http_secret9));
                secret.setSecret17(BrinenexApplication.getContext().getString(R.string.http_secret10));
                // auth is the MD5 of 'token_seconds_secret', where seconds is the epoch time in
                // milliseconds divided by 1000; a time of 1234567890123 ms gives 1234567890.
                String auth = Utils.MD5(String.format("%s_%d_%s", BrinenexApplication.getUser_2().auth_token, time/1000, new HttpSecret().getSecret3(secret)));
                // The header value is 'mainAccount_seconds_auth'; for main account 42 it reads
                // '42_1234567890_' followed by the hash.
                headers.put("CFB_TOKEN", String.format("%d_%d_%s", BrinenexApplication.getUser_2().main_account, time/1000, auth));
            }
            return headers;
        }
        else return null;
    }

    /**
     * Called for every progress update from the chrome client, with newProgress running from 0 to
     * 100, so subclasses can drive their own progress display.
     */
    public abstract void progressChanged(WebView view, int newProgress);

    /**
     * 网页的文件选择请求由 WebChromeClient 的 onShowFileChooser() 或 openFileChooser() 处理：
     * onShowFileChooser() 提供拍照或选择图片，openFileChooser() 通过文件浏览器选择图片，
     * 结果在 onActivityResult() 中通过 ValueCallback 对象传回 WebView
     */
    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        // Forwards progress to the abstract hook; it has no @Override annotation but matches the
        // WebChromeClient method and still overrides it.
        public void onProgressChanged(WebView view, int newProgress) {
            progressChanged(view, newProgress);
        }

        // Used by newer WebViews for file inputs. It always opens the camera-or-gallery chooser,
        // whatever fileChooserParams asks for, and returning true tells the WebView that the app
        // will answer filePathCallback later.
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // A still-pending request is answered with null before being replaced; otherwise the
            // earlier file input would never get its answer.
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;
            takePicture();
            return true;
        }

        // The openFileChooser overloads are hidden callbacks of older WebView versions, which is
        // why they carry no @Override; each stores the callback and opens a plain image picker
        // under FILECHOOSER_RESULTCODE.
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            BaseWebViewActivity.this.startActivityForResult(Intent.createChooser(i,"Image Chooser"), FILECHOOSER_RESULTCODE);
        }

        // Same as the one-argument form; acceptType is ignored and the picker is always limited to
        // images.
        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            BaseWebViewActivity.this.startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILECHOOSER_RESULTCODE);
        }

        // Variant with a capture hint; capture is ignored too, so no camera option is offered on
        // this path.
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            BaseWebViewActivity.this.startActivityForResult( Intent.createChooser( i, "Image Chooser" ), FILECHOOSER_RESULTCODE );
        }
    };

    /**
     * Opens a chooser whose main option is the image content picker, with a camera capture added
     * when a temp file could be made for it. Annotated to require the camera permission. The
     * result returns under INPUT_FILE_REQUEST_CODE and is matched against mCameraPhotoPath.
     */
    @CheckPermission(permissions = Manifest.permission.CAMERA)
    private void takePicture() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
                takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
            } catch (IOException ex) {
                // Error occurred while creating the File
                Log.e("WebViewSetting", "Unable to create Image File", ex);
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // Stored as a file: URI string because onActivityResult parses it straight into
                // the Uri handed back to the page.
                mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                // With EXTRA_OUTPUT the camera writes the full image into this file and normally
                // returns no data intent, which is how onActivityResult tells a photo from a
                // gallery pick.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            } else {
                // Without a file the camera option is dropped and only the gallery picker is
                // offered.
                takePictureIntent = null;
            }
        }
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");
        Intent[] intentArray;
        if (takePictureIntent != null) {
            intentArray = new Intent[]{takePictureIntent};
        } else {
            intentArray = new Intent[0];
        }

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        // EXTRA_INITIAL_INTENTS lists the camera intent next to the apps that answer the content
        // picker; an empty array leaves only those apps.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

        startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);
    }

    /**
     * Creates an empty temp file in the shared Pictures directory, named 'JPEG_' plus a
     * yyyyMMdd_HHmmss stamp, an underscore, random digits and '.jpg'. It throws IOException when
     * the file cannot be created, which takePicture catches by dropping the camera option.
     */
    private File createImageFile() throws IOException {
        @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        return File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
    }

    /**
     * Built on the main thread with the activity, so payment results posted from the worker thread
     * in pay are handled on the UI thread. Message 0 carries the raw result string from the
     * payment SDK; any other code shows the failure dialog.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    PayResultBean payResult = new PayResultBean((String) msg.obj);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(payResult.resultStatus, "9000")) {
                        PayResultActivity.enter(BaseWebViewActivity.this);
                        // On success the result screen opens and the page reloads so it shows the
                        // paid order; every other status shows the failure dialog.
                        mWebView.reload();
                    } else {
                        new PayResultDialog(BaseWebViewActivity.this).show();
                    }
                    break;
                }
                default:
                    new PayResultDialog(BaseWebViewActivity.this).show();
                    break;
            }

        }
    };

    /**
     * Empty hook run after a successful login from any login dialog this class opens; subclasses
     * override it to reload their data.
     */
    public void refreshData() {
    }

    /**
     * Asks the server for a signed payment order for id, goods_id and ticket, then hands it to
     * Alipay or WeChat according to channel. channel is read both when the request is built and
     * when the response arrives, so the last value set by the page decides the branch. Errors, and
     * responses without code 1 or data, are dropped with no message.
     */
    public void pay(final String id, String goods_id, String ticket) {
        ZnmHttpQuery<PayBean> query = new ZnmHttpQuery<>(
                this,
                PayBean.class,
                new BaseHttpQuery.OnQueryFinishListener<PayBean>() {
                    @Override
                    public void onFinish(final PayBean bean) {
                        // Only code 1 with a data block goes on to payment; any other response
                        // leaves the page unchanged.
                        if (bean != null && bean.code == 1 && bean.data != null) {
                            if (channel == PAY_CHANNEL_ALI) {
                                // PayTask.pay blocks until the payment UI finishes, so it runs on
                                // its own thread and reports back through handler with what 0.
                                Runnable payRunnable = new Runnable() {

                                    @Override
                                    public void run() {
                                        try {
                                            PayTask alipay = new PayTask(BaseWebViewActivity.this);
                                            String result = alipay.pay(bean.data.requestStr);

                                            Message msg = Message.obtain();
                                            msg.what = 0;
                                            msg.obj = result;
                                            handler.sendMessage(msg);
                                        } catch (Exception e) {
                                            e.printStackTrace(System.out);
                                        }
                                    }
                                };
                                Thread payThread = new Thread(payRunnable);
                                payThread.start();
                            } else {

                                // The WeChat request is filled field by field from the server's
                                // signed response; extData carries the order id along with the
                                // request.
                                PayReq request = new PayReq();
                                request.appId = bean.data.appid;
                                request.nonceStr = bean.data.noncestr;
                                request.packageValue = bean.data.packageName;
                                request.partnerId = bean.data.partnerid;
                                request.prepayId = bean.data.prepayid;
                                request.sign = bean.data.sign;
                                request.timeStamp = bean.data.timestamp;
                                request.extData = id;
                                BrinenexApplication.WX_APP_ID = bean.data.appid;
                                IWXAPI wxapi = WXAPIFactory.createWXAPI(BaseWebViewActivity.this, null);
                                wxapi.registerApp(bean.data.appid);
                                // sendReq returns false when the request could not be sent, which
                                // the toast reports as WeChat not being installed.
                                boolean success = wxapi.sendReq(request);
                                if (!success) {
                                    Toast.show("亲！您好像还没有安装微信哦^-^");
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                    }
                });
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("goods_id", goods_id);
        map.put("ticket", ticket);
        // referer and paychannel are chosen from the same channel field as the branch taken in
        // onFinish, so the order requested matches the SDK that will receive it.
        if (channel == PAY_CHANNEL_ALI) {
            map.put("referer", "alipay");
            map.put("paychannel", "alipay");
        } else {
            map.put("referer", "weixin");
            map.put("paychannel", "cfbweixin");
        }
        query.doPostQuery(ServerConfig.urlWithSuffix("pay/customorder"), map);
    }

    private void payByZfb(String id, String goods_id, String ticket) {
        HttpTask task = new HttpTask(
                123,
                "httpPost",
                String.class, new TaskListener() {
            @Override
            public void onStart(BaseTask task) {
            }

            @Override
            public void onSuccess(BaseTask task, Object result) {
                String responseJson = (String) result;
                if (TextUtils.isEmpty(responseJson)) {
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(responseJson);
                    final Object o = obj.get("data");
                    if (channel == PAY_CHANNEL_ALI) {
                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(BaseWebViewActivity.this);
                                String result = alipay.pay(((AlipayDataBean) o).requestStr);

                                Message msg = Message.obtain();
                                msg.what = 0;
                                msg.obj = result;
                                handler.sendMessage(msg);
                            }
                        };
                        new Thread(payRunnable);
                    } else {
                        Intent intent = new Intent();
                        String packageName = getPackageName();
                        ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
                        intent.setComponent(componentName);
                        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", o.toString());
                        startActivityForResult(intent, REQUEST_CODE_PAYMENT);
                    }
                } catch (Exception e) {
                    e.printStackTrace(System.out);
                }
            }

            @Override
            public void onFail(BaseTask task, Exception e) {
            }

            @Override
            public void onComplate(BaseTask task, Exception e, Object result) {
            }
        }, "https://api.customtrip.example/v3/pay/customorder");
        task.setZNM(true);
        task.httpmodel = BaseTask.HTTPMODEL.String;
        task.addParam("goods_id", goods_id);
        task.addParam("id", id);
        task.addParam("ticket", ticket);
        if (channel == PAY_CHANNEL_ALI) {
            task.addParam("referer", "alipay");
            task.addParam("paychannel", "alipay");
        } else {
            task.addParam("referer", "weixin");
            task.addParam("paychannel", "cfbweixin");
        }
        BrinenexApplication.app.addTask(task);
    }

    /**
     * Current payment channel, PAY_CHANNEL_ALI by default; written by the two page pay methods and
     * read by pay both when building the request and when the response arrives.
     */
    private int channel = 0;

    private final int PAY_CHANNEL_ALI = 0;
    private final int PAY_CHANNEL_WX = 1;

    private final int REQUEST_CODE_PAYMENT = 89;
    private WXAPIFactory wxApi;

    /**
     * Share data posted by the page as JSON. initShareInfo prefers path over link when setting
     * mUrl, while evokeShare always shares link.
     */
    public static class ShareBean extends BaseDataBean {
        public String link;
        public String title;
        public String desc;
        public String image;
        public String path;
        public String xcxId;
    }

    public static class AlipayDataBean implements Serializable {
        public String out_trade_no;
        public String type;
        public String requestStr;
    }

    /**
     * Server response to the order request; data carries the fields for both SDKs, with requestStr
     * used by the Alipay branch and the rest building the WeChat PayReq.
     */
    public static class PayBean extends BaseProtocolBean {
        public PayResponseBean data;

        public static class PayResponseBean extends BaseDataBean {
            public String appid;
            public String timestamp;
            public String noncestr;
            /**
             * 'package' is a Java keyword, so the JSON key is mapped onto packageName.
             */
            @SerializedName("package")
            public String packageName;
            public String partnerid;
            public String prepayid;
            public String sign;
            public String out_trade_no;
            public String type;
            public String requestStr;
        }
    }

    /**
     * Mini program launch data from evokeXcx, passed field by field to MiniProgramShareActivity.
     */
    public static class MiniProgramBean implements Serializable {
        public String xcxId;
        public String path;
        public String title;
        public String image;
    }

    /**
     * Methods callable from page JavaScript. The WebView runs them on its own bridge thread rather
     * than the UI thread, so most of those that start screens or show dialogs post to the main
     * looper first. Every argument comes from the page and is used as given.
     */
    class JsObject {
        @JavascriptInterface
        public void copy_plan(String url) {
            Toast.show("请稍后");
            HttpTask copy_plan = HttpTask.optTask(130, "httpGet", null, taskListener, "https://api.travelapp.example" + url);
            BrinenexApplication.app.addTask(copy_plan);
        }

        @JavascriptInterface
        public void journal(final String url) {
            if (StrUtils.isEmpty(url)) {
                return;
            }
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    startActivity(new Intent(BaseWebViewActivity.this, JournalDetailActivity.class).putExtra("journal_url", url));
                }
            });
        }

        @JavascriptInterface
        public void route(final String url) {
            final DiscoveryItemVO itemVO = new DiscoveryItemVO();
            itemVO.url = url;

            if (StrUtils.isEmpty(url)) {
                return;
            }
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    // RoutesDetailActivity receives the whole item under 'find_item', with only
                    // url filled in; an empty url starts nothing.
                    startActivity(new Intent(BaseWebViewActivity.this, RoutesDetailActivity.class).putExtra("find_item", itemVO));
                }
            });
        }

        @JavascriptInterface
        public void theme(final String url) {
            final DiscoveryItemVO itemVO = new DiscoveryItemVO();
            itemVO.url = url;

            if (StrUtils.isEmpty(url)) {
                return;
            }
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    // Same pattern as route, opening the theme detail screen with the item under
                    // 'find_item'.
                    startActivity(new Intent(BaseWebViewActivity.this, ThemesDetailActivity.class).putExtra("find_item", itemVO));
                }
            });
        }

        @JavascriptInterface
        public void topic(final String url) {
            if (StrUtils.isEmpty(url)) {
                return;
            }
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    startActivity(new Intent(BaseWebViewActivity.this, TopicDetailActivity.class).putExtra(TopicDetailActivity.EXTRA_TOPIC_URL, url));
                }
            });
        }

        @JavascriptInterface
        public void location(final String url) {
            if (StrUtils.isEmpty(url)) {
                return;
            }
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    // The page's argument is passed as 'location_id', so here url holds an id
                    // rather than an address.
                    startActivity(new Intent(BaseWebViewActivity.this, LocationDetailActivity.class).putExtra("location_id", url));
                }
            });
        }

        @JavascriptInterface
        public void share(final int resourceType, final String text, final String url, final String imageUrl, final String title, final int sharePlatform) {
            runOnUiThread(new Runnable() {
                public void run() {
                    ShareSDK.initSDK(BaseWebViewActivity.this);

                    switch (sharePlatform) {
                        case 1:
                            Platform.ShareParams sp = new SinaWeibo.ShareParams();
                            // Weibo gets plain text, so the link is appended to the text after a
                            // fixed tag instead of being set as a separate URL.
                            sp.setText(text + "@旅途助手-行程规划 " + url);
                            sp.setImageUrl(imageUrl);
                            Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
                            weibo.setPlatformActionListener(mShareCallback);
                            weibo.share(sp);

                            break;
                        case 2:
                            WechatMoments.ShareParams params = new WechatMoments.ShareParams();
                            params.setShareType(Platform.SHARE_WEBPAGE);
                            params.setUrl(url);
                            params.setTitle(title);
                            params.setText(text);
                            params.setImageUrl(imageUrl);

                            Platform wechat = ShareSDK.getPlatform(WechatMoments.NAME);
                            wechat.setPlatformActionListener(mShareCallback);
                            wechat.share(params);
                            break;
                        default:
                            // The dialog survives between calls; every field is set again from
                            // this call before it is shown, and the values are also kept in the
                            // mShared fields.
                            if (mRepostDialog == null) {
                                mRepostDialog = new RepostDialog(BaseWebViewActivity.this);
                            }

                            mSharedText = text;
                            mSharedTitle = title;
                            mSharedImageUrl = imageUrl;
                            mSharedUrl = url;
                            mRepostDialog.setText(mSharedText);
                            mRepostDialog.setResourceType(ResourceType.valueOf(resourceType));
                            mRepostDialog.setTitle(mSharedTitle);
                            mRepostDialog.setUrl(mSharedUrl);
                            mRepostDialog.setSiteUrl(mSharedUrl);
                            mRepostDialog.setTitleUrl(mSharedUrl);
                            mRepostDialog.setImageUrl(mSharedImageUrl);
                            mRepostDialog.setCallback(mShareCallback);

                            mRepostDialog.show();
                            break;
                    }
                }
            });
        }

        @JavascriptInterface
        public void like(final int resourceType, final String url, final int isLike) {
            if (BrinenexApplication.getUser_2() == null) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        showLoginDialog(mLoginCallBack);
                    }
                });
                return;
            }

            if (isLike == 0) {
                unlike(url);

            } else {
                handleLike(url);
            }
        }

        @JavascriptInterface
        public void comment(final int resourceType, final String url, final int totalCount, final int liked) {
            Logger.d("TAG", "comment");
            detail(resourceType, url, totalCount > 0, liked);
        }

        @JavascriptInterface
        public void user(final int userId) {

            if (userId > 0) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        Intent intent = new Intent(BaseWebViewActivity.this, ProfileActivity.class);
                        intent.putExtra(ProfileActivity.EXTRA_UID, userId);
                        startActivity(intent);
                    }
                });
            }
        }

        @JavascriptInterface
        public void login() {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showLoginDialog(mLoginCallBack);
                }
            });
        }

        @JavascriptInterface
        public void chat(String idStr, String tn) {
            if (BrinenexApplication.getUser_2() == null) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showLoginDialog(mLoginCallBack);
                    }
                });
                return;
            }
            User user = BrinenexApplication.getUser_2();
            Intent intent = new Intent(BaseWebViewActivity.this, ChatActivity.class);
            final String avatar = user.getAvatar();
            intent.putExtra("to_user_id", idStr);
            intent.putExtra("tn", tn);
            intent.putExtra("ta", avatar);
            startActivity(intent);
        }

        @JavascriptInterface
        public void webview(final String url) {
            if (StrUtils.isEmpty(url)) {
                return;
            }

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    Intent intent = new Intent(BaseWebViewActivity.this, WebViewActivity.class);
                    intent.putExtra(WebViewActivity.URL, HttpClient.OUTER_HOST_URL + url);
                    startActivity(intent);
                }
            });
        }

        @JavascriptInterface
        public void posts_new(final String url) {
            if (StrUtils.isEmpty(url)) {
                return;
            }

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    EventVO eventVO = new EventVO();
                    eventVO.eventUrl = url;
                    startActivity(new Intent(BaseWebViewActivity.this, FindEventCommentActivity.class).putExtra("find_event_vo_object", eventVO));
                }
            });
        }

        @JavascriptInterface
        public void web_comments(final String url) {
            if (StrUtils.isEmpty(url)) {
                return;
            }

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    Intent intent = new Intent(BaseWebViewActivity.this, CommentAllActivity.class);
                    intent.putExtra("comment_url", url);
                    startActivity(intent);
                }
            });
        }

        @JavascriptInterface
        public void download() {
            Logger.w("update >", " updates");
            if (NetWork.isWifiAvailable()) {
                ServiceManager.startDownloadService(BaseWebViewActivity.this, ASSETS_HOST + "/app/Update/travelapp.apk");
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                CommonDialog dialog = new CommonDialog(BaseWebViewActivity.this);
                dialog.setTitle("提示");
                dialog.setTip("您当前在非WIFI网络环境下，是否确定下载？");
                dialog.setConfirmButtonText("下载");
                dialog.setCancelButtonText("以后再说");
                dialog.setConfirmButtonClickListener(new CommonDialog.OnClickListener() {
                    @Override
                    public void onClick(Object dialog) {
                        ServiceManager.startDownloadService(BaseWebViewActivity.this, ASSETS_HOST + "/app/Update/travelapp.apk");
                    }
                });
                dialog.show();
                    }
                });
            }
        }

        @JavascriptInterface
        public void copy_journal(final String url) {
            String planUrl = HttpClient.HOST_URL + url + ".json";

            if (planUrl.contains("/routes/")) {
                getPlanDetail(planUrl, true);
            } else {
                getPlanDetail(planUrl, false);
            }
        }

        @JavascriptInterface
        public void products(final String id, final String vendor) {
            String url = "https://api.travelapp.example/v2/products/search_by_id?vendor=" + vendor + "&product_id=" + id;
            HttpTask task = HttpTask.optTask(120, "httpGet", String.class, taskListener, url);
            BrinenexApplication.app.addTask(task);
        }

        @JavascriptInterface
        public void products_list(final String address) {
            if (StrUtils.isEmpty(address))
                return;

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(BaseWebViewActivity.this, ProductActivity.class);
                    intent.putExtra("address", address);
                    startActivity(intent);
                }
            });
        }

        @JavascriptInterface
        public void brinenexAlipay(String id, String goods_id, String ticket) {
            // Each pay method sets channel before calling pay, which reads it when sending and
            // again when the order comes back.
            channel = PAY_CHANNEL_ALI;
            pay(id, goods_id, ticket);
        }

        @JavascriptInterface
        public void brinenexWXpay(String id, String goods_id, String ticket) {
            channel = PAY_CHANNEL_WX;
            pay(id, goods_id, ticket);
        }

        @JavascriptInterface
        public void gotoRoute(String json) {
            Gson gson = new GsonBuilder().create();
            IdBean idBean = gson.fromJson(json, IdBean.class);
            if (idBean != null) {
                WebViewActivity.enter(BaseWebViewActivity.this, idBean.route_name, idBean.route_url);
            }
        }

        @JavascriptInterface
        public void gotoInvite(String json) {
            Gson gson = new GsonBuilder().create();
            IdBean idBean = gson.fromJson(json, IdBean.class);
            if (idBean != null) {
                SubmitRequirementActivity.enter(BaseWebViewActivity.this, idBean.id, (String) null);
            }
        }

        @JavascriptInterface
        public void gotoCityMade(final String json) {
            if (TextUtils.isEmpty(json)) {
                startActivity(new Intent(BaseWebViewActivity.this, SubmitRequirementActivity.class));
            } else {
                try {
                    Gson gson = new GsonBuilder().create();
                    CityBean cityBean = gson.fromJson(json, CityBean.class);
                    if (cityBean != null) {
                        Gson infoBeans = new GsonBuilder().create();
                        Type type = new TypeToken<List<CityItemBean>>() {
                        }.getType();
                        // For places holding a one-element array with place_id 12, this yields one
                        // item, which becomes a destination whose id is the text 12.
                        List<CityItemBean> cityItemBeen = infoBeans.fromJson(cityBean.places, type);

                        if (!ListUtils.isEmpty(cityItemBeen)) {
                            DestinationBean destinationBean = new DestinationBean();
                            destinationBean.data = new ArrayList<>();
                            for (CityItemBean item : cityItemBeen) {
                                // Prefixing an empty string turns the numeric place_id into the
                                // text id DestinationItemBean takes.
                                destinationBean.data.add(new DestinationBean.DestinationItemBean("" + item.place_id, item.place_name_cn));
                            }
                            if (!TextUtils.isEmpty(cityBean.route_info)) {
                                Gson gson2 = new GsonBuilder().create();
                                // route_info is optional; when present it is parsed into a
                                // RouteInfoBean and travels with the destinations to the form.
                                destinationBean.routeInfo = gson2.fromJson(cityBean.route_info, HomeDataBean.RouteInfoBean.class);
                            }
                            SubmitRequirementActivity.enter(BaseWebViewActivity.this, destinationBean);
                        } else {
                            startActivity(new Intent(BaseWebViewActivity.this, SubmitRequirementActivity.class));
                        }
                    } else {
                        startActivity(new Intent(BaseWebViewActivity.this, SubmitRequirementActivity.class));
                    }
                } catch (Exception e) {
                    e.printStackTrace(System.out);
                }
            }
        }

        @JavascriptInterface
        public void evokeXcx(String json) {
            if (TextUtils.isEmpty(json)) {
                return;
            }
            Gson gson = new GsonBuilder().create();
            MiniProgramBean bean = gson.fromJson(json, MiniProgramBean.class);
            if (bean != null) {
                MiniProgramShareActivity.Companion.enter(BaseWebViewActivity.this,
                        bean.xcxId, bean.path, bean.title, bean.image);
            }
        }

        @JavascriptInterface
        public void evokeShare(String json) {
            if (TextUtils.isEmpty(json)) {
                return;
            }
            Gson gson = new GsonBuilder().create();
            ShareBean bean = gson.fromJson(json, ShareBean.class);
            if (bean == null) return;
            ShareSDK.initSDK(BaseWebViewActivity.this);

            Platform.ShareParams params = new Wechat.ShareParams();
            params.setShareType(Platform.SHARE_WEBPAGE);
            params.setUrl(bean.link);
            params.setTitle(bean.title);
            params.setText(bean.desc);
            params.setImageUrl(bean.image);

            Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
            wechat.setPlatformActionListener(mShareCallback);
            wechat.share(params);
        }

        @JavascriptInterface
        public void initShareInfo(String json) {
            if (TextUtils.isEmpty(json)) {
                return;
            }
            Gson gson = new GsonBuilder().create();
            ShareBean bean = gson.fromJson(json, ShareBean.class);
            if (bean != null) {
                mTitle = bean.title;
                mDesc = bean.desc;
                mUrl = !TextUtils.isEmpty(bean.path) ? bean.path : bean.link;
                mIconUrl = bean.image;
            }
        }
    }

    /**
     * Each share result first moves to the main looper, shows a toast and closes the repost dialog
     * if one exists, then tells the page through one BrinenexJsAgent function: share_success,
     * share_fail or share_cancel.
     */
    PlatformActionListener mShareCallback = new PlatformActionListener() {
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.show("已分享");
                    if (mRepostDialog != null) {
                        mRepostDialog.dismiss();
                    }
                    if (mWebView != null) {
                        // Posting to the view queues the page call on the UI thread after the
                        // dialog has been dismissed.
                        mWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                mWebView.loadUrl("javascript:BrinenexJsAgent.share_success()");
                            }
                        });
                    }
                }
            });
        }

        public void onError(Platform platform, int action, Throwable t) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.show("分享失败");
                    if (mRepostDialog != null) {
                        mRepostDialog.dismiss();
                    }
                    if (mWebView != null) {
                        mWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                mWebView.loadUrl("javascript:BrinenexJsAgent.share_fail()");
                            }
                        });
                    }
                }
            });
        }

        public void onCancel(Platform platform, int action) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.show("分享取消");
                    if (mRepostDialog != null) {
                        mRepostDialog.dismiss();
                    }
                    if (mWebView != null) {
                        mWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                mWebView.loadUrl("javascript:BrinenexJsAgent.share_cancel()");
                            }
                        });
                    }
                }
            });
        }
    };

    // 分享
    private String mSharedImageUrl = "http://assets.travelapp.example/share/logo.png";
    /**
     * Default share image and title, used until a share call through the repost dialog replaces
     * them.
     */
    private String mSharedTitle = "活动";
    private String mSharedText;
    private String mSharedUrl;

    /**
     * Sends a like with the current user's token; callers must check for a logged-in user first,
     * because getUser_2 is dereferenced here. Failures are ignored, and a null or negative count
     * sends nothing to the page.
     */
    protected void handleLike(final String url) {
        LikeConnectionManager.like(this, url, BrinenexApplication.getUser_2().auth_token, new HttpResponseHandler<Integer>() {

            @Override
            public void onFailure(int statusCode, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, final Integer likesCount) {
                if (mWebView != null && likesCount != null && likesCount >= 0) {
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            // For url 'u' and a count of 5 the page runs like_result(1,'u',5); the
                            // url is placed between single quotes as given.
                            mWebView.loadUrl("javascript:BrinenexJsAgent.like_result(1,'"+ url + "'," + String.valueOf(likesCount)+")");
                        }
                    });
                }
            }
        });
    }

    /**
     * Mirror of handleLike for removing a like, with the same logged-in precondition; the page
     * receives like_result with 0 as its first argument.
     */
    protected void unlike(final String url) {
        LikeConnectionManager.unlike(this, url, BrinenexApplication.getUser_2().auth_token, new HttpResponseHandler<Integer>() {

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, final Integer likesCount) {
                if (mWebView != null && likesCount != null && likesCount >= 0) {
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.loadUrl("javascript:BrinenexJsAgent.like_result(0,'"+ url + "'," + String.valueOf(likesCount)+")");
                        }
                    });
                }
            }
        });
    }

    /**
     * Routes a resource to its comment list or its detail screen by type 1, 2, 3 or 6; any other
     * type does nothing. Comment lists return under REQUEST_CODE_COMMENT_CHANGE_COUNT and detail
     * screens under REQUEST_CODE_POI_COMMENT_CHANGE, so onActivityResult knows which counts to
     * expect back.
     */
    public void detail(int resourceType, String url, boolean requestAddNewComment, int liked) {
        switch (resourceType) {
            case 1: // 行程
                if (requestAddNewComment) {
                    Intent intent = new Intent(BaseWebViewActivity.this, CommentAllActivity.class);
                    intent.putExtra("comment_url", url);
                    intent.putExtra(EXTRA_COMMENT_COUNT, liked);
                    startActivityForResult(intent, REQUEST_CODE_COMMENT_CHANGE_COUNT);
                } else {
                    Intent intent = new Intent(BaseWebViewActivity.this, RoutesDetailActivity.class);
                    FindItemVO item = new FindItemVO();
                    item.url = url;
                    intent.putExtra("find_item", item);
                    startActivityForResult(intent, REQUEST_CODE_POI_COMMENT_CHANGE);
                }
                break;
            case 2: // 主题
                if (requestAddNewComment) {
                    Intent commentIntent = new Intent(BaseWebViewActivity.this, CommentAllActivity.class);
                    commentIntent.putExtra("comment_url", url);
                    commentIntent.putExtra(EXTRA_COMMENT_COUNT, liked);
                    startActivityForResult(commentIntent, REQUEST_CODE_COMMENT_CHANGE_COUNT);
                } else {
                    Intent intent = new Intent(BaseWebViewActivity.this, ThemesDetailActivity.class);
                    FindItemVO item = new FindItemVO();
                    item.url = url;
                    intent.putExtra("find_item", item);
                    startActivityForResult(intent, REQUEST_CODE_POI_COMMENT_CHANGE);
                }
                break;
            case 3: // 游记
                if (requestAddNewComment) {
                    Intent intent = new Intent(BaseWebViewActivity.this, CommentAllActivity.class);
                    intent.putExtra("comment_url", url);
                    intent.putExtra(EXTRA_COMMENT_COUNT, liked);
                    startActivityForResult(intent, REQUEST_CODE_COMMENT_CHANGE_COUNT);
                } else {
                    Intent intent = new Intent(BaseWebViewActivity.this, JournalDetailActivity.class);
                    intent.putExtra("journal_url", url);
                    startActivityForResult(intent, REQUEST_CODE_POI_COMMENT_CHANGE);
                }
                break;
            // Type 6 always opens the impression detail and passes requestAddNewComment on to it
            // instead of choosing a screen here.
            case 6: // 印象
                Intent informalessayIntent = new Intent(BaseWebViewActivity.this, ImpressionDetailActivity.class);
                informalessayIntent.putExtra(PcCommentActivity.EXTRA_COMMENT_URL, url);
                informalessayIntent.putExtra(PcCommentActivity.EXTRA_REQUEST_ADD_NEW_COMMENT, requestAddNewComment);
                startActivityForResult(informalessayIntent, REQUEST_CODE_POI_COMMENT_CHANGE);
                break;
        }
    }

    /**
     * Calls comment_result on the page with the resource url and three values, where -1 means the
     * returning screen did not report that value; an empty url skips the call. For url 'u', likes
     * 3, total 7 and liked 1 the call is comment_result('u',3,7,1).
     */
    private void commentJSCallbackInvoke(String url, int liked, int totalCount, int userLiked) {
        if (mWebView != null && !StrUtils.isEmpty(url)) {
            mWebView.loadUrl("javascript:BrinenexJsAgent.comment_result('"+url+"'," + liked + "," + totalCount + "," + userLiked + ")");
        }
    }

    /**
     * Short form for a comment count alone: the count fills the total slot and the other two are
     * -1, so a count of 7 gives comment_result('u',-1,7,-1).
     */
    private void commentJSCallbackInvoke(String url, int liked) {
        commentJSCallbackInvoke(url, -1, liked, -1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // No pending callback means no page asked for a file, so the result is dropped.
            if (null == mUploadMessage) {
                return;
            }
            // Cancel or missing data gives null; otherwise the picked content Uri is replaced by a
            // file URI when ImageFilePath resolves a path for it.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            if (result != null) {
                String path = ImageFilePath.getPath(this, result);
                if (!StrUtils.isEmpty(path)) {
                    result = Uri.parse("file:///" + path);
                }
            }
            mUploadMessage.onReceiveValue(result);
            // Cleared so the next legacy request starts fresh and a late result cannot answer the
            // same callback twice.
            mUploadMessage = null;
        } else if (requestCode == INPUT_FILE_REQUEST_CODE && mFilePathCallback != null) {
            Uri[] results = null;
            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    // If there is not data, then we may have taken a photo
                    if (mCameraPhotoPath != null) {
                        Logger.d("camera_photo_path", mCameraPhotoPath);
                        results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                    }
                } else {
                    // A gallery pick comes back as the data string; an intent without one leaves
                    // results null, and the page receives no file.
                    String dataString = data.getDataString();
                    Logger.d("camera_dataString", dataString);
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
        } else if (requestCode == REQUEST_CODE_COMMENT_CHANGE_COUNT) {
            if (data != null) {
                // Missing extras come back as -1, and a null url makes commentJSCallbackInvoke
                // skip the page call.
                int count = data.getIntExtra(EXTRA_COMMENT_COUNT, -1);
                String url = data.getStringExtra(EXTRA_WEB_URL);
                commentJSCallbackInvoke(url, count);
            }
        } else if (requestCode == REQUEST_CODE_POI_COMMENT_CHANGE) {
            if (data != null) {
                int count = data.getIntExtra(EXTRA_COMMENT_COUNT, -1);
                int likeCount = data.getIntExtra(EXTRA_COMMENT_LIKES_COUNT, -1);
                int liked = data.getIntExtra(EXTRA_COMMENT_LIKED, -1);
                String url = data.getStringExtra(EXTRA_WEB_URL);

                commentJSCallbackInvoke(url, likeCount, count, liked);
            }
        } else if (requestCode == REQUEST_CODE_PAYMENT) {
            // Reads pay_result from the returned extras: 'success' opens the result screen and
            // reloads the page, while any other value or a result code other than OK shows the
            // failure dialog.
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                String errorMsg = data.getExtras().getString("error_msg");
                String extraMsg = data.getExtras().getString("extra_msg");
                if ("success".equals(result)) {
                    PayResultActivity.enter(BaseWebViewActivity.this);
                    mWebView.reload();
                } else {
                    new PayResultDialog(BaseWebViewActivity.this).show();
                }
                Log.e("==========customPay==", result + "=======" + errorMsg + "==========" + extraMsg);
            } else {
                new PayResultDialog(this).show();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusModel.PayEvent payEvent) {
        if (payEvent.code == 1) {
            PayResultActivity.enter(BaseWebViewActivity.this);
            mWebView.reload();
        } else {
            new PayResultDialog(BaseWebViewActivity.this).show();
        }
    }

    @Override
    public void onSuccess(BaseTask task, Object result) {
        super.onSuccess(task, result);
        if (task.id == 100) {
            try {
                JSONObject json = new JSONObject(result.toString());
                PlanService planService = new PlanService();
                // The plan is created locally for the current user and marked unread before its
                // detail screen opens.
                Plan plan = planService.create(JsonUtil.getJournalByJson(json), BrinenexApplication.getUser_2());
                BrinenexApplication.addUserUnReadPlan(plan.uuid);
                Toast.show("复制成功");
                startPlanDetail(plan);
            } catch (JSONException ex) {
                ex.printStackTrace();
                // A JSON error is routed to onFail, which shows the copy-failed toast.
                this.onFail(task, ex);
            }
        } else if (task.id == 110) {
            try {
                JSONObject json = new JSONObject(result.toString());
                RouteVO routeVO = JsonUtil.getRouteByJson(json);
                final Plan plan = (new PlanService()).create(routeVO);
                // The route's background image is fetched with a tag of plan uuid and a random
                // file name. Success saves and uploads the image under those names, and both
                // success and failure open the plan, so a failed image does not stop the copy.
                ImageUtil.fetchBitmap(routeVO.background_image, new ImageUtil.Callback() {
                    public void onSuccess(Object tag, Bitmap bitmap) {
                        if (tag != null) {
                            String[] nameArray = (String[]) tag;
                            if (ImageUtil.ForUser.saveUserImage(bitmap, nameArray[1], false) != null) {
                                ImageUploader.getInstance().uploadSavedUserImage(3, nameArray[0], nameArray[1]);
                            }

                            BaseWebViewActivity.this.startPlanDetail(plan);
                        }
                    }

                    public void onFail(Object tag) {
                        BaseWebViewActivity.this.startPlanDetail(plan);
                    }
                }, new String[]{plan.uuid, FileUtil.generateRandomFileName(routeVO.background_image)});

                // The plan is marked unread and the toast shown right after the image fetch is
                // started, without waiting for its callback.
                BrinenexApplication.addUserUnReadPlan(plan.uuid);
                Toast.show("复制成功");
            } catch (JSONException ex) {
                ex.printStackTrace();
                this.onFail(task, ex);
            }
        } else if (task.id == 120) {
            try {
                JSONObject r = new JSONObject(result.toString());
                String status = r.optString("status");
                // Only status 'ok' opens the detail screen; other statuses and parse errors end
                // with nothing shown.
                if (status.equals("ok")) {
                    Product product = JsonUtil.getProduct(r.optJSONObject("data"));
                    Intent intent = new Intent(this, ProductDetailAcrivity.class);
                    intent.putExtra(ProductDetailAcrivity.PRODUCT, product);
                    this.startActivity(intent);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (task.id == 130) {
            Logger.w("copy_plan", result.toString());
            try {
                JSONObject r = new JSONObject(result.toString());
                // Only status 1 continues; any other value, or a missing status read as 0, does
                // nothing.
                int status = r.optInt("status", 0);
                if (status == 1) {
                    PlanService planService = new PlanService();
                    JSONObject planJson = r.optJSONObject("plan");
                    // The server id is dropped and a new uuid assigned, so the copy is stored as a
                    // separate local plan.
                    planJson.remove("id");
                    planJson.put("uuid", UUID.randomUUID().toString());
                    // A logged-in user becomes owner of the copy; otherwise user_id is removed, so
                    // the plan carries no owner id.
                    if (BrinenexApplication.getUser_2() != null) {
                        planJson.put("owener", BrinenexApplication.getUser_2().name);
                        planJson.put("user_id", BrinenexApplication.getUser_2().main_account);
                    } else {
                        planJson.remove("user_id");
                    }
                    // itinerary is an array of days, each an array of schedules, and every
                    // schedule also loses its id and gets a new uuid. A missing itinerary or plan
                    // throws, and the outer catch only prints it.
                    JSONArray schedules = planJson.optJSONArray("itinerary");
                    for (int i = 0; i < schedules.length(); i++) {
                        JSONArray daysSchedule = schedules.optJSONArray(i);
                        if (daysSchedule != null) {
                            for (int j = 0; j < daysSchedule.length(); j++) {
                                JSONObject schedule = daysSchedule.optJSONObject(j);
                                schedule.remove("id");
                                schedule.put("uuid", UUID.randomUUID().toString());
                                daysSchedule.put(j, schedule);
                            }
                        }
                        schedules.put(i, daysSchedule);
                    }
                    planJson.put("itinerary", schedules);
                    // Account 0 is used when nobody is logged in.
                    final Plan plan = planService.applyCreatedPlan(planJson, BrinenexApplication.getUser_2() != null ? BrinenexApplication.getUser_2().main_account : 0);
                    // A CREATE change log entry with the whole server response and the current
                    // revision records the new plan under its uuid.
                    ChangeLog changeLog = new ChangeLog();
                    changeLog.changeType = ChangedType.CREATE.value();
                    changeLog.uniqueId = plan.uuid;
                    changeLog.attributes = r.toString();
                    changeLog.entity = ChangedEntity.PLAN.value();
                    changeLog.revision = BrinenexApplication.getCurrentRevision();
                    new ChangeLogService().create(changeLog);
                    Toast.show("复制成功！");
                    // The user chooses between opening the copied plan now and staying on the
                    // page.
                    new AlertDialog.Builder(this).setTitle("已成功复制行程").setPositiveButton("去看看", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(BaseWebViewActivity.this, PlanDetailActivity.class);
                            intent.putExtra("plan_id", plan.id);
                            intent.putExtra("plan_entity", plan);
                            BaseWebViewActivity.this.startActivity(intent);
                        }
                    }).setNegativeButton("稍后", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).create().show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFail(BaseTask task, Exception e) {
        super.onFail(task, e);
        Toast.show("复制行程失败");
    }

    /**
     * Starts the copy download as a route (task 110) or a plan (task 100) when a user is logged
     * in; otherwise it only opens the login dialog, posted to the main looper because this is
     * reached from the bridge thread.
     */
    private void getPlanDetail(String url, boolean isRoute) {
        if (BrinenexApplication.getUser_2() == null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    showLoginDialog(mLoginCallBack);
                }
            });
            return;
        }
        Toast.show("请稍后");
        if (isRoute) {
            HttpTask downRoute = HttpTask.optTask(110, "httpGet", String.class, taskListener, url);
            BrinenexApplication.app.addTask(downRoute);
        } else {
            HttpTask downPlan = HttpTask.optTask(100, "httpGet", String.class, taskListener, url);
            BrinenexApplication.app.addTask(downPlan);
        }
    }

    /**
     * Opens the plan detail with both the plan id and the whole plan object.
     */
    private void startPlanDetail(Plan plan) {
        Intent intent = new Intent(BaseWebViewActivity.this, PlanDetailActivity.class);
        intent.putExtra("plan_id", plan.id);
        intent.putExtra("plan_entity", plan);
        startActivity(intent);
    }


    /**
     * Shared by every login prompt in this class; only a successful login has an effect, which is
     * calling refreshData.
     */
    private LoginDialog.LoginCallBack mLoginCallBack = new LoginDialog.LoginCallBack() {
        @Override
        public void start(Object result) {
        }

        @Override
        public void cancel(Object result) {
        }

        @Override
        public void success(Object result) {
            refreshData();
        }
    };

    /**
     * One destination inside the places text of gotoCityMade; place_id is numeric in the JSON and
     * turned into text for DestinationItemBean.
     */
    public static class CityItemBean implements Serializable {
        public int place_id;
        public String place_name_cn;
    }

    /**
     * Outer JSON sent to gotoCityMade; both fields hold JSON text of their own, parsed in a second
     * step.
     */
    public static class CityBean implements Serializable {
        public String places;
        public String route_info;
    }

    /**
     * Parsed from gotoRoute and gotoInvite JSON; gotoRoute reads route_name and route_url,
     * gotoInvite reads id.
     */
    public class IdBean implements Serializable {
        public String id;
        public String hash;
        public String route_icon;
        public String route_name;
        public String route_desc;
        public String route_url;
        public String service_type;
    }

    /**
     * Splits the payment SDK's result string at ';' into resultStatus, result and memo, each part
     * expected as key={value}; an empty or null string leaves all three null.
     */
    public class PayResultBean {

        public String resultStatus;
        public String result;
        public String memo;

        public PayResultBean(String result) {
            if (TextUtils.isEmpty(result)) {
                return;
            }
            String[] resultParams = result.split(";");
            for (String resultParam : resultParams) {
                if (resultParam.startsWith("resultStatus")) {
                    // For the part 'resultStatus={9000}' this stores 9000, which handler then
                    // compares against.
                    resultStatus = gatValue(resultParam, "resultStatus");
                }
                if (resultParam.startsWith("result")) {
                    this.result = gatValue(resultParam, "result");
                }
                if (resultParam.startsWith("memo")) {
                    memo = gatValue(resultParam, "memo");
                }
            }
        }

        /**
         * Returns the text between 'key={' and the last '}' of the part, so 'memo={done}' with key
         * memo gives 'done'. A part with no closing brace makes substring throw.
         */
        private String gatValue(String content, String key) {
            String prefix = key + "={";
            return content.substring(content.indexOf(prefix) + prefix.length(),
                    content.lastIndexOf("}"));
        }
    }

    /**
     * Field set of a WeChat pay order; the JSON key 'package' is mapped onto packageName, as in
     * PayBean.
     */
    public static class WxPayDataBean implements Serializable {
        public String appid;
        public String timestamp;
        public String noncestr;
        @SerializedName("package")
        public String packageName;
        public String partnerid;
        public String prepayid;
        public String sign;
        public String out_trade_no;
    }
}
