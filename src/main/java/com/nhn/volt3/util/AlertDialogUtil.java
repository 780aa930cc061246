/*
 * Shows two kinds of alert dialogs that block the app: an update prompt that opens a store page,
 * and an emergency notice whose OK button ends the process. Both methods post their dialog
 * building to a Handler on the context's main looper, so they can be called from any thread. Both
 * share the context given to the constructor, which must be able to show dialogs. Neither dialog
 * can be dismissed with the back button or an outside touch.
 */
package com.nhn.volt3.util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Process;

/**
 * アラートの表示だけを担当します。
 * バージョンチェック用のアラートダイアログと、緊急終了用のアラートダイアログ。
 * 
 *
 */
public class AlertDialogUtil {
	
	private static final String TAG = AlertDialogUtil.class.getSimpleName();
	private Context context = null;
	
	/**
	 * コンストラクタ
	 * @param context このクラスを呼び出すActivity
	 */
	public AlertDialogUtil(Context context) {
		this.context = context;
	}
	
	/**
	 * アラートを表示します。
	 * 表示するダイアログは、新しいバージョンが存在することを通知し、ストアに誘導するもの
	 * @param storeAddress 誘導先のストアのアドレス
	 * @param forceFlg trueなら「いいえ」を出さず、ストアへ誘導した後に終了する
	 * @param forceClose
	 */
	public void createAlertDialogByMsg(final String storeAddress, final boolean forceFlg, final boolean forceClose) {
		
		// Dialogs must be created and shown on the main thread, so posting here lets background
		// callers use this method.
		Handler handler = new Handler(context.getMainLooper()); 
		handler.post(new Runnable() { 
			public void run() { 
				AlertDialog.Builder aDialog = new AlertDialog.Builder(context);
				
				aDialog.setTitle("お知らせ");
				aDialog.setMessage("最新バージョンにアップデートできます\nダウンロードしますか？");
				aDialog.setPositiveButton("はい",new OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							// If no activity can handle storeAddress, for example a market URI on
							// a device with no store app, this falls back to a web store page
							// built from this app's package name.
							context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeAddress)));
						} catch (ActivityNotFoundException e) {
							context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
						}
						// In forced mode the app exits right after the store opens, so the user
						// cannot keep running the old version.
						if(forceFlg) {
							System.exit(0);
						}
					}
				});
				
				// In forced mode there is no negative button and the dialog cannot be cancelled,
				// so "はい" is the only way out.
				if (!forceFlg) {
					aDialog.setNegativeButton("いいえ",new OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {}
					});
				}
				aDialog.setCancelable(false);
				aDialog.create().show();
			} 
		});
	}
	
	/**
	 * アラートを表示して、OKボタンで即終了する
	 * @param message 表示するメッセージ
	 */
	public void emergencyExit(final String message){
		
		Handler handler = new Handler(context.getMainLooper()); 
		handler.post(new Runnable() { 
			public void run() { 
				AlertDialog.Builder aDialog = new AlertDialog.Builder(context);
				
				aDialog.setTitle("Emergency");
				aDialog.setMessage(message);
				aDialog.setPositiveButton("OK",new OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Kills the process at once, without finishing activities or running their
						// lifecycle callbacks.
						Process.killProcess(Process.myPid());
					}
				});
				aDialog.setCancelable(false);
				aDialog.create().show();
			} 
		});
	}
}
