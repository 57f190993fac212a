/*
 * Pairs an encryption algorithm id with encrypted bytes and converts them to and from the DER
 * structure SEQUENCE { AlgorithmIdentifier, OCTET STRING }. One constructor takes the two parts
 * and leaves the encoding to be built on the first getEncoded call, which caches it. The other
 * constructor parses an encoding, rejects leftover bytes at each level, and keeps a copy of the
 * input. Byte arrays are cloned both on the way in and on the way out, so callers never share the
 * stored arrays.
 */
package com.sun.crypto.provider;

import java.io.IOException;

import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;
import sun.security.x509.AlgorithmId;

final class EncryptedPrivateKeyInfo {


    // encryption algorithm
    private AlgorithmId algid;
    // encrypted data
    private byte[] encryptedData;
    // cached DER encoding, built lazily
    private byte[] encoded;

    EncryptedPrivateKeyInfo(AlgorithmId algorithm, byte[] encryptedData) {
        this.algid = algorithm;
        // A null encoding marks the DER form as not yet built; getEncoded builds it on first use.
        this.encryptedData = encryptedData.clone();
        this.encoded = null;
    }

    EncryptedPrivateKeyInfo(byte[] encoded)
            throws IOException
    {

        // encrytpedKeyInfo ::= SEQUENCE {
        //     encryptionAlgorithm   AlgorithmIdentifier,
        //     encryptedData         OCTET STRING       }
        //
        DerValue value = new DerValue(encoded);
        DerValue[] fields;

        // Reads the two fields in sequence order, algorithm first and data second, which is the
        // order getEncoded writes them.
        fields = new DerValue[] {
                value.data.getDerValue(),
                value.data.getDerValue()
        };

        // Any bytes left after the two fields mean the SEQUENCE held more than expected.
        if (value.data.available() != 0) {
            throw new IOException("overrun, bytes = "
                    + value.data.available());
        }


        // parse encryption algorithm field
        this.algid = AlgorithmId.parse(fields[0]);
        // Checks that AlgorithmId.parse consumed the whole algorithm field.
        if (fields[0].data.available() != 0) {
            throw new IOException("encryptionAlgorithm field overrun");
        }

        // parse encrypted data field
        this.encryptedData = fields[1].getOctetString();
        if (fields[1].data.available() != 0) {
            throw new IOException("encryptedData field overrun");
        }

        // save encoded data
        this.encoded = encoded.clone();
    }


    AlgorithmId getAlgorithm() {
        return this.algid;
    }


    byte[] getEncryptedData() {
        return this.encryptedData.clone();
    }


    byte[] getEncoded() throws IOException {
        if (encoded != null) {
            return encoded.clone();
        }

        // The fields are written into content first, so the outer SEQUENCE header can carry their
        // total length.
        DerOutputStream out = new DerOutputStream();
        DerOutputStream content = new DerOutputStream();

        this.algid.encode(content);
        content.putOctetString(this.encryptedData);
        out.write(DerValue.tag_Sequence, content);
        // The result is cached, so later calls return clones without encoding again.
        this.encoded = out.toByteArray();
        return this.encoded.clone();
    }
}
