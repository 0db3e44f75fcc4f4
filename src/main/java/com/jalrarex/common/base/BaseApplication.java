/*
 * Application base that stores itself in the static app field on create. A separate init call then
 * builds the task runner, a cache map, a persistent cookie handler, a Volley request queue and
 * Fresco. addTask signs tasks that ask for it and then queues them on the runner, so init must run
 * before any task is added. The class also defines two Fresco cache parameter suppliers, one sized
 * from the heap limit and one from the memory class, and a trim registry that ignores
 * registrations.
 */
package com.jalrarex.common.base;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import com.android.volley.RequestQueue;
import com.facebook.common.internal.Supplier;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.jalrarex.brinenex.moudles.custom.protocol.PersistentCookieStore;
import com.jalrarex.brinenex.moudles.home.HomeActivity;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.common.http.BaseVolleyHttpClient;
import com.jalrarex.common.http.volley.cache.CFrameVolley;
import com.jalrarex.common.utils.AndroidPlatformUtil;
import com.jalrarex.common.utils.NetUtil;
import com.jalrarex.common.utils.Utils;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

public abstract class BaseApplication extends MultiDexApplication {

    /**
     * Null until onCreate has run.
     */
    public static BaseApplication app;
    /**
     * Created in init; null before then.
     */
    public Map<Object, Object> caches;
    private DoTask doTask;
    /**
     * Parameters for encoded images: entry counts are unlimited and the size comes from the heap
     * limit.
     */
    private Supplier<MemoryCacheParams> mEncodedMemoryCacheParamsSupplier = new Supplier<MemoryCacheParams>(){
        private static final int MAX_CACHE_ENTRIES = 0x7fffffff;
        private static final int MAX_EVICTION_QUEUE_ENTRIES = 0x7fffffff;

        @Override
        public MemoryCacheParams get(){
            int maxCacheSize = getMaxCacheSize();
            // The fifth argument, the largest single entry, gets one eighth of the cache: a 4 MB
            // cache allows entries of up to 512 KB.
            int maxEvictionQueueSize=maxCacheSize/8;
            return new MemoryCacheParams(
                    maxCacheSize,
                    MAX_CACHE_ENTRIES,
                    maxCacheSize,
                    MAX_EVICTION_QUEUE_ENTRIES,
                    maxEvictionQueueSize);
        }

        private int getMaxCacheSize(){
            // The heap limit is capped at Integer.MAX_VALUE before the cast, so a large long value
            // cannot wrap to a negative int.
            final int maxMemory=(int) Math.min(Runtime.getRuntime().maxMemory(),Integer.MAX_VALUE);
            Logger.w("maxMemory>",":"+(maxMemory/1024/1024)+" m");
            // For example, a 24 MB heap limit fails this test, passes the next and gives a 2 MB
            // cache, while a 256 MB limit gives 4 MB.
            if (maxMemory < 16*1024*1024) {
            	//如果最大内存小于16兆，则最大图片内存缓存设置为1兆。
                return 1*1024*1024;
            } else if (maxMemory < 32 * 1024 * 1024) {
                return 2 * 1024 * 1024;
            }else{
            	//其它情况下，最大图片内存缓存设置为4兆。
                return 4 * 1024 * 1024;
            }
        }

    };

    /**
     * Every register and unregister call is ignored, so nothing handed to this registry is ever
     * asked to trim.
     */
    private MemoryTrimmableRegistry mMemoryTrimmableRegistry=new MemoryTrimmableRegistry(){

        @Override
        public void registerMemoryTrimmable(MemoryTrimmable trimmable) {
        }

        @Override
        public void unregisterMemoryTrimmable(MemoryTrimmable trimmable) {
        }
    };

    /**
     * Parameters for decoded bitmaps: at most 256 entries, with the total size taken from the
     * device memory class.
     */
    private Supplier<MemoryCacheParams> mBitmapMemoryCacheParamsSupplier =
            new Supplier<MemoryCacheParams>() {

                private static final int MAX_EVICTION_QUEUE_ENTRIES = 0x7fffffff;
                private static final int MAX_EVICTION_QUEUE_SIZE    = 0x7fffffff;

                private static final int MAX_CACHE_ENTRIES  = 256;
                private static final int MAX_CACHE_ENTRY_SIZE = 0x7fffffff;

                @Override
                public MemoryCacheParams get() {
                    final int maxSize=getMaxCacheSize();
                    Logger.e("mBitmapMemoryCacheParamsSupplier: ","maxSize = "+maxSize/1024/1024);
                    return new MemoryCacheParams(
                            maxSize,
                            MAX_CACHE_ENTRIES,
                            MAX_EVICTION_QUEUE_SIZE,
                            MAX_EVICTION_QUEUE_ENTRIES,
                            MAX_CACHE_ENTRY_SIZE);
                }

                private int getMaxCacheSize() {
                    // Calculate the Fresco cache size based on the available memory for our app.
                    ActivityManager am = (ActivityManager) BaseApplication.this.getSystemService(Context.ACTIVITY_SERVICE);
                    int memClass = am.getMemoryClass();
                    // getMemoryClass is in megabytes. For example, class 48 gives 48 MB, which
                    // falls in the under-64 MB band and yields a 6 MB cache, while class 128 on
                    // SDK 10 or later yields 12 MB.
                    int maxMemory=Math.min(memClass * 1024 * 1024,Integer.MAX_VALUE);

                    if(maxMemory < 32*1024*1024){
                        return 4*1024*1024;
                    }else if(maxMemory < 64*1024*1024){
                        return 6*1024*1024;
                    }else if (Build.VERSION.SDK_INT<=9){//低版本系统保守值
                        return 8*1024*1024;
                    }else{//普通值
                        return 12*1024*1024;
                    }
                }

    };

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
    }

    public void init() {
        // The order matters: the cookie handler is set before the request queue is built, and the
        // queue is stored under "RequestQueue" and passed to BaseVolleyHttpClient. Any exception
        // skips every later step, so for example Fresco stays uninitialized if building the queue
        // throws.
        try {
            doTask = new DoTask();
            app.caches = new HashMap<Object, Object>();
            java.net.CookieHandler.setDefault(new CookieManager(PersistentCookieStore.getInstance(),
                    CookiePolicy.ACCEPT_ALL));
            RequestQueue newRequestQueue = BaseVolleyHttpClient.newRequestQueue(app, null);
            app.caches.put("RequestQueue", newRequestQueue);
            BaseVolleyHttpClient.init(newRequestQueue);
            //初始化Fresco
            app.initFresco();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addTask(BaseTask task) {
        // Signing adds fields to task.params before the task is queued. doTask is created only in
        // init, so calling this before init fails.
        if (task.isZNM())
            sign(task);
        doTask.addTask(task);
    }

    /**
     * 初始化Fresco
      */
    private void initFresco(){
        // If the default setup throws, the partly started pipeline is shut down and Fresco is
        // started again with native code disabled and buffer memory chunks.
        try {
            Fresco.initialize(this);
        }catch (Exception e){
            Fresco.shutDown();//先关闭初始化的
            ImagePipelineConfig.Builder configBuilder = ImagePipelineConfig.newBuilder(this);
            configBuilder.experiment().setNativeCodeDisabled(true);
            configBuilder.setMemoryChunkType(com.facebook.imagepipeline.core.MemoryChunkType.BUFFER_MEMORY);
            Fresco.initialize(this,configBuilder.build());
            e.printStackTrace(System.out);
        }

    }

    @Override
    public void onLowMemory() {
        try {
            // The Volley cache is freed and a collection is requested before the framework is told
            // about low memory.
            CFrameVolley.free();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onLowMemory();
    }

    /**
     * 重启整个APP
     */
    protected void restartApp() {
        // Launches the home activity in a fresh, cleared task and then ends this process; the
        // start request goes out before the process is killed.
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);  //关闭所有活动的Activity时添加
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        //结束进程之前可以把你程序的注销或者退出代码放在这段代码之前
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void sign(BaseTask task) {
        // Five app and device fields are added first, so they are part of the signed string.
        task.params.put("appver",AndroidPlatformUtil.getVersionName(this));
        task.params.put("&sysver_android_",AndroidPlatformUtil.getSysVersion());
        task.params.put("network", NetUtil.getNetWork(this));
        task.params.put("res", AndroidPlatformUtil.getDeviceRes(this));
        task.params.put("refer","brinenex_android");

        StringBuilder sb=new StringBuilder();
        boolean isNotFirst=false;
        // A TreeSet subclass whose initializer fills it with "key=value" strings, so they come out
        // sorted as whole strings with duplicates removed. For example, {b:"2", a:"1", c:""}
        // becomes "a=1&b=2&c=". Each value is cast to String, so a value of any other type throws
        // ClassCastException.
        for(String str:new TreeSet<String>(){ //TreeSet:可以用来对对象进行排序，保证对象唯一性
            {
                Map<Object, Object> map=task.params;
                if(map!=null&&map.size()>0){
                    for (Map.Entry<Object, Object> entry : map.entrySet()) {
                        // Empty values and the text "null" still add "key=", so every key takes
                        // part in the signature.
                        if(!TextUtils.isEmpty((String)entry.getValue()) && !"null".equals((String)entry.getValue()))
                            add(entry.getKey()+"="+entry.getValue());
                        else
                            add(entry.getKey()+"=");//保证所有的参数都被签名
                    }
                }

            }
        }){
            // The first pair is appended bare and each later pair is prefixed with "&".
            if(!isNotFirst){
                isNotFirst=true;
                sb.append(str);
            }else {
                sb.append("&").append(str);
            }
            }

        //签名密钥
        String mac=Utils.md5("YOUR_SIGN_KEY"+sb.toString());
        task.params.put("sign", mac);
    }
}
