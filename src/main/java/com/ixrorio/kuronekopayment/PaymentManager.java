/*
 * Runs the purchase flow and its client logging as a singleton tied to one Activity. Construction
 * opens the log database, resubmits stored purchase tokens, loads stored error logs into an
 * in-memory queue, and starts PendingLogSender on a single-thread executor. requestPurchase runs
 * billing setup once through SetupResultHandler and then starts TransactionIdTask. Results later
 * arrive in handleBillingResponse, handleRemoteException or verifyAndDeliver, which all report
 * through currentRequest's listener, so currentRequest must be set before they run. release stops
 * the sender, writes unsent logs back to the database, and clears the singleton and the billing
 * helper.
 */
package com.ixrorio.kuronekopayment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.ixrorio.kuronekopayment.codec.ByteEncoder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

/**
 * 
 * 사용자의 결제를 처리하는 API.</br> <b>Singleton Class</b>로 getInstance를 통하여 Instance를
 * 생성하고 사용할 수 있다. {@link #requestPurchase(PaymentRequest,String,PurchaseListener)}
 * 함수를 통해 결제를 요청한다.
 * 
 */
public final class PaymentManager {
    /**
     * Becomes true only when SetupResultHandler receives RESULT_OK; until then each
     * requestPurchase starts billing setup again.
     */
    boolean setupDone;
    /**
     * The purchase in progress. The response handlers read its transaction id, request and
     * listener without null checks.
     */
    PendingPurchase currentRequest;
    /**
     * Static, so setServerEnvironment can configure it before any instance exists, and
     * PendingLogSender reaches it through the class.
     */
    static ServerClient apiClient = new ServerClient();

    /**
     * Static so tasks can reach it through getBillingService. Each new instance replaces it, and
     * release sets it to null.
     */
    private static BillingHelper billingService;
    /**
     * Loop condition of PendingLogSender; release sets it false so the sender stops.
     */
    boolean running;
    /**
     * Unsent log JSON strings. addPendingLog and loadPendingLogs fill the queue, PendingLogSender
     * drains it, and release saves what is left to the database.
     */
    final LinkedBlockingQueue<String> pendingLogs;
    private ExecutorService executor;
    private static PaymentManager instance;
    PaymentLogDatabase database;
    Activity activity;
    Environment environment;
    final BillingSecurity security;

    final Object lock = new Object[0];

    private PaymentManager(final Activity activity, final BillingSecurity billingSecurity) {
        this.executor = Executors.newSingleThreadExecutor();
        this.running = true;
        this.environment = Environment.RELEASE;
        this.pendingLogs = new LinkedBlockingQueue<String>();
        this.activity = activity;
        this.security = billingSecurity;

        // The database must be open and checked before the retry and log-loading steps below read
        // from it.
        database = new PaymentLogDatabase(activity.getApplicationContext());
        database.verifyDatabase();

        // Created before retryUndeliveredPurchases, because the PurchaseRecordTask instances it
        // starts call getBillingService().
        billingService = new BillingHelper(activity, this);
        retryUndeliveredPurchases();
        loadPendingLogs();
        // Started after the stored logs are loaded, so its first poll already sees them.
        this.executor.execute(new PendingLogSender(this));

        
    }

    static BillingHelper getBillingService() {
        return billingService;
    }

    /**
     * PaymentManager 객체는 하나의 App내에서 유일하게 생성 가능하다.
     * 
     * @param context
     *            결제를 수행하는 인자로서, 반드시 {@link android.app.Activity Activity} 를 전달해야
     *            한다.
     * @param billingSecurity
     *            검증을 위한 BillingSecurity 객체
     * @return 최초 한번 호출시 인스턴스에 대한 의미로 PaymentManage instance 를 생성하되
     *         이후부터는 기존 instance 를 전달한다.
     */
    public static PaymentManager getInstance(final Activity context, final BillingSecurity billingSecurity) {
        // Only the first call's activity and BillingSecurity are used. Later arguments are ignored
        // until release clears the instance.
        if (instance == null) {
            instance = new PaymentManager(context, billingSecurity);
        }
        return instance;
    }

    /**
     * 
     * 개발, 리얼 테스트 서버 설정을 맞추기 위한 API로서 PaymentManager 객체가 {@link #requestPurchase(PaymentRequest, String, PurchaseListener)} 를
     * 호출하기 전에 반드시 호출 되어야 한다.
     * 
     * @param env
     *            개발, 리얼 테스트 서버 설정값
     * 
     * 
     */
    public static void setServerEnvironment(ServerEnvironment env) {
        apiClient.setEnvironment(env);
    }

    /**
     * Product id and payload travel as extras under package-prefixed keys; KuronekoPaymentActivity
     * must read the same keys.
     */
    final void startPaymentActivity(final String productId, final String payload) {
        final Intent intent = new Intent();
        intent.setClass(activity.getApplicationContext(), KuronekoPaymentActivity.class);
        intent.putExtra("com.ixrorio.kuronekopayment.productid", productId);
        intent.putExtra("com.ixrorio.kuronekopayment.payload", payload);
        activity.startActivity(intent);
    }

    final AlertDialog.Builder createDialogBuilder(final String title, final String message) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        // Non-cancelable, so the dialog closes only through a button the caller adds.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);
        return dialogBuilder;
    }

    /*
     * ClientLog Management
     */
    String buildLogJson(final String transactionId, final PaymentRequest request,
            final PurchaseResult directResponse) {
        // Builds one flat JSON log. trx_seq holds the transaction id, note1 the result code's
        // toString(), note2 the error message, note3 the request description, and notedate1 the
        // time. notedate2 and notedate3 stay empty.
        final Map<String, String> json = new HashMap<String, String>();
        json.put("trx_seq", transactionId);
        json.put("notedate2", "");
        json.put("notedate3", "");

        final ResultCode code = directResponse.getResultCode();
        json.put("note1", code.toString());

        PurchaseError error = directResponse.getError();
        if (error != null) {
            final String message = error.getMessage();
            if (message != null) {
                // Messages longer than 128 characters are cut: a 200-character message keeps its
                // first 128, and shorter ones pass unchanged.
                json.put("note2", message.length() > 128 ? message.substring(0, 128) : message);
            } else {
                json.put("note2", "");
            }
        } else {
            json.put("note2", "");
        }

        json.put("note3", request.getDescription());
        // Time is a 14-digit yyyyMMddHHmmss string in the device's default time zone.
        json.put("notedate1", currentTimestamp());

        // 로그 전용 레벨 추가
        if (code == ResultCode.RESULT_BILLING_UNAVAILABLE || code == ResultCode.RESULT_DEVELOPER_ERROR
                || code == ResultCode.RESULT_ERROR || code == ResultCode.RESULT_ITEM_UNAVAILABLE
                || code == ResultCode.RESULT_SERVICE_UNAVAILABLE || code == ResultCode.SIGNATURE_VERIFICATION_ERROR
                || code == ResultCode.REMOTE_EXCEPTION) {
            // level_code groups results: -60 for billing, availability, signature and remote
            // failures, -61 for user cancel, and -20 to -30 for delivery errors. Any other code,
            // RESULT_OK included, gets no level_code key.
            json.put("level_code", "-60");
        } else if (code == ResultCode.RESULT_USER_CANCELED) {
            json.put("level_code", "-61");
        } else if (code == ResultCode.DELIVER_ITEM_ERROR) {
            // 아이템 지급 에러 (error, Netowrk timeout, socket timerout, other exeption)
            if (error != null) {
                // exception
                Exception ex = error.getException();
                if (ex != null) {
                    // A delivery error with an exception is graded by its type: connect timeout
                    // -20, socket timeout -21, anything else -22. With no exception, or no error
                    // at all, it is -30.
                    if (ex instanceof org.apache.http.conn.ConnectTimeoutException) {
                        // network timeout
                        json.put("level_code", "-20");
                    } else if (ex instanceof java.net.SocketTimeoutException) {
                        // socket timeout
                        json.put("level_code", "-21");
                    } else {
                        // other exception
                        json.put("level_code", "-22");
                    }
                } else {
                    // result NG
                    json.put("level_code", "-30");
                }
            } else {
                json.put("level_code", "-30");
            }
        }

        return new JSONObject(json).toString();
    }

    void addPendingLog(final String message) {
        // The queue has no bound, so add never blocks. The message waits until PendingLogSender
        // sends it or release writes it to the database.
        pendingLogs.add(message);
    }

    /**
     * @param enabled
     *            Debug Mode 활성 여부
     */
    public static void setDebugLogging(final boolean enabled) {
        // Static flag, so it switches DebugLog output whether or not an instance exists.
        DebugLog.debugEnabled = enabled;
    }

    final String getResourceString(final String resourceName) {
        final String packageName = activity.getPackageName();
        // Looks the string up by name at run time. A missing name gives id 0, and getString then
        // throws Resources.NotFoundException.
        final int resId = activity.getResources().getIdentifier(resourceName, "string", packageName);
        return activity.getString(resId);
    }

    private void loadPendingLogs() {
        // Every stored error log row's jsonLog column is queued in cursor order.
        final Cursor c = database.queryErrorLogs();
        for (boolean moveToFirst = c.moveToFirst(); moveToFirst; moveToFirst = c
                .moveToNext()) {
            pendingLogs.add(c.getString(c.getColumnIndex("jsonLog")));
        }
        c.close();

        if (pendingLogs.size() > 0) {
            // The table is cleared only when something was loaded. From here on these logs exist
            // only in the queue until they are sent or release writes them back.
            database.deleteAllErrorLogs();
        }
    }

    /**
     * Collects every stored consume log as item id, token and seqno, then clears the table. Each
     * row is resubmitted through PurchaseRecordTask with no follow-up runnables, so the task only
     * re-stores it.
     */
    private void retryUndeliveredPurchases() {
        final List<String[]> willRetry = new ArrayList<String[]>();
        final Cursor c = database.queryConsumeLogs();
        // All rows are read and the cursor closed before the table is deleted and any task starts.
        for (boolean moveToFirst = c.moveToFirst(); moveToFirst; moveToFirst = c.moveToNext()) {
            String purchaseToken = c.getString(c.getColumnIndex("token"));
            String seqNo = c.getString(c.getColumnIndex("seqno"));
            String[] params = new String[] {
                    c.getString(c.getColumnIndex("itemid")),
                    purchaseToken,
                    seqNo
            };
            willRetry.add(params);
        }
        c.close();

        // The table is cleared before the tasks run. Each task inserts its row again when the
        // helper does not report the token as recorded, so those tokens are stored for the next
        // start.
        if (willRetry.size() > 0) {
            database.deleteAllConsumeLogs();
            for (String[] params : willRetry) {
                new PurchaseRecordTask(this).execute(params);
            }
        }
    }

    /**
     * Counts rows by walking the cursor. release uses this count so new rows are numbered after
     * the existing ones.
     */
    private int countPendingLogs() {
        int count = 0;
        final Cursor c = database.queryErrorLogs();
        for (boolean moveToFirst = c.moveToFirst(); moveToFirst; moveToFirst = c.moveToNext()) {
            count++;
        }
        c.close();
        return count;
    }

    /*
     * Static Utilities
     */

    private static String currentTimestamp() {
        // A new SimpleDateFormat per call avoids sharing one instance, which that class does not
        // support across threads.
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    /*
     * Purchase Flow
     */

    final void handleBillingResponse(final int response) {
        // 7 (already owned) tries to clear the owned item and retry; 8 is ignored; every other
        // code is reported to the listener. With an empty transaction id nothing happens and the
        // listener is never called.
        if (response == 7) {
            // BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED: 보유중인 아이템을 소비한 후 구매를 다시 진행한다.
            if (!TextUtils.isEmpty(currentRequest.getTransactionId())) {
                String seqNo = currentRequest.getTransactionId();
                // The transaction id doubles as the sequence number that keys the stored token.
                String purchaseToken = database.findTokenBySeqno(seqNo);
                // A stored token exists for the owned item. PurchaseRecordTask checks it again: if
                // the helper reports it recorded, ConsumeAfterDeliveryRunnable restarts the
                // purchase; if not, the token is stored again and ItemAlreadyOwnedRunnable reports
                // code 6.
                if (!TextUtils.isEmpty(purchaseToken)) {
                    final PaymentRequest paymentRequest = currentRequest.getRequest();
                    final Runnable r = new ConsumeAfterDeliveryRunnable(this,
                            paymentRequest);
                    final Runnable alreadyOwned = new ItemAlreadyOwnedRunnable(this);
                    // Deleted before the task runs; the task re-inserts the row itself when the
                    // token is not yet recorded.
                    database.deleteConsumeLog(seqNo);
                    new PurchaseRecordTask(this).execute(paymentRequest.getItemName(),
                            purchaseToken, seqNo, r, alreadyOwned);
                } else {
                    // No stored token. ConsumePendingTask receives both follow-ups:
                    // ConsumeRetryRunnable restarts the purchase, and ConsumeFailedRunnable
                    // reports code 6.
                    final PaymentRequest paymentRequest = currentRequest.getRequest();
                    // purchase state retry
                    final Runnable retryPurchase = new ConsumeRetryRunnable(this,
                            paymentRequest);
                    final Runnable consumeFailed = new ConsumeFailedRunnable(this);
                    new ConsumePendingTask(this).execute(paymentRequest, retryPurchase,
                            consumeFailed);
                }
            }
        } else if (response != 8) {
            // Result for OK, Fail
            PurchaseResult directResponse = new PurchaseResult(ResultCode.fromCode(response));
            // The generic billing message is the default; only user cancel and item unavailable
            // get their own texts.
            String message = getResourceString("error_message_in_app_billing");
            if (directResponse.getResultCode() == ResultCode.RESULT_USER_CANCELED) {
                message = getResourceString("error_message_user_canceled");
            } else if (directResponse.getResultCode() == ResultCode.RESULT_ITEM_UNAVAILABLE) {
                message = getResourceString("error_message_item_unavailable");
            }

            PurchaseError error = new PurchaseError();
            error.setMessage(message);
            directResponse.setError(error);

            // Every code that reaches this branch is queued as a log before the listener hears of
            // it.
            addPendingLog(buildLogJson(currentRequest.getTransactionId(),
                    currentRequest.getRequest(), directResponse));

            currentRequest.getListener().onPurchase(currentRequest.getTransactionId(),
                    directResponse);
        }
    }

    final void handleRemoteException(final RemoteException e) {
        // Reports a billing RemoteException as REMOTE_EXCEPTION, with the exception and the
        // generic billing message attached. It queues a log at level -60 before calling the
        // current listener.
        final PurchaseResult directResponse = new PurchaseResult(ResultCode.REMOTE_EXCEPTION);
        PurchaseError error = new PurchaseError();
        error.setException(e);
        error.setMessage(getResourceString("error_message_in_app_billing"));
        directResponse.setError(error);

        addPendingLog(buildLogJson(currentRequest.getTransactionId(), currentRequest.getRequest(),
                directResponse));

        currentRequest.getListener().onPurchase(currentRequest.getTransactionId(), directResponse);
    }

    final void verifyPurchase(final String signedData, final String signature) {
        // Passes secure false, so the signature, package and payload checks all run.
        verifyAndDeliver(signedData, signature, false);
    }

    /**
     * 결제 성공 후에도 지급되지 않는 경우 메일을 보내 고객지원으로 문의하기 위한 작업
     * 
     * @param gameId
     *            게임에서 사용하는 ID
     * @param memberId
     *            회원번호
     * @param transactionId
     *            거래 ID
     * 
     */
    public final void sendDeliveryEmail(final String gameId, final String memberId,
            final String transactionId) {
        // 메일발송 준비
        final String packageName = activity.getPackageName();
        // All three strings are looked up by name in the host package; a missing one makes
        // getString throw.
        int mailTitleId = activity.getResources().getIdentifier("deliver_mail_subject",
                "string", packageName);
        int textId = activity.getResources().getIdentifier("deliver_mail_text", "string",
                packageName);
        int titleId = activity.getResources().getIdentifier("deliver_mail_intent_title",
                "string", packageName);

        // The body is the resource text, a blank line, then GameID, MemberID, TransactionID and
        // Date lines, with Date as yyyyMMddHHmmss.
        final StringBuilder buf = new StringBuilder(activity.getString(textId));
        buf.append("\n\n").append("GameID:").append(gameId);
        buf.append("\n").append("MemberID:").append(memberId);
        buf.append("\n").append("TransactionID:").append(transactionId);
        buf.append("\n").append("Date:").append(currentTimestamp());

        // ACTION_SENDTO with a mailto URI goes to mail apps, and the chooser title also comes from
        // resources.
        final Intent it = new Intent(Intent.ACTION_SENDTO);
        it.setType("message/rfc822");
        it.setData(Uri.parse("mailto:" + "support@payment.example"));
        it.putExtra(Intent.EXTRA_SUBJECT, activity.getString(mailTitleId));
        it.putExtra(Intent.EXTRA_TEXT, buf.toString());

        activity.startActivity(Intent.createChooser(it, activity.getString(titleId)));

    }

    /**
     * With secure true, the signature and payload checks are skipped. Otherwise the signature, the
     * package name and the first CSV field of developerPayload (the transaction id) must all match,
     * and a mismatch is reported without logging.
     */
    final void verifyAndDeliver(final String signedData, final String signature,
            final boolean secure) {
        try {
            if (!secure) {
                if (!security.getVerifier().verify(signedData, signature)) {
                    final PurchaseResult directResponse = new PurchaseResult(
                            ResultCode.SIGNATURE_VERIFICATION_ERROR);
                    PurchaseError error = new PurchaseError();
                    error.setMessage(getResourceString("error_message_signature_verify"));
                    directResponse.setError(error);
                    currentRequest.getListener().onPurchase(currentRequest.getTransactionId(),
                            directResponse);
                    return;
                } else {
                    Purchase purchase = BillingSecurity.parsePurchase(signedData);
                    // The purchase must name this app's package, and the first field of its
                    // payload must equal the current transaction id.
                    if (!purchase.packageName.equals(activity.getPackageName())
                            || !CsvUtils.firstField(purchase.developerPayload).equals(
                                    currentRequest.getTransactionId())) {
                        final PurchaseResult directResponse = new PurchaseResult(
                                ResultCode.SIGNATURE_VERIFICATION_ERROR);
                        PurchaseError error = new PurchaseError();
                        error.setMessage(getResourceString("error_message_signature_verify"));
                        directResponse.setError(error);
                        currentRequest.getListener().onPurchase(currentRequest.getTransactionId(),
                                directResponse);
                        return;
                    }
                }
            }

            // Parsed here as well because the secure path skips the parse above.
            Purchase purchase = BillingSecurity.parsePurchase(signedData);
            // A purchase not in the PURCHASED state goes straight to the listener as RESULT_OK,
            // with the transaction-id field removed from its payload. Nothing is recorded or
            // delivered.
            if (purchase.state != PurchaseState.PURCHASED) {
                DebugLog.logDebug(
                        "KuronekoPayment",
                        new StringBuilder().append(purchase.orderId)
                                .append(" is returned. and PurchaseState is ").append(
                                        purchase.state).toString());

                PurchaseResult response2 = new PurchaseResult(ResultCode.RESULT_OK);
                purchase.developerPayload = CsvUtils.restAfterFirstField(purchase.developerPayload);
                response2.setPurchase(purchase);

                DebugLog.logDebug("KuronekoPayment",
                        "Notice: developerPayload:" + purchase.developerPayload);
                currentRequest.getListener().onPurchase(currentRequest.getTransactionId(),
                        response2);
            } else {
                // The token is recorded under the transaction id as sequence number before delivery
                // starts, so a failed delivery can be retried on the next start.
                new PurchaseRecordTask(this).execute(currentRequest.getRequest().getItemName(),
                        purchase.token, currentRequest.getTransactionId());

                // Stored on the pending purchase so DeliverPurchaseTask and its follow-ups can
                // reach it.
                currentRequest.setPurchase(purchase);
                new DeliverPurchaseTask(this).execute(currentRequest, signedData, signature);
            }
        } catch (final Exception e) {
            e.printStackTrace();

            // Any exception in parsing, verification or task start is reported as code 6 through
            // handleBillingResponse, which also queues a log.
            handleBillingResponse(6); // verify 오류
        }
    }

    /**
     * 결제 구매 진행하는 API 로서 인앱결제 요청 함수, 클라이언트의 연동은 본 함수와 본 함수의
     * {@link com.ixrorio.kuronekopayment.PurchaseListener#onPurchase}
     * 리스너 구현이면 대부분의 작업이 끝나며, 본 클래스는 싱글톤인 PaymentManager 객체로부터 요청한다.
     * 
     * @param request
     *            Payment 모듈에서는 {@link PaymentRequest} 객체로 전달받습니다.
     * @param nonce
     *            인앱결제 아이템 구매에 대한 보안 처리를 위한 nonce 값을 전달받습니다.
     * @param paymentListener
     *            결제 진행 상황에 대한 결과를 전달하는 리스너로서 클라이언트에서 구현된 구현체를 전달받습니다.
     * @return 정상적으로 결제 진행 중에 있을 때 true, 아닐 때 false
     */
    public final boolean requestPurchase(final PaymentRequest request, final String nonce,
            final PurchaseListener paymentListener) {

        boolean started = false;
        // Returns false without calling the listener when the request is null, its item name is
        // null or empty, or isValid fails.
        if (request != null && request.getItemName() != null && !"".equals(request.getItemName())
                && request.isValid()) {
            // The nonce is stored on the shared BillingSecurity before either path below starts.
            security.setNonce(nonce);

            if (!setupDone) {
                SetupResultHandler listener = new SetupResultHandler(this, request,
                        paymentListener);
                // On the first purchase, billing setup runs and its result goes to
                // SetupResultHandler, which starts TransactionIdTask on success. The method
                // returns whatever startSetup returns.
                started = billingService.startSetup(listener);
            } else {
                // Setup is already done, so the flow goes straight to fetching a transaction id.
                // true means only that the task was started.
                new TransactionIdTask(this).execute(request, paymentListener);
                started = true;
            }
        }
        return started;
    }

    /**
     * 현재 요청에 대해 남아 있는 구매 토큰을 처리한 후 결과를 전달한다.
     */
    final void restorePurchases() {
        // Follows the same steps as the already-owned branch of handleBillingResponse, but every
        // outcome ends in handleBillingResponse(1). With an empty transaction id nothing happens.
        if (!TextUtils.isEmpty(currentRequest.getTransactionId())) {
            String seqNo = currentRequest.getTransactionId();
            String purchaseToken = database.findTokenBySeqno(seqNo);
            if (!TextUtils.isEmpty(purchaseToken)) {
                final PaymentRequest paymentRequest = currentRequest.getRequest();
                final RestoreRunnable r = new RestoreRunnable(this);
                database.deleteConsumeLog(seqNo);
                // The same runnable fills both follow-up slots, so code 1 is reported whether or
                // not the token was already recorded.
                new PurchaseRecordTask(this).execute(paymentRequest.getItemName(),
                        purchaseToken, seqNo, r, r);
            } else {
                PaymentRequest paymentRequest = currentRequest.getRequest();
                // purchase state retry
                final RestoreRetryRunnable retryPurchase = new RestoreRetryRunnable(this);
                // Both follow-ups are the same RestoreRetryRunnable, so either outcome of the
                // consume step reports code 1.
                new ConsumePendingTask(this).execute(paymentRequest, retryPurchase,
                        retryPurchase);
            }
        }
    }

    /**
     * 사용중인 리소스를 해제한다.
     */
    public final void release() {

        DebugLog.logDebug("KuronekoPayment", "releaseResource");
        if (activity != null) {
            // The broadcast is limited to the host package, and its extra carries the package name
            // encoded by ByteEncoder.
            Intent intent = new Intent("com.ixrorio.kuronekopayment.release.resource");
            String packageName = activity.getApplicationContext().getPackageName();
            intent.setPackage(packageName);

            String packageByte = ByteEncoder.encode(packageName.getBytes());
            intent.putExtra("com.ixrorio.kuronekopayment.key.release.resource", packageByte);

            activity.sendBroadcast(intent);
        }

        /*
         * Dispose Service
         */
        billingService.dispose();

        // Cleared before the executor shutdown, so once shutdownNow interrupts PendingLogSender,
        // its outer loop sees false and ends.
        this.running = false;

        /*
         * Cancel ExecutorService
         */
        this.executor.shutdownNow();

        /*
         * Write Pending logs
         */
        if (pendingLogs.size() > 0) {
            // New rows are numbered after the stored ones: with 3 stored logs and 2 queued, the
            // queued logs get 4 and 5.
            int count = countPendingLogs();
            for (final String message : pendingLogs) {
                DebugLog.logDebug("KuronekoPayment", "insertErrorLog::" + database.insertErrorLog(++count, message));
            }
        }

        /*
         * Close SQliteDatabase
         */
        database.close();
        // A later getInstance builds a fresh manager. Until then getBillingService returns null.
        instance = null;
        billingService = null;
        System.gc();

    }

}
