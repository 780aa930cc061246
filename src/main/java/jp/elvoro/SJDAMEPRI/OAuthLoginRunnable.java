/*
 * Builds the platform account chooser limited to the com.google type, with no preselected account
 * and no forced prompt, and starts it from AppActivity.instance.
 */
package jp.elvoro.SJDAMEPRI;

import android.accounts.AccountManager;
import android.content.Intent;

/**
 * Runs on the UI thread and asks the user to choose a Google account. The choice returns to
 * onActivityResult as 7002.
 */
final class OAuthLoginRunnable implements Runnable {

  @Override
  public final void run() {
	  Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[] {"com.google"}, false, null, null, null, null);
	  AppActivity.instance.startActivityForResult(intent, 7002);
  }
}
