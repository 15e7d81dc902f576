package crypto;

/**
 * Stand-in for the app's string hiding: the app keeps some strings (addresses, the app id) only in
 * hidden form and reveals them here. Nothing is decoded. The value of the system property named by
 * the hidden string is returned when it is set (a setting that points the app at a server on this
 * machine, as the tests do), else the hidden string unchanged.
 */
public final class StringCrypto {

    public static String decryptUrl(String hidden) {
        return System.getProperty(hidden, hidden);
    }

    public static String decode(String hidden) {
        return System.getProperty(hidden, hidden);
    }
}
