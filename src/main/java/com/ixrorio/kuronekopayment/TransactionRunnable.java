/*
 * Acts on the server's transaction-id reply on the UI thread. On success, it stores a
 * PendingPurchase as the owner's current request. Then, by environment, it delivers at once
 * (DEVELOP), buys the first test item in place of the requested one (QA), or buys the requested
 * item. The store payload is the transaction sequence with the user id appended, which
 * ConsumeNoticeListener later splits.
 */
package com.ixrorio.kuronekopayment;

final class TransactionRunnable implements Runnable {

	private final DeliveryResult transaction;
	private final PaymentRequest product;
	private final PurchaseListener callback;
	private TransactionIdTask task;

	TransactionRunnable(TransactionIdTask task, DeliveryResult transaction,
			PaymentRequest product, PurchaseListener callback) {
		this.task = task;
		this.transaction = transaction;
		this.product = product;
		this.callback = callback;
	}

	public void run() {
		if (transaction.success) {
			DebugLog.logDebug("KuronekoPayment", "processing product id "
					+ this.product.getItemName()
					+ " and current transactionId = " + this.transaction.trxSeq);
			// DEVELOP hands this same PendingPurchase to DeliverItemTask; the other branches start
			// the store flow after it is stored.
			task.owner.currentRequest = new PendingPurchase(this.transaction.trxSeq, this.product, this.callback);
			if (task.owner.environment == Environment.DEVELOP) {
				DebugLog.logDebug("KuronekoPayment", "DEVELOP mode is executing.");
				new DeliverItemTask(task.owner).execute(task.owner.currentRequest);
			} else if (task.owner.environment == Environment.QA) {
				// The QA request keeps the test mode, user id and description but uses
				// BillingHelper.testItemIds[0] as its item. The PendingPurchase above still holds
				// the original product.
				PaymentRequest request = new PaymentRequestBuilder(BillingHelper.testItemIds[0])
						.setTestMode(this.product.isTestMode())
						.setUserId(this.product.getUserId())
						.setDescription(this.product.getDescription())
						.build();
				DebugLog.logDebug("KuronekoPayment", "QA mode is executing.");
				// For example, trxSeq T and user id U give a payload whose first field is T and
				// whose remaining field is U.
				String developerPayload = CsvUtils.appendField(
						this.transaction.trxSeq, request.getUserId());
				task.owner.startPaymentActivity(request.getItemName(), developerPayload);				
			} else {
				String developerPayload = CsvUtils.appendField(
						this.transaction.trxSeq, this.product.getUserId());
				task.owner.startPaymentActivity(this.product.getItemName(), developerPayload);
			}
		} else {
			// The failure is reported with an empty transaction id.
			final PurchaseResult result = new PurchaseResult(ResultCode.GET_TRANSACTION_ID_ERROR);
			final PurchaseError error = new PurchaseError();
			error.setMessage(task.owner
					.getResourceString("error_message_get_transaction_id"));
			result.setError(error);
			this.callback.onPurchase("", result);
		}
	}
}
