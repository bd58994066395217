/*
 * Shows the splash layout, then opens CompletedActivity straight away when the save_upload
 * preference is set, or MainActivity after a short wait otherwise. The wait runs on a background
 * thread so the layout can be shown meanwhile.
 */
package com.velravex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class SplashActivity extends Activity {
    final int WAIT_TIME = 500; // msec

    /**
     * Called the first time the activity is created
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean save_upload = prefs.getBoolean("save_upload", false);

        // Skips the delay and goes straight on to CompletedActivity.
        if(save_upload) {
            startActivity(new Intent(this, CompletedActivity.class));
            finish();

        } else {
            final Thread logotimer = new Thread() {
            public void run() {
                try {
                    int logotimer =0;
                    // Sleeps in 100 ms steps until WAIT_TIME is reached, five steps for 500 ms.
                    while (logotimer < WAIT_TIME) {
                        // Wait 100 msec and increase logo timer by 100 msec
                        sleep(100);
                        logotimer += 100;
                    }

                    startActivity(new Intent(SplashActivity.this,MainActivity.class));
                    finish();

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };

        logotimer.start();
        }
    }
}
