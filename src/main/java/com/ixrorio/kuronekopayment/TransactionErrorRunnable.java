/*
 * Reports, on the UI thread, that requesting a transaction id threw. The listener gets a
 * GET_TRANSACTION_ID_ERROR result that carries the exception and a resource message. The
 * transaction id is empty because none was obtained.
 */
package com.ixrorio.kuronekopayment;

final class TransactionErrorRunnable implements Runnable {

	private final Exception exception;
	private final PurchaseListener callback;
	private TransactionIdTask task;

	TransactionErrorRunnable(TransactionIdTask task, Exception exception, PurchaseListener callback) {
		this.task = task;
		this.exception = exception;
		this.callback = callback;
	}

	public void run() {
		final PurchaseResult result = new PurchaseResult(ResultCode.GET_TRANSACTION_ID_ERROR);
		final PurchaseError error = new PurchaseError();
		error.setException(this.exception);
		error.setMessage(this.task.owner
				.getResourceString("error_message_get_transaction_id"));
		result.setError(error);
		this.callback.onPurchase("", result);
	}

}
