/*
 * Splits and joins comma-separated text. firstField and restAfterFirstField split at the first
 * comma only, and appendField adds one field. There is no quoting or escaping.
 */
package com.ixrorio.kuronekopayment;

/**
 * Comma separated fields, as the developer payload carries them.
 */
final class CsvUtils {
    private CsvUtils() {
    }

    /**
     * The text before the first comma, or all of it when there is no comma.
     */
    static String firstField(final String value) {
        final int comma = value.indexOf(',');
        // For example, "a,b,c" gives "a" here, and restAfterFirstField gives "b,c".
        return comma < 0 ? value : value.substring(0, comma);
    }

    /**
     * The text after the first comma, or an empty string when there is no comma.
     */
    static String restAfterFirstField(final String value) {
        final int comma = value.indexOf(',');
        return comma < 0 ? "" : value.substring(comma + 1);
    }

    static String appendField(final String value, final String field) {
        // A field that itself contains a comma will be split at that comma when read back.
        return value + "," + field;
    }
}
