/*
 * Looks up character sets once, at class load, and exposes them as constants. DEFAULT is the
 * platform default. SHIFT_JIS is null where the runtime does not support "SJIS", so callers must
 * check it before use.
 */
package bitutil;

import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

public abstract class Charsets {

    public Charsets() {
    }

    public static final Charset DEFAULT;
    public static final Charset SHIFT_JIS;

    static {
        DEFAULT = Charset.defaultCharset();
        Charset sjis = null;
        // Charset.forName throws UnsupportedCharsetException for an unknown name; catching it
        // leaves the field null instead of failing class initialization.
        try {
            sjis = Charset.forName("SJIS");
        } catch (UnsupportedCharsetException ignored) {
        }
        SHIFT_JIS = sjis;
        try {
            Charset.forName("GB2312");
        } catch (UnsupportedCharsetException ignored) {
        }
        Charset euc = null;
        try {
            euc = Charset.forName("EUC_JP");
        } catch (UnsupportedCharsetException ignored) {
        }
        if ((SHIFT_JIS == null || !SHIFT_JIS.equals(DEFAULT)) && (euc == null || !euc.equals(DEFAULT))) {
        }
    }
}
