/*
 * Hosts the cocos2d-x game activity and gives native code static helpers for sharing, Google
 * login, clipboard, device info and storage queries. Most helpers reach the running activity
 * through the static instance that onCreateView sets. onCreate configures the Adjust SDK from
 * values that native code supplies, then queues a Play ad ID lookup. Google login starts in
 * getGoogleUserId, passes through a background thread and the UI thread, and resumes in
 * onActivityResult and AuthCallback. Results return to native code through nativeSetUserId and
 * nativeOnTweeted, and lifecycle events are forwarded to PluginWrapper and Adjust.
 */
package jp.elvoro.SJDAMEPRI;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.adjust.sdk.ActivityHandler;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.plugin.PluginWrapper;

public class AppActivity extends Cocos2dxActivity{

	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
       	super.onSaveInstanceState(savedInstanceState);
    }

	/**
	 * Receives the Google user ID and access token from the login flow; every failure path passes
	 * two empty strings.
	 */
	public static native void nativeSetUserId(String user_id, String token);
	
	/**
	 * Assigned in onCreateView; each static helper that dereferences it must not run before the
	 * view has been created.
	 */
	static AppActivity instance = null;
	
	/**
	 * Called from LoginStarter's background thread, so the work is posted to the UI thread; a
	 * failure to post is only logged.
	 */
	public static void loginOAuth() {
		try {
		    //Activityのスレッドで操作(重要)
		    instance.runOnUiThread(new OAuthLoginRunnable());
		} catch (Exception e) {
		    Log.e("", "Error", e); // ログ
		}
	}
	
	/**
	 * Reads the whole body with the platform default charset and joins lines with no separator, so
	 * lines "{" and "\"user_id\":\"1\"}" become one JSON string; each line is also logged. The
	 * reader is closed even if reading fails, while URI and connection errors propagate to the
	 * caller.
	 */
	public static String requestAndStringBack(String target) throws IOException, URISyntaxException{
		StringBuilder result = new StringBuilder();
		URI uri = new URI(target);
		URL url = uri.toURL();
		URLConnection c = url.openConnection();
		BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream()));
		
		try {
			String buffStr = in.readLine();
			while (buffStr != null) {
				Log.e("", buffStr);
				result.append(buffStr);
				buffStr = in.readLine();
			}
		} finally {
			in.close();
		}
		
		return result.toString();
	}
	
	/**
	 * Reports the share result from onActivityResult: 2 when the activity returns RESULT_CANCELED,
	 * 0 for any other result code.
	 */
	public static native void nativeOnTweeted(int iStatus);
	
	/**
	 * Returns at once; the login continues on a new thread in LoginStarter, which calls
	 * loginOAuth.
	 */
	public static void getGoogleUserId() {
	    new Thread(new LoginStarter()).start();
	}
	
	public static void openURL(String url){
	
	    Intent i = new Intent(Intent.ACTION_VIEW);
	    i.setData(Uri.parse(url));
	    getContext().startActivity(i);
	
	}
	
	public static void twitterAppOpen(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW,uri);
		instance.startActivity(intent);	
	}
	
	/**
	 * Offers one chooser entry per activity that accepts plain text, and always returns true.
	 */
	public static boolean popUIActivityView(String message, String title, String applicationURL, String text) {
        // The com.twitter.android entry gets the extra text before the URL, e.g. message "Hi",
        // text " #tag", URL "u" gives "Hi u" for the others and "Hi #tag u" for it.
        String genericText   = message + " " + applicationURL;
        String twitterText   = message + text +  " " + applicationURL;

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, genericText);

        final PackageManager pm = instance.getPackageManager();
        final List activityList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // With no matching activity, the chooser is shown for the generic intent alone.
        if(activityList.isEmpty()) {
                Intent sendIntent = Intent.createChooser(intent, title);
                instance.startActivity(sendIntent);
        } else {

                List<Intent> targetedIntents = new ArrayList<Intent>();
                Intent i;
                String packageName;
                String activityName;
                ResolveInfo ri;
                Collections.sort(activityList, new ResolveInfo.DisplayNameComparator(instance.getPackageManager()));
                for(Iterator iter = activityList.iterator(); iter.hasNext();) {
                        i = new Intent(intent);
                        ri = (ResolveInfo)iter.next(); 
                        packageName = ri.activityInfo.packageName;
                        if (packageName.equals("com.twitter.android")) {
                        	i.putExtra(Intent.EXTRA_TEXT, twitterText);
                        } else {
                        	i.putExtra(Intent.EXTRA_TEXT, genericText);
                        }
                        activityName = ri.activityInfo.name;
                        i.setClassName(packageName, activityName);
                        targetedIntents.add(new LabeledIntent(i,packageName, ri.loadLabel(pm), ri.icon));
                }

                // A chooser needs one primary intent: the last sorted target is removed for it,
                // and the rest become initial intents. With targets A, B, C, the chooser wraps C
                // and lists A and B. This branch only runs for a non-empty list, so the remove has
                // an element to take.
                Intent chooserIntent = Intent.createChooser(targetedIntents.remove(targetedIntents.size() - 1), title);
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedIntents.toArray(new LabeledIntent[targetedIntents.size()]) );
                instance.startActivity(chooserIntent);

        }
        return true;
	}
	
	
	/**
	 * Returns the WebView user agent, or the placeholder string when none can be obtained.
	 */
	public static String getUserAgent(){

	    String result = "取得不能";
	    // getDefaultUserAgent exists only from API 17. Older versions build a settings object
	    // through the hidden (Context, WebView) constructor with a null WebView. If that throws,
	    // they create a real WebView, and if that also throws, the placeholder is kept.
	    if (Build.VERSION.SDK_INT < 17) 
	    {
	        try
	        {
	            try 
	            {

	                final Constructor<WebSettings> awsc = WebSettings.class.getDeclaredConstructor(new Class[]{Context.class, WebView.class});
	                awsc.setAccessible(true);
	                try 
	                {
	                    final WebSettings ws = awsc.newInstance(new Object[]{instance, null});
	                    result = ws.getUserAgentString();
	                } finally {
	                    // Access is reset whether or not construction succeeded.
	                    awsc.setAccessible(false);
	                }
	            } catch (Exception e)
	            {
	                result = new WebView(instance).getSettings().getUserAgentString();
	            }
	        } catch (Exception e)
	        {
	            result = "取得不能";
	        }
	    } else 
	    {
	        result = WebSettings.getDefaultUserAgent(instance);
	    }
	    return result;

	}
	
	
		/**
		 * Returns 0 if com.twitter.android is not installed, 2 if the file at path can't be read,
		 * and otherwise 1 after posting TweetRunnable; the actual outcome arrives later through
		 * nativeOnTweeted.
		 */
		public static int tweet(String path,String text)
		{
			boolean sns = hasAppInstalled("com.twitter.android");
			if (!sns) {
			    Log.v("tweet","tweeter is not installed");
			    return 0;
			}
	    	int ret = 1;
			File filename = new File(path);
			StringBuffer contentsBuffer = new StringBuffer();
			try {
				BufferedReader bufreader = new BufferedReader(new FileReader(filename));
				String line;
				while((line = bufreader.readLine()) != null){
					// Every line, the last included, gets a trailing newline, so lines "a" and "b"
					// become "a\nb\n".
					contentsBuffer.append(line+"\n");
				}
				bufreader.close();
			}catch(Exception e){
				ret = 2;
				return ret;
			}
			final String contents = contentsBuffer.toString();
			instance.runOnUiThread(new TweetRunnable(text,contents));
	    	return ret;
		}

	/**
	 * Receives the Play ad ID as default-charset bytes from PlayAdIdSetter.
	 */
	public static native int nativeSetPlayAdId(byte[] playadId);
	
	/**
	 * The Adjust app token as bytes; onCreate decodes it as UTF-8.
	 */
	public static native byte[] nativeGetAppToken();
	public static native int nativeGetEnvironment();
	public static native int nativeGetLogLevel();
	
	/**
	 * A NameNotFoundException counts as not installed; any other exception propagates.
	 */
	public static Boolean hasAppInstalled(String packageName){
		PackageManager manager = instance.getPackageManager();
		boolean ret = false;
		try{
			manager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			ret = true;
		}catch(PackageManager.NameNotFoundException e){
			ret = false;
		}
		return ret;
	}
	
    /**
     * Returns the package's versionName, or an empty string if the package lookup fails.
     */
    public static String getVersionCode()
    {
        PackageInfo version = null;
        try {
                version = instance.getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
               ;  
            }
        return ((version != null) ? version.versionName : "");
    }
    
	public static String getOSVersion(){
		// The API level as a string, e.g. "19".
		return android.os.Build.VERSION.SDK;
	}

	public static String encryptRSA(String key, String data)
	{
	    // The key store is constructed with the activity before the static encryption call; the
	    // instance itself is not kept.
	    new com.nhn.security.RsaKeyStore(instance);
	    String ret;
	    // Any exception from encryptWithPublicKey() gives an empty string.
	    try {
	        ret = com.nhn.security.RsaKeyStore.encryptWithPublicKey(data, key);
	    } catch (Exception e) {
	        ret = "";
	    }
	    return ret;
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);

	    // Decoding fails only if UTF-8 is unsupported, and then an empty token goes to Adjust.
	    String appToken = null;
	    try {
	        appToken = new String(nativeGetAppToken(), "UTF-8");
	    } catch(UnsupportedEncodingException e) {
	        e.printStackTrace();
	        appToken = "";
	    }
	    // Only the value 1 selects production; every other value selects sandbox.
	    String environment = (nativeGetEnvironment() == 1) ? AdjustConfig.ENVIRONMENT_PRODUCTION : AdjustConfig.ENVIRONMENT_SANDBOX;
	    // Uses the application that AdjustApplication.onCreate stored, which runs before any
	    // activity is created.
	    AdjustConfig config = new AdjustConfig(application, appToken, environment);

	    // Values 0 to 5 run from most to least verbose; anything else falls back to VERBOSE.
	    switch(nativeGetLogLevel()) {
	        case 0:config.setLogLevel(LogLevel.VERBOSE);break;
	        case 1:config.setLogLevel(LogLevel.DEBUG);break;
	        case 2:config.setLogLevel(LogLevel.INFO);break;
	        case 3:config.setLogLevel(LogLevel.WARN);break;
	        case 4:config.setLogLevel(LogLevel.ERROR);break;
	        case 5:config.setLogLevel(LogLevel.ASSERT);break;
	        default:config.setLogLevel(LogLevel.VERBOSE);break;
	    }
	    Adjust.onCreate(config);

	    // PlayAdIdSetter runs on the looper of Adjust's activity handler rather than on the UI
	    // thread, and is queued only after Adjust.onCreate has set that handler up.
	    ActivityHandler activity_handler = ActivityHandler.getInstance(config);
	    Handler handler = new Handler(activity_handler.getLooper());
	    handler.post(new PlayAdIdSetter(this));
	}



	@Override
    protected void onPause() {
        super.onPause();

        PluginWrapper.onPause();

        Adjust.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        PluginWrapper.onResume();

        Adjust.onResume();
    }

    @Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
	   // 7001 is the request code for the share; any result other than RESULT_CANCELED counts as
	   // success.
	   if(requestCode == 7001)
	   {
		   if (resultCode == RESULT_CANCELED) {
		        nativeOnTweeted(2);
		   } else {
		  	   	nativeOnTweeted(0);
		   }
	   }

	//call plugin
       if (!PluginWrapper.onActivityResult(requestCode, resultCode, data))
       {
           // Reached only when no plugin claimed the result.
           super.onActivityResult(requestCode, resultCode, data);
       }
	   
	   //if login result
		if(requestCode == 7002 || requestCode == 7003) {
			// AuthResultHandler uses 7003 for the account manager's approval intent, and both
			// codes expect the chosen account name in the data. A null result reports an empty
			// user to native code.
			if (data != null) {
				String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				AccountManager accountManager = AccountManager.get(instance);
				// Picks the Google account whose name matches; if none matches, account stays null
				// and is still passed to getAuthToken.
				Account[] accounts = accountManager.getAccountsByType("com.google");
				Account account = null;
				for (Account a: accounts) {
					if (a.name.equals(accountName)) {
						account = a;
						break;
					}
				}
				
				final String scope = "oauth2:https://www.googleapis.com/auth/userinfo.profile";
				
				AuthCallback callback = new AuthCallback(this);
				// The token result arrives in AuthCallback.run, which hands it to a new thread.
				accountManager.getAuthToken(account, scope, null, this, callback, null);
			}else{
	        	nativeSetUserId("","");
			}
	    }
    }

	@Override
    protected void onDestroy() {
        super.onDestroy();

        PluginWrapper.onDestroy();
    }
	
    /**
     * Set by AdjustApplication.onCreate; read by onCreate and PlayAdIdSetter.
     */
    static AdjustApplication application = null;

    /**
     * ClipboardCopier reads clipboardText only when it runs on the UI thread, so a second call
     * made before then replaces the text.
     */
    public static void copyClipboard(String argString)
    {
        clipboardText = argString;
        instance.runOnUiThread(new ClipboardCopier());
    }

    static String clipboardText = "";

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
		// The static helpers depend on this assignment.
		instance = this;
        final Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Red, green and blue of 5, 6 and 5 bits with no alpha, a 16-bit depth buffer and an 8-bit
        // stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        //PluginWrapperの初期化
        PluginWrapper.init(this);
        PluginWrapper.setGLSurfaceView(glSurfaceView);
        return glSurfaceView;
    }

	/**
	 * Returns the Damepri folder under the shared Pictures directory and creates it if missing;
	 * the path is returned even when mkdirs fails.
	 */
	public static String getPictureDirectory()
	{
		Log.v("cocos2d-x", "Java getPictureDirectory called");

		File pictures 
			= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		
		File picturesdir = new File(pictures.getAbsolutePath() + File.separator + "Damepri");

		if (picturesdir.isDirectory())
			Log.v("cocos2d-x", "I have this directory : " + picturesdir.toString());
		else {
			Boolean isSuccess = picturesdir.mkdirs();
			Log.v("cocos2d-x", "i didn't have but created : " + picturesdir.toString() + isSuccess);
		}
		
		return picturesdir.toString();
	}
	
    /**
     * Returns {total blocks, available blocks, block size} for the cocos2d-x writable path, so
     * free bytes are block[1] * block[2], e.g. 1000 * 4096 = 4,096,000.
     */
    public static long[] getFreeSaveBlock()
    {
    	long block[] 
    		= new long[3];
    			
    	String path 
    		= Cocos2dxHelper.getCocos2dxWritablePath();
    	
    	StatFs fs 
    		= new StatFs(path);
        
    	// The long getters exist from API 18; older versions use the int getters, widened into the
    	// array.
    	if (Build.VERSION.SDK_INT < 18)
    	{
    		block[0] = fs.getBlockCount();
    		block[1] = fs.getAvailableBlocks();
    		block[2] = fs.getBlockSize();
    	}
    	else
    	{
    		block[0] = fs.getBlockCountLong();
    		block[1] = fs.getAvailableBlocksLong();
    		block[2] = fs.getBlockSizeLong();
    	}

        return block;
    }
    
}
