/*
 * Backs a grid of app names with the given list. getCount and getItem read the list directly, and
 * getItemId is the position. getView fills one centred TextView per app, and clicking it opens
 * that app's store page through Utils.openStorePage.
 */
package com.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvefen.bit.admanager.AdData;
import com.norvefen.bit.admanager.Utils;

import java.util.List;

/**
 * The ad dialog's grid: a cell per app with its name; a click opens the app's store page.
 */
public class AdDialogAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<AdData> apps;

    public AdDialogAdapter(Activity activity, List<AdData> apps) {
        this.activity = activity;
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled view only when it is a TextView; null, which comes before any cell
        // has been made, or any other kind of view gets a fresh cell.
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
        final AdData app = apps.get(position);
        cell.setText(app.getName());
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(8, 16, 8, 16);
        // A new listener is set on each bind, so a reused cell opens the store page of the app now
        // at its position, not the one it showed before.
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openStorePage(activity, app.getPackageName());
            }
        });
        return cell;
    }
}
