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
}
