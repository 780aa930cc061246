/*
 * Selects which game server host ServerClient uses; ServerClient starts with REAL.
 */
package com.ixrorio.kuronekopayment;

/**
 * The game server that ServerClient talks to.
 */
public enum ServerEnvironment {
    DEVELOPE,
    ALPHA,
    REAL,
}
