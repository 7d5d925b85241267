package c.b.a.a.a;

import android.content.Context;

/**
 * Stand-in for the licence library's checker, whose licence server always refuses: every check
 * ends in the callback's c with the not-licensed reason. No key, setting or date changes that.
 */
public class j {
    /** The reason given for a refused licence (291 would mean retry). */
    public static final int NOT_LICENSED = 561;

    public j(Context context, q policy, String publicKey) {
    }

    /**
     * Starts a check; the answer comes through the callback.
     */
    public void a(k callback) {
        callback.c(NOT_LICENSED);
    }

    /**
     * Releases the checker. The stand-in holds no connection to release.
     */
    public void a() {
    }
}
