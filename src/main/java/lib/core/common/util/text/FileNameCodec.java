package lib.core.common.util.text;

import java.nio.charset.StandardCharsets;

/**
 * Turns any text into a name that every file system accepts.
 */
public class FileNameCodec {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    /**
     * The hex digits of the text's UTF-8 bytes, e.g. "a1" gives "6131".
     */
    public static String encode(String text) {
        // The name has two characters per UTF-8 byte; empty text gives an empty name.
        StringBuilder name = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            // The & 0xf drops the sign bits that the shift copies in for bytes above 0x7f, e.g.
            // 0xe4 gives "e" then "4".
            name.append(DIGITS[(b >> 4) & 0xf]).append(DIGITS[b & 0xf]);
        }
        return name.toString();
    }
}
