/*
 * Requests a transaction id from the payment server for a purchase request, off the UI thread.
 * Outside DEVELOP, it first loads the store's SKU details to get the price and currency; a missing
 * SKU ends in ItemUnavailableRunnable. The server reply goes to TransactionRunnable, and an
 * exception to TransactionErrorRunnable, each posted to the UI thread.
 */
package com.ixrorio.kuronekopayment;

import android.os.AsyncTask;
import android.os.Build;

import java.util.HashMap;

final class TransactionIdTask extends AsyncTask<Object, Object, Void> {

	PaymentManager owner;
	
	TransactionIdTask(PaymentManager payment) {
		owner = payment;
	}

	@Override
	protected Void doInBackground(Object... values) {
		// Holding owner.lock for the whole body means only one of these tasks does its SKU lookup
		// and server call at a time.
		synchronized (owner.lock) {
			PaymentRequest request = (PaymentRequest)values[0];
			PurchaseListener listener = (PurchaseListener)values[1];
			
			String productId = request.getItemName();
			SkuDetails skuDetails = null;
			String price = "";
			String currency = "";
			if (owner.environment == Environment.DEVELOP)
				skuDetails = null;
			else {
				try {
					skuDetails = PaymentManager.getBillingService().getSkuDetails(productId);
				} catch (Exception e) {
					e.printStackTrace();
					skuDetails = null;
				}					
			}
			
			// In DEVELOP, skuDetails is always null, but the request still goes out with empty
			// price and currency.
			if (null == skuDetails && owner.environment != Environment.DEVELOP) {
				owner.activity.runOnUiThread(new ItemUnavailableRunnable(TransactionIdTask.this, listener));
			} else {
				if (owner.environment != Environment.DEVELOP) {
					// skuDetails is non-null here, because a null value outside DEVELOP was
					// handled by the branch above.
					price = skuDetails.getPriceAmount();
					currency = skuDetails.getCurrencyCode();
				}
				try {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("store_code", "2");
					map.put("prod_id", productId);
					map.put("game_id", owner.security.getGameId());
					map.put("device_name", Build.MODEL);
					map.put("user_id", owner.security.getNonce());
					map.put("pf_code", owner.security.getPfCode());
					map.put("pf_version", owner.security.getPfVersion());
					map.put("os_code", "2");
					map.put("os_version", Build.VERSION.RELEASE);
					map.put("gs_request_string", request.getDescription());
					map.put("price", price);
					map.put("currency", currency);
					
					// A reply is passed on even when its success flag is false;
					// TransactionRunnable reports that case.
					DeliveryResult transaction = PaymentManager.apiClient.requestTransactionId(map);
	
	                owner.activity.runOnUiThread(new TransactionRunnable(
	                	TransactionIdTask.this, transaction, request, listener));
	            } catch (Exception e) {
	            	// This also catches exceptions thrown while building the map, such as from the
	            	// security getters.
	            	e.printStackTrace();
	                owner.activity.runOnUiThread(new TransactionErrorRunnable(
	                	TransactionIdTask.this, e, listener));
	            }
			}
		}
		
		return null;
	}

}
