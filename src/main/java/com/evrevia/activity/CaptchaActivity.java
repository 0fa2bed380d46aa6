/*
 * Shows a small HTML form that loads a reCAPTCHA challenge for the static siteKey into a WebView,
 * then passes the text of a matching JavaScript alert to GeocachingSession.submitLogin. After each
 * page finishes loading, a base64 script is appended to the page head and a click is sent to the
 * challenge's reload element. Alerts are caught by the WebChromeClient. An OK or ERROR result
 * restarts tile initialisation. Any other result opens a fresh instance, and because attemptCount
 * has grown, that instance's page starts with an error banner.
 */
package com.evrevia.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evrevia.R;
import com.evrevia.activity.base.BaseDialogActivity;
import com.evrevia.vtm.tiles.GcTileDataSource;
import com.evrevia.web.GeocachingSession;

public class CaptchaActivity extends BaseDialogActivity {
	/**
	 * Static, so it counts every onCreate of any instance for the life of the process and is never
	 * reset here; any value above 1 adds the ERROR banner to the page.
	 */
	public static int attemptCount = 0;
	/**
	 * Must be set before the activity starts, because it is concatenated as is into the challenge
	 * script URL.
	 */
	public static String siteKey;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_authenticategc);
		getSupportActionBar().hide();

		// Each attempt starts with an empty cookie store, and cookies are then accepted so the
		// challenge page can set its own.
		CookieManager.getInstance().removeAllCookie();
		CookieManager.getInstance().setAcceptCookie(true);

		// Incremented before the page is built, so the first launch sees 1 (no banner) and each
		// relaunch sees 2 or more.
		attemptCount++;

		final WebView web = (WebView) findViewById(R.id.web);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);

				// Runs on every finished page, including reloads. The script source is passed
				// base64-encoded, decoded in the page with atob and appended to the head as a
				// script element.
				view.loadUrl("javascript:(function() {" +
						"var parent = document.getElementsByTagName('head').item(0);" +
						"var script = document.createElement('script');" +
						"script.type = 'text/javascript';" +
						"script.innerHTML = window.atob('" +
						"ZnVuY3Rpb24gcGFyc2VGb3JtKGV2ZW50KSB7CiAgICB2YXIgZm9ybSA9IHRoaXM7CiAgICAvLyBtYWtlIHN1cmUgZm9ybSBwb2ludHMgdG8gdGhlIHN1cnJvdW5kaW5nIGZvcm0gb2JqZWN0IGlmIGEgY3VzdG9tIGJ1dHRvbiB3YXMgdXNlZCsKICAgIGlmICh0aGlzLnRhZ05hbWUudG9Mb3dlckNhc2UoKSAhPSAnZm9ybScpCiAgICAgICAgZm9ybSA9IHRoaXMuZm9ybTsKICAgIHZhciBkYXRhID0gJyc7CiAgICBpZiAoIWZvcm0ubWV0aG9kKSAgZm9ybS5tZXRob2QgPSAnZ2V0JzsKICAgIHZhciBpbnB1dHMgPSBkb2N1bWVudC5mb3Jtc1swXS5nZXRFbGVtZW50c0J5VGFnTmFtZSgnaW5wdXQnKTsKICAgIGZvciAodmFyIGkgPSAwOyBpIDwgaW5wdXRzLmxlbmd0aDsgaSsrKSB7CiAgICAgICAgIHZhciBmaWVsZCA9IGlucHV0c1tpXTsKICAgICAgICAgaWYgKGZpZWxkLnR5cGUgIT0gJ3N1Ym1pdCcgJiYgZmllbGQudHlwZSAhPSAncmVzZXQnICYmIGZpZWxkLnR5cGUgIT0gJ2J1dHRvbicpCiAgICAgICAgICAgICBkYXRhICs9ICcmJyArIGZpZWxkLm5hbWUgKyAnPScgKyBmaWVsZC52YWx1ZTsKICAgIH0KICAgIGFsZXJ0KGRhdGEpOwp9Cgpmb3IgKHZhciBmb3JtX2lkeCA9IDA7IGZvcm1faWR4IDwgZG9jdW1lbnQuZm9ybXMubGVuZ3RoOyArK2Zvcm1faWR4KQogICAgZG9jdW1lbnQuZm9ybXNbZm9ybV9pZHhdLmFkZEV2ZW50TGlzdGVuZXIoJ3N1Ym1pdCcsIHBhcnNlRm9ybSwgZmFsc2UpOwp2YXIgaW5wdXRzID0gZG9jdW1lbnQuZ2V0RWxlbWVudHNCeVRhZ05hbWUoJ2lucHV0Jyk7CmZvciAodmFyIGkgPSAwOyBpIDwgaW5wdXRzLmxlbmd0aDsgaSsrKSB7CiAgICBpZiAoaW5wdXRzW2ldLmdldEF0dHJpYnV0ZSgndHlwZScpID09ICdidXR0b24nKQogICAgICAgIGlucHV0c1tpXS5hZGRFdmVudExpc3RlbmVyKCdjbGljaycsIHBhcnNlRm9ybSwgZmFsc2UpOwp9" +
						"');" +
						"parent.appendChild(script)" +
						"})()");
				// Dispatches a synthetic bubbling, cancelable click event on the element with id
				// recaptcha_reload.
				view.loadUrl("javascript:(function(){l=document.getElementById('recaptcha_reload');e=document.createEvent('HTMLEvents');e.initEvent('click',true,true);l.dispatchEvent(e);})()");
			}
		});

		web.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public boolean onJsAlert(WebView view, final String url,
									 final String message,
									 JsResult result)
			{
				// Only alerts from the locally loaded page qualify, because a null base URL gives
				// it the origin about:blank, and the message must also mention recaptcha. Every
				// other alert is only confirmed.
				if (url.equals("about:blank") && message.contains("recaptcha"))
					new AsyncTask<Void, Void, String>()
					{
						@Override
						protected String doInBackground(Void... params)
						{
							// The blocking login call runs on the background thread, with the
							// alert text passed unchanged.
							return GeocachingSession.submitLogin(message);
						}

						@Override
						protected void onPostExecute(String result)
						{
							handleResult(result);
						}

						protected void handleResult(String result)
						{
							// The activity finishes first, then either tile initialisation
							// restarts or a new CaptchaActivity is launched for another attempt.
							finish();
							if (result.equals("OK") || result.equals("ERROR"))
								GcTileDataSource.restartInit();
							else startActivity(new Intent(CaptchaActivity.this, CaptchaActivity.class));
						}
					}.execute();

				// The alert is confirmed and true is returned in every case, so the WebView shows
				// no native dialog and the page's script resumes.
				result.confirm();
				return true;
			}
		});
		web.clearCache(true);

		// The authentication layout is reduced to its web view alone.
		findViewById(R.id.btnResetPwd).setVisibility(View.GONE);
		findViewById(R.id.web).setVisibility(View.VISIBLE);
		findViewById(R.id.btnHelp).setVisibility(View.GONE);
		findViewById(R.id.emptyview).setVisibility(View.GONE);

		// RecaptchaOptions has to be declared before the challenge script tag so that the script
		// can read the theme and tab index when it loads.
		String data = "Please complete the CAPTCHA below to complete the login process." +
				"<br>" +
				"<form action=\"action_page.php\">\n" +
				"<p><script type=\"text/javascript\">\n" +
				"var RecaptchaOptions = {\n" +
				"theme : 'white',\n" +
				"tabindex : 0\n" +
				"};\n" +
				"</script>" +
				"<script type=\"text/javascript\" src=\"https://www.google.com/recaptcha/api/challenge?k=" +
				siteKey +
				"\">\n" +
				"</script>" +
				"</p>" +
				"  <input style=\"height:50px; width:100%\" type=\"submit\" value=\"Submit\">\n" +
				"</form>";
		if (attemptCount > 1)
			data = "ERROR!<br><br>" + data;
		// The null base URL gives the page the about:blank origin that onJsAlert checks for.
		web.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
	}
}
