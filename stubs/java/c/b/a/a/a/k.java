package c.b.a.a.a;

/**
 * Stand-in for the licence library's callback interface (not served by any registry).
 * a: access allowed; b: application error; c: access not allowed. Each gets the reason code.
 */
public interface k {

    void a(int reason);

    void b(int errorCode);

    void c(int reason);
}
