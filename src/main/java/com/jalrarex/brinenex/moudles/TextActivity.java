/*
 * Screen that shows a text view and, on request, sends an HTTP GET through the application's task
 * queue and puts the response text into that view.
 */
package com.jalrarex.brinenex.moudles;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.common.base.BaseTask;
import com.jalrarex.common.base.HttpTask;
import com.jalrarex.common.base.TaskListener;

public class TextActivity extends Activity {

    private TextView tv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        // Kept in a field so the success callback can write to it.
        tv = (TextView) findViewById(R.id.tv);
    }

    /**
     * Takes a View, the shape an XML onClick handler needs.
     */
    public void request(View v) {

        HttpTask task = new HttpTask(123, "httpGet", String.class, new TaskListener() {
            @Override
            public void onStart(BaseTask basetask) {

            }

            @Override
            public void onSuccess(BaseTask basetask, Object result) {
                // Only the success callback acts; the result is shown via toString, matching the
                // String result class passed above.
                tv.setText(result.toString());
            }

            @Override
            public void onFail(BaseTask basetask, Exception e) {

            }

            @Override
            public void onComplate(BaseTask basetask, Exception e, Object result) {

            }
        }, "http://203.0.113.10:88/tripapi/startInit?");
        task.setZNM(true);
        task.httpmodel = BaseTask.HTTPMODEL.String;
        task.addParam("ostype", "android");
        task.addParam("res", "1080*1920");
        // Parameters and HTTP mode are set before the task is queued.
        BrinenexApplication.app.addTask(task);
    }
}
