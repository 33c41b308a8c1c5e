/*
 * Reward screen that only shows its layout and a banner ad in adViewWin. On destroy it sets
 * REQUEST_CODE_WIN as the result code with an empty Intent; HauptActivity branches on the request
 * code and may show an interstitial when this screen returns.
 */
package org.soltaria.gems_cq;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class getTokensActivity extends AppCompatActivity {
    static final String TAG = ">>>> getTokensActivity";
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_tokens);
        mAdView = findViewById(R.id.adViewWin);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setResult(HauptActivity.REQUEST_CODE_WIN, new Intent());
    }
}
