/*
 * Abstract base for screens that show a page in a WebView and link it to native features.
 * loadWebPage enables JavaScript, appends an app user-agent suffix, and exposes a JsBridge object
 * to page scripts. It loads the URL with a signed auth header when a user is logged in. Page calls
 * for share, like, comment, user and login go through the bridge, and openTarget starts detail or
 * comment screens for a result. onActivityResult delivers file-chooser and camera results to the
 * stored callbacks, and turns detail and comment results into calls into the page's script.
 * Subclasses must supply webView and onProgress.
 */
package com.jalrarex.brinenex.activity.web;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.sharesdk.framework.PlatformActionListener;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.activity.BaseActivity;
import com.jalrarex.brinenex.activity.comment.CommentAllActivity;
import com.jalrarex.brinenex.activity.comment.PcCommentActivity;
import com.jalrarex.brinenex.activity.journal.JournalDetailActivity;
import com.jalrarex.brinenex.activity.recommend.RoutesDetailActivity;
import com.jalrarex.brinenex.activity.recommend.ThemesDetailActivity;
import com.jalrarex.brinenex.application.BrinenexApplication;
import com.jalrarex.brinenex.connection.HttpGetSecret;
import com.jalrarex.brinenex.connection.HttpSecret;
import com.jalrarex.brinenex.connection.LikeApi;
import com.jalrarex.brinenex.helper.FindItemService;
import com.jalrarex.brinenex.helper.ShareHelper;
import com.jalrarex.brinenex.model.VO.FindItemVO;
import com.jalrarex.brinenex.util.CharSequenceUtils;
import com.jalrarex.brinenex.util.ImageHelper;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.StringUtils;
import com.jalrarex.brinenex.util.UserAgentUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseWebViewActivity extends BaseActivity {
	/**
	 * These extra keys are exchanged with the detail and comment screens and read back in
	 * onActivityResult.
	 */
	public static final String EXTRA_COMMENT_LIKED = BaseWebViewActivity.class.getName() + "_comment_liked";
	public static final String EXTRA_COMMENT_COUNT = BaseWebViewActivity.class.getName() + "_comment_count";
	public static final String EXTRA_COMMENT_LIKES_COUNT = BaseWebViewActivity.class.getName() + "_comment_likes_count";
	public static final String EXTRA_WEB_URL = BaseWebViewActivity.class.getName() + "_web_url";
	public WebView webView;
	String pageTitle;
	private WebChromeClient chromeClient = new ChromeClientImpl(this);
	/**
	 * Pending chooser callbacks for request codes 82 and 81. onActivityResult delivers each one
	 * once and then clears it.
	 */
	protected ValueCallback<Uri> filePathCallback;
	protected ValueCallback<Uri[]> filePathCallbacks;
	/**
	 * Used as the picked file when a camera capture for request 81 returns no intent data.
	 */
	protected String cameraPhotoPath;
	String pageSubtitle;
	protected ShareHelper shareHelper;
	FindItemService.FollowResultListener shareCallback = new ShareCallbackImpl(this);
	String defaultShareLogo = "http://cdn.example/share/logo.png";
	String defaultShareTitle = "活动";
	PlatformActionListener shareListener = new ShareListenerImpl(this);

	/**
	 * Does nothing until webView is assigned. JavaScript and the bridge are set up before loadUrl
	 * so the first page can already call them.
	 */
	public void loadWebPage(String url) {
		if (webView != null) {
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + UserAgentUtil.getUserAgentSuffix());
			JsBridge jsBridge = new JsBridge();
			// Page scripts reach the bridge under this global name, and only its
			// @JavascriptInterface methods are callable from script.
			webView.addJavascriptInterface(jsBridge, "CfbAndroidAgent");
			Map<String, String> extraHeaders = createAuthHeaders();
			if (extraHeaders != null) {
				webView.loadUrl(url, extraHeaders);
			} else {
				// String.valueOf turns a null url into the text "null" instead of throwing.
				webView.loadUrl(String.valueOf(url));
			}
			webView.setWebViewClient(new WebViewClientImpl(this));
			webView.setWebChromeClient(chromeClient);
		}
	}

	// Builds the signed CFB_TOKEN header for a logged-in user; null when nobody is logged in.
	protected Map<String, String> createAuthHeaders() {
		Map<String, String> extraHeaders = null;
		if (BrinenexApplication.getUser() != null) {
			extraHeaders = new HashMap<String, String>();

			// Both parts use one timestamp in seconds, so they match; for example, 5000 ms gives 5
			// in both the signed text and the header.
			long current = new Date().getTime();
			HttpSecret httpSecret = new HttpSecret();
			HttpGetSecret getSecret = new HttpGetSecret();
			getSecret.setSecret1("SECRET_PLACEHOLDER_1");
			getSecret.setSecret2(BrinenexApplication.getAppContext().getString(R.string.http_secret3));
			getSecret.setSecret3("SECRET_PLACEHOLDER_1");
			getSecret.setSecret4("SECRET_PLACEHOLDER_2");
			getSecret.setSecret5("SECRET_PLACEHOLDER_3");
			getSecret.setSecret6(BrinenexApplication.getAppContext().getString(R.string.http_secret1));
			getSecret.setSecret7(BrinenexApplication.getAppContext().getString(R.string.http_secret2));
			getSecret.setSecret9(BrinenexApplication.getAppContext().getString(R.string.http_secret5));
			getSecret.setSecret8(BrinenexApplication.getAppContext().getString(R.string.http_secret4));
			getSecret.setSecret10("SECRET_PLACEHOLDER_4");
			getSecret.setSecret11("SECRET_PLACEHOLDER_5");
			getSecret.setSecret12("SECRET_PLACEHOLDER_6");
			getSecret.setSecret13(BrinenexApplication.getAppContext().getString(R.string.http_secret6));
			getSecret.setSecret14(BrinenexApplication.getAppContext().getString(R.string.http_secret7));
			getSecret.setSecret15(BrinenexApplication.getAppContext().getString(R.string.http_secret8));
			getSecret.setSecret16(BrinenexApplication.getAppContext().getString(R.string.http_secret9));
			getSecret.setSecret17(BrinenexApplication.getAppContext().getString(R.string.http_secret10));
			// The signed text is token_seconds_secret, with the secret part taken from
			// HttpSecret.getSecret3 on the values set above. It is then digested, and the header
			// becomes mainAccount_seconds_digest.
			String sign = String.format("%s_%d_%s", BrinenexApplication.getUser().auth_token, current / 1000, httpSecret.getSecret3(getSecret));
			sign = StringUtils.digest(sign);
			extraHeaders.put("CFB_TOKEN", String.format("%d_%d_%s", BrinenexApplication.getUser().main_account, current / 1000, sign));
		}
		return extraHeaders;
	}

	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		// createTempFile adds a unique part after this prefix plus ".jpg" in the public Pictures
		// folder. It throws IOException if the file can't be made.
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = Environment.getExternalStoragePublicDirectory(Environment
				.DIRECTORY_PICTURES);
		File imageFile = File.createTempFile(imageFileName,  /* prefix */
				".jpg",         /* suffix */
				storageDir      /* directory */);
		return imageFile;
	}

	/**
	 * Empty hook that subclasses may override.
	 */
	public void onPageReady() {
	}

	public abstract void onProgress(WebView view, int newProgress);

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request 82, a resolvable content Uri is replaced by a file URI built from its path,
		// otherwise the original Uri is passed. Cancel or missing data delivers null, which still
		// completes the chooser.
		if (requestCode == 82) {
			if (filePathCallback != null) {
				Uri results = data == null || resultCode != RESULT_OK ? null : data.getData();
				if (results != null) {
					String path = ImageHelper.UriPathUtil.getPath(this, results);
					if (!CharSequenceUtils.isEmpty((CharSequence) path)) {
						results = Uri.parse("file:///" + path);
					}
				}
				filePathCallback.onReceiveValue(results);
				filePathCallback = null;
			}
		} else if (requestCode == 81 && filePathCallbacks != null) {
			Uri[] results = null;
			// Only RESULT_OK yields a value. With no data (camera) the stored photo path is used,
			// otherwise the returned data string; every other case delivers null.
			if (resultCode == RESULT_OK) {
				if (data == null) {
					if (cameraPhotoPath != null) {
						Logger.debug("camera_photo_path", cameraPhotoPath);
						results = new Uri[]{Uri.parse(cameraPhotoPath)};
					}
				} else {
					String dataString = data.getDataString();
					Logger.debug("camera_dataString", dataString);
					if (dataString != null) {
						results = new Uri[]{Uri.parse(dataString)};
					}
				}
			}
			filePathCallbacks.onReceiveValue(results);
			filePathCallbacks = null;
		} else if (requestCode == 83) {
			if (data != null) {
				int count = data.getIntExtra(EXTRA_COMMENT_COUNT, -1);
				String url = data.getStringExtra(EXTRA_WEB_URL);
				sendCommentResult(url, count);
			}
		} else if (requestCode == 84) {
			if (data != null) {
				int count = data.getIntExtra(EXTRA_COMMENT_COUNT, -1);
				int likesCount = data.getIntExtra(EXTRA_COMMENT_LIKES_COUNT, -1);
				// -1 stands for any value the finished screen did not return.
				int liked = data.getIntExtra(EXTRA_COMMENT_LIKED, -1);
				String url = data.getStringExtra(EXTRA_WEB_URL);
				notifyCommentResult(url, likesCount, count, liked);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}


	/**
	 * WebView calls these methods off the main thread, so UI work is posted to the main looper.
	 */
	class JsBridge {
		@JavascriptInterface
		public void share(final int platform, final String url, final String logo, final String title, final String subtitle, final int source) {
			runOnUiThread(new ShareRunnable(this, source, url, logo, title, subtitle, platform));
		}

		@JavascriptInterface
		public void like(final int type, final String url, final int isLike) {
			if (BrinenexApplication.getUser() == null) {
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new LoginPromptTask(this));
			} else {
				// isLike 0 means unlike and any other value means like; the type argument is
				// ignored.
				if (isLike == 0) {
					unlikeItem(url);
				} else {
					likeItem(url);
				}
			}
		}

		@JavascriptInterface
		public void comment(final int type, final String url, final int comment, final int count) {
			// A positive comment value opens the comment list instead of the detail screen.
			openTarget(type, url, comment > 0, count);
		}

		@JavascriptInterface
		public void user(final int id) {
			// Non-positive ids are ignored.
			if (id > 0) {
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new OpenUserTask(this, id));
			}
		}

		@JavascriptInterface
		public void login() {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new LoginTask(this));
		}
	}

	protected void likeItem(final String url) {
		// Assumes a logged-in user; the bridge's like method checks this before calling.
		String auth = BrinenexApplication.getUser().auth_token;
		LikeApi.like(this, url, auth, new LikeCallback(this, url));
	}

	protected void unlikeItem(final String url) {
		String auth = BrinenexApplication.getUser().auth_token;
		LikeApi.unlike(this, url, auth, new UnlikeCallback(this, url));
	}

	public void openTarget(int type, String url, boolean comment, int count) {
		Intent intent;
		// Types 1, 2 and 3 open their detail screen for request 84, or the comment list for 83
		// when comment is true. Type 6 always opens PcCommentActivity for 84 and passes the
		// comment flag, and other types do nothing. Example: type 2 with comment true opens
		// CommentAllActivity with the count, for request 83.
		switch (type) {
			case 1:
				if (!comment) {
					intent = new Intent(this, RoutesDetailActivity.class);
					FindItemVO findItemVO = new FindItemVO();
					findItemVO.url = url;
					intent.putExtra("find_item", findItemVO);
					startActivityForResult(intent, 84);
				} else {
					intent = new Intent(this, CommentAllActivity.class);
					intent.putExtra("comment_url", url);
					intent.putExtra(EXTRA_COMMENT_COUNT, count);
					startActivityForResult(intent, 83);
				}
				break;
			case 2:
				if (!comment) {
					intent = new Intent(this, ThemesDetailActivity.class);
					FindItemVO findItemVO = new FindItemVO();
					findItemVO.url = url;
					intent.putExtra("find_item", findItemVO);
					startActivityForResult(intent, 84);
				} else {
					intent = new Intent(this, CommentAllActivity.class);
					intent.putExtra("comment_url", url);
					intent.putExtra(EXTRA_COMMENT_COUNT, count);
					startActivityForResult(intent, 83);
				}
				break;
			case 3:

				if (!comment) {
					intent = new Intent(this, JournalDetailActivity.class);
					intent.putExtra("journal_url", url);
					startActivityForResult(intent, 84);
				} else {
					intent = new Intent(this, CommentAllActivity.class);
					intent.putExtra("comment_url", url);
					intent.putExtra(EXTRA_COMMENT_COUNT, count);
					startActivityForResult(intent, 83);
				}
				break;
			case 6:
				intent = new Intent(this, PcCommentActivity.class);
				intent.putExtra(PcCommentActivity.COMMENT_URL_EXTRA, url);
				intent.putExtra(PcCommentActivity.ADD_COMMENT_EXTRA, comment);
				startActivityForResult(intent, 84);
				break;
		}
	}

	private void sendCommentResult(String url, int count) {
		notifyCommentResult(url, -1, count, -1);
	}

	private void notifyCommentResult(String url, int likesCount, int count, int liked) {
		// Skipped when there is no WebView or no url. The page receives url, likes, count and
		// liked, with -1 for unknown values.
		if (webView != null && !CharSequenceUtils.isEmpty((CharSequence) url)) {
			// Escape the url so it cannot break out of the JavaScript string literal
			String safeUrl = url.replace("\\", "\\\\").replace("'", "\\'");
			webView.loadUrl("javascript:BrinenexJsAgent.comment_result('" + safeUrl + "'," + likesCount + "," + count + "," + liked + ")");
		}
	}
}
