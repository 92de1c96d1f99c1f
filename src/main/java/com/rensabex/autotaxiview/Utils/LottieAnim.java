/*
 * Wraps one Lottie view given at construction, making it visible when playing and GONE when
 * cancelled. The sign of the speed chooses forward or reverse playback.
 */
package com.rensabex.autotaxiview.Utils;

import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.rensabex.autotaxiview.MainActivity;

public class LottieAnim extends MainActivity {

    LottieAnimationView lottieView;

    public LottieAnim(LottieAnimationView lottieView) {
        this.lottieView = lottieView;
    }

    public void playLottieLogin(int idFile) {
        lottieView.setVisibility(View.VISIBLE);
        // idFile is an animation resource ID loaded into the view before playback.
        lottieView.setAnimation(idFile);
        lottieView.playAnimation();
    }

    public void stopLottie() {
        lottieView.cancelAnimation();
        lottieView.setVisibility(View.GONE);
    }

    public void playLottieForward() {
        lottieView.setVisibility(View.VISIBLE);
        lottieView.setSpeed(1f);
        lottieView.playAnimation();
    }

    public void playLottieReverse() {
        // Visibility is left unchanged here, so this relies on the view already being visible, for
        // example after playLottieForward.
        lottieView.setSpeed(-1f);
        lottieView.playAnimation();
    }

    public void cancelLottie() {
        lottieView.cancelAnimation();
        lottieView.setVisibility(View.GONE);
    }
}
