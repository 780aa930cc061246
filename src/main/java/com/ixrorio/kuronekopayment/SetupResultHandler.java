/*
 * Receives the billing setup result for the purchase that was waiting on it. On RESULT_OK it marks
 * setup done on the manager and starts TransactionIdTask for the stored request and listener.
 * Otherwise it reports the failure straight to the listener, which is called without a null check.
 */
package com.ixrorio.kuronekopayment;

class SetupResultHandler {
    final PaymentManager manager;    
    private final PaymentRequest request;
    private final PurchaseListener listener;
    
    SetupResultHandler(final PaymentManager manager, final PaymentRequest request, final PurchaseListener listener) {
        this.manager = manager;
        this.request = request;
        this.listener = listener;
    }
    
    public void onSetupResult(final PurchaseResult result) {
        if (result.getResultCode() == ResultCode.RESULT_OK) {
            
            // Set before the task starts, so later requestPurchase calls skip setup.
            manager.setupDone = true;
            
            new TransactionIdTask(manager).execute(request, listener);
        } else {
            // Every non-OK setup code, including REMOTE_EXCEPTION, is reported as
            // BILLING_UNSUPPORTED with an empty transaction id. Any original exception is kept in the
            // new error.
            PurchaseResult purchaseResult = new PurchaseResult(ResultCode.BILLING_UNSUPPORTED);
            final PurchaseError error = new PurchaseError();            
            // The message is the host app's billing-unsupported string, looked up by name.
            error.setMessage(manager.getResourceString("error_message_billing_unsupported"));
            if(result.getError() != null) {
                error.setException(result.getError().getException());
            }
            purchaseResult.setError(error);            
            listener.onPurchase("", purchaseResult);
        }
    }

}
