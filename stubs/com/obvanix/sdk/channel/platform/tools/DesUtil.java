package com.obvanix.sdk.channel.platform.tools;

import android.util.Base64;

import com.obvanix.sdk.channel.platform.core.InstanceCore;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * STAND-IN for the game platform that loads the channel plug-in (cannot be had here): the encoding of the platform server's replies: DES (ECB, PKCS5 padding) keyed by the first 8
 * bytes of the game's app key, then Base64.
 */
public final class DesUtil {
    private DesUtil() {
    }

    private static Cipher cipher(int mode) throws GeneralSecurityException {
        byte[] key = Arrays.copyOf(InstanceCore.getConfig().getAppKey().getBytes(StandardCharsets.UTF_8), 8);
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "DES"));
        return cipher;
    }

    public static String encode(String text) {
        try {
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(sealed, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the reply's text, or "" when it is not a reply encoded with this game's key.
     */
    public static String getPdxvReceiveString(String received) {
        try {
            byte[] text = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(received, Base64.NO_WRAP));
            return new String(text, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return "";
        }
    }
}
