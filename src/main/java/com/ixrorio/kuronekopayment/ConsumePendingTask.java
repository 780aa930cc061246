/*
 * Looks off the UI thread for an owned store purchase that matches a request's item, and hands
 * purchases to PurchaseRecordTask. Callers pass the request plus a success and a failure Runnable.
 * The Runnable chosen in the background, if any, is run in onPostExecute on the UI thread.
 */
package com.ixrorio.kuronekopayment;

import android.os.AsyncTask;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Iterator;

final class ConsumePendingTask extends AsyncTask<Object, Object, Runnable> {
	
	private PaymentManager owner;
	
	ConsumePendingTask(PaymentManager payment) {
		this.owner = payment;
	}

	
	@Override
	protected Runnable doInBackground(Object... values) {
		boolean checked = false;
		// Arguments must be the request, the success Runnable and the failure Runnable, in that
		// order.
		PaymentRequest request = (PaymentRequest)values[0];
		Runnable success = (Runnable)values[1];
		Runnable failure = (Runnable)values[2];
		
		try {
			ArrayList<String> purchaseItems = PaymentManager.getBillingService().getPurchases();
			if (purchaseItems.size() > 0) {
				for (Iterator<String> iter = purchaseItems.iterator(); iter
						.hasNext();) {
					Purchase purchase = BillingSecurity.parsePurchase(iter
							.next());
					if (request.getItemName().equals(purchase.productId)) {
						checked = true;
						// Only the matching purchase gets the callbacks, so PurchaseRecordTask
						// decides success or failure for it. The loop stops here, so purchases
						// listed after the match are not recorded.
						new PurchaseRecordTask(owner).execute(
								purchase.productId,
								purchase.token,
								"",
								success,
								failure
								);
						break;
					} else {
						// Non-matching purchases listed before the match are still recorded,
						// without callbacks.
						new PurchaseRecordTask(owner).execute(
								purchase.productId,
								purchase.token,
								"");
					}
				}
				// With at least one purchase but no match, the failure Runnable runs. With an
				// empty list, null is returned and neither callback runs.
				if (!checked) {
					return failure;
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			return failure;
		} catch (Exception e) {
			// Any other exception is only printed and falls through to null, so no callback runs.
			e.printStackTrace();
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Runnable result) {
		if (null != result) {
			result.run();
		}
		super.onPostExecute(result);
	}

}
