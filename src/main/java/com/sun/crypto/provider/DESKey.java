/*
 * Holds a DES secret key as exactly eight bytes copied from the caller's array, so later changes
 * to that array don't reach the key. Serialization replaces it with a KeyRep, equality and hashing
 * go by the raw bytes, and finalization zero-fills them.
 */
package com.sun.crypto.provider;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamException;
import java.security.InvalidKeyException;
import java.security.KeyRep;
import java.util.Arrays;

import javax.crypto.SecretKey;

final class DESKey implements SecretKey {

    static final long serialVersionUID = 7724971015953279128L;

    private byte[] key; // 8 bytes

    DESKey(byte[] keyBytes) throws InvalidKeyException {
        this(keyBytes, 0);
    }

    DESKey(byte[] keyBytes, int offset) throws InvalidKeyException {
        // At least eight bytes must remain from offset on; e.g. a 10-byte array allows offsets 0
        // to 2, while offset 3 leaves seven and is rejected.
        if (keyBytes == null || keyBytes.length - offset < 8) {
            throw new InvalidKeyException("Wrong key size");
        }
        this.key = new byte[8];
        System.arraycopy(keyBytes, offset, this.key, 0, 8);
        DESKeyGenerator.setParityBit(this.key, 0);
    }

    private void readObject(ObjectInputStream s)
            throws IOException, ClassNotFoundException {
        s.defaultReadObject();
        // Clones the array that was read so the key owns a buffer that no other object from the
        // stream refers to.
        this.key = this.key.clone();
    }


    private Object writeReplace() throws ObjectStreamException {
        return new KeyRep(KeyRep.Type.SECRET,
                getAlgorithm(),
                getFormat(),
                getEncoded());
    }

    public String getAlgorithm() {
        return "DES";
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
        // Starts at index 1, so byte 0 never counts; bytes are signed, e.g. key[1] = -1 and key[2]
        // = 3 add -1 + 6 = 5.
        for (int i = 1; i < this.key.length; i++) {
            sum += this.key[i] * i;
        }
        return 99346 ^ sum;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SecretKey)) {
            return false;
        }
        String algorithm = ((SecretKey)obj).getAlgorithm();
        if (!algorithm.equalsIgnoreCase("DES")) {
            return false;
        }
        byte[] encoded = ((SecretKey)obj).getEncoded();
        boolean equal = Arrays.equals(this.key, encoded);
        // Zero-fills the other key's copy of its bytes once the comparison is done.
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
