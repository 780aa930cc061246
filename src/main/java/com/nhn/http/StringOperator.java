/*
 * Helpers for Base64 text and for pulling single values out of text laid out as "name: value"
 * entries.
 */
package com.nhn.http;

import com.nhn.volt.api.ResultCode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringOperator {
    /**
     * Needs whitespace on both sides: in " result: 0\n" the group is "0", but a value at the very
     * end of the text, with nothing after it, does not match.
     */
    private static String resultPattern = "\\sresult[ \\t]*:[ \\t]*(\\S*)\\s";
    private static String nonceDataPattern = "\\sencode-nonce-data[ \\t]*:[ \\t]*(\\S*)\\s";
    /**
     * NO_WRAP keeps the output on one line, with no inserted line breaks.
     */
    public static String encodeBase64(byte[] value) {
        return android.util.Base64.encodeToString(value, android.util.Base64.NO_WRAP);
    }
    public static byte[] decodeBase64(String value) {
        return android.util.Base64.decode(value, android.util.Base64.NO_WRAP);
    }
    /**
     * Returns null when no encode-nonce-data entry is found.
     */
    public static String extractNonceData(String value) {
        String nonceData = null;
        Pattern p = Pattern.compile(nonceDataPattern);

        if (p != null) {
            Matcher m = p.matcher(value);
            if (m.find()) {
                nonceData = m.group(1);
            }
        }
        return nonceData;
    }
    public static long extractResult(String value) {
        long result = 0;
        Pattern p= Pattern.compile(resultPattern);
        Logger.debug("StringOperator", "result");

        if (p != null) {
            Matcher m = p.matcher(value);
            if (m.find()) {
                String strResult = m.group(1);
                Logger.debug("StringOperator","result:"+strResult);
                result = Long.parseLong(strResult);
            } else {
                // Text without a result entry yields 1, while an entry whose value is empty or
                // non-numeric makes parseLong throw NumberFormatException.
                result = 1;
            }
        } else {
            result = ResultCode.ERROR_UNKNOWN.getCode();
        }
        return result;
    }

}
