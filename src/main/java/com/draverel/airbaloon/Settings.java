/*
 * Hosts the wallpaper's preference screen in a single fragment and mirrors its choices into a
 * second set of keys. The fragment inflates the preference XML, wires the share and rate entries,
 * puts a banner into its custom layout, and on every preference change copies seven current values
 * into mirror keys, most ending in val. The activity and the Admanager are kept in static fields.
 * The fragment's onCreate assigns admanager, which the activity's onResume and onBackPressed then
 * dereference.
 */
package com.draverel.airbaloon;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvefen.bit.admanager.AdApplication;
import com.norvefen.bit.admanager.Admanager;
import com.norvefen.bit.admanager.Utils;

public class Settings extends PreferenceActivity {

    private static PreferenceActivity context;
    private static Admanager admanager;


    /**
     * Only MyFragment may be instantiated by name; on API 19 and later PreferenceActivity rejects
     * any fragment for which this returns false.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        if (MyFragment.class.getName().equals(fragmentName))
            return true;
        else
            return false;
    }

    @Override
    public void onBackPressed() {
        // The back press is handled first, then the interstitial is shown if one is loaded.
        super.onBackPressed();
        admanager.showInterstitial(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        admanager.reloadInterstitial(this, getString(R.string.fullpage_id));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stored statically so the nested fragment's change listener can reach the default shared
        // preferences.
        context = this;

        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new MyFragment()).commit();
    }

    @SuppressWarnings("deprecation")
    public static class MyFragment extends PreferenceFragment implements
            SharedPreferences.OnSharedPreferenceChangeListener {
        private PreferenceScreen prefScreen;

        PreferenceCategory catPref;

        PreferenceFragment preferenceFragment;

        SharedPreferences preference;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.setting);

            // Registered here and unregistered in onDestroy, so changes are mirrored only while
            // the fragment exists.
            getPreferenceManager().getSharedPreferences()
                    .registerOnSharedPreferenceChangeListener(this);

            preference = PreferenceManager
                    .getDefaultSharedPreferences(getActivity());

            preferenceFragment = this;

            // findPreference returns null when setting.xml lacks the key, so both share and
            // ratethisapp must be defined there.
            Preference pref = this.findPreference("share");
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference arg0) {
                    Utils.share(getActivity(), getResources().getString(R.string.app_name));
                    return true;
                }
            });

            pref = this.findPreference("ratethisapp");
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference arg0) {
                    Utils.rateThisApp(getActivity());
                    return true;
                }

            });

            admanager = ((AdApplication) getActivity().getApplication()).getAdmanager();
        }


        /**
         * The changed key is ignored: all seven values are re-read with their defaults and
         * rewritten. For example, selecting cloudspeed fast writes fast to cloudspeedval and also
         * refreshes the other six copies. balloondensity is written back under its own key rather
         * than a val key.
         */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            String back = sharedPreferences.getString("back", "type2");
            String clouds = sharedPreferences.getString("cloudspeed", "medium");
            String cloudssize = sharedPreferences.getString("cloudsize",
                    "medium");
            String balloondensity = sharedPreferences.getString("balloondensity", "medium");
            String balloonmaxsize = sharedPreferences.getString("balloonMaxsize", "5");
            String balloonminsize = sharedPreferences.getString("balloonMinsize", "2");
            String balloonspeed = sharedPreferences.getString("balloonspeed", "medium");

            SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = shared.edit();


            editor.putString("backval", back);
            editor.putString("cloudspeedval", clouds);
            editor.putString("cloudsizeval", cloudssize);

            editor.putString("balloondensity", balloondensity);

            editor.putString("balloonMaxsizeval", balloonmaxsize);
            editor.putString("balloonMinsizeval", balloonminsize);

            editor.putString("balloonspeedval", balloonspeed);
            // commit writes synchronously on the thread that delivered the change.
            editor.commit();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // PreferenceFragment needs a ListView with id android.R.id.list in a custom layout,
            // and loadBanner needs adBannerView in the same layout.
            View view = inflater.inflate(R.layout.settings_layout, container, false);
            String bannerAdId = getResources().getString(R.string.banner_id);
            admanager.loadBanner(getActivity(), view, bannerAdId);
            return view;
        }

        @Override
        public void onDestroy() {
            getPreferenceManager().getSharedPreferences()
                    .unregisterOnSharedPreferenceChangeListener(this);
            super.onDestroy();
        }

    }
}
