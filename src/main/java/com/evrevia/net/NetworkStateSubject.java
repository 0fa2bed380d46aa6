/*
 * Tracks whether the device can reach the internet, as an ObservableValue of OFFLINE or ONLINE
 * updated by a connectivity broadcast receiver. When there is no active network the state becomes
 * OFFLINE at once. A connected network instead starts one background probe that opens an HTTP
 * connection to a public host and reports ONLINE if a response code is read, or OFFLINE on an
 * IOException. Observers get setValue only on a change or on the first value, while the private
 * state field always holds the latest. A static checking flag under lock lets only one probe run
 * at a time, and connectivity broadcasts that arrive during a probe start no probe.
 */
package com.evrevia.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.evrevia.MainApplication;
import com.evrevia.util.ObservableValue;
import com.evrevia.util.TraceLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkStateSubject extends ObservableValue<NetworkStateSubject.ConnectionState> {

    public static enum ConnectionState {
        OFFLINE, ONLINE
    }

    /**
     * Null before the first result, so the first determination always notifies observers.
     */
    private ConnectionState state = null;

    /**
     * Set before a probe is executed and cleared in handleResult on the main thread.
     */
    private static boolean checking = false;
    private static final Object lock = new Object();

    public static class NetworkChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every exception is swallowed, so a failure here leaves the state unchanged.
            try {
                final NetworkStateSubject state = MainApplication.getInstance().getNetworkState();
                NetworkInfo ni = ((ConnectivityManager) MainApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                if (ni == null) {
                    // setValue runs only on a transition, so repeated disconnect broadcasts don't
                    // notify observers again.
                    if (state.state == null || state.state.equals(ConnectionState.ONLINE))
                        state.setValue(ConnectionState.OFFLINE);
                    state.state = ConnectionState.OFFLINE;
                }
                else {
                    // A network that exists but isn't connected changes nothing.
                    if (ni.isConnected()) {

                        // Asynchronously test whether an internet host can be reached
                        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

                            @Override
                            protected Boolean doInBackground(Void... args) {
                                return checkConnectivity(args);
                            }

                            @Override
                            protected void onPostExecute(Boolean result) {
                                handleResult(result);
                            }

                            protected Boolean checkConnectivity(Void... args) {
                                try {
                                    // Any response code, including an error status, counts as
                                    // online; only an IOException counts as offline.
                                    HttpURLConnection urlc = (HttpURLConnection) (new URL("http://www.yahoo.com/").openConnection());
                                    urlc.setRequestProperty("User-Agent", "android");
                                    urlc.setRequestProperty("Connection", "close");
                                    urlc.setConnectTimeout(1000);
                                    urlc.connect();
                                    urlc.getResponseCode();
                                    return true;
                                } catch (IOException e) {
                                    return false;
                                }
                            }

                            // Called from onPostExecute on the main thread; it fetches the shared
                            // subject again from MainApplication instead of using the receiver's
                            // copy.
                            protected void handleResult(Boolean result) {
                                NetworkStateSubject networkState = MainApplication.getInstance().getNetworkState();
                                if (result) {
                                    if (networkState.state == null || networkState.state.equals(ConnectionState.OFFLINE))
                                        networkState.setValue(ConnectionState.ONLINE);
                                    networkState.state = ConnectionState.ONLINE;
                                } else {
                                    if (networkState.state == null || networkState.state.equals(ConnectionState.ONLINE))
                                        networkState.setValue(ConnectionState.OFFLINE);
                                    networkState.state = ConnectionState.OFFLINE;
                                }
                                // Cleared only after the state is updated, so a new probe can't
                                // start before this result is applied.
                                synchronized (lock) {
                                    checking = false;
                                }
                            }
                        };

                        // A task is built on every broadcast but executed only if no probe is
                        // running; THREAD_POOL_EXECUTOR lets it run in parallel with other
                        // AsyncTasks.
                        synchronized (lock) {
                            if (!checking) {
                                checking=true;
                                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                            }
                        }
                    }
                }
                TraceLog.logDebug("NETWORK CHANGE : " + (ni == null ? "NULL" : ni.toString()));
            } catch(Exception e) { }
        }
    }
}
