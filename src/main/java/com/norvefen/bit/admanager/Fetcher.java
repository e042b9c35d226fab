/*
 * Downloads the app list on a background thread and parses it into AdData objects. onPostExecute
 * then runs on the main thread and passes the result to the listener only when it is non-null. The
 * address is read from resources once, at construction. Any error in connecting, reading or
 * parsing is logged and becomes null, so the listener is not called after a failure.
 */
package com.norvefen.bit.admanager;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import bit.two.lib.R;

/**
 * Reads the publisher's app list, a JSON array of {"name", "package"} objects, from the address
 * in R.string.apps_url, and hands it to the listener on the main thread. A failed fetch hands
 * nothing on.
 */
public class Fetcher extends AsyncTask<Void, Void, List<AdData>> {

    private final String address;
    private final FetcherListener listener;

    public Fetcher(Context context, FetcherListener listener) {
        this.address = context.getString(R.string.apps_url);
        this.listener = listener;
    }

    @Override
    protected List<AdData> doInBackground(Void... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            // Connecting and each read wait at most five seconds, so an unreachable host ends the
            // task with a logged error instead of a hang.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            } finally {
                // The finally disconnects even when reading throws, and the exception still
                // reaches the outer catch.
                connection.disconnect();
            }
            JSONArray apps = new JSONArray(body.toString("UTF-8"));
            List<AdData> output = new ArrayList<AdData>();
            for (int i = 0; i < apps.length(); i++) {
                JSONObject app = apps.getJSONObject(i);
                // getString throws on a missing key, so one malformed entry discards the whole
                // list rather than skipping that app.
                output.add(new AdData(app.getString("name"), app.getString("package")));
            }
            return output;
        } catch (Exception e) {
            Log.e("Fetcher", "app list not fetched: " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<AdData> output) {
        if (output != null) {
            listener.onCompleted(output);
        }
    }
}
