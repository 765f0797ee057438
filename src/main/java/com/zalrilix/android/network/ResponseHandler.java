package com.zalrilix.android.network;

/**
 * Callback for network results. requestCode tells the caller which request finished.
 */
public interface ResponseHandler {
    // Called when the request succeeds
    <T> void onSuccess(Object response , int requestCode);

    // Called when the request fails; it may be a server issue or a connection problem
    void onFailure(Throwable throwable , int requestCode);
}
