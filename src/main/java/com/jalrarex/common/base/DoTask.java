package com.jalrarex.common.base;

import com.jalrarex.common.http.BaseVolleyHttpClient;

/**
 * Runs the tasks that BaseApplication.addTask queues: an HttpTask goes to the BaseVolleyHttpClient
 * method its method field names. A task that cannot be sent completes with the exception.
 */
public class DoTask {

    public void addTask(BaseTask task) {
        if (task.listener != null) {
            task.listener.onStart(task);
        }
        try {
            if (!(task instanceof HttpTask)) {
                throw new IllegalArgumentException("not an HttpTask: " + task.getClass().getName());
            }
            HttpTask httpTask = (HttpTask) task;
            if ("httpGet".equals(httpTask.method)) {
                BaseVolleyHttpClient.httpGet(httpTask);
            } else if ("httpPost".equals(httpTask.method)) {
                BaseVolleyHttpClient.httpPost(httpTask);
            } else if ("httpPut".equals(httpTask.method)) {
                BaseVolleyHttpClient.httpPut(httpTask);
            } else if ("httpDelete".equals(httpTask.method)) {
                BaseVolleyHttpClient.httpDelete(httpTask);
            } else {
                throw new IllegalArgumentException("unknown method: " + httpTask.method);
            }
        } catch (Exception e) {
            task.onComplate(task, e, null);
        }
    }
}
