package com.norvefen.bit.admanager;

import android.app.Application;

/**
 * Holds the app's one Admanager, made when the app starts.
 */
public class AdApplication extends Application {

    private Admanager admanager;

    @Override
    public void onCreate() {
        super.onCreate();
        admanager = new Admanager(this);
    }

    public Admanager getAdmanager() {
        return admanager;
    }
}
