/*
 * Stand-in for the app's string cipher, which is not part of this source. It decodes nothing:
 * decode returns its argument unchanged, so the hidden address stays hidden and the online
 * more-apps load fails as if offline.
 */
package cipher;

public class StringCipher {
    public static String decode(String encoded) {
        return encoded;
    }
}
