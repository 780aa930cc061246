package com.ixrorio.kuronekopayment;

final class ItemUnavailableRunnable implements Runnable {

	private final PurchaseListener callback;
	private TransactionIdTask task;

	ItemUnavailableRunnable(TransactionIdTask task, PurchaseListener callback) {
		this.task = task;
		this.callback = callback;
	}

	/**
	 * Runs on the UI thread. The transaction id is empty because no item could be resolved.
	 */
	public void run() {
		final PurchaseResult result = new PurchaseResult(ResultCode.RESULT_ITEM_UNAVAILABLE);
		final PurchaseError error = new PurchaseError();
		error.setMessage(this.task.owner.getResourceString("error_message_item_unavailable"));
		result.setError(error);
		this.callback.onPurchase("", result);
	}

}
