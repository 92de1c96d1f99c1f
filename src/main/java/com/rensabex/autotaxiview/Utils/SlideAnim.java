/*
 * Slides one view vertically by its own height with TranslateAnimations and toggles its
 * visibility. slideUp and slideDown move between the view's place and one height above it, while
 * slideUpBack and slideDownBack use one height below. slideDownWithDelayForHide slides the view in
 * and then, two seconds after that animation ends, calls slideUp. Its timer lives in a static
 * Handler shared by every instance, so a new call cancels pending hides from all instances.
 */
package com.rensabex.autotaxiview.Utils;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class SlideAnim {

    public View viewToAnim;
    /**
     * Static and shared by all instances, so removeCallbacksAndMessages(null) clears callbacks
     * posted by any SlideAnim.
     */
    public static Handler handler = new Handler();


    public SlideAnim(View viewToAnim) {
        this.viewToAnim = viewToAnim;
    }

    public void slideUp() {
        // getHeight returns 0 before the view is laid out, so the slide then covers no distance.
        TranslateAnimation animate = new TranslateAnimation(0, 0, 0, -viewToAnim.getHeight());
        animate.setDuration(500);
        // fillAfter keeps the view drawn at its end offset until the end listener clears it.
        animate.setFillAfter(true);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the animation returns the view to its layout position, and setting it
                // GONE keeps it hidden there.
                viewToAnim.clearAnimation();
                viewToAnim.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        viewToAnim.startAnimation(animate);
    }

    public void slideDown() {
        // The view is made visible first so the slide-in from one height above is drawn.
        viewToAnim.setVisibility(View.VISIBLE);
        TranslateAnimation animate = new TranslateAnimation(0, 0, -viewToAnim.getHeight(), 0);
        animate.setDuration(500);
        animate.setFillAfter(true);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        viewToAnim.startAnimation(animate);

    }

    public void slideDownWithDelayForHide(View view) {
        // Cancels any pending slideUp, so a repeated call restarts the two-second hide timer
        // instead of hiding early.
        handler.removeCallbacksAndMessages(null);
        viewToAnim.setVisibility(View.VISIBLE);
        TranslateAnimation animate = new TranslateAnimation(0, 0, -viewToAnim.getHeight(), 0);
        animate.setDuration(500);
        animate.setFillAfter(true);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                    // Posted only after the 500 ms slide-in ends, so the hide begins about 2.5
                    // seconds after the call.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            slideUp();

                        }
                    }, 2000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        viewToAnim.startAnimation(animate);
    }

    public void slideUpBack() {
        viewToAnim.setVisibility(View.VISIBLE);
        // Starts one height below its place and rises into position.
        TranslateAnimation animate = new TranslateAnimation(0, 0, viewToAnim.getHeight(), 0);
        animate.setDuration(500);
        animate.setFillAfter(true);
        viewToAnim.startAnimation(animate);
    }

    public void slideDownBack() {
        // Moves down by its height over 200 ms, faster than the 500 ms used by the other slides.
        TranslateAnimation animate = new TranslateAnimation(0, 0, 0, viewToAnim.getHeight());
        animate.setDuration(200);
        animate.setFillAfter(true);
        viewToAnim.startAnimation(animate);
        viewToAnim.setVisibility(View.GONE);
    }
}
