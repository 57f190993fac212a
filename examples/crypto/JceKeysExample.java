/*
 * Prints two secret keys made by the JDK's factories, with their classes and bytes. A DES key is
 * built from the 8 ASCII bytes of "8bytekey" and shown byte by byte in hex with each byte's
 * set-bit count. A PBE key is built from "secret" and shown as ASCII text. A password with
 * non-ASCII characters is then tried, and its refusal is printed.
 */
package crypto;

import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.PBEKeySpec;

import org.junit.Test;

/**
 * Example: the JCE key classes patched into java.base, as the JDK hands them out.
 * Run with: mvn -q test -Dtest=JceKeysExample -Dsurefire.failIfNoSpecifiedTests=false
 */
public class JceKeysExample {

    @Test
    public void run() throws Exception {
        // DESKeySpec needs at least 8 key bytes, and "8bytekey" supplies exactly 8.
        SecretKey key = SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec("8bytekey".getBytes("US-ASCII")));
        StringBuilder hex = new StringBuilder();
        for (byte b : key.getEncoded()) {
            // Masking with 0xff keeps the count within the byte's 8 bits: 0x80 is stored as -128,
            // and bitCount(-128) is 25, while bitCount(0x80) is 1.
            hex.append(String.format("%02x(%d set bits) ", b, Integer.bitCount(b & 0xff)));
        }
        System.out.println(key.getClass().getName() + " from SecretKeyFactory(\"DES\"): " + hex);

        SecretKeyFactory pbe = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
        SecretKey pbeKey = pbe.generateSecret(new PBEKeySpec("secret".toCharArray()));
        System.out.println(pbeKey.getClass().getName() + " from SecretKeyFactory(\"PBEWithMD5AndDES\"), \"secret\": "
                + new String(pbeKey.getEncoded(), "US-ASCII"));
        try {
            // Only InvalidKeySpecException is caught, so a refusal of any other kind propagates
            // out of run.
            pbe.generateSecret(new PBEKeySpec("gr\u00fc\u00dfe".toCharArray()));
        } catch (InvalidKeySpecException e) {
            System.out.println("PBE key for \"gr\u00fc\u00dfe\" refused: " + e);
        }
    }
}
