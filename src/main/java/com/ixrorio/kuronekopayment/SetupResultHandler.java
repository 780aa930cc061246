package com.ixrorio.kuronekopayment;

/**
 * Continues one purchase request after billing setup finishes.
 */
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
            
            // Later requestPurchase calls skip setup and go straight to the transaction id task.
            manager.setupDone = true;
            
            new TransactionIdTask(manager).execute(request, listener);
        } else {
            // Every non-OK setup code, including REMOTE_EXCEPTION, is reported as
            // BILLING_UNSUPPORTED with an empty product id. Any original exception is kept in the
            // new receipt.
            PurchaseResult purchaseResult = new PurchaseResult(ResultCode.BILLING_UNSUPPORTED);
            final PurchaseError newReceipt = new PurchaseError();            
            newReceipt.setMessage(manager.getResourceString("error_message_billing_unsupported"));
            if(result.getReceipt() != null) {
                newReceipt.setException(result.getReceipt().getException());
            }
            purchaseResult.setReceipt(newReceipt);            
            listener.onPurchase("", purchaseResult);
        }
    }

}
