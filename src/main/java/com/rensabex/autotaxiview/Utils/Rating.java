/*
 * Looks for the "rating" key in the app's private preferences and finishes the activity if it is
 * present. Otherwise it inflates the rating layout into an AlertDialog and shows it. The RatingBar
 * listener then stores the stars, closes the dialog, may send the user to the store, and finishes.
 */
package com.rensabex.autotaxiview.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.rensabex.autotaxiview.R;

/**
 * Asks for a rating on leaving the app until the user has given one. The stars are stored, and 4
 * or 5 stars open the app's store page; a rating, the exit button or a stored rating close the app.
 */
public class Rating {

    Activity activity;

    public Rating(Activity activity) {
        this.activity = activity;
    }

    public void checkRating() {
        SharedPreferences preferences = activity.getSharedPreferences(Globals.mypreference, Context.MODE_PRIVATE);
        // Only the key's presence is checked, not its value, so any stored rating skips the
        // dialog. Even a rating of 1 star does this.
        if (preferences.contains("rating")) {
            activity.finish();
            return;
        }
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.rating, null);
        TextView title = dialogView.findViewById(R.id.rate_result_title);
        title.setText(R.string.rating);
        RatingBar ratingBar = dialogView.findViewById(R.id.rtb);
        final AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setView(dialogView)
                .setNegativeButton(R.string.exitapp, (dialog, which) -> activity.finish())
                .create();
        // fromUser is never checked, so a rating set from code counts the same as a touch. It also
        // stores the rating and closes the app.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float stars, boolean fromUser) {
                // The float is cast to int, which truncates it. For example, 3.5 stars are stored
                // as 3.
                preferences.edit().putInt("rating", (int) stars).apply();
                alertDialog.dismiss();
                // The comparison uses the raw float, so 4.0 or 4.5 opens the store and 3.5 does
                // not.
                if (stars >= 4) {
                    gotoStore();
                }
                activity.finish();
            }
        });
        alertDialog.show();
    }

    private void gotoStore() {
        final String appPackageName = activity.getPackageName();
        try {
            // The market: URI is tried first. If no app handles it, startActivity throws
            // ActivityNotFoundException, and the web store page for the same package id is opened
            // instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
