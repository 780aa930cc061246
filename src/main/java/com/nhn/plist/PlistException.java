package com.nhn.plist;

/**
 * Checked error for plist content without the expected shape, such as a missing or repeated child.
 */
public final class PlistException extends Exception {
    /**
     * コンストラクタ。
     * @param msg エラーメッセージ
     */
    public PlistException(final String msg) {
        super( msg );
    }

    /**
     * コンストラクタ。
     * @param msg         エラーメッセージ
     * @param throwable 元の例外
     */
    public PlistException(final String msg, final Throwable throwable) {
        super( msg, throwable );
    }

    /**
     * 原因。
     *
     * @param throwable 原因
     */
    public PlistException(final Throwable throwable) {
        super( throwable );
    }
}
