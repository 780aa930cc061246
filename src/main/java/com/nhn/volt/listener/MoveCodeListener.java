/*
 * Gets the move-code result with the migration code and expiry, empty unless the body's result was
 * 1.
 */
package com.nhn.volt.listener;

public interface MoveCodeListener {
    void onMoveCodeComplete(long result, String aid, String expireDate);
}
