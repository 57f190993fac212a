/*
 * Exercises the JCE key classes both through SecretKeyFactory and, via construct, through
 * constructors and methods made accessible by reflection. The DES tests cover parity fixing,
 * byte-based equality and serialisation; the PBE test covers which password characters are
 * accepted; the EncryptedPrivateKeyInfo tests parse, rebuild and re-encode one DER value and
 * refuse a longer one.
 */
package crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/**
 * The key classes patched into java.base (see pom.xml), reached as the JDK reaches them.
 */
public class JceKeysTest {

    /**
     * Builds a com.sun.crypto.provider class through its declared constructor, forcing access; a
     * failure inside the constructor arrives wrapped in InvocationTargetException, and rethrowing
     * its cause lets callers catch InvalidKeyException or IOException directly.
     */
    static Object construct(String name, Class<?>[] types, Object... args) throws Throwable {
        Constructor<?> constructor = Class.forName("com.sun.crypto.provider." + name).getDeclaredConstructor(types);
        constructor.setAccessible(true);
        try {
            return constructor.newInstance(args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    @Test
    public void desKeyFactorySetsOddParityAndKeysCompareByBytes() throws Exception {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
        SecretKey key = factory.generateSecret(new DESKeySpec(new byte[] {0, 1, 2, 3, 4, 5, 6, 7}));
        assertEquals("com.sun.crypto.provider.DESKey", key.getClass().getName());
        // DES forces odd parity through each byte's low bit: 0 has no set bits and becomes 1, 3
        // (binary 011) has two and becomes 2, 6 becomes 7, while 1, 2, 4 and 7 already have an odd
        // count and stay.
        assertArrayEquals(new byte[] {1, 1, 2, 2, 4, 4, 7, 7}, key.getEncoded());
        // These bytes differ from the first key only in low bits, so after parity they give the
        // same 1,1,2,2,4,4,7,7; equality and hashCode therefore follow the fixed key bytes.
        SecretKey same = factory.generateSecret(new DESKeySpec(new byte[] {52, 96, 83, 39, 24, 80, 4, 96}));
        assertEquals(key, same);
        assertEquals(key.hashCode(), same.hashCode());
        // 8 already has odd parity and stays 8, so this key differs from the first in byte 0.
        assertNotEquals(key, factory.generateSecret(new DESKeySpec(new byte[] {8, 1, 2, 3, 4, 5, 6, 7})));
        try {
            // From offset 2 of a 9-byte array only 7 bytes remain, one short of a DES key.
            construct("DESKey", new Class<?>[] {byte[].class, int.class}, new byte[9], 2);
            fail("seven bytes from the offset make no key");
        } catch (Throwable e) {
            assertTrue(e instanceof InvalidKeyException);
        }
    }

    @Test
    public void desKeySerialisesAsKeyRep() throws Throwable {
        Object key = construct("DESKey", new Class<?>[] {byte[].class}, (Object) new byte[] {0, 1, 2, 3, 4, 5, 6, 7});
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(key);
        }
        // The round trip must yield some SecretKey equal to the original; its class is not
        // checked.
        Object back = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertTrue(back instanceof SecretKey);
        assertEquals(key, back);
    }

    @Test
    public void pbeKeyFactoryTakesPrintableAsciiOnly() throws Exception {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
        // Space and tilde are the lowest and highest printable ASCII characters, so the accepted
        // range is tested at both ends.
        SecretKey key = factory.generateSecret(new PBEKeySpec("pass word~".toCharArray()));
        assertEquals("com.sun.crypto.provider.PBEKey", key.getClass().getName());
        assertArrayEquals("pass word~".getBytes("US-ASCII"), key.getEncoded());
        assertEquals(key, new SecretKeySpec("pass word~".getBytes("US-ASCII"), "pbewithmd5anddes"));
        // Each of these lies just outside that range: é beyond ASCII, tab below space, and DEL
        // above tilde.
        for (String password : new String[] {"caf\u00e9", "tab\t", "del\u007f"}) {
            try {
                factory.generateSecret(new PBEKeySpec(password.toCharArray()));
                fail(password);
            } catch (InvalidKeySpecException expected) {
                assertEquals("Password is not ASCII", expected.getMessage());
            }
        }
    }

    /** EncryptedPrivateKeyInfo: SEQUENCE { AlgorithmIdentifier (SHA-256, NULL), OCTET STRING 01 02 03 }. */
    static final byte[] ENCODED = {0x30, 0x14, 0x30, 0x0d, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01, 0x65, 0x03,
            0x04, 0x02, 0x01, 0x05, 0x00, 0x04, 0x03, 1, 2, 3};

    @Test
    public void encryptedKeyInfoParsesAndEncodesDer() throws Throwable {
        Object parsed = construct("EncryptedPrivateKeyInfo", new Class<?>[] {byte[].class}, (Object) ENCODED);
        Method algorithm = parsed.getClass().getDeclaredMethod("getAlgorithm");
        Method data = parsed.getClass().getDeclaredMethod("getEncryptedData");
        Method encoded = parsed.getClass().getDeclaredMethod("getEncoded");
        algorithm.setAccessible(true);
        data.setAccessible(true);
        encoded.setAccessible(true);
        assertEquals("SHA-256", algorithm.invoke(parsed).toString());
        assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) data.invoke(parsed));

        // Rebuilding from the parsed algorithm and the same data must encode back to exactly
        // ENCODED.
        Object built = construct("EncryptedPrivateKeyInfo",
                new Class<?>[] {Class.forName("sun.security.x509.AlgorithmId"), byte[].class},
                algorithm.invoke(parsed), new byte[] {1, 2, 3});
        assertArrayEquals(ENCODED, (byte[]) encoded.invoke(built));
    }

    @Test
    public void encryptedKeyInfoRefusesTrailingBytes() throws Throwable {
        byte[] overrun = new byte[ENCODED.length + 2];
        System.arraycopy(ENCODED, 0, overrun, 0, ENCODED.length);
        // Raising the outer length by two takes the appended bytes inside the SEQUENCE, where they
        // read as a third field after the octet string.
        overrun[1] = 0x16;
        overrun[ENCODED.length] = 0x05;
        try {
            construct("EncryptedPrivateKeyInfo", new Class<?>[] {byte[].class}, (Object) overrun);
            fail("a third field must be refused");
        } catch (IOException expected) {
            assertEquals("overrun, bytes = 2", expected.getMessage());
        }
    }
}
