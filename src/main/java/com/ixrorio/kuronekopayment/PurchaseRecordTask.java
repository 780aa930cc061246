/*
 * Records a purchase token in the background and picks a follow-up runnable to run on the UI
 * thread. The parameters are product id, token, sequence number and up to two runnables. The
 * fourth runs when the billing helper already reports the token recorded. The fifth runs when it
 * does not, after a consume log row has been tried.
 */
package com.ixrorio.kuronekopayment;

import android.os.AsyncTask;
import android.text.TextUtils;

final class PurchaseRecordTask extends AsyncTask<Object, Void, Runnable> {
    private PaymentManager manager;

    PurchaseRecordTask(final PaymentManager manager) {
        this.manager = manager;
    }

    @Override
    protected final Runnable doInBackground(final Object... params) {

        final String productId = (String) params[0];
        final String purchaseToken = (String) params[1];
        final String sequenceNumber = (String) params[2];

        /*
         * Purchase State Record
         */
        if (!PaymentManager.getBillingService().isRecorded(productId, purchaseToken)) {
            // 로컬 디비에 데이터 기록
            if (!TextUtils.isEmpty(sequenceNumber)) {
                // An empty sequence number skips the insert. A rowId of 0 or less only logs that
                // nothing was stored, and the follow-up still runs.
                long rowId = manager.database.insertConsumeLog(sequenceNumber, productId,
                        purchaseToken);
                if (rowId > 0) {
                    DebugLog.logDebug("KuronekoPayment", "SeqNo = " + sequenceNumber
                            + " and purchaseToken = " + purchaseToken + " is inserted.");
                } else {
                    DebugLog.logDebug("KuronekoPayment", "SeqNo = " + sequenceNumber
                            + " and purchaseToken = " + purchaseToken + " is not inserted.");
                }
            }
            // A missing runnable slot leaves the result null, and onPostExecute then does nothing.
            if (params.length >= 5) {
                return (Runnable) params[4];
            }
        } else {
            if (params.length >= 4) {
                return (Runnable) params[3];
            }
        }
        return null;
    }

    @Override
    protected final void onPostExecute(final Runnable r) {
        if (r != null) {
            r.run();
        }
        super.onPostExecute(r);
    }

}
