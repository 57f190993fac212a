package com.sun.crypto.provider;

import java.io.IOException;

import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;
import sun.security.x509.AlgorithmId;

final class SunJCE_aa {


    // encryption algorithm
    private AlgorithmId a;
    // encrypted data
    private byte[] b;
    // cached DER encoding, built lazily
    private byte[] c;

    SunJCE_aa(AlgorithmId algorithm, byte[] encryptedData) {
        this.a = algorithm;
        this.b = encryptedData.clone();
        this.c = null;
    }

    SunJCE_aa(byte[] encoded)
            throws IOException
    {

        // encrytpedKeyInfo ::= SEQUENCE {
        //     encryptionAlgorithm   AlgorithmIdentifier,
        //     encryptedData         OCTET STRING       }
        //
        DerValue value = new DerValue(encoded);
        DerValue[] fields;

        fields = new DerValue[] {
                value.data.getDerValue(),
                value.data.getDerValue()
        };

        if (value.data.available() != 0) {
            throw new IOException("overrun, bytes = "
                    + value.data.available());
        }


        // parse encryption algorithm field
        this.a = AlgorithmId.parse(fields[0]);
        if (fields[0].data.available() != 0) {
            throw new IOException("encryptionAlgorithm field overrun");
        }

        // parse encrypted data field
        this.b = fields[1].getOctetString();
        if (fields[1].data.available() != 0) {
            throw new IOException("encryptedData field overrun");
        }

        // save encoded data
        this.c = encoded.clone();
    }


    AlgorithmId a() {
        return this.a;
    }


    byte[] b() {
        return this.b.clone();
    }


    byte[] c() throws IOException {
        if (c != null) {
            return c.clone();
        }

        DerOutputStream out = new DerOutputStream();
        DerOutputStream content = new DerOutputStream();

        this.a.encode(content);
        content.putOctetString(this.b);
        out.write(DerValue.tag_Sequence, content);
        this.c = out.toByteArray();
        return this.c.clone();
    }
}
