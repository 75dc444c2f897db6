package com.alnetra.visionplus;

import android.os.Bundle;

import androidx.activity.ComponentActivity;

import com.mibelio.litchifordji.R;

/**
 * The main (launcher) activity: shows the main screen.
 */
public class VisionPlusActivity extends ComponentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
