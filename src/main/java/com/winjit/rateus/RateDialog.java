package com.winjit.rateus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ultra.sunderkand.R;

/**
 * Asks the user to rate the app: "Rate now" opens the app's store page, "Later" closes the dialog.
 */
public class RateDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rate_dialog);
        findViewById(R.id.btnRateNow).setOnClickListener(v -> {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            finish();
        });
        findViewById(R.id.btnRateLater).setOnClickListener(v -> finish());
    }
}
