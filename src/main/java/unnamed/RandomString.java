/*
 * Generates random 36-character strings from a SecureRandom, picking each character from an
 * alphabet that defaults to the 62 ASCII letters and digits.
 */
package unnamed;

import java.security.SecureRandom;
import java.util.Locale;

public final class RandomString {
    public static final String ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZ".concat(
                    "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toLowerCase(Locale.ROOT)).concat("0123456789");
    public final char[] alphabet;
    public final char[] buffer;
    public final SecureRandom random;

    public RandomString() {
        this(new SecureRandom(), RandomString.ALPHABET);
    }

    public RandomString(final SecureRandom random, final String alphabet) {
        if (alphabet.length() < 2) {
            throw new IllegalArgumentException("allowed characters must include at least 2 characters");
        }
        this.alphabet = alphabet.toCharArray();
        // One char array is refilled on every call; new String copies it, so strings already
        // returned do not change later.
        this.buffer = new char[36];
        this.random = random;
    }

    public final String nextString() {
        for (int i = 0; i < buffer.length; ++i) {
            // nextInt(bound) is uniform over 0 to length minus 1, so each alphabet char is equally
            // likely.
            buffer[i] = alphabet[random.nextInt(alphabet.length)];
        }
        return new String(buffer);
    }
}
