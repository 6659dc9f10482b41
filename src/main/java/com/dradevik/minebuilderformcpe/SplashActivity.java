/*
 * Shows the splash layout for about one second, then opens CategoryActivity and closes itself. The
 * wait runs on a background thread. The switch is posted back through a Handler, so startActivity
 * and finish run on the thread that created the activity.
 */
package com.dradevik.minebuilderformcpe;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class SplashActivity extends BaseActivity {

    /**
     * Created along with the activity on the main thread, so it posts to the main looper.
     */
    private Handler handler = new Handler();
    private Thread splashThread;
    private Intent categoryIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        splashThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            categoryIntent = new Intent(SplashActivity.this, CategoryActivity.class);
                            startActivity(categoryIntent);
                            // Finishing removes the splash from the back stack, so Back from the
                            // category screen doesn't return here.
                            finish();
                        }
                    });
                } catch (InterruptedException ie) {
                    // If the thread is interrupted, nothing is posted and the app stays on the
                    // splash screen.
                    ie.printStackTrace();
                }
            }
        });

        splashThread.start();

    }
}
