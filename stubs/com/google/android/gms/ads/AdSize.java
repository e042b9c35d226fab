/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: it serves no ads and opens no connection. */
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize BANNER = new AdSize();
}
