/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: it serves no ads and opens no connection. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A plain view that holds the banner's place. */
public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }
}
