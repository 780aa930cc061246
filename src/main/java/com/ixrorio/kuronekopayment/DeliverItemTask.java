/*
 * Asks the server to deliver the item for a pending transaction and routes the outcome to the UI
 * thread. On success, the delivered items go to DeliverSuccessRunnable. On any failure, a
 * DELIVER_ITEM_ERROR result's JSON log is stored under error-log id Integer.MAX_VALUE and a
 * non-cancelable retry/cancel dialog is shown. Retry starts a fresh task for the same purchase.
 * Cancel leads through CancelDeliverListener to DismissPurchaseListener, which reports the result.
 */
package com.ixrorio.kuronekopayment;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.AsyncTask;

import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;

final class DeliverItemTask extends AsyncTask<Object, Object, Void> {

	PaymentManager owner;
	
	DeliverItemTask(PaymentManager owner) {
		this.owner = owner;
	}

	@Override
	protected Void doInBackground(Object... values) {
		final PendingPurchase purchaseInfo = (PendingPurchase)values[0];
		DeliveryResult deliveryResult = null;

		// build failed case
		final PurchaseResult result = new PurchaseResult(ResultCode.DELIVER_ITEM_ERROR);
		result.setError(new PurchaseError());

		try {
			deliveryResult = PaymentManager.apiClient.deliverItem(
					purchaseInfo.getTransactionId());
		} catch (ConnectTimeoutException e) {
			// All three catches do the same thing. A timeout or any other exception leaves
			// deliveryResult null, which sends control down the failure path.
			result.getError().setException(e);
		} catch (SocketTimeoutException e) {
			result.getError().setException(e);
		} catch (Exception e) {
			result.getError().setException(e);
		}

		// A non-null response whose success flag is false also takes the failure path, with no
		// exception set.
		if (deliveryResult != null && deliveryResult.success) {
			// build succeeded case
			final List<DeliveredItem> deliverResults = deliveryResult.successItems;
			owner.activity.runOnUiThread(new DeliverSuccessRunnable(DeliverItemTask.this, deliverResults, purchaseInfo));
		} else {
			result.getError().setMessage(owner.getResourceString("error_message_item_deliver"));
			final String logForm = owner.buildLogJson(purchaseInfo.getTransactionId(), purchaseInfo.getRequest(), result);
			
			// Deleting first means the insert never meets an existing row with the same _id, so at
			// most one log is kept under this id.
			owner.database.deleteErrorLog(Integer.MAX_VALUE);
			owner.database.insertErrorLog(Integer.MAX_VALUE, logForm);
			// The builder is prepared on this background thread; only create().show() runs on the
			// UI thread, through ShowDialogRunnable.
			AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
			// Not cancelable, so the back key cannot close the dialog without one of the two
			// listeners running.
			builder.setCancelable(false);
			String packageName = owner.activity.getPackageName();
			Resources resource = owner.activity.getResources();
			builder.setTitle(owner.activity.getString(resource.getIdentifier("deliver_dialog_title", "string", packageName)));
			builder.setMessage(owner.activity.getString(resource.getIdentifier("deliver_dialog_message", "string", packageName)));
			String posiBtnStr = owner.activity.getString(resource.getIdentifier("deliver_dialog_retry_button", "string", packageName));
			builder.setPositiveButton(posiBtnStr, new RetryDeliverListener(DeliverItemTask.this, purchaseInfo));
			String negaBtnStr = owner.activity.getString(resource.getIdentifier("deliver_dialog_cancel_button", "string", packageName));
			builder.setNegativeButton(negaBtnStr, new CancelDeliverListener(DeliverItemTask.this, purchaseInfo, result, logForm));			
			owner.activity.runOnUiThread(new ShowDialogRunnable(DeliverItemTask.this, builder));
		}
		return null;
	}

}
