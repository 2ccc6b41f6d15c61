package app.net.encrypt;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 of the signed parameters */
public class SignHasher {

    public static byte[] hash(byte[] bytes) {
        try {
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
