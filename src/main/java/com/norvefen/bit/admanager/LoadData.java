/*
 * Builds one clickable Preference for the app at the given index of output and adds it to the
 * category; all the work happens in the constructor. The installed check compares the app's
 * package with each ApplicationInfo's packageName.
 */
package com.norvefen.bit.admanager;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;

import java.util.List;

/**
 * Adds the app at index to the category. A click opens the app when it is installed, else its
 * store page.
 */
public class LoadData {

    public LoadData(final PreferenceActivity activity, PreferenceCategory category,
                    List<AdData> output, List<ApplicationInfo> installedApps, int index) {
        final AdData app = output.get(index);
        boolean installed = false;
        for (ApplicationInfo info : installedApps) {
            // The loop does not stop at a match; the |= keeps installed true once any package is
            // equal.
            installed |= app.getPackageName().equals(info.packageName);
        }
        final boolean isInstalled = installed;
        Preference pref = new Preference(activity);
        pref.setTitle(app.getName());
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent launch = activity.getPackageManager()
                        .getLaunchIntentForPackage(app.getPackageName());
                // Launching needs both the install check and a launch intent. An installed app
                // without a launcher entry falls back to its store page.
                if (isInstalled && launch != null) {
                    activity.startActivity(launch);
                } else {
                    Utils.openStorePage(activity, app.getPackageName());
                }
                return true;
            }
        });
        category.addPreference(pref);
    }
}
