/*
 * Builds the root layout of each screen with an optional banner area and keeps a local placeholder
 * page and the network banner in step. createAdLayout inflates either the ad wrapper or the
 * ad-free wrapper, depending on isAdEnabled, and nests the screen's own layout inside it;
 * BaseActivity then calls pauseAd, resumeAd and destroyAd from its lifecycle. resumeAd shows the
 * placeholder WebView and starts a load if none is running, and the banner listener swaps back to
 * the real banner once a load succeeds. The lifecycle helpers find the views by id in the activity
 * and do nothing when they are absent.
 */
package com.evrevia.activity.base;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;

import com.evrevia.R;
import com.evrevia.activity.AboutActivity;
import com.evrevia.activity.FlashlightActivity;
import com.evrevia.activity.SplashScreenActivity;
import com.evrevia.compass.LocationService;
import com.evrevia.util.DeviceInfo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdHelper {

	/**
	 * Returns the wrapper root with layoutResId inflated into its adwrapper_root container; the
	 * caller must set it as the content view. Listeners are attached only when both the banner and
	 * the placeholder views exist in the wrapper.
	 */
	public static ViewGroup createAdLayout(final Activity activity, int layoutResId) {
		ViewGroup layout = null;
		if (isAdEnabled(activity)) {
			layout = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.adwrapper, null);
			final AdView adView = (AdView) layout.findViewById(R.id.adView);
			final WebView gcdAdView = (WebView) layout.findViewById(R.id.gcdAdView);
			if (adView != null && gcdAdView != null) {
				// Loads the empty placeholder first, so the WebView shows something before the
				// first layout pass picks a page sized for the banner.
				gcdAdView.loadUrl("file:///android_asset/evrevia_ad_empty.html");
				// pick the placeholder page that matches the banner size
				gcdAdView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Converts the banner's pixel size to dp by dividing by density; for
						// example 150 px tall at density 3.0 gives 50 dp. Ceiling rounds up, so
						// 148 px at density 3.0 (49.33) also becomes 50.
						final float scale = activity.getResources().getDisplayMetrics().density;
						final int height = (int) Math.ceil(adView.getHeight()/scale);
						final int width = (int) Math.ceil(adView.getWidth()/scale);
						// Height 50 dp picks the wide page at 550 dp or more and the standard page
						// otherwise; 32 and 90 dp have their own pages, and any other height falls
						// back to the 50 dp page.
						if (height == 50) {
							if (width >= 550) {
								gcdAdView.loadUrl("file:///android_asset/evrevia_ad_50wide.html");
							} else {
								gcdAdView.loadUrl("file:///android_asset/evrevia_ad_50.html");
							}
						} else if (height == 32) {
							gcdAdView.loadUrl("file:///android_asset/evrevia_ad_32wide.html");
						} else if (height == 90) {
							gcdAdView.loadUrl("file:///android_asset/evrevia_ad_90.html");
						} else {
							gcdAdView.loadUrl("file:///android_asset/evrevia_ad_50.html");
						}
					}
				});
				adView.setAdListener(new AdListener() {
					@Override
					public void onAdFailedToLoad(int errorCode) {
						// Codes not matched below keep the placeholder reason; the text is only
						// written to standard output.
						String errorReason = "???";
						switch(errorCode) {
							case AdRequest.ERROR_CODE_INTERNAL_ERROR:
								errorReason = "ERROR_CODE_INTERNAL_ERROR";
								break;
							case AdRequest.ERROR_CODE_INVALID_REQUEST:
								errorReason = "ERROR_CODE_INVALID_REQUEST";
								break;
							case AdRequest.ERROR_CODE_NETWORK_ERROR:
								errorReason = "ERROR_CODE_NETWORK_ERROR";
								break;
							case AdRequest.ERROR_CODE_NO_FILL:
								errorReason = "ERROR_CODE_NO_FILL";
								break;
						}
						System.out.println("--> AD FAIL " + errorReason + " [" + activity.getClass().getName() + "]");
						super.onAdFailedToLoad(errorCode);
					}

					@Override
					public void onAdLoaded() {
						System.out.println("--> AD SUCCESS [" + activity.getClass().getName() + "]");
						// A successful load makes the real banner visible and hides the
						// placeholder page.
						AdHelper.hideCustomAd(activity);
						super.onAdLoaded();
					}
				});
			}

		} else {
			// The ad-free wrapper must still contain adwrapper_root, since the screen layout is
			// inflated into that container below.
			layout = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.adwrapper_off, null);
		}

		// attachToRoot true adds the inflated screen layout directly to the container instead of
		// returning it detached.
		LayoutInflater.from(activity).inflate(layoutResId, (ViewGroup) layout.findViewById(R.id.adwrapper_root), true);

		// A toolbar in the wrapper becomes the support action bar only for AppCompatActivity
		// hosts, and is made visible only in that case.
		Toolbar actionToolbar = (Toolbar) layout.findViewById(R.id.action_toolbar);
		if (activity instanceof AppCompatActivity && actionToolbar != null) {
			((AppCompatActivity) activity).setSupportActionBar(actionToolbar);
			actionToolbar.setVisibility(View.VISIBLE);
		}

		return layout;
	}

	/**
	 * Ads are off when DeviceInfo.verifyPackageManager returns true or the context is one of the
	 * listed screen types, including any subclass of the dialog and no-display bases.
	 */
	public static boolean isAdEnabled(Context context) {
		return !DeviceInfo.verifyPackageManager()
				&& !(context instanceof BaseDialogActivity)
				&& !(context instanceof BaseNoDisplayActivity)
				&& !(context instanceof AboutActivity)
				&& !(context instanceof SplashScreenActivity)
				&& !(context instanceof FlashlightActivity)
		;
	}

	/**
	 * Pauses the banner if the current content has one; screens built with the ad-free wrapper
	 * skip it.
	 */
	public static void pauseAd(final Activity activity) {
		AdView ads = (AdView) activity.findViewById(R.id.adView);
		if (ads != null) {
			ads.pause();
		}
	}

	/**
	 * Shows the placeholder before resuming, so the real banner stays hidden until the next
	 * onAdLoaded callback.
	 */
	public static void resumeAd(final Activity activity) {
		AdView ads = (AdView) activity.findViewById(R.id.adView);
		showCustomAd(activity);
		if (ads != null) {
			ads.resume();
		}
	}

	/**
	 * Destroys the banner and detaches it from its parent, so later findViewById calls in this
	 * activity return null and the other helpers skip it.
	 */
	public static void destroyAd(final Activity activity) {
		AdView ads = (AdView) activity.findViewById(R.id.adView);
		if (ads != null) {
			ads.destroy();
			((ViewGroup)ads.getParent()).removeView(ads);
		}
	}

	/**
	 * Placeholder visible and banner INVISIBLE rather than GONE keeps the banner's space in the
	 * layout, so the height and width the placeholder listener reads stay nonzero.
	 */
	private static void showCustomAd(final Activity activity) {
		final AdView adView = (AdView) activity.findViewById(R.id.adView);
		final WebView gcdAdView = (WebView) activity.findViewById(R.id.gcdAdView);
		if (adView == null || gcdAdView == null) {
			return;
		}
		System.out.println("--> AD showing mine [" + activity.getClass().getName() + "]");
		gcdAdView.setVisibility(View.VISIBLE);
		adView.setVisibility(View.INVISIBLE);

		// Starts a request only when none is in flight, so repeated resumes do not stack loads;
		// the request carries LocationService.lastLocation and is tagged as not child-directed.
		if (!adView.isLoading()) {
			System.out.println("--> AD trigger new load [" + activity.getClass().getName() + "]");
			adView.loadAd(new AdRequest.Builder()
					.tagForChildDirectedTreatment(false)
					.setLocation(LocationService.lastLocation)
					.build()
			);
		}
	}

	private static void hideCustomAd(final Activity activity) {
		final AdView adView = (AdView) activity.findViewById(R.id.adView);
		final WebView gcdAdView = (WebView) activity.findViewById(R.id.gcdAdView);
		if (adView == null || gcdAdView == null) {
			return;
		}
		System.out.println("--> AD hiding mine [" + activity.getClass().getName() + "]");

		// Banner shown and placeholder INVISIBLE, so both views keep their space in the layout.
		adView.setVisibility(View.VISIBLE);
		gcdAdView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Has an empty body, so the call from onConfigurationChanged changes nothing.
	 */
	public static void prepareAd(final Activity activity) {
	}

}
