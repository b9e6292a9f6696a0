/*
 * Displays one full-screen ad, taken from the fragment arguments, in one of three views from a
 * single layout. onCreate deserializes the ad object. onCreateView then binds the image, video and
 * web views and calls setupUI, which needs both the ad and the views. For the three known types,
 * setupUI shows the matching view and hides the other two. Images go through ImageLoader and can
 * open adHyperLink in another app on tap, videos start playing once prepared, and web ads load
 * adLink into the WebView.
 */
package com.quaverix.rcog.activity;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.VideoView;

import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.util.ImageLoader;

/**
 * Shows one full-screen ad as an image, a video or a web page, chosen by adType. The arguments
 * must carry a serialized fullScreenAdObj under "com.quaverix.event.selectedFullScreenAd".
 */
public class FullScreenAdFragment extends Fragment {

	/**
	 * Application context rather than the Activity, passed to the ImageLoader and to each
	 * DisplayImage call.
	 */
	Context mContext;
	LocalVariable.fullScreenAdObj fullScreenAdObj;
	ImageLoader imageLoader;

	/**
	 * These three must stay compile-time constants because setupUI uses them as case labels in its
	 * string switch on adType.
	 */
	final String imageType = "image";
	final String videoType = "video";
	final String webType = "web";

	ImageView imageViewFullScreenAd;
	VideoView videoViewFullScreenAd;
	WebView webViewFullScreenAd;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = getActivity().getApplicationContext();
		// Must be present before onCreateView runs, since setupUI reads adType, adLink and
		// adHyperLink from it.
		fullScreenAdObj = (LocalVariable.fullScreenAdObj) getArguments().getSerializable("com.quaverix.event.selectedFullScreenAd");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.full_screen_ad_detail_page, container, false);

		imageViewFullScreenAd = (ImageView) rootView.findViewById(R.id.dialog_full_screen_ad_image_view);
		videoViewFullScreenAd = (VideoView) rootView.findViewById(R.id.dialog_full_screen_ad_video_view);
		webViewFullScreenAd = (WebView) rootView.findViewById(R.id.dialog_full_screen_ad_web_view);

		imageLoader = new ImageLoader(mContext);

		// Runs only after all three views are found, because each case sets the visibility of
		// every one of them.
		setupUI();

		return rootView;

	}

	private void setupUI() {
		// An adType matching none of the three cases leaves every view at its layout visibility
		// and loads nothing.
		switch (fullScreenAdObj.adType) {
		case imageType:
			imageViewFullScreenAd.setVisibility(View.VISIBLE);
			videoViewFullScreenAd.setVisibility(View.GONE);
			webViewFullScreenAd.setVisibility(View.GONE);

			imageLoader.DisplayImage(fullScreenAdObj.adLink, imageViewFullScreenAd, 4096, mContext);

			// The image only becomes clickable when adHyperLink is not the literal string "null".
			if (!"null".equals(fullScreenAdObj.adHyperLink)) {
				imageViewFullScreenAd.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Checks again on tap and also skips an empty link, so an empty
						// adHyperLink gets a listener that does nothing.
						if (!fullScreenAdObj.adHyperLink.equals("null") && !fullScreenAdObj.adHyperLink.equals("")) {
							// ACTION_VIEW hands the link to whichever installed app handles that
							// URI.
							Intent webIntent = new Intent(Intent.ACTION_VIEW);
							webIntent.setData(Uri.parse(fullScreenAdObj.adHyperLink));
							try {
								startActivity(webIntent);
							} catch (ActivityNotFoundException e) {
								// No app on the device can open this link; the tap does nothing.
							}
						}
					}

				});

			}

			break;

		case videoType:
			imageViewFullScreenAd.setVisibility(View.GONE);
			videoViewFullScreenAd.setVisibility(View.VISIBLE);
			webViewFullScreenAd.setVisibility(View.GONE);

			// PlayVideo only prepares the VideoView; playback begins in its prepared callback.
			PlayVideo(fullScreenAdObj.adLink);

			break;

		case webType:
			imageViewFullScreenAd.setVisibility(View.GONE);
			videoViewFullScreenAd.setVisibility(View.GONE);
			webViewFullScreenAd.setVisibility(View.VISIBLE);

			webViewFullScreenAd.loadUrl(fullScreenAdObj.adLink);
			// Overview mode with a wide viewport zooms the page out to fit the view's width.
			webViewFullScreenAd.getSettings().setLoadWithOverviewMode(true);
			webViewFullScreenAd.getSettings().setUseWideViewPort(true);

			break;
		}

	}

	private void PlayVideo(String videoPath) {
		try {
			Uri video = Uri.parse(videoPath);

			videoViewFullScreenAd.setVideoURI(video);

			// Translucent black (alpha 130 of 255, about 51% opaque) covers the view while the
			// video prepares; onPrepared clears it.
			Drawable d = new ColorDrawable(Color.BLACK);
			d.setAlpha(130);
			videoViewFullScreenAd.setBackground(d);

			videoViewFullScreenAd.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					// Clears the placeholder tint so the video frames show, then starts playback.
					videoViewFullScreenAd.setBackgroundColor(Color.TRANSPARENT);
					videoViewFullScreenAd.start();
				}

			});

		} catch (Exception e) {
			// Any exception while setting up the video closes the hosting activity instead of
			// leaving an empty ad on screen.
			getActivity().finish();
		}
	}

}
