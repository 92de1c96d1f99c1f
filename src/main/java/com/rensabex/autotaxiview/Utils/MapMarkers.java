/*
 * Builds map marker bitmaps. A status string selects one of the marker icon IDs held in Globals.
 * That icon is decoded, copied to a mutable bitmap, and given white bold text with a shadow, drawn
 * horizontally centred and scaled by screen density.
 */
package com.rensabex.autotaxiview.Utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

public class MapMarkers {

    public Bitmap setMarkerDrawable(String text,String status) {
        // The status is split on "&&". "1&&0" gives red, "1&&" followed by anything else gives
        // blue, and a first part of "0" gives green. When the first part is "1" a second part must
        // exist, or parts[1] throws. Other first parts keep the initial value 1.
        String[] parts = status.split("&&");
        String part1 = parts[0];
        int marker = 1;
        Bitmap markerDrawable;

        switch (part1) {
            case "1":
                if (parts[1].equals("0"))
                    marker = Globals.redMarkerIcon;
                else
                    marker = Globals.blueMarkerIcon;
                break;
            case "0":
                marker = Globals.greenMarkerIcon;
                break;
        }

        markerDrawable = drawTextToBitmap(marker, text);

        return markerDrawable;
    }

    public Bitmap drawTextToBitmap(int gResId, String gText) {
        Resources resources = Globals.mContext.getResources();
        float scale = resources.getDisplayMetrics().density;
        Bitmap bitmap = BitmapFactory.decodeResource(resources, gResId);
        Bitmap.Config bitmapConfig = bitmap.getConfig();

        // Falls back to ARGB_8888 when the decoded bitmap reports no config, since copy needs one.
        if(bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }

        // Canvas can only draw into a mutable bitmap, so the decoded resource is copied with
        // mutable set to true.
        bitmap = bitmap.copy(bitmapConfig, true);

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setColor(Color.WHITE);
        // For example, a sizeFont of 12 on a density-2.0 screen gives 24 px text.
        paint.setTextSize((int) (Globals.sizeFont * scale));
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint.setShadowLayer(1f, 0f, 1f, Color.BLACK);

        Rect bounds = new Rect();
        paint.getTextBounds(gText, 0, gText.length(), bounds);
        // For a 100x120 icon and 40x20 text bounds, x = (100-40)/2 = 30 and the baseline y =
        // (120+20)/3 = 46, which puts the text in the upper part of the icon.
        int x = (bitmap.getWidth() - bounds.width())/2;
        int y = (bitmap.getHeight() + bounds.height())/3;

        canvas.drawText(gText, x, y, paint);

        return bitmap;
    }
}
