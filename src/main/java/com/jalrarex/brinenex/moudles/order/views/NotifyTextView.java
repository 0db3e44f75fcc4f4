/*
 * A text view that counts down to automatic order cancellation, ticking once per second through a
 * Handler bound to the creating thread's looper. Construction schedules the first tick one second
 * later with a default of 60 minutes. The setters change the remaining time that the next tick
 * decrements. setSuccessText, stopCountdown and detaching from the window cancel any pending tick,
 * which ends the chain.
 */
package com.jalrarex.brinenex.moudles.order.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

public class NotifyTextView extends TextView {

    private Handler handler;

    private int countdownHour = 0;

    /**
     * Default remaining time is 0 hours, 60 minutes, 0 seconds.
     */
    private int countdownMin = 60;

    private int countdownSeccend = 0;

    public NotifyTextView(Context context) {
        super(context);
        init();
    }

    public NotifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NotifyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    void init() {
        handler = new MyHandler();
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    public void setSuccessText(String text) {
        handler.removeMessages(0);
        setText(text);
    }

    public void startCountdown() {
        // Sends a tick at once, so the shown time drops by one second immediately.
        handler.sendEmptyMessage(0);
    }

    public void stopCountdown() {
        handler.removeMessages(0);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeMessages(0);
        super.onDetachedFromWindow();
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Clearing queued ticks before scheduling the next keeps a single chain even if
            // startCountdown was called while a tick was pending.
            handler.removeMessages(0);
            // Seconds borrow from minutes: from 0:60:00 the seconds go to -1, the minutes drop to
            // 59 and the seconds reset to 59.
            countdownSeccend--;
            if (countdownSeccend < 0) {
                countdownMin--;
                if (countdownMin >= 0) {
                    countdownSeccend = 59;
                }
            }
            if (countdownMin < 0) {
                countdownHour--;
                if (countdownHour >= 0) {
                    countdownMin = 59;
                }
            }
            // Zero hours or minutes are left out, so 0 hours, 5 minutes, 7 seconds renders "05:07
            // ".
            String value = (countdownHour > 0 ? (countdownHour < 10 ? "0" + countdownHour : countdownHour) + ":" : "") +
                    (countdownMin > 0 ? (countdownMin < 10 ? "0" + countdownMin : countdownMin) + ":" : "") +
                    (countdownSeccend >= 0 ? (countdownSeccend < 10 ? "0" + countdownSeccend : countdownSeccend) + " " : "");
            String result = "";
            // Once every part is at or below zero, no further tick is scheduled and the cancelled
            // text stays.
            if (countdownHour <= 0 && countdownMin <= 0 && countdownSeccend <= 0) {
                result = "订单已取消";
            } else {
                result = value + "内未支付订单将自动取消";
                handler.sendEmptyMessageDelayed(0, 1000);
            }
            setText(result);
        }
    }

    public int getCountdownHour() {
        return countdownHour;
    }

    public void setCountdownHour(int countdownHour) {
        this.countdownHour = countdownHour;
    }

    public int getCountdownMin() {
        return countdownMin;
    }

    public void setCountdownMin(int countdownMin) {
        this.countdownMin = countdownMin;
    }

    public int getCountdownSeccend() {
        return countdownSeccend;
    }

    public void setCountdownSeccend(int countdownSeccend) {
        this.countdownSeccend = countdownSeccend;
    }
}
