/*
 * Static Android helpers for copying streams, sending rating submissions, tinting views with a
 * theme color, swapping an image with a fade, and reformatting date strings. The methods share no
 * state and each works only on its arguments. The literal string "null" stands for a missing theme
 * color or date, and "-" is the placeholder date returned when nothing can be formatted.
 */
package com.quaverix.rcog.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaverix.rcog.R;
import com.quaverix.rcog.service.HttpRequestService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /**
     * Copies in 1024-byte chunks until read returns -1. A read or write error stops the copy,
     * possibly partway through, and is thrown to the caller. Neither stream is closed here.
     */
    static public void CopyStream(InputStream is, OutputStream os) throws IOException {
        final int buffer_size = 1024;
        byte[] bytes = new byte[buffer_size];
        for (; ; ) {
            int count = is.read(bytes, 0, buffer_size);
            if (count == -1) break;
            // Only count bytes are written, so a short read, including the last partial chunk,
            // never writes leftover bytes from an earlier pass.
            os.write(bytes, 0, count);
        }
    }

    static public void SubmitRatings(Context mContext, String type, String targetId, String attendeeId, String submitType, String submitValue) {
        // The rating request is not sent here: the five values go as string extras under action
        // "submit_rating", and HttpRequestService does the work, so this method returns at once
        // with no result or error.
        Intent submitRatingIntent = new Intent(mContext, HttpRequestService.class);
        submitRatingIntent.setAction("submit_rating");
        submitRatingIntent.putExtra("type", type);
        submitRatingIntent.putExtra("target_id", targetId);
        submitRatingIntent.putExtra("attendee_id", attendeeId);
        submitRatingIntent.putExtra("ratingSubmitType", submitType);
        submitRatingIntent.putExtra("ratingSubmitValue", submitValue);
        mContext.startService(submitRatingIntent);
    }

    static public void SetupStaticImageColor(ArrayList<ImageView> imageViewArrayList, String themeColor, Context mContext) {
        // Any string other than "null" goes to Color.parseColor, which accepts forms like
        // "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException on text it cannot parse, so
        // one bad theme color aborts tinting partway through the list.
        if (!themeColor.equals("null")) {
            for (int i = 0; i< imageViewArrayList.size(); i++) {
                ImageView imageView = imageViewArrayList.get(i);
                imageView.setColorFilter(Color.parseColor(themeColor));
            }
        }
        else  {
            for (int i = 0; i< imageViewArrayList.size(); i++) {
                ImageView imageView = imageViewArrayList.get(i);
                // With no theme color, every image is tinted with the app's base_color resource
                // instead.
                imageView.setColorFilter(ContextCompat.getColor(mContext, R.color.base_color)); // Default base color
            }
        }
    }

    static public void SetupLinkTextColor(ArrayList<TextView> textViewArrayList, String themeColor) {
        // Unlike the image helper there is no fallback, so "null" leaves every link color as it
        // was.
        if (!themeColor.equals("null")) {
            for (int i = 0; i< textViewArrayList.size(); i++) {
                TextView textView = textViewArrayList.get(i);
                textView.setLinkTextColor(Color.parseColor(themeColor));
            }
        }
    }


    static public void ImageViewAnimatedChange(Context c, final ImageView v, final Drawable new_image) {
        final Animation anim_out = AnimationUtils.loadAnimation(c, android.R.anim.fade_out);
        final Animation anim_in  = AnimationUtils.loadAnimation(c, android.R.anim.fade_in);
        // The new drawable is set only when the fade-out ends, so the old image fades fully before
        // the swap; the fade-in then starts on the same view.
        anim_out.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation) {
                v.setImageDrawable(new_image);
                anim_in.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) {}
                    @Override public void onAnimationRepeat(Animation animation) {}
                    @Override public void onAnimationEnd(Animation animation) {}
                });
                v.startAnimation(anim_in);
            }
        });
        v.startAnimation(anim_out);
    }

    static public String convertDateStringToDateStringWithDay(String oriDate) {

        String convertedDateString = "-";
        // "-" and "null" skip parsing and return "-". A parse failure prints the stack trace and
        // also returns "-", because convertedDateString is reassigned only after both parse and
        // format succeed. Valid input becomes weekday, day, short month, year and 12-hour time,
        // with names from the default locale.
        if (!oriDate.equals("-") && !oriDate.equals("null")) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            SimpleDateFormat newDateFormat = new SimpleDateFormat("EEEE, d MMM yyyy, h:mm a", Locale.getDefault());
            Date convertedDate = new Date();
            try {
                convertedDate = dateFormat.parse(oriDate);
                convertedDateString = newDateFormat.format(convertedDate);

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }


        return convertedDateString;
    }

    /**
     * Same flow for date-only "yyyy-MM-dd" input, formatted with the full weekday and full month
     * name; unparseable text falls back to "-".
     */
    static public String convertDateStringToDate(String oriDate) {

        String convertedDateString = "-";
        if (!oriDate.equals("-") && !oriDate.equals("-")) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            SimpleDateFormat newDateFormat = new SimpleDateFormat("EEEE, d MMMM yyyy", Locale.getDefault());
            Date convertedDate = new Date();
            try {
                convertedDate = dateFormat.parse(oriDate);
                convertedDateString = newDateFormat.format(convertedDate);

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }


        return convertedDateString;
    }
}
