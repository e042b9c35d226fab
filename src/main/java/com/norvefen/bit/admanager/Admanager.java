/*
 * Gathers a list of promoted AdData entries and shows them in preference screens and an exit
 * dialog; it also loads Google Mobile Ads banners and interstitials. The constructor snapshots the
 * installed apps and starts a Fetcher that is given this object as its FetcherListener, and the
 * fetched list arrives in onCompleted. onCompleted stores the list in output, which the preference
 * and back-press paths check first, skipping or falling back while it is still null. The list is
 * forwarded to the listener only when setRequestCode chose RequestActivity, so setRequestCode and
 * setListener belong before the fetch ends; otherwise updateListner or onResume delivers it again.
 * The interstitial field holds one loaded ad from the moment it loads until it is dismissed or
 * fails to show.
 */
package com.norvefen.bit.admanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.Toast;

import bit.two.lib.R;

import com.dialog.AdDialogAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * This class works as a Facade to show related
 * apps in preferences and dialogs as well as it
 * makes the ad calls.
 */
public class Admanager implements FetcherListener, View.OnClickListener {

    public static final String PUBLISHER_NAME = "ExamplePublisher";
    public static final String PUBLISHER_MAIL = "publisher@mail.example";
    /**
     * Used for package queries and for creating banner views, and kept for this object's lifetime.
     */
    private Context context;
    /**
     * Snapshot of the installed apps that is passed to each LoadData; it is queried again if found
     * null.
     */
    private List<ApplicationInfo> installedApps = null;
    /**
     * Fetched entries. This stays null until onCompleted runs, and the display methods treat null
     * as not ready yet.
     */
    private List<AdData> output = null;
    private PreferenceActivity prefActivity;
    private PreferenceFragment prefFragment;
    private String prefKey;
    Random random = new Random();
    /**
     * The loaded interstitial waiting to be shown. It is null before any load, after a failed
     * load, and after the ad is dismissed or fails to show.
     */
    private InterstitialAd interstitial;
    /**
     * Selects what onCompleted does with the fetched list; while it is null, onCompleted only
     * stores the list.
     */
    private AdmanagerRequest requestCode = null;
    private FetcherListener listener;
    private AdView adView;

    public Admanager(final Context context) {
        this.context = context;

        this.installedApps = context.getPackageManager()
                .getInstalledApplications(PackageManager.GET_META_DATA);
        Fetcher fetcher = new Fetcher(context, this);
        fetcher.execute();
    }

    public enum AdmanagerRequest {
        RequestActivity,
        RequestPreferenceActivity
    }

    /**
     * Adds a category of up to six randomly chosen entries under the preference screen that
     * prefKey names in the fragment. With 3 entries, total becomes 3 and getRandomId(3, 3) yields
     * 0, 1 and 2 in some order, so every index is used once. It returns early if the list has not
     * arrived or no fragment was set.
     */
    private void inflateOnPrefs() {
        if (output == null) {
            return;
        }
        if (prefFragment == null) {
            Log.e("Error in Admanager", "use setPreferenceData()");
            return;
        }

        PreferenceActivity prefActivity = (PreferenceActivity) prefFragment.getActivity();
        // prefKey must name a PreferenceScreen inside the fragment's screen, because both the cast
        // and addPreference depend on it.
        PreferenceScreen prefScreen = (PreferenceScreen) prefFragment.getPreferenceScreen().findPreference(prefKey);
        PreferenceCategory cat = new PreferenceCategory(prefActivity);
        cat.setTitle("You may like...");
        prefScreen.addPreference(cat);
        int total = 6;
        if (output.size() < 6) {
            total = output.size();
        }
        List<Integer> outputList = getRandomId(total, output.size());

        if (installedApps == null) {
            this.installedApps = context.getPackageManager()
                    .getInstalledApplications(PackageManager.GET_META_DATA); // renew installedapps
            Log.e("Error", "installed apps was null");
        }
        for (int i = 0; i < total; i++) {
            // Each LoadData gets the whole list plus one index from outputList, and those indices
            // never repeat.
            new LoadData(prefActivity, cat, output, installedApps, outputList.get(i));
        }
    }

    /**
     * Stores the activity and key and tries to fill the screen at once; if the list has not
     * arrived yet, this call adds nothing.
     */
    public void setPreferenceData(PreferenceActivity prefAct, String prefKey) {
        this.prefActivity = prefAct;
        this.prefKey = prefKey;
        inflateOnPrefsActivity();
    }

    /**
     * Uses the same selection as inflateOnPrefs, but reads the screen from the PreferenceActivity
     * given to setPreferenceData and gives the category a different title.
     */
    private void inflateOnPrefsActivity() {
        if (output == null) {
            return;
        }

        PreferenceScreen prefScreen = (PreferenceScreen) prefActivity.getPreferenceScreen().findPreference(prefKey);
        PreferenceCategory cat = new PreferenceCategory(prefActivity);
        cat.setTitle("Top Apps");
        prefScreen.addPreference(cat);
        int total = 6;
        if (output.size() < 6) {
            total = output.size();
        }
        List<Integer> outputList = getRandomId(total, output.size());
        if (installedApps == null) {
            this.installedApps = context.getPackageManager()
                    .getInstalledApplications(PackageManager.GET_META_DATA); // renew installedapps
            Log.e("Erorr", "installed apps was null");
        }
        for (int i = 0; i < total; i++) {
            new LoadData(prefActivity, cat, output, installedApps, outputList.get(i));
        }
    }

    public void setPreferenceData(PreferenceFragment prefFragment, String prefKey) {
        this.prefFragment = prefFragment;
        this.prefKey = prefKey;
        inflateOnPrefs();
    }

    /**
     * Replays the stored list through onCompleted, so a request code or listener set after the
     * fetch still gets the data.
     */
    public void onResume() {
        if (output != null) {
            onCompleted(output);
        }
    }

    public void setRequestCode(AdmanagerRequest requestCode) {
        this.requestCode = requestCode;
    }

    public void setListener(FetcherListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the listener and hands it the stored list straight away when one exists, without
     * going through the request-code check in onCompleted.
     */
    public void updateListner(FetcherListener listener) {
        this.listener = listener;
        if (output != null) {
            listener.onCompleted(output);
        }
    }

    private AdRequest requestAd() {
        return new AdRequest.Builder().build();
    }

    /**
     * Builds a standard-size banner for the given unit and adds it to the view with id
     * adBannerView. That view is searched in rootView when one is given, otherwise in the
     * activity's layout. A null unit ID skips the banner entirely.
     */
    public void loadBanner(Activity activity, View rootView, String bannerAdUnitID) {


        if (bannerAdUnitID != null) {
            AdView banner = new AdView(context);
            banner.setAdSize(AdSize.BANNER);
            banner.setAdUnitId(bannerAdUnitID);
            ViewGroup adViewContainer = null;
            if (rootView != null) {
                adViewContainer = rootView.findViewById(R.id.adBannerView);
            } else {
                adViewContainer = activity.findViewById(R.id.adBannerView);
            }
            // The searched layout must contain adBannerView, since the result is used directly.
            adViewContainer.addView(banner);
            banner.loadAd(requestAd());
            Log.d("Bravo", " inside load banner------");
        }
    }

    /**
     * Shows the held ad only if one has finished loading; otherwise the call does nothing. The
     * content callbacks clear the field once the ad is dismissed or fails to show.
     */
    public void showInterstitial(Activity activity) {
        if (this.interstitial != null) {
            Log.d("Bravo", " inside show init");
            interstitial.show(activity);
        }
    }

    public void reloadInterstitial(Activity activity, String bannerAdUnitID) {
        // load a new interstitial only when none is pending
        if (this.interstitial == null) {
            Log.d("Bravo", " inside reload init");
            loadInterstitial(activity, bannerAdUnitID);
        }
    }

    /**
     * Requests an interstitial for the given unit. The ad is stored in the field only when the
     * load callback runs, so showInterstitial has nothing to show until then.
     */
    public void loadInterstitial(final Activity activity, String adUnitIdInterstitial) {
        Log.d("Bravo", " inside load init init");
        InterstitialAd.load(activity, adUnitIdInterstitial, new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // Keeping the ad in the field is what lets showInterstitial and
                        // reloadInterstitial see it.
                        interstitial = interstitialAd;
                        Log.i("Bravo", "onAdLoaded");
                        interstitial.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when fullscreen content is dismissed.
                                        interstitial = null;
                                        Log.d("Bravo", "The ad was dismissed.");
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // Called when fullscreen content failed to show.
                                        interstitial = null;
                                        Log.d("Bravo", "The ad failed to show.");
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Called when fullscreen content is shown.
                                        Log.d("Bravo", "The ad was shown.");
                                    }
                                });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        Log.i("Bravo", "Failed tload ad " + loadAdError.getMessage());
                        // Clearing the field lets the next reloadInterstitial try again. The toast
                        // shows the SDK's error domain, code and message on screen.
                        interstitial = null;
                        String error =
                                String.format(
                                        "domain: %s, code: %d, message: %s",
                                        loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());
                        Toast.makeText(
                                activity, "onAdFailedToLoad() with error: " + error, Toast.LENGTH_SHORT)
                                .show();
                    }
                });


    }

    /**
     * Shows a dialog with noOfApps random entries once the list is ready. Before that, or if
     * building the dialog throws, it falls back to the plain rate/exit dialog, so the back press
     * still offers a way out.
     */
    public void onBackPressedAds(final Activity a, int noOfApps) {
        try {
            if (output == null) {
                onBackPressed(a);// this sit as a backup
            } else {
                mAlert(a, output, noOfApps);
            }
        } catch (Exception e) {
            e.printStackTrace();
            onBackPressed(a);
        }
    }

    public void onBackPressedAds(final Activity a) {
        // Defaults to four entries.
        onBackPressedAds(a, 4);
    }

    // method for backpress alert
    public void onBackPressed(final Activity act) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle("Confirmation");
        builder.setMessage("Kindly Rate it with 5 star to support our hard work.");
        builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                act.finish();
            }
        });
        builder.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Utils.rateThisApp(act);
            }
        });
        builder.setNeutralButton("More", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                Utils.moreapps(act, PUBLISHER_NAME);
            }
        });
        builder.show();
    }

    /**
     * Picks totalAds distinct entries at random, capped at the list size: 10 entries with totalAds
     * 4 give 4, and 2 entries give 2. It shows them in a grid inside a dialog with no title, plus
     * exit and rate buttons.
     */
    public void mAlert(final Activity activity, List<AdData> adDataList, int totalAds) {

        List<AdData> advanceDataList = new ArrayList<AdData>();
        List<Integer> outputList = getRandomId(totalAds, adDataList.size());
        for (int i = 0; i < outputList.size(); i++) {
            int pos = outputList.get(i);
            advanceDataList.add(adDataList.get(pos));
        }

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.ad_dialog_layout);

        dialog.findViewById(R.id.d_exit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                // Dismissing before finishing keeps the dialog from staying attached to an
                // activity that is closing.
                activity.finish();
            }
        });
        // The rate button is routed to this object's onClick, which checks for d_rate.
        dialog.findViewById(R.id.d_rate).setOnClickListener(this);

        GridView gridview = dialog.findViewById(R.id.gridView);
        gridview.setAdapter(new AdDialogAdapter(activity, advanceDataList));
        dialog.show();

    }

    /**
     * Returns total distinct indices in [0, maxRange) in random order, drawing repeatedly and
     * discarding repeats; with total 6 and maxRange 20 it keeps drawing until six different values
     * are collected. Capping total at maxRange first ensures enough distinct values exist. A
     * maxRange of 0 gives an empty list without ever calling nextInt.
     */
    public List<Integer> getRandomId(int total, int maxRange) {

        List<Integer> output = new ArrayList<Integer>();

        if (maxRange < total) {
            total = maxRange;
        }
        while (true) {

            if (output.size() >= total) {
                break;
            }
            int rand = random.nextInt(maxRange);
            if (!output.contains(rand)) {
                output.add(rand);
            }
        }
        return output;

    }

    public List<AdData> getOutput() {
        return this.output;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.d_rate) {
            Utils.rateThisApp(v.getContext());
        }
    }

    /**
     * Always stores the list first, so getOutput and the display methods see it even when no
     * request code or listener is set.
     */
    @Override
    public void onCompleted(List<AdData> output) {
        this.output = output;
        if (requestCode == null) {
            Log.e("Error in Admanager", "use setRequestCode()");
            return;
        }

        switch (requestCode) {
            // Only this request type forwards the list; for RequestPreferenceActivity, onCompleted
            // just stores the list and forwards nothing.
            case RequestActivity: {
                if (listener == null) {
                    Log.e("Error in Admanager", "use setListener()");
                    break;
                }
                listener.onCompleted(output);
            }
            break;

            case RequestPreferenceActivity:
                break;

            default:
                break;

        }

    }

}
