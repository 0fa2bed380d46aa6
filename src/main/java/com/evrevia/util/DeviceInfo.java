/*
 * Derives a device identifier from the secure Android ID, sends it to a remote endpoint, and gates
 * access on a licence check. The identifier is the ID passed through RsaCipher.sha1Hex, then
 * RsaCipher.rsaEncrypt, then URL encoding; if any step throws, the raw ID is used instead.
 * fetchInfo builds the request path and hands it to a background AsyncTask. The first line of the
 * response reaches a LicenseChecker on the main thread through onPostExecute.
 */
package com.evrevia.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.provider.Settings;

import com.evrevia.MainApplication;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class DeviceInfo {

    public static String getEncodedAndroidId(){
        try {
            //noinspection deprecation
            return URLEncoder.encode(RsaCipher.rsaEncrypt(RsaCipher.sha1Hex(Settings.Secure.getString(MainApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID))));
        } catch (Exception e) {
            // The fallback returns the raw ID, neither encrypted nor URL-encoded.
            return Settings.Secure.getString(MainApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
    }

    public static String getAndroidId(){
        return Settings.Secure.getString(MainApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void fetchInfo(Activity activity){
        try {
            //noinspection deprecation
            fetchFromUrl("info.php?uuid=" + URLEncoder.encode(RsaCipher.rsaEncrypt(RsaCipher.sha1Hex(Settings.Secure.getString(MainApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID)))), new LicenseChecker(activity));
        } catch (Exception e) {
            fetchFromUrl("info.php?uuid="+ Settings.Secure.getString(MainApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID), new LicenseChecker(activity));
        }
    }

    public static boolean ensureAccess(Activity activity){
        // The non-short-circuit | evaluates both checks on every call. If neither returns true,
        // the error dialog is shown and false is returned.
        if(verifyPackageManager() | LicenseChecker.isPremium())
            return true;
        else
            ErrorDialogs.show(activity);
        return false;
    }

    public static boolean verifyPackageManager(){
        JNIHelper.a(MainApplication.getAppContext().getPackageManager());
        return true;
    }

    public interface ResponseCallback {
        public void onResponse(String response);
    }

    private static void fetchFromUrl(String urlSuffix, ResponseCallback responseCallback) {
        AsyncTask<String, Void, String> task = createFetchTask(responseCallback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urlSuffix);
    }

    private static AsyncTask<String, Void, String> createFetchTask(final ResponseCallback callback) {
        return new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                HttpURLConnection conn = null;
                // Sentinel returned when connecting or reading throws, because the empty catch
                // below swallows the exception.
                String everything = "EXCEPTION";
                DataInputStream is = null;
                try {
                    // The full URL is the string returned by JNIHelper.c() followed by the suffix,
                    // for example "info.php?uuid=" plus the identifier.
                    conn = (HttpURLConnection) new URL(JNIHelper.c()+ params[0]).openConnection();

                    conn.setDoInput(true);
                    conn.setUseCaches(false);
                    // Connecting and reading each give up after 10 seconds; a timeout lands in the
                    // catch and yields the sentinel.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);

                    is = new DataInputStream(conn.getInputStream());
                    // Only the first line of the body is kept. readLine returns null when the
                    // stream ends before any byte, so callbacks can receive null.
                    everything = is.readLine();
                } catch (Exception e) {
                } finally {

                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        // do nothing
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }

                return everything;
            }

            @Override
            protected void onPostExecute(String result) {
                // onPostExecute runs on the main thread, so the callback may update the UI.
                deliver(result);
            }

            protected void deliver(String result){
                if (callback != null) {
                    callback.onResponse(result);
                }
            }
        };
    }
}
