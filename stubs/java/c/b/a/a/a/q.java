package c.b.a.a.a;

import android.content.Context;

/**
 * Stand-in for the licence library's policy. Its licence server always refuses, so no licensed
 * answer is ever stored and access is never allowed.
 */
public class q {

    public q(Context context, a_2 obfuscator) {
    }

    /**
     * Tells whether access is allowed: never.
     */
    public boolean a() {
        return false;
    }
}
