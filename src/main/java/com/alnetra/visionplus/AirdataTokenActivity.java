package com.alnetra.visionplus;

import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.mibelio.litchifordji.R;

/**
 * The AirData token screen the settings dialog opens: it sets the upload token that UploadManager
 * sends with the flight logs.
 */
public class AirdataTokenActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_airdata_token);
        EditText token = findViewById(R.id.airdata_token_et);
        token.setText(VisionPlusActivity.settings.healthyDronesHash);
        findViewById(R.id.airdata_token_save_btn).setOnClickListener(v -> {
            VisionPlusActivity.settings.setHealthyDronesHash(token.getText().toString().trim(), true);
            finish();
        });
    }
}
