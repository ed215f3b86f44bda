/*
 * Fetches the install referrer once per install, caches it in preferences and lets callers wait
 * for it with a timeout. The singleton's constructor schedules a task that first restores the
 * cached referrer and attempt count through access$3300; if none is cached and fewer than five
 * attempts were made, it connects through access$3400, and access$3500 stores a fetched result. A
 * CountDownLatch holds a(int, TimeUnit) back until a result exists or the attempt path gives up.
 */
package com.appbrain.a;

import android.content.Context;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.ReferrerDetails;
import com.appbrain.ReferrerReceiver;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class as {
    private static as a_4;
    /**
     * Volatile because it is written by the scheduled task and read by threads returning from
     * a(int, TimeUnit).
     */
    volatile a c;
    /**
     * Connection attempts so far, persisted under install_referrer_attempts so the cap of five
     * holds across process restarts.
     */
    private int d;
    final CountDownLatch b = new CountDownLatch(1);

    private as(final Context context) {
        com.appbrain.c.l.a().b(new Runnable() {
            @Override
            public final void run() {
                access$3300(as.this);
                // With 4 stored attempts this connects and raises the count to 5; on the next
                // start with still no cached referrer, 5 < 5 fails and the latch opens at once.
                // This branch does not count down, leaving the latch to the connection path or the
                // waiters' timeout.
                if (c == null && d < 5) {
                    access$3400(as.this, context);
                    return;
                }
                b.countDown();
            }
        });
    }

    static synchronized as a(Context context) {
        if (a_4 == null) {
            // Keeps the application context so the singleton does not hold on to the caller's
            // context.
            a_4 = new as(context.getApplicationContext());
        }
        return a_4;
    }

    // Loads the cached referrer and the number of connection attempts from preferences.
    static void access$3300(as tracker) {
        com.appbrain.c.q prefs = com.appbrain.c.l.a().c();
        tracker.d = prefs.a("install_referrer_attempts",0);
        String r = prefs.a("install_referrer",(String)null);
        if (r != null) {
            tracker.c = new a(r,
                    prefs.a("referrer_click_timestamp",0),
                    prefs.a("install_begin_timestamp",0));
        }
    }

    // Counts the attempt and connects to the install referrer service.
    static void access$3400(as tracker, Context context) {
        // Counted and saved before connecting, so an attempt that never completes still uses up
        // one of the five.
        tracker.d++;
        com.appbrain.c.l.a(com.appbrain.c.l.a().c().a().putInt("install_referrer_attempts",tracker.d));
        try {
            final long startTime = SystemClock.elapsedRealtime();
            InstallReferrerClient referrerClient;
            (referrerClient = InstallReferrerClient.newBuilder(context).build())
                    .startConnection(new as$2(tracker,context,referrerClient,startTime));
            // Reached only if building the client and starting the connection threw nothing.
            br_2.a().a(br_2.a(com.appbrain.i.a.e.REFERRER_DEP_PRESENT));
        } catch (Throwable e) {
            // These two types mean the referrer library is absent from the classpath; any other
            // failure goes to ah.b instead.
            if ((e instanceof NoClassDefFoundError) ||
                    (e instanceof ClassNotFoundException)) {
                br_2.a().a(br_2.a(com.appbrain.i.a.e.REFERRER_DEP_NOT_PRESENT));
                Log.println(Log.ERROR,"AppBrain",
                        "Couldn't find referrer API dependency. Please check https://bit.ly/2LjzK2N for the correct AppBrain " +
                                "SDK setup.");
            } else {
                com.appbrain.c.ah.b("conn installref",e);
            }
            // No connection will answer, so waiters are released now.
            tracker.b.countDown();
        }
    }

    // Reads the referrer from the connected client, stores it and passes it on.
    static void access$3500(as tracker, Context context, InstallReferrerClient client) throws RemoteException {
        ReferrerDetails referrerDetails = client.getInstallReferrer();
        String referrer = referrerDetails.getInstallReferrer();
        // A null referrer becomes empty so both c and the cached string are non-null, which stops
        // further attempts on later starts.
        if (referrer == null) {
            referrer = "";
        }
        // The service reports timestamps in seconds as long values; they are narrowed to int for
        // storage.
        tracker.c = new a(referrer, (int) referrerDetails.getReferrerClickTimestampSeconds(),
                (int) referrerDetails.getInstallBeginTimestampSeconds());
        com.appbrain.c.l.a(com.appbrain.c.l.a().c().a().putString("install_referrer", referrer)
                .putInt("install_begin_timestamp", tracker.c.c).putInt("referrer_click_timestamp", tracker.c.b));
        ReferrerReceiver.handleReferrer(context, referrer, null);
    }

    /**
     * Waits at most the given timeout; a timeout or interrupt ends the wait and c is returned as
     * it stands, which may be null.
     */
    final a a(int timeout, TimeUnit unit) {
        try {
            b.await(timeout,unit);
        } catch (InterruptedException ignored) {
        }
        return c;
    }

    /**
     * Immutable holder of the referrer string (a), the click timestamp (b) and the install-begin
     * timestamp (c), both in seconds.
     */
    public static final class a {
        public final String a;
        public final int b;
        public final int c;

        public a(String installReferrer,
                 long referrerClickTimestamp, long installBeginTimestamp) {
            this.a = installReferrer;
            this.b = (int) referrerClickTimestamp;
            this.c = (int) installBeginTimestamp;
        }

        public final String toString() {
            return "InstallReferrerDetails{installReferrer='" + this.a + "'" +
                    ", referrerClickTimestamp=" + this.b +
                    ", installBeginTimestamp=" + this.c + "}";
        }
    }
}
