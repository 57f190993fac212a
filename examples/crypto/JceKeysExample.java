package crypto;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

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
        SecretKey key = SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec("8bytekey".getBytes("US-ASCII")));
        StringBuilder hex = new StringBuilder();
        for (byte b : key.getEncoded()) {
            hex.append(String.format("%02x(%d set bits) ", b, Integer.bitCount(b & 0xff)));
        }
        System.out.println(key.getClass().getName() + " from SecretKeyFactory(\"DES\"): " + hex);

        Constructor<?> pbe = Class.forName("com.sun.crypto.provider.PBEKey")
                .getDeclaredConstructor(PBEKeySpec.class, String.class);
        pbe.setAccessible(true);
        System.out.println("PBEKey(\"secret\"): " + new String(((SecretKey) pbe.newInstance(
                new PBEKeySpec("secret".toCharArray()), "PBEWithMD5AndDES")).getEncoded(), "US-ASCII"));
        try {
            pbe.newInstance(new PBEKeySpec("gr\u00fc\u00dfe".toCharArray()), "PBEWithMD5AndDES");
        } catch (InvocationTargetException e) {
            System.out.println("PBEKey(\"gr\u00fc\u00dfe\") refused: " + e.getCause());
        }
    }
}
