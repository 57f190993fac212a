/*
 * Turns a PBE password into a key of one byte per character and keeps the caller's algorithm name
 * as its algorithm. Serialization replaces it with a KeyRep, equality checks the algorithm
 * ignoring case and then the bytes, and finalization zero-fills the key.
 */
package com.sun.crypto.provider;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamException;
import java.security.KeyRep;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.SecretKey;
import javax.crypto.spec.PBEKeySpec;

final class PBEKey implements SecretKey {

    static final long serialVersionUID = -2234768909660948176L;

    private byte[] key;
    private String type;

    PBEKey(PBEKeySpec pbeKeySpec, String algorithm) throws InvalidKeySpecException {
        // NOTE: PBE tokens must be ASCII values in the range 32-126
        char[] password = pbeKeySpec.getPassword();
        // A null password is treated as zero-length, giving a zero-length key.
        if (password == null)
            password = new char[0];
        for (int i = 0; i < password.length; i++) {
            // Any char outside 32 to 126 fails the whole spec before any key bytes are written.
            if ((password[i] < 32) || (password[i] > 126)) {
                throw new InvalidKeySpecException
                        ("Password is not ASCII");
            }
        }
        this.key = new byte[password.length];
        for (int i = 0; i < password.length; i++) {
            // After the range check the mask leaves each value unchanged, e.g. 'A' (65) becomes
            // byte 65.
            this.key[i] = (byte) (password[i] & 0x007F);
        }
        // getPassword returns a copy, so filling it with spaces clears only this local copy of the
        // password.
        Arrays.fill(password, ' ');
        this.type = algorithm;
    }

    /** The form that the JDK's PBEKeyFactory and KeyProtector call; this class clears its key itself. */
    PBEKey(PBEKeySpec pbeKeySpec, String algorithm, boolean useCleaner) throws InvalidKeySpecException {
        // The useCleaner flag is ignored; the key is cleared by finalize instead.
        this(pbeKeySpec, algorithm);
    }

    private void readObject(ObjectInputStream s)
            throws IOException, ClassNotFoundException {
        s.defaultReadObject();
        // Clones the array that was read so the key holds its own buffer.
        this.key = this.key.clone();
    }

    private Object writeReplace() throws ObjectStreamException {
        return new KeyRep(KeyRep.Type.SECRET,
                getAlgorithm(),
                getFormat(),
                getEncoded());
    }

    public String getAlgorithm() {
        return this.type;
    }

    public String getFormat() {
        return "RAW";
    }

    public byte[] getEncoded() {
        return this.key.clone();
    }

    /**
     * Calculates a hash code value for the object.
     * Objects which are equal will also have the same hashcode.
     */
    public int hashCode() {
        int sum = 0;
        for (int i = 1; i < this.key.length; i++) {
            sum += this.key[i] * i;
        }
        // XORs the byte sum with the hash of the lowercased algorithm name, so spellings that
        // differ only in case, e.g. "PBEWithMD5AndDES" and "pbewithmd5anddes", hash alike.
        return sum ^ this.getAlgorithm().toLowerCase().hashCode();
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof SecretKey)) {
            return false;
        }
        String algorithm = ((SecretKey)obj).getAlgorithm();
        if (!algorithm.equalsIgnoreCase(this.type)) {
            return false;
        }
        byte[] encoded = ((SecretKey)obj).getEncoded();

        boolean equal = Arrays.equals(this.key, encoded);
        Arrays.fill(encoded, (byte)0x00);
        return equal;
    }

    protected void finalize() throws Throwable {
        try {
            if (this.key != null) {
                Arrays.fill(this.key, (byte)0x00);
                this.key = null;
            }
        } finally {
            super.finalize();
        }
    }


}
