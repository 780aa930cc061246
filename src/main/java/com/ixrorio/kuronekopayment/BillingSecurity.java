package com.ixrorio.kuronekopayment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's values for the game server and the verifier of store signatures. The three strings
 * are sent as game_id, pf_code and pf_version; the nonce is sent as user_id.
 */
public class BillingSecurity {
    private final String publicKey;
    private final String purchaseData;
    private final String signature;
    private final SignatureVerifier verifier;
    private String nonce;

    public BillingSecurity(final String publicKey, final String purchaseData,
            final String signature, final SignatureVerifier verifier) {
        this.publicKey = publicKey;
        this.purchaseData = purchaseData;
        this.signature = signature;
        this.verifier = verifier;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public String getSignature() {
        return signature;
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
        return new Purchase(PurchaseState.values()[json.optInt("purchaseState")],
                json.optString("orderId"), json.optString("productId"),
                json.optString("purchaseToken"), json.optLong("purchaseTime"),
                json.optString("developerPayload"), json.optString("packageName"));
    }
}
