/*
 * Binds to the in-app billing service for a BillingHelper. On connect it stores the service proxy
 * on the helper and asks whether billing API version 3 supports "inapp" items for the host
 * package. It reports the outcome to the optional SetupResultHandler as RESULT_OK,
 * RESULT_BILLING_UNAVAILABLE or REMOTE_EXCEPTION. On disconnect it clears the helper's service
 * reference.
 */
package com.ixrorio.kuronekopayment;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

final class BillingServiceConnection implements ServiceConnection {
    private BillingHelper billingHelper;
    /**
     * May be null; every report below is then skipped, so setup ends without any callback.
     */
    private final SetupResultHandler listener;

    BillingServiceConnection(final BillingHelper billingHelper, final SetupResultHandler listener) {
        this.billingHelper = billingHelper;
        this.listener = listener;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder serviceIBinder) {
        DebugLog.logDebug(BillingHelper.TAG, "Billing service connected.");
        // Stored on the helper before the support check, so the proxy is set even when the check
        // fails or throws.
        billingHelper.service = IInAppBillingService.Stub.asInterface(serviceIBinder);
        final String packageName = billingHelper.activity.getPackageName();
        try {
            // v3 여부 확인
            DebugLog.logDebug(BillingHelper.TAG, "Checking for in-app billing 3 support.");
            // Any nonzero response counts as unsupported; only 0 leads to RESULT_OK.
            final int response = billingHelper.service.isBillingSupported(3, packageName, "inapp");
            if (response != 0) {
                if (listener != null) {
                    DebugLog.logDebug(BillingHelper.TAG, "Error checking for billing v3 support.");
                    PurchaseResult result = new PurchaseResult(ResultCode.RESULT_BILLING_UNAVAILABLE);
                    listener.onSetupResult(result);
                }
            } else {
                DebugLog.logDebug(BillingHelper.TAG,
                        "In-app billing version 3 supported for " + packageName);
                if (listener != null) {
                    PurchaseResult result = new PurchaseResult(ResultCode.RESULT_OK);
                    listener.onSetupResult(result);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            if (listener != null) {
                // A RemoteException gets its own code, and the exception travels in the error so
                // the handler can pass it on.
                PurchaseResult result = new PurchaseResult(ResultCode.REMOTE_EXCEPTION);
                PurchaseError error = new PurchaseError();
                error.setException(e);
                result.setError(error);
                listener.onSetupResult(result);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        DebugLog.logDebug(BillingHelper.TAG, "Billing service disconnected.");
        // Only the stored proxy is dropped; nothing here rebinds or tells the setup listener.
        billingHelper.service = null;
    }
}
