package c.b.a.a.a;

/**
 * Stand-in for the licence library's obfuscator, which keys a stored licence answer to the salt,
 * the package and the device. The stand-in's server never answers licensed, so nothing is
 * stored and nothing is kept.
 */
public class a_2 {

    public a_2(byte[] salt, String packageName, String deviceId) {
    }
}
