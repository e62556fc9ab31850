// Stand-in for the ad service's full-screen ad (an ad service is not rebuilt here). As the real
// service does, loadAd answers later on the main thread; show() puts up a plain placeholder that
// the user closes.
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Context context;
    private AdListener listener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        // The real service picks the ad by this id; the placeholder is the same for every id.
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // Always reports loaded; the real ad can fail to load.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdLoaded();
            }
        });
    }

    public void show() {
        new AlertDialog.Builder(context).setMessage("Ad")
                .setPositiveButton("Close", null).show();
    }
}
