/*
 * Shows and hides a loading overlay made of a layout and a Lottie view, both passed in at
 * construction. Each method starts a thread whose only work is to hand the view changes to
 * runOnUiThread, so the changes are made on the UI thread whichever thread calls it.
 */
package com.rensabex.autotaxiview.Utils;

import android.view.View;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.rensabex.autotaxiview.MainActivity;

public  class LottieAnimRequest extends MainActivity {
    RelativeLayout loadingLayout;

    LottieAnimationView loadingRequest;

    public LottieAnimRequest(RelativeLayout loadingLayout, LottieAnimationView loadingRequest) {
        this.loadingLayout = loadingLayout;
        this.loadingRequest = loadingRequest;
    }

    public void SetAnim() {
        new Thread(){
            public void run() {
                LottieAnimRequest.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // The animation starts only when the layout is GONE, so repeated SetAnim
                        // calls while the overlay is shown do not restart it. An INVISIBLE layout
                        // is also skipped.
                        if ((LottieAnimRequest.this.loadingLayout.getVisibility() == View.GONE)) {
                            LottieAnimRequest.this.loadingLayout.setVisibility(View.VISIBLE);
                            LottieAnimRequest.this.loadingRequest.setSpeed(1f);
                            LottieAnimRequest.this.loadingRequest.setVisibility(View.VISIBLE);
                            LottieAnimRequest.this.loadingRequest.playAnimation();
                        }
                    }
                });
            }
        }.start();
    }

    public void StopAnim() {
        new Thread(){
            public void run() {
                LottieAnimRequest.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // Runs without checking the current state, cancelling playback and hiding
                        // both the animation and the layout.
                        LottieAnimRequest.this.loadingRequest.cancelAnimation();
                        LottieAnimRequest.this.loadingRequest.setVisibility(View.GONE);
                        LottieAnimRequest.this.loadingLayout.setVisibility(View.GONE);
                    }
                });
            }
        }.start();
    }
}
