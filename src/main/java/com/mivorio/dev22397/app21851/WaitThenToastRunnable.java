/*
 * Sleeps delayMillis on whatever thread runs it, then posts the toast to the main looper, because
 * the toast must be shown there. An interrupt during the wait returns at once and no toast is ever
 * shown.
 */
package com.mivorio.dev22397.app21851;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Run on its own thread: waits, then shows a toast on the main thread.
 */
public class WaitThenToastRunnable implements Runnable {

    private final int delayMillis;
    private final Context context;
    private final String text;
    private final int duration;

    /**
     * duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public WaitThenToastRunnable(int delayMillis, Context context, String text, int duration) {
        this.delayMillis = delayMillis;
        this.context = context;
        this.text = text;
        this.duration = duration;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(delayMillis);
        } catch (InterruptedException e) {
            return;
        }
        // A new Handler bound to the main looper, so the post works from a thread that has no
        // looper of its own.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        });
    }
}
