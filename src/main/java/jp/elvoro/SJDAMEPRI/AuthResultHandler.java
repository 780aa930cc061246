/*
 * Finishes Google login off the main thread. When approval is needed, it launches the account
 * manager's approval intent with request code 7003, which re-enters AppActivity.onActivityResult.
 * Otherwise it exchanges the access token at the Google tokeninfo endpoint for a user ID and
 * passes both to nativeSetUserId. Any failure sends empty strings instead.
 */
package jp.elvoro.SJDAMEPRI;

import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

final class AuthResultHandler implements Runnable {
	
	private AuthCallback callback;
	private AccountManagerFuture<Bundle> future;
	
  AuthResultHandler(AuthCallback callback, AccountManagerFuture<Bundle> future) {
    this.callback = callback;
    this.future = future;
  }
  @Override
  public final void run() {
	  try {
		  String accessToken = "";
		  String user_id = "";
          // Blocks until the account manager finishes; cancellation or failure throws into the
          // outer catch.
          Bundle result = future.getResult();
          Intent sendIntent = (Intent) result.get(AccountManager.KEY_INTENT);
          if (sendIntent != null) {
        	  callback.activity.startActivityForResult(sendIntent, 7003);
          }else {
              accessToken = result.getString(AccountManager.KEY_AUTHTOKEN);
    		  //アクセストークンを送るとユーザーIDを返す
    		    String user_res = 
    		    	AppActivity.requestAndStringBack(
    		    			"https://www.googleapis.com/oauth2/v1/tokeninfo?access_token=" + accessToken);
    		    
    		    Log.e("", user_res);
    		    
    		    try{
    		    //JSONのユーザーIDをとる
    		      JSONObject root = new JSONObject(user_res);
    		      // A response without user_id clears both values, so native code never gets a
    		      // token without a user ID.
    		      user_id = root.getString("user_id");
    		    } catch (Exception e) {
    		    	Log.e("Game Exception", "JSONObject:", e);
    		    	user_id = "";
    		    	accessToken = "";
    		    }
              
          	  AppActivity.nativeSetUserId(user_id , accessToken);
          }

      } catch (Exception e) {
          Log.e("", "Error", e); // ログ
    	  AppActivity.nativeSetUserId("", "");
      }
  }
}
