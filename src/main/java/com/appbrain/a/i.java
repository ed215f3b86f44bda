/*
 * Singleton AdvertiserService that logs conversion events, skipping them when r.a().c() is false
 * or the convoff setting is non-zero.
 */
package com.appbrain.a;

import com.appbrain.AdvertiserService;

public final class i implements AdvertiserService {
    private static i a_4;

    private i() {
    }


    public static synchronized i a() {
        if (a_4 == null) {
            a_4 = new i();
        }
        return a_4;
    }

    @Override
    public final void sendConversionEvent(String label, int value) {
        if (!r.a().c()) {
            return;
        }
        v prefs = v.a.a;
        if (v.a("convoff", 0) != 0) {
            return;
        }
        String truncated = label;
        // Labels over 20 characters keep only their first 20, so a 25-character label loses its
        // last 5; a null label passes through unchanged.
        if (label != null && label.length() > 20) {
            truncated = label.substring(0, 20);
        }
        com.appbrain.i.a.c event = (com.appbrain.i.a.c) com.appbrain.i.a.c.c().a(System.currentTimeMillis()).a(truncated)
                .a(value).g();
        br_2 logger = br_2.a();
        logger.a(event,10000L);
    }
}
