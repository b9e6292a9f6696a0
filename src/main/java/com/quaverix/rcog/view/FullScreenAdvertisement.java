/*
 * Shows a set of full-screen ads in a dimmed, full-screen, non-cancelable dialog. Its pager moves
 * through the ads in a loop, and its button counts down before the dialog can be closed.
 * onCreateView reads the ad list that newInstance stored in the arguments and builds the pager. It
 * then starts a Handler loop that changes pages and a CountDown that lasts the sum of all ad
 * times. onDestroyView stops both. When the countdown ends, the button becomes a close button.
 */
package com.quaverix.rcog.view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.activity.CustomViewPager;
import com.quaverix.rcog.activity.EventDetailActivity;
import com.quaverix.rcog.activity.FullScreenAdAdapter;
import com.quaverix.rcog.activity.FullScreenAdFragment;

import java.util.ArrayList;

public class FullScreenAdvertisement extends DialogFragment {

    Button buttonCloseFullScreenAd;
    Context mContext;
    CustomViewPager viewPager;
    FullScreenAdAdapter adapter;
    Dialog dialog;
    ArrayList<LocalVariable.fullScreenAdObj> selectedFullScreenAds;
    /**
     * Turns the summed ad times, read as seconds, into the CountDown length in milliseconds.
     */
    private final long secToMiliSec = 1000;
    /**
     * Per-page delay multiplier: each ad stays on screen for adCoundownTime × 500 ms, so an ad
     * time of 4 gives 2000 ms.
     */
    private final long interval = 500;
    private int totalCountDown = 0;
    /**
     * Static, so one Runnable is shared by every instance, and each onCreateView replaces it.
     */
    private static Runnable runnable;


    final String adTypeImage = "image";
    final String adTypeVideo = "video";
    final String adTypeWeb = "web";

    View view;
    private Handler handler;
    /**
     * Index of the page that the next Runnable run will show; it wraps to 0 after the last ad.
     */
    private int item_count = 0;
    private CountDown countDown;

    /**
     * Stores the list in the fragment arguments, and onCreateView reads it back with the same key.
     */
    public static FullScreenAdvertisement newInstance(ArrayList<LocalVariable.fullScreenAdObj> fullScreenAdObjs) {
        FullScreenAdvertisement dialog = new FullScreenAdvertisement();

        Bundle arg = new Bundle();
        arg.putSerializable("com.quaverix.event.selectedFullScreenAd", fullScreenAdObjs);
        dialog.setArguments(arg);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The translucent theme plus a black background at alpha 130 of 255 dims what lies behind
        // the ads.
        dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);

        Drawable d = new ColorDrawable(Color.BLACK);
        d.setAlpha(130);
        dialog.getWindow().setBackgroundDrawable(d);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dialog_full_screen_advertisement, container);

        viewPager = (CustomViewPager) rootView.findViewById(R.id.full_screen_ad_view_pager);
        buttonCloseFullScreenAd = (Button) rootView.findViewById(R.id.dialog_full_screen_ad_cancel_button);

        // Read before setupUI and the timers, all of which index into this list; each
        // adCoundownTime must parse as an integer or parseInt throws.
        selectedFullScreenAds = (ArrayList<LocalVariable.fullScreenAdObj>)getArguments().getSerializable("com.quaverix.event.selectedFullScreenAd");

        dialog = getDialog();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Returns true for back, home and app-switch key events so they are consumed; other keys
        // fall through to default handling.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
                if ((keyCode == android.view.KeyEvent.KEYCODE_BACK)
                        || (keyCode == android.view.KeyEvent.KEYCODE_HOME)
                        || (keyCode == android.view.KeyEvent.KEYCODE_APP_SWITCH)){
                    //This is the filter
                    return true;
                }else
                    return false; // Otherwise dont
            }
        });


        // Must run before the Runnable is posted, because setCurrentItem needs the adapter that
        // setupUI sets.
        setupUI();
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {

                viewPager.setCurrentItem(item_count);
                long timer;
                // Example with two ads of times 2 and 6: page 0 shows for 1000 ms and page 1 for
                // 3000 ms. Then item_count equals 2, so it resets to 0 and the cycle repeats until
                // onDestroyView removes the callbacks.
                if (item_count == selectedFullScreenAds.size()) {
                    item_count = 0;
                    viewPager.setCurrentItem(item_count);
                    timer = Integer.parseInt(selectedFullScreenAds.get(item_count).adCoundownTime) * interval;
                    item_count++;
                } else {

                    timer = Integer.parseInt(selectedFullScreenAds.get(item_count).adCoundownTime) * interval;
                    item_count++;
                }
                handler.postDelayed(this, timer);
            }
        };

        // The first page change fires after 1 ms, in effect right away.
        handler.postDelayed(runnable, 1);

        for (int i = 0; i < selectedFullScreenAds.size(); i++) {

            // Sums the times as seconds; for 2 and 6 the countdown lasts 8000 ms, while one pager
            // cycle takes 4000 ms.
            totalCountDown = Integer.parseInt(selectedFullScreenAds.get(i).adCoundownTime) + totalCountDown;
        }

        startCountDown(totalCountDown);

        return rootView;
    }

    void setupUI() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Writes the selected page into a shared static field of LocalVariable.
                LocalVariable.selectedAgendaTab = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // One FullScreenAdFragment per ad keeps the page count equal to the list size.
        adapter = new FullScreenAdAdapter(getChildFragmentManager(), mContext, selectedFullScreenAds);

        for (int i=0; i < selectedFullScreenAds.size(); i++) {
            adapter.addFrag(new FullScreenAdFragment(), "fullScreenAdFragment");
        }


        viewPager.setAdapter(adapter);

    }

    void startCountDown(int totalCountDown) {
        // A zero total skips the timer and lets the button close the dialog at once; unlike
        // onFinish, this path does not set EventDetailActivity.isFullPageAdShown.
        if (totalCountDown != 0) {
            countDown = new CountDown(totalCountDown * secToMiliSec, 500);
            countDown.start();
        } else {
            buttonCloseFullScreenAd.setText(getString(R.string.full_screen_ad_close));
            buttonCloseFullScreenAd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

    }

    @Override
    public void onDestroyView() {
        if (handler != null) {
            // A null token removes every pending post and stops the page loop; cancelling the
            // CountDown keeps onTick and onFinish from touching the destroyed view.
            handler.removeCallbacksAndMessages(null);
        }
        if (countDown != null) {
            countDown.cancel();
        }
        super.onDestroyView();
    }

    public class CountDown extends CountDownTimer {

        public CountDown(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {

            // The timer can finish after the fragment is detached, when getString would throw, so
            // the button changes only while the fragment is added.
            if(isAdded()) {

                buttonCloseFullScreenAd.setText(getString(R.string.full_screen_ad_close));
                buttonCloseFullScreenAd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        getDialog().dismiss();
                        EventDetailActivity.isFullPageAdShown = true;

                    }
                });
            }

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Division truncates and then 1 is added: 7400 ms left gives 7 + 1 = 8, so the label
            // never shows 0 before onFinish.
            int timeRemain = Math.round(millisUntilFinished / secToMiliSec) + 1;
            buttonCloseFullScreenAd.setText(String.valueOf(timeRemain));
        }
    }


}
