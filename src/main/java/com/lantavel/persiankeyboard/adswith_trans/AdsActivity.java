/*
 * Starts ShowAdsActivity as the root of a new, cleared task, so the ad screen opens with no
 * earlier activity of the app beneath it.
 */
package com.lantavel.persiankeyboard.adswith_trans;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AdsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(this, ShowAdsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
