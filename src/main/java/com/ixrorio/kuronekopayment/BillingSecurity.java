/*
 * Holds the values a game supplies for the game server and for checking store signatures, and
 * parses store purchase JSON into a Purchase. The game id, platform code, platform version and
 * verifier are fixed at construction. Only the nonce can change afterwards.
 */
package com.ixrorio.kuronekopayment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's values for the game server and the verifier of store signatures. The nonce is sent
 * as user_id.
 */
public class BillingSecurity {
    private final String gameId;
    private final String pfCode;
    private final String pfVersion;
    private final SignatureVerifier verifier;
    /**
     * The only mutable field; it stays null until setNonce is called.
     */
    private String nonce;

    public BillingSecurity(final String gameId, final String pfCode,
            final String pfVersion, final SignatureVerifier verifier) {
        this.gameId = gameId;
        this.pfCode = pfCode;
        this.pfVersion = pfVersion;
        this.verifier = verifier;
    }

    public String getGameId() {
        return gameId;
    }

    public String getPfCode() {
        return pfCode;
    }

    public String getPfVersion() {
        return pfVersion;
    }

    public SignatureVerifier getVerifier() {
        return verifier;
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(final String nonce) {
        this.nonce = nonce;
    }

    /**
     * Reads the store's purchase JSON. A purchaseState other than 0, 1 or 2 throws.
     */
    static Purchase parsePurchase(final String signedData) throws JSONException {
        final JSONObject json = new JSONObject(signedData);
        // optInt gives 0 when purchaseState is missing, so such JSON parses as PURCHASED. Missing
        // strings become empty, and a missing purchaseTime becomes 0.
        return new Purchase(PurchaseState.values()[json.optInt("purchaseState")],
                json.optString("orderId"), json.optString("productId"),
                json.optString("purchaseToken"), json.optLong("purchaseTime"),
                json.optString("developerPayload"), json.optString("packageName"));
    }
}
