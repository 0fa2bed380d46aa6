/*
 * Tracks connectivity as a published OFFLINE/ONLINE state that any part of the app can observe.
 * The nested receiver handles connectivity broadcasts. When there is no active network it
 * publishes OFFLINE directly. When a network is connected it starts a background NetworkCheckTask
 * instead. The static lock and networkCheckRunning flag are shared by every receiver instance, so
 * a new check starts only while the flag is clear.
 */
package com.evrevia.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import common.internal.network.NetworkCheckTask;
import common.internal.util.Subject;

import com.evrevia.MainApplication;

/**
 * A state subject which publishes network state changes.
 */
public class NetworkStateSubject extends Subject<NetworkStateSubject.NetworkState> {

    public enum NetworkState {
        OFFLINE,
        ONLINE
    }

    public static final Object lock = new Object();
    public static boolean networkCheckRunning = false;

    /**
     * Last known state, null until the first broadcast is handled; null is treated like ONLINE so
     * the first offline broadcast is published.
     */
    public NetworkState state = null;

    public static class NetworkChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                NetworkStateSubject subject = MainApplication.appComponent.getNetworkStateSubject();
                ConnectivityManager cm = (ConnectivityManager) MainApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                if (activeNetwork == null) {
                    // publish only when switching from online (or unknown) to offline
                    if (subject.state == null || subject.state.equals(NetworkState.ONLINE)) {
                        subject.publishState(NetworkState.OFFLINE);
                    }
                    // Recorded even when nothing was published, so repeated offline broadcasts do
                    // not publish again.
                    subject.state = NetworkState.OFFLINE;
                } else if (activeNetwork.isConnected()) {
                    AsyncTask<Void, Void, Boolean> task;
                    // The task is created before the lock check and is simply dropped if a check
                    // is already running.
                    task = new NetworkCheckTask(this);
                    // Test-and-set under the shared lock so two broadcasts arriving together
                    // cannot both start a check.
                    synchronized (lock) {
                        if (!networkCheckRunning) {
                            networkCheckRunning = true;
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                        }
                    }
                }

                String message = "NETWORK CHANGE : " + (activeNetwork == null ? "NULL" : activeNetwork.toString());
            } catch (Exception e) {
                // ignored
            }
        }
    }
}
