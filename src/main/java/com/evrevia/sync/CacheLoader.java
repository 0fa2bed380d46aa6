/*
 * Batches page identifiers and hands them to the rest of the app as event-bus events from one
 * background daemon thread. enqueuePages adds to a shared concurrent queue. It then either wakes
 * the worker at once, when more than 50 items are waiting, or schedules a wake-up 500 ms later;
 * each later call within that window cancels and reschedules the timer, so a burst of small calls
 * yields one wake-up. The worker drains the queue in batches while the network is connected, then
 * blocks on a shared lock until woken again. While paused, enqueuePages drops new pages.
 */
package com.evrevia.sync;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evrevia.MainApplication;
import com.evrevia.event.CollectionFilter;
import com.evrevia.event.ExcludeFilter;
import com.evrevia.util.TraceLog;

import java.util.Collection;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CacheLoader {
    private static boolean keepRunning = true;
    private static boolean paused;
    private static boolean running;
    private static Thread worker;
    private final static Object lock = new Object();
    /**
     * Shared between callers of enqueuePages and the worker thread; being a concurrent queue,
     * adding and polling need no extra lock.
     */
    private static ConcurrentLinkedQueue<String> pendingPages = new ConcurrentLinkedQueue<>();
    private static Timer timer = new Timer();

    private static Runnable workerTask = new Runnable() {
        @Override
        public void run() {
            running = true;
            while (true) {
                if (!keepRunning) {
                    break;
                }
                // Stops draining when offline; the remaining pages stay queued until the next
                // wake-up.
                while (pendingPages.size() > 0) {
                    if (!isNetworkConnected())
                        break;

                    Vector<String> todo = new Vector<>();
                    int count = 0;
                    while (pendingPages.size() > 0) {
                        // Because the test comes before the increment, a batch holds at most 51
                        // pages: items are taken while count is 0 through 50.
                        if (count > 50)
                            break;
                        count++;
                        String page = pendingPages.poll();
                        todo.add(page);
                    }

                    if (todo.size() > 0 && keepRunning) {
                        MainApplication.postEventBus(new CollectionFilter(todo));
                        TraceLog.logDebug(todo.toString());

                    }
                }
                // wait until woken by wakeWorker()
                try {
                    synchronized (lock) {
                        lock.wait();
                    }
                } catch (InterruptedException ignored) {
                }
            }
            running = false;
        }
    };

    static void runPending() {
        wakeWorker();
    }

    private static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) MainApplication.getAppContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private static void startWorker() {
        keepRunning = true;
        worker = new Thread(workerTask, "CacheLoaderWorker");
        worker.setDaemon(true);
        worker.start();
    }

    public static void enqueuePages(Collection<String> pages) {
        if (paused)
            return;
        if (pages.size() == 0)
            return;
        pendingPages.addAll(pages);

        // queue runs immediately when more than 50 items enqueued
        // otherwise we delay for 500 ms
        if (pendingPages.size() > 50) {
            wakeWorker();
        } else {
            // A cancelled Timer cannot schedule again, so a new one is created for each
            // reschedule.
            timer.cancel();
            timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {

                    runPending();
                }

            }, 500);
        }
    }

    private static void wakeWorker() {
        // Starts a fresh thread if none exists or the previous one has ended; otherwise notifies
        // the worker waiting on the lock.
        if (worker == null || worker.isAlive() == false) {
            startWorker();
        } else {
            synchronized (lock) {
                lock.notify();
            }
        }
    }

    public static boolean isPaused() {
        return paused;
    }

    public static void pause() {
        paused = true;
        MainApplication.postEventBus(new ExcludeFilter());

    }

    public static void resume() {
        paused = false;
        MainApplication.postEventBus(new ExcludeFilter());
    }
}
