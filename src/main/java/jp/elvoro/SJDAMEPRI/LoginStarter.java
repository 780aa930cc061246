/*
 * Background-thread entry for getGoogleUserId; it calls loginOAuth and logs any exception.
 */
package jp.elvoro.SJDAMEPRI;

import android.util.Log;

final class LoginStarter implements Runnable {

  @Override
  public final void run(){
	  try {
		    //アクセストークン取得
		    AppActivity.loginOAuth();
		} catch (Exception e) {
		    Log.e("", "Error", e); // ログ
		}
	}

}
