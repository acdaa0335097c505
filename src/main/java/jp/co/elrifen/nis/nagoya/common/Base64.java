package jp.co.elrifen.nis.nagoya.common;

import java.nio.charset.StandardCharsets;

/**
 * Base64 text of bin.hex cells. A decoded cell is held as a String with one char per byte
 * (ISO-8859-1), so every byte value is kept and encoding it gives the original text back.
 */
class Base64 {

    public static String decodeBase64(String str) {
        return new String(java.util.Base64.getDecoder().decode(str), StandardCharsets.ISO_8859_1);
    }

    public static String encodeBase64(String str) {
        return java.util.Base64.getEncoder().encodeToString(str.getBytes(StandardCharsets.ISO_8859_1));
    }
}
