/*
 * Drives remote push registration through Google Cloud Messaging and passes local push requests to
 * Volt3LocalPushManager. The endpoint must be set first through initVolt3GCMPushEnvDefault or
 * initVolt3GCMPushEnvWithCustom, since that puts extraUrl into the shared request map.
 * enableRemotePush then checks Play services and creates a token on the UI thread when none is
 * stored, and processFinish receives it. sendRegistrationIdToBackend posts the token with this
 * manager as listener, and onCertificationComplete records the result and tells the caller's
 * listener.
 */
package com.nhn.volt.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.nhn.volt.api.CoreApi;
import com.nhn.volt.api.impl.VoltCoreImpl;
import com.nhn.volt.listener.CertificationListener;
import com.nhn.plist.PlistException;
import com.nhn.volt.push.listener.OnRemoteListener;
import com.nhn.volt.push.listener.Volt3PushListener;
import com.nhn.volt.push.util.Volt3CreatePushTask;
import com.nhn.volt.push.util.Volt3PushUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Volt3PushManager implements CertificationListener, Volt3PushListener {
    private final String TAG = "Volt3PushFactory";

    private Context context;
    private Volt3PushConfig pushConfig;
    private Map<String, Intent> localIntents;

    Volt3PushUtil helpUtil;
    private String regid;
    GoogleCloudMessaging gcm;

    private CoreApi coreHelper;
    /**
     * Set only by enableRemotePush and null until then, which is why several callbacks check it
     * first.
     */
    OnRemoteListener _listener;

    /**
     * If getInstance throws, the error is logged and coreHelper stays null.
     */
    public Volt3PushManager(Context context) {
        this.context = context;
        try {
            coreHelper = VoltCoreImpl.getInstance(context);
        } catch (Exception e) {
            Log.e(TAG, "no core on this device", e);
        }

        helpUtil = new Volt3PushUtil(context);

        pushConfig = new Volt3PushConfig(context);

        localIntents = new HashMap<String, Intent>();
    }


    /**
     * デバイスが利用できるかどうかを判断。
     * @return 利用できる場合はtrue
     */

    public boolean checkPlayServices(Context context) {
        // Replaces the stored context, so createGCMRegistration later casts this context to
        // Activity.
        this.context = context;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            // Recoverable and unsupported errors are only logged, at different levels; both return
            // false.
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Log.e(TAG, "ユーザーの復元エラー");
            } else {
                Log.i(TAG, "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    /**
     * UIスレッドでプッシュトークン作成タスクを開始する。
     */
    private void createGCMRegistration() {
        ((Activity) context).runOnUiThread(new Runnable() {
            // An anonymous Runnable has no constructor parameters, so setDelegate stores this
            // manager and returns the Runnable for runOnUiThread; the task reports back to
            // processFinish through it.
            Volt3PushListener delegate;

            public Runnable setDelegate(Volt3PushListener d) {
                delegate = d;
                return this;
            }

            @Override
            public void run() {
                try {
                    // Errors while creating or starting the task reach the listener as status 0
                    // with the exception text.
                    Volt3CreatePushTask pushTask = new Volt3CreatePushTask(gcm, helpUtil);
                    pushTask.delegate = delegate;
                    pushTask.execute();
                } catch (Exception e) {
                    Log.v("Volt3PushFactory", "reciever exception : " + e.toString());
                    if (_listener != null) {
                        _listener.onRemotePushRegistComplete(0L, e.toString());
                    }
                }
            }
        }.setDelegate(this));
    }

    /*
        Play開発者サービスを確認し、登録IDの作成またはサーバーへの登録を行う。
    */

    private void initVolt3GCMPushEnv() {
        if (checkPlayServices(this.context)) {
            gcm = GoogleCloudMessaging.getInstance(context);
            regid = this.helpUtil.getRegistrationId();
            // An id already recorded by the server is reported at once with status 1, and
            // onCertificationComplete stores the flag as true again.
            if (helpUtil.getServerRegistStatus()) {
                onCertificationComplete(1L, "already has token");
            }
            // No stored id means a new token is requested; a stored id is sent only if the server
            // has not recorded it.
            if (regid.isEmpty()) {
                createGCMRegistration();
            } else {
                if (!helpUtil.getServerRegistStatus()) {
                    sendRegistrationIdToBackend();
                }
            }
        } else {
            if (_listener != null) {
                _listener.onRemotePushRegistComplete(0L, "Google Play Service is not available");
            }
        }
    }

    /**
     * プッシュ通知を有効にする。
     */
    public void enableRemotePush(OnRemoteListener listener) {
        // The flag is stored before any check, so it stays true even when Play services are
        // missing.
        helpUtil.storeRemotePushStatus(true);
        _listener = listener;
        initVolt3GCMPushEnv();
    }

    /**
     * プッシュ通知を無効にする。
     */
    public void disbaleRemotePush() {
        // Only the stored flag changes; no GCM or server call is made here.
        helpUtil.storeRemotePushStatus(false);
    }

    /**
     *  デフォルトパスで設定
     */
    public void initVolt3GCMPushEnvDefault() {
        pushConfig.loadDefaultPushConfig();
    }

    /**
     * 設定ファイルから設定を読み込む。
     * 設定ファイルの場所:アセットフォルダ
     *
     * @param path 設定ファイルのパス
     */

    public void initVolt3GCMPushEnvWithCustom(String path) {
        // Load failures are printed and swallowed, so an extraUrl from an earlier load stays in
        // the map.
        try {
            Log.d(TAG, "path:" + path);
            pushConfig.loadCustomPushConfig(path);
        } catch (PlistException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * サーバー登録の完了を受ける関数。
     *
     */
    @Override
    public void onCertificationComplete(long status, String data) {
        // Records whether the server registered the token before notifying the listener.
        helpUtil.storeRegistrationStatus(status == 1L);
        this._listener.onRemotePushRegistComplete(status, data);
    }

    /*
       プッシュトークンの作成を受ける関数。
    */
    @Override
    public void processFinish(long status, String data) {
        // Status 1 with no server record sends the token, and the listener hears later through
        // onCertificationComplete; any other status, or a token the server already has, goes
        // straight to the listener.
        if (status == 1L && helpUtil.getServerRegistStatus() != true) {
            sendRegistrationIdToBackend();
        } else {
            if (_listener != null) {
                Log.v("Volt3PushFactory", "i have listener and call that with msg " + data);
                _listener.onRemotePushRegistComplete(status, data);
            } else {
                Log.v("Volt3PushFactory", "lsitener is not made i can not call ; msg : " + data);
            }
        }
    }

    /**
     * サーバーにトークンを送る。
     *
     */
    public void sendRegistrationIdToBackend() {
        //リトライなどは現状なし。
        Map<String, String> reqMap = pushConfig.shareRequestInfo();
        // Re-read because the cached field is still empty when this runs after a new token was
        // created.
        regid = this.helpUtil.getRegistrationId();
        // Token and osType are written into the shared request map itself, so they remain there
        // for later calls.
        reqMap.put("token", regid);
        reqMap.put("osType", "2");
        // Sends a copy, since the request takes extraUrl out of the map it is given; this manager
        // is the listener for the reply.
        coreHelper.sendWithParams(new HashMap<String, String>(reqMap), this);
    }

    /**
     * 指定IDのローカルプッシュを停止する。
     * @param notifyId 通知ID
     */
    public void disableLocalPush(String notifyId) {
        Log.v("cocos", "disableLocalPush : " + notifyId);
        Volt3LocalPushManager.stopNotificationServiceById(notifyId);
    }

    public void disableAllLocalPush() {
        Volt3LocalPushManager.stopNotificationsService();
    }

    /**
     * ローカルプッシュを指定時刻に表示する
     * @param message 通知内容
     * @param mode 間隔 (Volt3PushModeCode、0は一回)
     * @param time 時刻
     * @param name プッシュ名
     * @param notifyId 通知ID
     */

    public void enableLocalPush(String message, int mode, long time, String name, String notifyId) {
        // Throws ClassCastException unless the stored context is an Activity.
        Volt3LocalPushManager.sendPushNotification((Activity) this.context, time, mode, message, name, message);
    }

    /**
     * プッシュ通知ダイアログの表示を有効にする。
     */
    public void enableLocalPushDialog() {
        helpUtil.storePushDialogEnableFlag(true);
    }

}
