/*
 * Robolectric tests that drive PaymentManager against the standin fakes: BillingService stands for
 * the store, KuronekoServer for the payment server, and Device for the host. A typical test
 * requests a purchase, waits for the started KuronekoPaymentActivity, creates it, feeds it the
 * store's buy-screen result through answer, and then takes the listener's call through result.
 * answer works only after create, because it reads the created activity. Later tests also call
 * package-level members directly, such as buildLogJson, handleBillingResponse, database and
 * pendingLogs.
 */
package com.ixrorio.kuronekopayment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation.ActivityResult;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.RemoteException;

import com.syronix.payment.GameSecurity;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import standin.BillingService;
import standin.Device;
import standin.KuronekoServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static standin.Device.await;

@RunWith(RobolectricTestRunner.class)
public class PaymentManagerTest {
    private static final String ITEM = "gas_001";
    /**
     * Each entry holds the transaction id and PurchaseResult from one listener call; the
     * concurrent queue lets any thread add while the test polls.
     */
    private final Queue<Object[]> results = new ConcurrentLinkedQueue<Object[]>();
    private final PurchaseListener listener = (trx, result) -> results.add(new Object[] { trx, result });
    private Activity host;
    private PaymentManager manager;
    private ActivityController<KuronekoPaymentActivity> payment;
    private String trx;

    @Before
    public void setUp() throws Exception {
        Device.prepare();
        host = Device.launch();
        manager = newManager();
    }

    @After
    public void tearDown() {
        // Debug logging is static, so it is switched off here to keep it out of later tests.
        PaymentManager.setDebugLogging(false);
        // Only a running manager is released; tests that release their manager and build a new one
        // leave the new one for this step.
        if (manager.running) {
            manager.release();
        }
    }

    /** The game's security as the payment plugin builds it: signatures checked with its Google key. */
    private PaymentManager newManager() {
        // The verifier lambda sends every signature through GameSecurity with BillingService's
        // public key, so a tampered signature fails the real check.
        return PaymentManager.getInstance(host, new BillingSecurity("GAME01", "4", "1.0.0",
                (data, signature) -> GameSecurity.verifyPurchase(BillingService.publicKey(), data, signature)));
    }

    private void request(String item) {
        // The user id and description set here come back later in the payload and in the log JSON
        // checks.
        assertTrue(manager.requestPurchase(new PaymentRequestBuilder(item).setUserId("user1")
                .setDescription("code1").build(), "nonce1", listener));
    }

    /** The start of the library's payment activity. */
    private Intent started() throws Exception {
        return await(() -> {
            // Drains every activity the host has started, skips those that are not
            // KuronekoPaymentActivity, and yields null while none has started yet.
            for (Intent intent; (intent = shadowOf(host).getNextStartedActivity()) != null; ) {
                if (KuronekoPaymentActivity.class.getName().equals(intent.getComponent().getClassName())) {
                    return intent;
                }
            }
            return null;
        });
    }

    /** The payment activity as the system runs it: created, and stopped once it finishes. */
    private KuronekoPaymentActivity create(Intent start) {
        payment = Robolectric.buildActivity(KuronekoPaymentActivity.class, start).setup();
        return stopIfFinished();
    }

    private KuronekoPaymentActivity stopIfFinished() {
        // An activity that finished during a step is taken through pause, stop and destroy, as the
        // system would do after finish().
        if (payment.get().isFinishing()) {
            payment.pause().stop().destroy();
        }
        return payment.get();
    }

    /** The store's buy screen closes with this result, returned to the payment activity. */
    private void answer(ActivityResult result) {
        // The payment activity must have launched the buy screen through an IntentSender with
        // request code 708010807 before a result can be fed back.
        assertEquals(708010807, shadowOf(payment.get()).getLastIntentSenderRequest().requestCode);
        shadowOf(payment.get()).callOnActivityResult(708010807, result.getResultCode(), result.getResultData());
        stopIfFinished();
    }

    private PurchaseResult result(ResultCode code, String message) throws Exception {
        // Takes the oldest listener call, records its transaction id in trx, and checks its code;
        // a null message skips the message check.
        Object[] next = await(results::poll);
        trx = (String) next[0];
        PurchaseResult result = (PurchaseResult) next[1];
        assertEquals(code, result.getResultCode());
        if (message != null) {
            // Message arguments are string resource names, so the check compares against the
            // localised text.
            assertEquals(string(message), result.getError().getMessage());
        }
        return result;
    }

    private String string(String name) {
        return host.getString(host.getResources().getIdentifier(name, "string", host.getPackageName()));
    }

    private AlertDialog showing() throws Exception {
        // Returns the latest dialog only while it is showing, so a dismissed dialog is never
        // returned.
        return await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
    }

    private AlertDialog click(int button) throws Exception {
        AlertDialog dialog = showing();
        dialog.getButton(button).performClick();
        // Idling the main looper runs whatever the click posted, such as the next dialog or a
        // retry.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static int count(Cursor cursor) {
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void paidPurchaseIsDeliveredByTheGameServer() throws Exception {
        // pay is called before request in every test that expects a paid purchase; without it the
        // answer ends as a user cancel, as in the error test.
        BillingService.pay(ITEM);
        request(ITEM);
        KuronekoPaymentActivity pay = create(started());
        answer(BillingService.answer());
        PurchaseResult result = result(ResultCode.RESULT_OK, null);

        KuronekoServer.Transaction transaction = KuronekoServer.transactions.get(trx);
        assertEquals(ITEM, pay.getIntent().getStringExtra("com.ixrorio.kuronekopayment.productid"));
        // The payload sent to the store is the transaction id and the user id joined by a comma,
        // in the format CsvUtils builds.
        assertEquals(trx + ",user1", pay.getIntent().getStringExtra("com.ixrorio.kuronekopayment.payload"));
        // The server form carries price and currency, and the nonce given to requestPurchase
        // arrives as user_id, giving "120 JPY nonce1".
        assertEquals("120 JPY nonce1", transaction.form.get("price") + " " + transaction.form.get("currency")
                + " " + transaction.form.get("user_id"));
        assertEquals(PurchaseState.PURCHASED, result.getPurchase().state);
        assertEquals(ITEM, result.getPurchase().productId);
        assertEquals(transaction.orderId, result.getPurchase().orderId);
        assertEquals(trx, new JSONObject(result.getSignedData()).getString("trx_seq"));
        assertTrue(pay.isFinishing());
        // A delivered purchase is consumed: the store no longer owns the item and no consume log
        // remains.
        assertTrue(BillingService.owned().isEmpty());
        assertEquals(0, count(manager.database.queryConsumeLogs()));
    }

    @Test
    public void errorsReachTheListenerWithCodesAndMessages() throws Exception {
        // Each block sets up one failure, makes a request, and expects its result code and
        // message; every fake failure is switched off again before the next block.
        BillingService.available(false);
        request(ITEM);
        result(ResultCode.BILLING_UNSUPPORTED, "error_message_billing_unsupported");
        BillingService.available(true);
        request("gas_999");
        result(ResultCode.RESULT_ITEM_UNAVAILABLE, "error_message_item_unavailable");
        KuronekoServer.down(true);
        request(ITEM);
        // A down server fails the transaction-id step, and the IOException behind it stays on the
        // error.
        assertTrue(result(ResultCode.GET_TRANSACTION_ID_ERROR, "error_message_get_transaction_id")
                .getError().getException() instanceof IOException);
        KuronekoServer.down(false);

        request(ITEM);
        create(started());
        answer(BillingService.answer());
        result(ResultCode.RESULT_USER_CANCELED, "error_message_user_canceled");

        request(ITEM);
        Intent start = started();
        // The store fake dies after the start intent exists but before the activity is created, so
        // creating it raises the RemoteException.
        BillingService.dead(true);
        create(start);
        assertTrue(result(ResultCode.REMOTE_EXCEPTION, "error_message_in_app_billing")
                .getError().getException() instanceof RemoteException);
        BillingService.dead(false);

        BillingService.pay(ITEM);
        request(ITEM);
        create(started());
        ActivityResult paid = BillingService.answer();
        String signature = paid.getResultData().getStringExtra("INAPP_DATA_SIGNATURE");
        // Replaces the first character with a different one, so the signature no longer matches
        // and GameSecurity rejects it.
        paid.getResultData().putExtra("INAPP_DATA_SIGNATURE", (signature.startsWith("A") ? "B" : "A") + signature.substring(1));
        answer(paid);
        result(ResultCode.SIGNATURE_VERIFICATION_ERROR, "error_message_signature_verify");
        // After failed verification the server transaction never receives an order id.
        assertNull(KuronekoServer.transactions.get(trx).orderId);
    }

    @Test
    public void failedDeliveryOffersRetryThenCancel() throws Exception {
        BillingService.pay(ITEM);
        request(ITEM);
        create(started());
        // The server goes down after the activity is created, so the purchase is paid but delivery
        // fails and a dialog appears.
        KuronekoServer.down(true);
        answer(BillingService.answer());

        showing();
        Cursor logs = manager.database.queryErrorLogs();
        // The failure is logged before the dialog is answered; column 1 of the row holds the log
        // JSON.
        assertTrue(logs.moveToFirst());
        JSONObject log = new JSONObject(logs.getString(1));
        logs.close();
        assertEquals("DELIVER_ITEM_ERROR -22", log.get("note1") + " " + log.get("level_code"));
        // Positive retries delivery against the server that is still down; negative then opens a
        // confirmation dialog instead of ending the purchase.
        click(AlertDialog.BUTTON_POSITIVE);
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, KuronekoServer.refused.size());
        assertEquals(KuronekoServer.refused.get(0).form, KuronekoServer.refused.get(1).form);

        KuronekoServer.down(false);
        // Answering that confirmation negatively, now with the server back, ends the purchase with
        // DELIVER_ITEM_ERROR.
        assertEquals(string("error_message_item_deliver_cancel"),
                shadowOf(click(AlertDialog.BUTTON_NEGATIVE)).getMessage().toString());
        result(ResultCode.DELIVER_ITEM_ERROR, "error_message_item_deliver");
        // With the server back, the stored error log is sent and removed; it carries the same
        // trx_seq as the logged failure.
        assertEquals(0, count(manager.database.queryErrorLogs()));
        assertEquals(log.getString("trx_seq"), new JSONObject(await(() -> KuronekoServer.logs.isEmpty() ? null
                : KuronekoServer.logs.get(0))).getString("trx_seq"));
    }

    /** A paid purchase that is delivered but stays owned, because the store refuses the consume. */
    private void buyWhileTheStoreCannotConsume() throws Exception {
        // consumeFails is set before paying, so delivery succeeds and RESULT_OK arrives while the
        // item stays owned.
        BillingService.consumeFails(true);
        BillingService.pay(ITEM);
        request(ITEM);
        create(started());
        answer(BillingService.answer());
        result(ResultCode.RESULT_OK, null);
    }

    @Test
    public void ownedItemIsConsumedAndThePurchaseRestarted() throws Exception {
        buyWhileTheStoreCannotConsume();
        assertEquals(ITEM, BillingService.owned().get(0));

        // While consumption still fails, a new request for the owned item ends as RESULT_ERROR
        // with the billing message.
        request(ITEM);
        create(started());
        result(ResultCode.RESULT_ERROR, "error_message_in_app_billing");
        BillingService.consumeFails(false);
        // Once consumption works, the next request consumes the owned item and restarts; the
        // second started activity is the restarted purchase, which stays open.
        request(ITEM);
        create(started());
        assertFalse(create(started()).isFinishing());
        assertTrue(BillingService.owned().isEmpty());
    }

    @Test
    public void recoveryAtStartRecordsPurchasesAndSendsStoredLogs() throws Exception {
        buyWhileTheStoreCannotConsume();
        assertNotNull(manager.database.findTokenBySeqno(trx));

        // A second purchase, cancelled while the server is down, leaves one error log waiting in
        // memory.
        request("gas_002");
        create(started());
        KuronekoServer.down(true);
        answer(BillingService.answer());
        result(ResultCode.RESULT_USER_CANCELED, null);
        await(() -> !KuronekoServer.refused.isEmpty() && manager.pendingLogs.size() == 1);
        // Releasing the manager with that log pending saves it, as the separate database handle
        // shows.
        manager.release();
        PaymentLogDatabase stored = new PaymentLogDatabase(host);
        assertEquals(1, count(stored.queryErrorLogs()));
        stored.close();

        BillingService.consumeFails(false);
        KuronekoServer.down(false);
        // A new manager recovers at start: it consumes the owned item, sends the stored log, which
        // belongs to the cancelled purchase now held in trx, and empties both tables.
        manager = newManager();
        await(() -> BillingService.owned().isEmpty() && KuronekoServer.logs.size() == 1);
        assertEquals(trx, new JSONObject(KuronekoServer.logs.get(0)).getString("trx_seq"));
        assertEquals(0, count(manager.database.queryConsumeLogs()));
        assertEquals(0, count(manager.database.queryErrorLogs()));
    }

    @Test
    public void errorLogsAreSentInTheBackgroundAndRequeuedWhileTheServerIsDown() throws Exception {
        request(ITEM);
        create(started());
        KuronekoServer.down(true);
        answer(BillingService.answer());
        result(ResultCode.RESULT_USER_CANCELED, null);
        // The cancel's error log fails to send while the server is down and waits in pendingLogs.
        await(() -> !KuronekoServer.refused.isEmpty() && manager.pendingLogs.size() == 1);

        KuronekoServer.down(false);
        JSONObject log = new JSONObject(await(() -> KuronekoServer.logs.isEmpty() ? null : KuronekoServer.logs.get(0)));
        // The sent log names the cancelled transaction, its result code, and level -61, as the
        // user-cancel case of logJsonCarriesTheLevelCodes expects.
        assertEquals(trx + " RESULT_USER_CANCELED -61", log.get("trx_seq") + " " + log.get("note1") + " " + log.get("level_code"));
        assertTrue(manager.pendingLogs.isEmpty());
    }

    @Test
    public void deliveryEmailOpensTheMailChooser() {
        manager.sendDeliveryEmail("GAME01", "member1", "T123");
        Intent chooser = shadowOf(host).getNextStartedActivity();
        // The started activity is a chooser that wraps the mail intent, so the mail is read from
        // its EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(string("deliver_mail_intent_title"), chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(Intent.ACTION_SENDTO + " mailto:support@payment.example", mail.getAction() + " " + mail.getDataString());
        assertEquals(string("deliver_mail_subject"), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body starts with the resource text and a blank line, followed by one line each for
        // game, member and transaction id, then a Date line whose value is not checked.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith(string("deliver_mail_text")
                + "\n\nGameID:GAME01\nMemberID:member1\nTransactionID:T123\nDate:"));
    }

    @Test
    public void releaseClosesThePaymentScreenAndStopsTheManager() throws Exception {
        request(ITEM);
        KuronekoPaymentActivity pay = create(started());
        int bound = shadowOf(host.getApplication()).getBoundServiceConnections().size();
        PaymentManager released = manager;
        manager.release();
        // Idling the looper after release surfaces a RuntimeException whose message names
        // releaseResource().
        RuntimeException closed = assertThrows(RuntimeException.class, () -> shadowOf(Looper.getMainLooper()).idle());
        assertTrue(closed.getMessage().contains("releaseResource()"));
        assertTrue(pay.isFinishing());
        assertEquals(bound - 1, shadowOf(host.getApplication()).getBoundServiceConnections().size());
        assertFalse(released.running);
        manager = newManager();
        // getInstance returns a new manager once the old one has been released.
        assertNotSame(released, manager);
    }

    @Test
    public void debugLoggingAndTheServerOfTheEnvironment() throws Exception {
        PaymentManager.setDebugLogging(true);
        // Both settings are static and are set before the request, so the transaction goes to the
        // development host and BillingHelper logs under its tag.
        PaymentManager.setServerEnvironment(ServerEnvironment.DEVELOPE);
        request(ITEM);
        create(started());
        assertEquals("dev.kuroneko.example", KuronekoServer.transactions.values().iterator().next().host);
        assertFalse(ShadowLog.getLogsForTag(BillingHelper.TAG).isEmpty());
    }

    @Test
    public void billingResponsesMapToResultCodesMessagesAndLogs() throws Exception {
        // Relies on ResultCode's declaration order: each tested response below 9 maps to the
        // constant at that index, and 9 falls back to RESULT_ERROR.
        ResultCode[] codes = ResultCode.values();
        String[] messages = { "in_app_billing", "user_canceled", "in_app_billing", "in_app_billing", "item_unavailable" };
        for (int response : new int[] { 0, 1, 2, 3, 4, 5, 6, 9 }) {
            manager.currentRequest = new PendingPurchase("T" + response, new PaymentRequestBuilder(ITEM)
                    .setUserId("user1").setDescription("code1").build(), listener);
            manager.handleBillingResponse(response);
            // Messages come from the table for responses 0 to 4, and every later response uses
            // in_app_billing; for example, 1 gives user_canceled and 6 gives in_app_billing.
            result(response < 9 ? codes[response] : ResultCode.RESULT_ERROR,
                    "error_message_" + (response < 5 ? messages[response] : "in_app_billing"));
            assertEquals("T" + response, trx);
        }
        // Response 8 produces no listener call, even after the main looper runs.
        manager.handleBillingResponse(8);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());
    }

    @Test
    public void logJsonCarriesTheLevelCodes() throws Exception {
        PaymentRequest request = new PaymentRequestBuilder(ITEM).setUserId("user1").setDescription("code1").build();
        // Each case is a result code, the exception on the error, and the expected level_code. For
        // DELIVER_ITEM_ERROR the exception type picks the level, and a null expectation means
        // level_code is absent.
        Object[][] cases = { { ResultCode.RESULT_BILLING_UNAVAILABLE, null, "-60" },
                { ResultCode.REMOTE_EXCEPTION, null, "-60" }, { ResultCode.RESULT_USER_CANCELED, null, "-61" },
                { ResultCode.DELIVER_ITEM_ERROR, new ConnectTimeoutException(), "-20" },
                { ResultCode.DELIVER_ITEM_ERROR, new SocketTimeoutException(), "-21" },
                { ResultCode.DELIVER_ITEM_ERROR, new IOException(), "-22" },
                { ResultCode.DELIVER_ITEM_ERROR, null, "-30" }, { ResultCode.RESULT_OK, null, null },
                { ResultCode.GET_TRANSACTION_ID_ERROR, null, null } };
        for (Object[] c : cases) {
            PurchaseResult result = new PurchaseResult((ResultCode) c[0]);
            PurchaseError error = new PurchaseError();
            error.setException((Exception) c[1]);
            // A 300-character message is cut to 128 characters in note2, the length checked below.
            error.setMessage(new String(new char[300]).replace('\0', 'x'));
            result.setError(error);
            JSONObject log = new JSONObject(manager.buildLogJson("T1", request, result));
            assertEquals(c[2], log.opt("level_code"));
            // trx_seq is the given transaction, note1 the result code's name and note3 the
            // description, while notedate2 and notedate3 are empty.
            assertEquals("T1 " + c[0] + " code1   128", log.get("trx_seq") + " " + log.get("note1") + " "
                    + log.get("note3") + " " + log.get("notedate2") + " " + log.get("notedate3") + " "
                    + log.getString("note2").length());
            assertTrue(log.getString("notedate1").matches("\\d{14}"));
        }
    }

    @Test
    public void payloadFieldsAreCommaSeparated() {
        String payload = CsvUtils.appendField("T1", "user1");
        assertEquals("T1,user1", payload);
        assertEquals("T1", CsvUtils.firstField(payload));
        assertEquals("user1", CsvUtils.restAfterFirstField(payload));
        // Only the first comma splits; the rest keeps its commas, and text without a comma has an
        // empty rest.
        assertEquals("a,b", CsvUtils.restAfterFirstField("T1,a,b"));
        assertEquals("T1", CsvUtils.firstField("T1"));
        assertEquals("", CsvUtils.restAfterFirstField("T1"));
    }

    @Test
    public void databaseInsertsFindsAndDeletes() {
        PaymentLogDatabase db = manager.database;
        // insertErrorLog returns the given id on success and -1 for an id that is already stored,
        // even at Integer.MAX_VALUE.
        assertEquals(1, db.insertErrorLog(1, "first"));
        assertEquals(-1, db.insertErrorLog(1, "again"));
        assertEquals(Integer.MAX_VALUE, db.insertErrorLog(Integer.MAX_VALUE, "delivery"));
        // Each delete reports whether a row was removed: true once, then false when nothing
        // matches.
        assertTrue(db.deleteErrorLog(Integer.MAX_VALUE));
        assertFalse(db.deleteErrorLog(Integer.MAX_VALUE));
        assertEquals(1, count(db.queryErrorLogs()));
        assertTrue(db.deleteAllErrorLogs());
        // deleteAllErrorLogs is true only when rows existed, so a second call on the emptied table
        // returns false.
        assertFalse(db.deleteAllErrorLogs());

        db.insertConsumeLog("T1", ITEM, "token1");
        db.insertConsumeLog("T2", ITEM, "token2");
        // Consume logs are keyed by transaction id, so deleting T1 leaves T2's token findable.
        assertEquals("token1", db.findTokenBySeqno("T1"));
        assertTrue(db.deleteConsumeLog("T1"));
        assertNull(db.findTokenBySeqno("T1"));
        assertEquals("token2", db.findTokenBySeqno("T2"));
        assertTrue(db.deleteAllConsumeLogs());
        assertEquals(0, count(db.queryConsumeLogs()));
    }
}
