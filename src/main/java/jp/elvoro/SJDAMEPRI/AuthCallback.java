/*
 * Receives the account manager's token result and passes it to AuthResultHandler on a new thread,
 * because AccountManagerFuture.getResult blocks and must not run on the main thread.
 */
package jp.elvoro.SJDAMEPRI;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;

	public final class AuthCallback
    implements AccountManagerCallback<Bundle>{

	final AppActivity activity;
	
	protected AuthCallback(AppActivity activity){
		this.activity = activity;
	}
	/**
	 * ユーザーアカウントのgoogleアカウントが選択された時メソッドが呼ばれる
	 */
	@Override
	public final void run(AccountManagerFuture<Bundle> future) {
	    new Thread(new AuthResultHandler(this, future)).start();
	}
	
}
