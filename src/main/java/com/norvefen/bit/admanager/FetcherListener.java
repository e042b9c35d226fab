package com.norvefen.bit.admanager;

import java.util.List;

/**
 * Receives the publisher's app list once Fetcher has read it.
 */
public interface FetcherListener {
    void onCompleted(List<AdData> output);
}
