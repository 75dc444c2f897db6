/*
 * Fills a generic text layout with the privacy policy, taking both the window title and the text
 * view's content from string resources.
 */
package com.alnetra.visionplus;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mibelio.litchifordji.R;

/**
 * The privacy policy screen the settings dialog opens.
 */
public class PrivacyActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, or the text view lookup below finds nothing.
        setContentView(R.layout.activity_text);
        setTitle(R.string.privacy_policy);
        ((TextView) findViewById(R.id.text_tv)).setText(R.string.privacy_text);
    }
}
