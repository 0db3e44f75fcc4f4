package com.jalrarex.common.base;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * A unit of work queued through BaseApplication.addTask. It carries its id, its request
 * parameters and the listener that hears of its start and completion.
 */
public class BaseTask {

    /**
     * How the response is read: as plain text, a JSON object, a JSON array or an image.
     */
    public enum HTTPMODEL {
        String, JSON, JSONArray, Bitmap
    }

    /**
     * One file part of a multipart upload: the form field name and the file sent under it.
     */
    public static class FileNameViluePar {
        public String name;
        public File par;

        public FileNameViluePar(String name, File par) {
            this.name = name;
            this.par = par;
        }
    }

    public int id;

    public Map<Object, Object> params = new HashMap<Object, Object>();

    public TaskListener listener;

    public HTTPMODEL httpmodel = HTTPMODEL.JSON;

    /**
     * When set, the activity and fragment listeners post the result to the UI thread.
     */
    public boolean needSyncTask;

    /**
     * Tasks for the ZNM server are signed by BaseApplication.addTask before they are queued.
     */
    private boolean isZNM;

    public BaseTask() {
    }

    public BaseTask(int id, TaskListener listener) {
        this.id = id;
        this.listener = listener;
    }

    public void addParam(Object key, Object value) {
        params.put(key, value);
    }

    public void setZNM(boolean isZNM) {
        this.isZNM = isZNM;
    }

    public boolean isZNM() {
        return isZNM;
    }

    /**
     * Hands the result to the listener, if it still has one.
     */
    public void onComplate(BaseTask task, Exception e, Object retObj) {
        TaskListener l = listener;
        if (l != null) {
            l.onComplate(task, e, retObj);
        }
    }
}
