/*
 * Splash screen that sets up Pandora with "identity" and the features chained after create, shows
 * start_act, and opens HomeAct after a delay.
 */
package com.fenralia.zardi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.prirovio.Pandora;

public class StartAct extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Pandora.create(this, "identity").active_end_splash().active_middle_splash().active_app_list().active_banner();

        setContentView(R.layout.start_act);


        // After 3000 ms HomeAct is started and this activity finishes, so Back from home doesn't
        // return to the splash.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(StartAct.this, HomeAct.class);
                startActivity(intent);
                finish();
            }
        }, 3000);
    }

    /**
     * An empty override ignores Back, so the splash stays until the delayed task runs.
     */
    @Override
    public void onBackPressed() {
    }

}
