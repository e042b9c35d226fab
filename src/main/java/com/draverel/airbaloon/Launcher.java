/*
 * Shows the launcher screen of a live wallpaper app, where four buttons route taps through one
 * onClick to the wallpaper picker, a settings screen, rating or sharing. Ads come from the
 * Admanager held by the AdApplication. A banner is loaded once in onCreate, and an interstitial is
 * requested on every onResume so one can be ready when settings or the wallpaper picker is opened.
 */
package com.draverel.airbaloon;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.norvefen.bit.admanager.AdApplication;
import com.norvefen.bit.admanager.Admanager;
import com.norvefen.bit.admanager.Utils;

public class Launcher extends Activity implements View.OnClickListener {

    Button setWallpaper, rateApp, settings, share;
    View gameView;

    Admanager admanager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaper_launcher);

        // The layout must be set first, because initButton and loadBanner both look views up in
        // it.
        setWallpaper = initButton(R.id.setwallpaper);
        rateApp = initButton(R.id.rate);
        settings = initButton(R.id.settings);
        share = initButton(R.id.share);
        admanager = ((AdApplication) getApplication()).getAdmanager();
        String bannerAdId = getResources().getString(R.string.banner_id);
        // Passing null as rootView makes Admanager look up the banner container in this activity's
        // layout.
        admanager.loadBanner(this, null, bannerAdId);
    }

    /**
     * Finds a button and registers this activity as its listener, so all four buttons end up in
     * onClick.
     */
    private Button initButton(int id) {
        Button bt = findViewById(id);
        bt.setOnClickListener(this);
        return bt;
    }

    public void setWallpaper(final Activity activity) {
        Intent intent = new Intent();
        // From API 16 the component extra opens the system preview for HotAirBalloonService
        // directly. Older versions only get the general chooser, so a toast tells the user which
        // wallpaper to pick there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            intent.setAction("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
            String packageName = HotAirBalloonService.class.getPackage()
                    .getName();
            String className = HotAirBalloonService.class.getCanonicalName();
            intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT",
                    new ComponentName(packageName, className));
        } else {
            intent.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
            Toast.makeText(
                    activity,
                    "Set " + activity.getResources().
                            getString(R.string.app_name) + " Wallpaper",
                    Toast.LENGTH_LONG).show();
        }
        activity.startActivityForResult(intent, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settings:
                startActivity(new Intent(this, Settings.class));
                admanager.showInterstitial(this);
                break;

            case R.id.setwallpaper:
                setWallpaper(this);
                admanager.showInterstitial(this);
                break;

            case R.id.rate:
                Utils.rateThisApp(this);
                break;

            case R.id.share:
                Utils.share(this, getResources().getString(R.string.app_name));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads only when no interstitial is held, so coming back to this screen does not replace
        // an ad that was never shown.
        admanager.reloadInterstitial(this, getString(R.string.fullpage_id));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
