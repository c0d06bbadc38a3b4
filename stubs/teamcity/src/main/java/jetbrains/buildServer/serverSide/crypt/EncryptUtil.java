// Stand-in for TeamCity's API type jetbrains.buildServer.serverSide.crypt.EncryptUtil.
package jetbrains.buildServer.serverSide.crypt;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

/**
 * Scrambles values kept in settings files so they are not stored as plain text. Not encryption:
 * anyone with this class reverses it.
 */
public final class EncryptUtil {

    private static final byte[] MASK = {0x5a, 0x13, 0x7c, 0x2e, 0x41};

    private EncryptUtil() {
    }

    public static String scramble(String value) {
        return HexFormat.of().formatHex(mask(value.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * @throws IllegalArgumentException when the value is not a scrambled value
     */
    public static String unscramble(String scrambled) {
        return new String(mask(HexFormat.of().parseHex(scrambled)), StandardCharsets.UTF_8);
    }

    private static byte[] mask(byte[] bytes) {
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] ^= MASK[i % MASK.length];
        }
        return bytes;
    }
}
