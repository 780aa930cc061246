/*
 * A check the game implements; BillingSecurity holds one and hands it out through getVerifier.
 */
package com.ixrorio.kuronekopayment;

/**
 * Checks the store's signature of a purchase. The game supplies it with its own public key.
 */
public interface SignatureVerifier {
    boolean verify(String signedData, String signature);
}
