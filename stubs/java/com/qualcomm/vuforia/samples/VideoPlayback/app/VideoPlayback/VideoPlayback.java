// Stand-in for the Vuforia VideoPlayback sample activity (native AR SDK not available): says AR is unavailable.
package com.qualcomm.vuforia.samples.VideoPlayback.app.VideoPlayback;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class VideoPlayback extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String key = getIntent().getStringExtra("VideoPlaybackKey");
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setPadding(32, 32, 32, 32);
        text.setText("Augmented reality isn't available on this device."
                + (key != null ? "\n(VideoPlaybackKey: " + key + ")" : ""));
        setContentView(text);
    }
}
