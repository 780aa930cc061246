/*
 * Receives the final result code of a device migration, without a body.
 */
package com.nhn.volt.listener;

public interface MigrationListener {
    void onMigrationComplete(long result);
}
