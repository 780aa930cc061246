/*
 * Runs an in-app purchase in two round trips. purchaseForItem or purchaseForItemAndStore stores
 * the item and the result listener, then asks coreExtra for a payment code. onPaymentCodeComplete
 * receives that code and passes the purchase to the payment manager, which later calls onPurchase
 * with the store outcome. Both callbacks report to the same listener with 1 for a purchased item
 * and 0 otherwise, and send the outcome to the result endpoint. initGooglePaymentSystem must run
 * first, and itemId, itemName, paymentCode and product are shared fields, so starting a second
 * purchase before the first finishes overwrites them.
 */
package com.syronix.payment;

import android.app.Activity;
import android.util.Log;

import com.ixrorio.kuronekopayment.BillingSecurity;
import com.ixrorio.kuronekopayment.PaymentManager;
import com.ixrorio.kuronekopayment.PaymentRequest;
import com.ixrorio.kuronekopayment.PaymentRequestBuilder;
import com.ixrorio.kuronekopayment.Purchase;
import com.ixrorio.kuronekopayment.PurchaseError;
import com.ixrorio.kuronekopayment.PurchaseListener;
import com.ixrorio.kuronekopayment.PurchaseResult;
import com.ixrorio.kuronekopayment.PurchaseState;
import com.ixrorio.kuronekopayment.ResultCode;
import com.ixrorio.kuronekopayment.ServerEnvironment;
import com.ixrorio.kuronekopayment.SignatureVerifier;
import com.nhn.plist.PlistException;

import java.io.IOException;

import java.util.ArrayList;
import java.util.HashMap;

public class Volt3Payment implements PurchaseListener, OnPaymentCodeRequsetListener {

	private PaymentRequest product;

	private BillingSecurity billInfo;

	private Activity volt3PaymentActivity;

	private static final String TAG = "Volt3Payment";

	// core extra instance
	private Volt3PaymentCoreExtra coreExtra;

	private static Volt3Payment volt3PayInstance;

	private PaymentManager paymentInstance;

	private ArrayList<CatalogEntry> CATALOG;

	private String memberId;

	/**
	 * Only switches debug logging off; no payment objects exist until initGooglePaymentSystem
	 * runs.
	 */
	public Volt3Payment(Activity volt3PaymentActivity) {
		enablePaymentDebugMode(false);
		this.volt3PaymentActivity = volt3PaymentActivity;
	}

	public static Volt3Payment getInstance() {
		return volt3PayInstance;
	}

	/**
	 * Both debug methods set the same static PaymentManager switch, so the later call wins for
	 * every instance.
	 */
	public void enableDebugMode(boolean value) {
		PaymentManager.setDebugLogging(value);
	}

	public void enablePaymentDebugMode(boolean isDebug) {
		PaymentManager.setDebugLogging(isDebug);
	}

	/**
	 * 商品情報を返す
	 * 
	 * @return
	 *         <ul>
	 *         <li>成功、読み込み済みの商品情報</li>
	 *         <li>失敗、null</li>
	 *         </ul>
	 */
	public ArrayList<CatalogEntry> getItemsInfo() {
		return CATALOG;
	}

	/**
	 * CATALOG is null until initGooglePaymentSystem has run, and iterating it before that throws
	 * NullPointerException; a repeated itemId keeps the last name.
	 */
	public HashMap<String, String> getItemsInfoMap() {
		HashMap<String, String> result = new HashMap<String, String>();
		for (CatalogEntry item : CATALOG) {
			result.put(item.itemId, item.itemName);
		}
		return result;
	}

	public void initGooglePaymentSystem(final String googleKey) {
		coreExtra = new Volt3PaymentCoreExtra(
				volt3PaymentActivity.getApplicationContext());

		if (coreExtra != null) {
			// The verifier checks each signed purchase against googleKey through GameSecurity;
			// game id and app version come from the core helper.
			billInfo = new BillingSecurity(coreExtra.shareCoreGameId(),
					"4", coreExtra.shareCoreGameVersion(),
					new SignatureVerifier() {
						@Override
						public boolean verify(final String signData,
								final String sign) {
							return GameSecurity.verifyPurchase(googleKey,
									signData, sign);
						}
					});

			// memberId is sent with every purchase request, failure report and delivery email.
			memberId = coreExtra.shareVolt3Id();
			CATALOG = coreExtra.loadDefaultPaymentLists();
			paymentInstance = PaymentManager.getInstance(volt3PaymentActivity,
					billInfo);
			// Mode 1 selects ALPHA. Call setPaymentMode(2) afterwards to switch to REAL.
			setPaymentMode(1);
		}
	}

	public void loadCustomPaymentEnv(final String fileName) throws PlistException, IOException {
		coreExtra.loadCutomPaymentConfig(fileName);
	}

	@Override
	public void onPaymentCodeComplete(long certificationCode,
			String certificationMsg) {
		// 認証は成功以外は買い物に進めない
		product = new PaymentRequestBuilder(itemId).setUserId(itemName)
				.setDescription(certificationMsg).build();
		// Kept so that onPurchase can send the same code with its result notification.
		paymentCode = certificationMsg;
		Log.d(TAG, certificationMsg + ", memberid:" + memberId);
		// Short-circuit order means requestPurchase runs only for code 1 with a non-empty
		// payment code.
		if (certificationCode == 1 && certificationMsg != null
				&& !"".equals(certificationMsg)
				&& paymentInstance.requestPurchase(product, memberId, this)) {
			Log.d(TAG, "購入できます");
		} else {
			Log.d(TAG, "購入できません");
			// Failure is reported with 0, and the result endpoint is notified only when a listener
			// is registered. For example, code 1 with an empty payment code lands here.
			if (outPutListener != null) {
				String exceptionContent = "resultCode:" + certificationCode
						+ "\n" + ", paymentCode:" + certificationMsg + "\n"
						+ ", memberId:" + memberId + "\n" + ", itemId:"
						+ itemId + "\n" + ", itemName:" + itemName;
				outPutListener.onPaymentComplete(0, exceptionContent);
				Log.d(TAG, exceptionContent);
				coreExtra.requestForPaymentResult(product.getItemName(),
						certificationMsg);
			}
		}
	}

	@Override
	public void onPurchase(String transactionId, PurchaseResult result) {
		// product is set by onPaymentCodeComplete, which must run before this callback.
		Log.d(TAG, "buying: " + product.getItemName() + "; transactionId: "
				+ transactionId);
		// Result 코드라 해석해도 상관없음
		ResultCode resultLevel = result.getResultCode();
		PurchaseError resultMessage = result.getError();
		String viewMessage = "";
		switch (resultLevel) {
		// 구매가 성공했다、 주문정보를 취득
		case RESULT_OK:
			Purchase purchase = result.getPurchase();
			// 정상적으로 마켓과 통신 된 경우
			int purchaseResult = 0;
			// Only PURCHASED gives 1. Canceled, refunded and unknown states report 0 but still
			// pass the order details.
			if (purchase.state == PurchaseState.PURCHASED) {
				// valid purchase
				purchaseResult = 1;
			} else if (purchase.state == PurchaseState.CANCELED
					|| purchase.state == PurchaseState.REFUNDED) {
				// invalid purchase
			} else {
				// unknown purchase
			}
			viewMessage = "productId:" + purchase.productId + "\norderId:"
					+ purchase.orderId + "\npurchaseState:"
					+ purchase.state + "\ncontent_from_game_server:"
					+ result.getSignedData();
			if (outPutListener != null) {
				outPutListener.onPaymentComplete(purchaseResult, viewMessage);
			}
			break;
		// Each of these codes reports 0 with the transaction id, the result code and the error
		// message when there is one.
		case RESULT_DEVELOPER_ERROR:
		case RESULT_ERROR:
		case REMOTE_EXCEPTION:
		case RESULT_SERVICE_UNAVAILABLE:
		case BILLING_UNSUPPORTED:
		case RESULT_BILLING_UNAVAILABLE:
		case RESULT_ITEM_UNAVAILABLE:
		case RESULT_USER_CANCELED:
		case GET_TRANSACTION_ID_ERROR:
		case SIGNATURE_VERIFICATION_ERROR:
			if (resultMessage != null) {
				viewMessage = "transactionId:" + transactionId
						+ "\nResult Level:" + result.getResultCode()
						+ "\nErrorMessage:" + resultMessage.getMessage();
			} else {
				viewMessage = "transactionId:" + transactionId
						+ "\nResult Level:" + result.getResultCode();
			}
			// Logs the underlying exception with its stack trace when the error carries one.
			if (resultMessage != null && resultMessage.getException() != null) {
				Log.e(TAG, resultMessage.getException().getMessage(),
						resultMessage.getException());
			}
			if (outPutListener != null) {
				outPutListener.onPaymentComplete(0, viewMessage);
			}
			break;
		// Unlike the other errors, this also passes the game id, memberId and transactionId to
		// sendDeliveryEmail before reporting 0.
		case DELIVER_ITEM_ERROR:
			if (resultMessage != null) {
				viewMessage = "transactionId:" + transactionId
						+ "\nResult Level:" + result.getResultCode()
						+ "\nErrorMessage:" + resultMessage.getMessage();
			} else {
				viewMessage = "transactionId:" + transactionId
						+ "\nResult Level:" + result.getResultCode();
			}
			if (resultMessage != null && resultMessage.getException() != null) {
				Log.e(TAG, resultMessage.getException().getMessage(),
						resultMessage.getException());
			}

			paymentInstance.sendDeliveryEmail(billInfo.getGameId(),
					memberId, transactionId);
			if (outPutListener != null) {
				outPutListener.onPaymentComplete(0, viewMessage);
			}
			break;
		// Other codes send no report to the listener, but the result notification below still
		// runs.
		default:
			break;
		}
		// Runs after every branch, sending the item name and the payment code captured in
		// onPaymentCodeComplete.
		coreExtra.requestForPaymentResult(product.getItemName(), paymentCode);
		Log.d(TAG, viewMessage);
	}

	/**
	 * When null, outcomes are only logged, and onPaymentCodeComplete also skips its result
	 * notification.
	 */
	private OnPaymentResultListener outPutListener = null;

	private String itemName;

	private String paymentCode;

	/**
	 * Returns false only before initialization. True means the code request was sent, not that
	 * anything was bought. The one argument serves as both item id and item name.
	 */
	public boolean purchaseForItem(final String itemName, final int itemAmount,
			final OnPaymentResultListener purchaseListener) {
		this.itemId = itemName;
		Log.d(TAG, "itemName:" + itemName);
		if (coreExtra == null) {
			return false;
		}
		this.itemName = itemName;
		outPutListener = purchaseListener;
		coreExtra.requestForPaymentCode(itemName, this);
		return true;
	}

	private String itemId;

	/**
	 * Same flow with a separate item id; itemName is what goes to the code request as productid.
	 */
	public boolean purchaseForItemAndStore(final String itemName,
			String itemId, final OnPaymentResultListener purchaseListener) {
		if (coreExtra == null) {
			return false;
		}
		this.itemName = itemName;
		this.itemId = itemId;
		outPutListener = purchaseListener;
		coreExtra.requestForPaymentCode(itemName, this);
		return true;
	}

	/**
	 * Requires initGooglePaymentSystem first, because paymentInstance is set only there.
	 */
	public void releasePayment() {
		paymentInstance.release();
	}

	/**
	 * 0, 1 and 2 select DEVELOPE, ALPHA and REAL. Any other value leaves the static environment
	 * unchanged.
	 */
	public void setPaymentMode(final int serverMode) {
		switch (serverMode) {
		case 0:
			PaymentManager.setServerEnvironment(ServerEnvironment.DEVELOPE);
			break;
		case 1:
			PaymentManager.setServerEnvironment(ServerEnvironment.ALPHA);
			break;
		case 2:
			PaymentManager.setServerEnvironment(ServerEnvironment.REAL);
			break;
		default:

			break;
		}
	}

}
