/*
 * Drives the payment plugin through whole purchases. startCore certifies a core account first
 * because purchases carry its auid, and it leaves the payment plugin uninitialised. Each test then
 * calls initVolt3Payment with a key. store() starts the purchase, builds the payment activity from
 * the intent it sent and feeds it the billing service's answer. Results are read from three
 * places: the nativeOnPurchaseItemResult callback, the transactions the payment library's server
 * recorded, and the codes and notifications the payment server recorded. The tests cover key
 * checks, host choice, settings, failures, the catalogue, release, the payment code listener and
 * every result level of onPurchase.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.app.Instrumentation.ActivityResult;
import android.content.Intent;

import com.ixrorio.kuronekopayment.KuronekoPaymentActivity;
import com.ixrorio.kuronekopayment.Purchase;
import com.ixrorio.kuronekopayment.PurchaseError;
import com.ixrorio.kuronekopayment.PurchaseResult;
import com.ixrorio.kuronekopayment.PurchaseState;
import com.ixrorio.kuronekopayment.ResultCode;
import com.nhn.volt.api.impl.VoltCoreImpl;
import com.syronix.payment.OnPaymentCodeRequsetListener;
import com.syronix.payment.Volt3Payment;
import com.syronix.payment.Volt3PaymentCoreExtra;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import standin.BillingService;
import standin.Device;
import standin.KuronekoServer;
import standin.NativeGame;
import standin.VoltPaymentServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static standin.Device.await;

@RunWith(RobolectricTestRunner.class)
public class Volt3PaymentInstanceTest {
	private Activity host;
	private Volt3PaymentInstance payment;
	private String auid;
	/**
	 * A copy-on-write list, because purchase listeners may add entries from other threads while
	 * the test reads it.
	 */
	private final List<String> got = new CopyOnWriteArrayList<String>();

	@Before
	public void startCore() throws Exception {
		Device.prepare();
		host = Device.launch();
		Volt3CoreInstance core = (Volt3CoreInstance) NativeGame.plugin("org.cocos2dx.plugin.Volt3CoreInstance");
		core.loadVolt3CoreGameEnv("volt3_env.json");
		core.startVolt3Core();
		assertEquals(1L, NativeGame.await("nativeOnCertificationResult", 10000).arg(1));
		// The auid is kept so tests can compare it with user_id, memberId and the support mail
		// text.
		auid = VoltCoreImpl.getInstance(host).getAuidValue();
		payment = (Volt3PaymentInstance) NativeGame.plugin("org.cocos2dx.plugin.Volt3PaymentInstance");
		// The certification callback is dropped so result() sees only purchase callbacks.
		NativeGame.clear();
	}

	private static Field field(Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		// Needed because the fields read and written through this helper are not public.
		f.setAccessible(true);
		return f;
	}

	/** What the native side got: result and message. */
	private String result() throws Exception {
		// This polls the recorded calls until a purchase result appears, then clears them so the
		// next result() waits for a new one.
		NativeGame.Call call = await(() -> NativeGame.calls().stream()
				.filter(c -> c.name.equals("nativeOnPurchaseItemResult")).findFirst().orElse(null));
		NativeGame.clear();
		// arg(0) carries the plugin's class path in slash form.
		assertEquals("org/cocos2dx/plugin/Volt3PaymentInstance", call.arg(0));
		// The value is "<result> <message>", for example "1 productId:gas_001\n...".
		return call.arg(1) + " " + call.arg(2);
	}

	/** Runs the purchase through the payment activity and the store's buy screen. */
	private void store(Runnable purchase) throws Exception {
		purchase.run();
		Intent start = await(() -> shadowOf(host).getNextStartedActivity());
		// The activity is built from the captured intent, so it gets the extras the plugin put in
		// it.
		ActivityController<KuronekoPaymentActivity> pay = Robolectric.buildActivity(KuronekoPaymentActivity.class, start).setup();
		ActivityResult answer = BillingService.answer();
		// The billing service's answer is handed back as the activity result, which is how the
		// store screen's outcome reaches the library.
		shadowOf(pay.get()).callOnActivityResult(708010807, answer.getResultCode(), answer.getResultData());
		// Tearing the activity down keeps one test's activity from lingering into the next
		// purchase.
		pay.pause().stop().destroy();
	}

	private String buy(String item) throws Exception {
		store(() -> payment.purchaseItem(item, 1));
		return result();
	}

	/** The n-th result notification (from 1) the payment server got. */
	private VoltPaymentServer.Payment notification(int n) throws Exception {
		// n counts from 1, so n = 1 reads index 0. Until that many notifications exist the lambda
		// returns null, and await keeps waiting.
		return await(() -> VoltPaymentServer.notifications.size() >= n ? VoltPaymentServer.notifications.get(n - 1) : null);
	}

	private static <T> T only(Iterable<T> values) {
		// This returns the first element and does not check that there is exactly one.
		return values.iterator().next();
	}

	private String string(String name) {
		// Expected messages are looked up by resource name, so they match whatever text the
		// resources hold.
		return host.getString(host.getResources().getIdentifier(name, "string", host.getPackageName()));
	}

	@Test
	public void initialisesFromTheCoreAccountInAlphaWithTheGoogleKey() throws Exception {
		// This purchase comes before initialisation. Only one payment code exists at the end, so
		// it requested none.
		payment.purchaseItem("gas_001", 1);
		KeyPairGenerator keys = KeyPairGenerator.getInstance("RSA");
		keys.initialize(1024);
		// A freshly generated key cannot verify the billing service's signature. The result is a
		// signature error, and the transaction gets no orderId.
		payment.initVolt3Payment(Base64.getEncoder().encodeToString(keys.generateKeyPair().getPublic().getEncoded()));
		BillingService.pay("gas_001");
		String result = buy("gas_001");
		KuronekoServer.Transaction trx = only(KuronekoServer.transactions.values());
		assertEquals("0 transactionId:" + trx.trxSeq + "\nResult Level:SIGNATURE_VERIFICATION_ERROR\nErrorMessage:"
				+ string("error_message_signature_verify"), result);
		assertNull(trx.orderId);
		// By default purchases go to the alpha host with the game id, platform code, version and
		// the account's auid.
		assertEquals("alpha.kuroneko.example SJDAMEPRI 4 1.0.0 " + auid, trx.host + " " + trx.form.get("game_id") + " "
				+ trx.form.get("pf_code") + " " + trx.form.get("pf_version") + " " + trx.form.get("user_id"));
		assertEquals(1, VoltPaymentServer.codes.size());
	}

	@Test
	public void paidPurchaseReachesTheGameWithItsDetails() throws Exception {
		payment.initVolt3Payment(BillingService.publicKey());
		BillingService.pay("gas_001");
		String result = buy("gas_001");
		KuronekoServer.Transaction trx = only(KuronekoServer.transactions.values());
		VoltPaymentServer.Payment code = only(VoltPaymentServer.codes.values());
		// startsWith is used because the server content goes on past trx_seq.
		assertTrue(result.startsWith("1 productId:gas_001\norderId:" + trx.orderId
				+ "\npurchaseState:PURCHASED\ncontent_from_game_server:{\"trx_seq\":\"" + trx.trxSeq + "\""));
		assertEquals("payment-server.example gas_001 " + auid, code.host + " " + code.productId + " " + code.auid);
		// The payment code from the payment server is handed to the library as gs_request_string.
		assertEquals(code.paymentCode, trx.form.get("gs_request_string"));
		VoltPaymentServer.Payment sent = notification(1);
		assertEquals("payment-server.example gas_001 " + code.paymentCode, sent.host + " " + sent.productId + " " + sent.paymentCode);
	}

	@Test
	public void settingsFileNamesThePaymentServer() throws Exception {
		payment.initVolt3Payment(BillingService.publicKey());
		// A missing file loaded before the good one must not stop the good one from taking effect.
		payment.loadVolt3PaymentGameEnv("missing.json");
		payment.loadVolt3PaymentGameEnv("volt3_env.json");
		// No BillingService.pay() call was made here, so the billing answer is a user cancel.
		String result = buy("gas_001");
		assertEquals("0 transactionId:" + only(KuronekoServer.transactions.keySet()) + "\nResult Level:RESULT_USER_CANCELED\nErrorMessage:"
				+ string("error_message_user_canceled"), result);
		VoltPaymentServer.Payment code = only(VoltPaymentServer.codes.values());
		VoltPaymentServer.Payment sent = notification(1);
		// Both the code request and the result notification go to the host named in
		// volt3_env.json.
		assertEquals("api.volt.example api.volt.example " + code.paymentCode, code.host + " " + sent.host + " " + sent.paymentCode);
	}

	@Test
	public void refusedCodeAndLibraryFailureReachTheGameAsZero() throws Exception {
		payment.initVolt3Payment(BillingService.publicKey());
		VoltPaymentServer.refuse(true);
		payment.purchaseItem("gas_001", 1);
		// When the payment server refuses a code, the purchase fails before reaching the store.
		// The message still lists the member and item, with an empty code.
		assertEquals("0 resultCode:" + 0x81000003L + "\n, paymentCode:\n, memberId:" + auid + "\n, itemId:gas_001\n, itemName:gas_001",
				result());
		// The result notification is still sent, with an empty payment code.
		assertEquals("", notification(1).paymentCode);
		VoltPaymentServer.refuse(false);
		KuronekoServer.down(true);
		payment.purchaseItem("gas_001", 1);
		assertEquals("0 transactionId:\nResult Level:GET_TRANSACTION_ID_ERROR\nErrorMessage:"
				+ string("error_message_get_transaction_id"), result());
		// The notification carries the code that was issued for this attempt.
		assertEquals(only(VoltPaymentServer.codes.keySet()), notification(2).paymentCode);
	}

	@Test
	public void buildEnvironmentPicksTheGameServerAndDebugModeTheLibraryLog() throws Exception {
		payment.initVolt3Payment(BillingService.publicKey());
		String[] hosts = { "dev.kuroneko.example", "alpha.kuroneko.example", "api.kuroneko.example" };
		for (int mode = 0; mode < 3; mode++) {
			// Debug mode is on only in mode 2, and the library writes log lines only then.
			payment.setDebugMode(mode == 2);
			payment.setBuildEnviroment(mode);
			KuronekoServer.transactions.clear();
			payment.purchaseItem("gas_001", 1);
			// Waiting for the activity start ensures the transaction has been created before its
			// host is read.
			await(() -> shadowOf(host).getNextStartedActivity());
			assertEquals(hosts[mode], only(KuronekoServer.transactions.values()).host);
			assertEquals(mode == 2, !ShadowLog.getLogsForTag("KuronekoPayment").isEmpty());
		}
		payment.setDebugMode(false);
	}

	@Test
	public void catalogueStorePurchaseAndRelease() throws Exception {
		payment.initVolt3Payment(BillingService.publicKey());
		// pluginProcess is static, so it is read with a null receiver.
		Volt3Payment volt3 = (Volt3Payment) field(Volt3PaymentInstance.class, "pluginProcess").get(null);
		assertEquals(Arrays.asList("gas_001", "gas_002", "gas_none", "android.test.purchased", "android.test.item_unavailable"),
				volt3.getItemsInfo().stream().map(e -> e.itemId).collect(Collectors.toList()));
		assertEquals("gas two", volt3.getItemsInfoMap().get("gas_002"));
		BillingService.pay("gas_002");
		// The payment code is requested for gas_001 while the store sells gas_002, as the later
		// assertions on each product show.
		store(() -> assertTrue(volt3.purchaseForItemAndStore("gas_001", "gas_002", (rst, token) -> got.add(rst + " " + token))));
		assertTrue(await(() -> got.isEmpty() ? null : got.get(0)).startsWith("1 productId:gas_002\n"));
		VoltPaymentServer.Payment code = only(VoltPaymentServer.codes.values());
		assertEquals("gas_001", code.productId);
		assertEquals(code.paymentCode, notification(1).paymentCode);
		int bound = shadowOf(host.getApplication()).getBoundServiceConnections().size();
		volt3.releasePayment();
		// Releasing unbinds exactly one service connection.
		assertEquals(bound - 1, shadowOf(host.getApplication()).getBoundServiceConnections().size());
	}

	@Test
	public void paymentCodeComesOnlyFromAResultOneReply() throws Exception {
		Volt3PaymentCoreExtra extra = new Volt3PaymentCoreExtra(host);
		// The listener is set straight on the private field, so the test needs no code request.
		field(Volt3PaymentCoreExtra.class, "codeListener").set(extra,
				(OnPaymentCodeRequsetListener) (code, message) -> got.add(code + ":" + message));
		extra.onCertificationComplete(1, "{\"result\":1,\"paymentcode\":\"P1\"}");
		extra.onCertificationComplete(1, "{\"result\":0,\"paymentcode\":\"P2\"}");
		extra.onCertificationComplete(1, "{\"result\":1}");
		extra.onCertificationComplete(7, "P3");
		extra.onCertificationComplete(7, null);
		// Only status 1 with result 1 and a paymentcode yields a code. Any other status gives an
		// empty message, including for a null body.
		assertEquals(Arrays.asList("1:P1", "1:", "1:", "7:", "7:"), got);
	}

	private static PurchaseResult purchaseResult(ResultCode code, PurchaseState state, String message) throws Exception {
		// PurchaseResult's constructor is not public, so it is made accessible to build results
		// the library would produce.
		Constructor<PurchaseResult> make = PurchaseResult.class.getDeclaredConstructor(ResultCode.class);
		make.setAccessible(true);
		PurchaseResult result = make.newInstance(code);
		if (state != null) {
			Constructor<?> purchase = Purchase.class.getDeclaredConstructors()[0];
			purchase.setAccessible(true);
			// Purchase's first declared constructor is called with a state, order id O1, product
			// gas_001 and empty or zero remaining fields.
			field(PurchaseResult.class, "purchase").set(result, purchase.newInstance(state, "O1", "gas_001", "", 0L, "", ""));
			// signedData "S" is what appears as content_from_game_server in the message.
			field(PurchaseResult.class, "signedData").set(result, "S");
		}
		if (message != null) {
			PurchaseError error = new PurchaseError();
			error.setMessage(message);
			field(PurchaseResult.class, "error").set(result, error);
		}
		return result;
	}

	@Test
	public void everyResultLevelGivesItsMessageAndANotification() throws Exception {
		payment.initVolt3Payment(BillingService.publicKey());
		Volt3Payment volt3 = (Volt3Payment) field(Volt3PaymentInstance.class, "pluginProcess").get(null);
		// With codes refused, purchaseForItem registers the listener without opening the store,
		// and its notification is consumed as number 1.
		VoltPaymentServer.refuse(true);
		volt3.purchaseForItem("gas_001", 1, (rst, token) -> got.add(rst + " " + token));
		notification(1);
		// Every onPurchase below sends one more notification, and `sent` tracks its 1-based index.
		int sent = 1;
		for (PurchaseState state : PurchaseState.values()) {
			got.clear();
			volt3.onPurchase("T1", purchaseResult(ResultCode.RESULT_OK, state, null));
			// Of all purchase states, only PURCHASED reports 1.
			assertEquals((state == PurchaseState.PURCHASED ? 1 : 0) + " productId:gas_001\norderId:O1\npurchaseState:" + state
					+ "\ncontent_from_game_server:S", got.get(0));
			notification(++sent);
		}
		for (ResultCode code : ResultCode.values()) {
			if (code == ResultCode.RESULT_OK) {
				continue;
			}
			got.clear();
			volt3.onPurchase("T1", purchaseResult(code, null, code == ResultCode.RESULT_ERROR ? null : "M"));
			notification(++sent);
			// RESULT_ERROR is built without an error object, so its message has no ErrorMessage
			// line.
			String expected = "0 transactionId:T1\nResult Level:" + code + (code == ResultCode.RESULT_ERROR ? "" : "\nErrorMessage:M");
			// Already-owned and not-owned results are notified to the server but never passed to
			// the listener.
			boolean reported = code != ResultCode.RESULT_ITEM_ALREADY_OWNED && code != ResultCode.RESULT_ITEM_NOT_OWNED;
			assertEquals(reported ? Arrays.asList(expected) : Arrays.asList(), got);
		}
		// One of the results started a chooser wrapping a mail intent whose text holds the game
		// id, member id and transaction id.
		Intent mail = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("\nGameID:SJDAMEPRI\nMemberID:" + auid + "\nTransactionID:T1\n"));
	}
}
