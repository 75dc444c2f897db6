package com.alnetra.visionplus;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mibelio.litchifordji.R;

/**
 * The help screen the settings dialog opens: the app's help text.
 */
public class HelpActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        setTitle(R.string.help);
        ((TextView) findViewById(R.id.text_tv)).setText(R.string.help_text);
    }
}
