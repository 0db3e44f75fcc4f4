/*
 * Sends app HTTP requests through a Volley request queue, using a single shared instance. The
 * static get, post, put and delete methods pass each HttpTask to http, which picks the url, may
 * add the auth token, and then builds a JSON, string, image or JSON-array request according to the
 * task's httpmodel. Every queued request adds the logged-in user's token header and a device
 * User-Agent, and its result or error goes back through task.onComplate, optionally mapped by a
 * shared Jackson mapper. init must run before any static request method. Downloads and multipart
 * uploads bypass the queue and block the calling thread.
 */
package com.jalrarex.common.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.common.base.BaseTask;
import com.jalrarex.common.base.HttpTask;
import com.jalrarex.common.http.base.CustomMultipartEntity;
import com.jalrarex.common.http.base.DownLoadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the one request queue and JSON mapper used by every Volley-based request; the static
 * helpers reach them through the singleton.
 */
public class BaseVolleyHttpClient {

    /**
     * Stays null until init runs, so httpGet and the other static senders throw a
     * NullPointerException if called before init.
     */
    private static BaseVolleyHttpClient volleyHttpClient = null;

    private RequestQueue queue;

    /**
     * When set (to this machine's backend stand-in, by the tests and the start command), it takes
     * the place of the scheme and host of every url the queue requests, whatever host it names.
     */
    public static String HOST_URL = null;

    /**
     * Shared by every deserialization path; init configures it to ignore unknown properties.
     */
    private ObjectMapper mapper;

    /**
     * Only the first call creates the instance, so a later call with a different queue still keeps
     * the first one. The mapper setting is applied again on every call, which does no harm.
     */
    public static BaseVolleyHttpClient init(RequestQueue _queue) {
        if (volleyHttpClient == null) {
            volleyHttpClient = new BaseVolleyHttpClient(_queue);
        }
        if (volleyHttpClient.mapper == null) {
            volleyHttpClient.mapper = new ObjectMapper();
        }
        volleyHttpClient.mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return volleyHttpClient;
    }

    /**
     * Produces a string such as "Mozilla/5.0 (Linux; U; Android 10; CPU_ABI: arm64-v8a, MODEL: M,
     * DEVICE: D, MANUFACTURER: F) " followed by the app tag and the application's version code. It
     * is rebuilt on each call because every getHeaders override calls it.
     */
    public static String getUserAgent() {
        StringBuilder ua = new StringBuilder("Mozilla/5.0 (Linux; U; Android");
        String version = Build.VERSION.RELEASE;
        ua.append(' ').append(version);

        ua.append("; ").append(getPhoneInfo()).append(") ");
        ua.append("TravelAppAndroid/").append(BrinenexApplication.getVersionCode());

        return ua.toString();
    }

    private static String getPhoneInfo() {
        String phone = "CPU_ABI: " + Build.CPU_ABI;
        phone = phone + ", MODEL: " + Build.MODEL;
        phone = phone + ", DEVICE: " + Build.DEVICE;
        phone = phone + ", MANUFACTURER: " + Build.MANUFACTURER;
        return phone;
    }

    private BaseVolleyHttpClient(RequestQueue _queue) {
        queue = _queue;
    }

    final private static String DEFAULT_CACHE_DIR = "volley";

    public static void httpGet(HttpTask task) {
        volleyHttpClient.http(Request.Method.GET, task);
    }

    public static void httpPost(HttpTask task) {
        volleyHttpClient.http(Request.Method.POST, task);
    }


    public static void httpPut(HttpTask task) {
        volleyHttpClient.http(Request.Method.PUT, task);
    }

    public static void httpDelete(HttpTask task) {
        volleyHttpClient.http(Request.Method.DELETE, task);
    }

    /**
     * Falls back to the "url" parameter when task.url is null and removes it, so it is not sent
     * again as a query or body field.
     */
    public void http(final int method, final HttpTask task) {
        String url;
        if (task.url != null) {
            url = task.url;
        } else {
            url = (String) task.params.get("url");
            task.params.remove("url");
        }

        Logger.w("url >", url);
        // The token is added to the parameters only if the caller has not set one, a user is
        // logged in, and the url is outside the fixed v3 API prefix. Requests under that prefix
        // get the token only through the header.
        if (!task.params.containsKey("auth_token") && BrinenexApplication.getAuthUser() != null && !url.startsWith("https://api.travel-service.example/v3/")) {
            task.params.put("auth_token", BrinenexApplication.getAuthUser().auth_token);
        }

        // A model not listed here queues nothing and never calls the listener. The Bitmap and
        // JSONArray branches receive only the url, so the method and the parameters are not sent
        // for them.
        if (task.httpmodel == BaseTask.HTTPMODEL.JSON) {
            httpJson(method, url, task);
        } else if (task.httpmodel == BaseTask.HTTPMODEL.String) {
            httpString(method, url, task);
        } else if (task.httpmodel == BaseTask.HTTPMODEL.Bitmap) {
            httpBitmap(url, task);
        } else if (task.httpmodel == BaseTask.HTTPMODEL.JSONArray) {
            httpJsonArray(url, task);
        }
    }

    /**
     * Volley's ImageRequest always uses GET. A maxWidth and maxHeight of 0 mean the image is not
     * scaled down. These parameters must be Integer values, or the casts throw ClassCastException.
     */
    public void httpBitmap(String url, final HttpTask task) {
        int maxWidth = task.params.containsKey("maxWidth") ? (Integer) task.params.get("maxWidth") : 0;
        int maxHeight = task.params.containsKey("maxHeight") ? (Integer) task.params.get("maxHeight") : 0;
        Bitmap.Config config = task.params.containsKey("config") ? (Bitmap.Config) task.params.get("config") : null;
        ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {

            @Override
            public void onResponse(Bitmap response) {
                if (task.listener != null) {
                    task.onComplate(task, null, response);
                }
            }
        }, maxWidth, maxHeight, config, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (task.listener != null) {
                    task.onComplate(task, error, null);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();

                // Volley's base getHeaders returns an immutable empty map, so it is replaced with
                // a HashMap before any put; otherwise put would throw
                // UnsupportedOperationException.
                if (headers == null || headers.equals(Collections.emptyMap())) {
                    headers = new HashMap<String, String>();
                }
                if (BrinenexApplication.getAuthUser() != null && !StringUtils.isEmpty(BrinenexApplication.getAuthUser().auth_token)) {
                    headers.put("auth_token", BrinenexApplication.getAuthUser().auth_token);
                }
                headers.put("User-Agent", getUserAgent());
                return headers;
            }
        };

        queue.add(request);

    }

    /**
     * Uses Volley's GET constructor. The only credential this request carries is the header token.
     */
    public void httpJsonArray(String url, final HttpTask task) {
        JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                try {
                    Object res;
                    // When a class is set, the array is mapped into an ArrayList of that class,
                    // and onComplate is called even if no listener is set. If mapping fails, the
                    // catch below delivers the raw JSONArray with no error.
                    if (task.deserializationClass != null) {
                        JavaType javaType = getCollectionType(ArrayList.class, task.deserializationClass);
                        res = mapper.readValue(response.toString(), javaType);
                        task.onComplate(task, null, res);
                    } else if (task.listener != null) {
                        task.onComplate(task, null, response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (task.listener != null) {
                        task.onComplate(task, null, response);
                    }
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (task.listener != null) {
                    task.onComplate(task, error, null);
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();

                if (headers == null || headers.equals(Collections.emptyMap())) {
                    headers = new HashMap<String, String>();
                }
                if (BrinenexApplication.getAuthUser() != null && !StringUtils.isEmpty(BrinenexApplication.getAuthUser().auth_token)) {
                    headers.put("auth_token", BrinenexApplication.getAuthUser().auth_token);
                }

                headers.put("Content-Type", "application/json;charset=utf-8");
                headers.put("User-Agent", getUserAgent());
                return headers;
            }
        };

        queue.add(request);
    }


    /**
     * For example, getCollectionType(ArrayList.class, Item.class) returns the Jackson type for
     * ArrayList<Item>, which is what readValue needs to build typed elements.
     */
    public JavaType getCollectionType(Class<?> collectionClass, Class<?>... elementClasses) {
        return mapper.getTypeFactory().constructParametricType(collectionClass, elementClasses);
    }


    public void httpJson(int method, String url, final HttpTask task) {
        JSONObject jsonObject = null;
        String newUrl = url;
        // For GET, the parameters go into the query string. Values are Uri-encoded but names are
        // not. For example, a url "…/search" with {q: "a b"} becomes "…/search?q=a%20b". If the
        // url already has a "?", the first pair starts with "&". Pair order follows the map's
        // iteration order.
        if (method == Request.Method.GET) {
            if (task.params != null && task.params.size() > 0) {
                StringBuffer sb = new StringBuffer(url);
                for (Object name : task.params.keySet()) {
                    if (sb.indexOf("?") < 0) {
                        sb.append("?");
                    } else {
                        sb.append("&");
                    }

                    Object value = task.params.get(name);
                    sb.append(name.toString());
                    sb.append("=");
                    sb.append(Uri.encode(value.toString()));
                }

                newUrl = sb.toString();
            }
        } else {
            // For other methods, a "json_object" string parameter becomes the whole body. If it
            // fails to parse, jsonObject stays null and the request is sent without a body.
            // Otherwise the full parameter map, including any auth_token added in http, is sent as
            // a JSON object.
            if (task.params.containsKey("json_object")) {
                String json_object = (String) task.params.get("json_object");
                try {
                    jsonObject = new JSONObject(json_object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                jsonObject = new JSONObject(task.params);
            }

        }

        // The query string may carry the auth token, so only the base url is logged
        Logger.w("http url >>>>", url);
        JsonObjectRequest request = new JsonObjectRequest(method, newUrl, jsonObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Object result = response;
                if (response != null) {
                    Logger.w("http response>>", response.toString());
                }

                // Mapping is skipped when no class is set or String is requested, and the raw
                // JSONObject is delivered instead. If mapping fails, the listener gets a null
                // result with a null error, so callers cannot tell this apart from an empty
                // success.
                if (task.deserializationClass != null && !task.deserializationClass.equals(String.class)) {
                    try {
                        result = mapper.readValue(response.toString(), task.deserializationClass);
                    } catch (Exception e) {
                        e.printStackTrace();
                        response = null;
                        result = null;
                    }
                }
                // Unlike the other paths, this one calls onComplate without first checking
                // task.listener.
                task.onComplate(task, null, result);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                task.onComplate(task, error, null);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();

                if (headers == null || headers.equals(Collections.emptyMap())) {
                    headers = new HashMap<String, String>();
                }
                if (BrinenexApplication.getAuthUser() != null && !StringUtils.isEmpty(BrinenexApplication.getAuthUser().auth_token)) {
                    headers.put("auth_token", BrinenexApplication.getAuthUser().auth_token);
                }

                headers.put("Content-Type", "application/json;charset=utf-8");
                headers.put("User-Agent", getUserAgent());
                return headers;
            }
        };
        try {
            // Sets a 5000 ms initial timeout, keeping Volley's default retry count and backoff
            // multiplier. Each retry lengthens the timeout by that multiplier.
            request.setRetryPolicy(new DefaultRetryPolicy(5000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Only header names are logged, values may contain the auth token
            Logger.w("headers>", request.getHeaders().keySet().toString() + "  " + request.getBodyContentType());
        } catch (AuthFailureError e) {
            e.printStackTrace();
        }
        queue.add(request);
    }

    /**
     * Unlike httpJson, this path puts auth_token in the query string for every method and removes
     * it from the parameters, so it is not repeated in the query or form body. Its value is
     * appended without encoding.
     */
    public void httpString(int method, String url, final HttpTask task) {
        StringBuffer sb = new StringBuffer(url);
        final Map<String, String> postParams = new HashMap<String, String>();

        if (task.params.containsKey("auth_token")) {
            sb.append(sb.indexOf("?") < 0 ? "?" : "&");
            sb.append("auth_token");
            sb.append("=");
            sb.append(task.params.get("auth_token") + "");
            task.params.remove("auth_token");
        }

        if (method == Request.Method.GET) {
            if (task.params != null && task.params.size() > 0) {
                // At this point auth_token is already gone. If it was the only parameter, the map
                // is empty and nothing more is appended. Otherwise one separator is added, then
                // the pairs are joined with "&". For example, "…/p?auth_token=t" plus {a: 1}
                // becomes "…/p?auth_token=t&a=1".
                sb.append(sb.indexOf("?") < 0 ? "?" : "&");
                for (Iterator iterator = task.params.keySet().iterator(); iterator.hasNext(); ) {
                    Object name = iterator.next();
                    Object value = task.params.get(name);
                    sb.append(name.toString());
                    sb.append("=");
                    sb.append(Uri.encode(value.toString()));
                    if (iterator.hasNext()) {
                        sb.append("&");
                    }
                }
            }

        } else {
            if (task.params != null && task.params.size() > 0) {
                for (Iterator iterator = task.params.keySet().iterator(); iterator.hasNext(); ) {
                    Object name = iterator.next();
                    Object value = task.params.get(name);
                    // Names and values are turned into strings by concatenation, so a null value
                    // is sent as the text "null". Volley form-encodes this map, returned from
                    // getParams, into the body for POST and PUT.
                    postParams.put(name + "", value + "");
                }
            }

        }

        StringRequest request = new StringRequest(method, sb.toString(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                onSuccessRet(task, response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (task.listener != null) {
                    task.onComplate(task, error, null);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();
                if (headers == null || headers.equals(Collections.emptyMap())) {
                    headers = new HashMap<String, String>();
                }
                if (BrinenexApplication.getAuthUser() != null && !StringUtils.isEmpty(BrinenexApplication.getAuthUser().auth_token)) {
                    headers.put("auth_token", BrinenexApplication.getAuthUser().auth_token);
                }
                headers.put("User-Agent", getUserAgent());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return postParams;
            }
        };
        queue.add(request);
    }

    /**
     * Unlike httpJson, a mapping failure here reaches the listener as the error with a null
     * result. When the class is null or String, the raw response text is delivered.
     */
    private void onSuccessRet(HttpTask task, String response) {
        if (task.deserializationClass != null &&
                !task.deserializationClass.equals(String.class)) {
            try {
                Object result = mapper.readValue(response, task.deserializationClass);
                if (task.listener != null) {
                    task.onComplate(task, null, result);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (task.listener != null) {
                    task.onComplate(task, e, null);
                }
            }
        } else if (task.listener != null) {
            task.onComplate(task, null, response);
        }
    }

    /**
     * A stack passed in by the caller is used unchanged, so HOST_URL rewriting applies only to the
     * default HurlStack built here. The disk cache lives in a "volley" folder under the app cache
     * and is capped at 20 × 1024 × 1024 = 20971520 bytes.
     */
    public static RequestQueue newRequestQueue(Context context, HttpStack stack) {
        File cacheDir = new File(context.getCacheDir(), DEFAULT_CACHE_DIR);
        if (stack == null) {
            // Below SDK 9 we use the Apache HTTP client,
            // otherwise we use the default URL connection (HURL)
            if (Build.VERSION.SDK_INT >= 9) {
                stack = new HurlStack(new HurlStack.UrlRewriter() {
                    @Override
                    public String rewriteUrl(String originalUrl) {
                        if (HOST_URL == null) {
                            return originalUrl;
                        }
                        // Android's URL connection percent-encodes what the url leaves raw (such
                        // as Chinese query values); the JVM's sends it raw, so encode it here.
                        // Some urls double the slash after the host, which the app's server merges;
                        // the JDK's HTTP server refuses a path that starts with "//", so send one.
                        String url = originalUrl.replaceFirst("^https?://[^/]+/*", HOST_URL + "/");
                        com.squareup.okhttp.HttpUrl parsed = com.squareup.okhttp.HttpUrl.parse(url);
                        // HttpUrl.parse returns null for a url it cannot parse, and the rewritten
                        // string is then sent as it is.
                        return parsed == null ? url : parsed.toString();
                    }
                });
            } else {
                stack = new HttpClientStack(new DefaultHttpClient());
            }
        }

        BasicNetwork network = new BasicNetwork(stack);
        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir, 20 * 1024 * 1024), network);
        // The queue is started before it is returned, so its dispatcher threads are already
        // running when the first request is added.
        queue.start();
        return queue;
    }


    public static void downLoad(String path, String fileName, String location, DownLoadListener listener) throws Exception {
        // This locks the same class monitor as the static synchronized postFiles, so downloads and
        // uploads from any thread run one at a time, and each blocks its caller until done.
        synchronized (BaseVolleyHttpClient.class) {
            System.out.println("HttpUtil.downLoad() ====> url : " + path + " \n" + " fileName :" + fileName + " \n path:" + location);
            URL url = new URL(path);
            URLConnection conn = url.openConnection();
            int contentLength = conn.getContentLength();
            InputStream inputStream = conn.getInputStream();
            File file = new File(location);
            // mkdir creates only the last folder, so the parent folders of location must already
            // exist.
            if (!file.exists()) {
                file.mkdir();
            }
            if (fileName == null) {
                // With no file name, the part of the path after the last "/" is used, including
                // any query string. For example, ".../files/a.apk" saves as "a.apk". An existing
                // file is overwritten, because FileOutputStream truncates it.
                file = new File(location + "/" + path.substring(path.lastIndexOf("/") + 1));
            } else {
                file = new File(location + "/" + fileName);
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file);
            byte[] buffer = new byte[1024 * 4];
            int len, contentrangle = 0, oldprogerss = 0;
            if (listener != null) {
                listener.onstart();
            }
            while ((len = inputStream.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
                if (contentrangle == 0) {
                    if (listener != null) {
                        listener.onSeekChange(0);
                    }
                }
                if (listener != null) {
                    contentrangle += len;
                    // The percentage is truncated and reported only when it rises, so each value
                    // is sent at most once. With a content length of 10000, reads of 4096 bytes
                    // report 40, then 81, then 100. When the length is unknown (-1), the result is
                    // negative, so only the initial 0 is reported.
                    int progress = (int) ((double) contentrangle / contentLength * 100);
                    if (progress > oldprogerss) {
                        listener.onSeekChange(progress);
                        oldprogerss = progress;
                    }
                }
            }
            if (listener != null) {
                listener.onComplate();
            }
            inputStream.close();
            fos.close();
        }
    }

    /**
     * Each file becomes an octet-stream part under its name, and each parameter becomes a UTF-8
     * text part. The listener must not be null, because it receives the total entity length before
     * the request is executed.
     */
    public static synchronized String postFiles(String url, List<BaseTask.FileNameViluePar> fileNameViluePars, Map<Object, Object> params, CustomMultipartEntity.ProgressListener listener) throws Exception {
        HttpPost post = null;
        HttpClient httpclient = null;
        String responseString = null;
        httpclient = new DefaultHttpClient();
        post = new HttpPost(url);
        CustomMultipartEntity entity = new CustomMultipartEntity(listener);
        for (BaseTask.FileNameViluePar fileNameViluePar : fileNameViluePars) {
            entity.addPart(fileNameViluePar.name, new FileBody(fileNameViluePar.par, ContentType.create("application/octet-stream", Consts.UTF_8)));
        }

        for (Object name : params.keySet()) {
            Object value = params.get(name);
            entity.addPart(name + "", new StringBody(value + "", ContentType.create("text/plain", Consts.UTF_8)));
        }

        long length = entity.getContentLength();

        listener.setContentLength(length);
        post.setEntity(entity);

        HttpResponse response = httpclient.execute(post);
        int statusCode = response.getStatusLine().getStatusCode();
        // Any status other than 200 returns null. A 200 response with no entity also returns null.
        if (statusCode == 200) {
            HttpEntity httpEntity = response.getEntity();
            if (httpEntity != null) {
                responseString = EntityUtils.toString(httpEntity, "utf-8");
            }
        } else {
            return null;
        }
        return responseString;
    }
}
