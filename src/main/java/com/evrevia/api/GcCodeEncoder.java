package com.evrevia.api;

public class GcCodeEncoder {
    /**
     * Ids from 0 to 65535 become hex, e.g. 65535 gives "GCFFFF". Larger ids get the offset added:
     * 65536 + 411120 = 476656 = 16 * 31^3, giving "GCG000". Id 0 gives just "GC".
     */
    public static String encode(int gcId) {
        final int MAX = 65535;

        String hexDigits = "0123456789ABCDEF";
        String base31Digits = "0123456789ABCDEFGHJKMNPQRTVWXYZ";

        String prefix = "";
        String suffix = "";
        // shifts base-31 codes so they continue after the hexadecimal range
        int offset = 411120;

        if (gcId >= 0 && gcId <= MAX) {
            while (gcId > 0) {
                prefix = hexDigits.charAt(gcId % 16) + prefix;
                gcId = gcId / 16;
            }

            return "GC" + prefix;
        } else {
            gcId = gcId + offset;

            while (gcId > 0) {
                suffix = base31Digits.charAt(gcId % 31) + suffix;
                gcId = gcId / 31;
            }

            return "GC" + suffix;
        }
    }

    /**
     * The same code under another two-letter prefix, as the site writes user ("PR") or log ("GL")
     * codes: encode(prefix, 65535) gives prefix + "FFFF".
     */
    public static String encode(String prefix, int id) {
        return prefix + encode(id).substring(2);
    }

    /**
     * The id a code stands for, the reverse of encode: "GCFFFF" gives 65535, "GCG000" gives 65536.
     * The two-letter prefix is not read, so "PRG000" and "GLG000" give 65536 as well.
     */
    public static long decode(String code) {
        String digits = code.substring(2).toUpperCase();
        // up to four digits below G are the hexadecimal range, the rest is base 31 with the offset
        if (digits.length() < 4 || (digits.length() == 4 && digits.charAt(0) < 'G')) {
            return digits.isEmpty() ? 0 : Long.parseLong(digits, 16);
        }
        String base31Digits = "0123456789ABCDEFGHJKMNPQRTVWXYZ";
        long id = 0;
        for (int i = 0; i < digits.length(); i++) {
            id = id * 31 + base31Digits.indexOf(digits.charAt(i));
        }
        return id - 411120;
    }
}
