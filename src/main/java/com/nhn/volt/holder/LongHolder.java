package com.nhn.volt.holder;

/**
 * long値のホルダ。
 *
 */
public final class LongHolder {
    /**
     * long値。
     */
    private long value;

    /**
     * long値を返す。
     *
     * @return long値
     */
    public final long getValue() {
        // Returns 0 until setValue has been called.
        return this.value;
    }

    /**
     * long値を設定する。
     *
     * @param value long値
     */
    public final void setValue(long value) {
        this.value = value;
    }
}
