/*
 * Drives the static entry points of AppActivity that the game calls, each on an activity launched
 * through Device. Calls back into the game are recorded by NativeGame and awaited by name. Work
 * done off the main thread is reached by idling the main looper and polling for activities started
 * for a result (7001 posting, 7002 account chooser, 7003 consent). Tokens come from
 * GoogleServer.issue and are stored in the shadow AccountManager, so each login outcome depends on
 * the account, scope and token the test set up.
 */
package jp.elvoro.SJDAMEPRI;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.view.ViewGroup;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWebSettings;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;

import javax.crypto.Cipher;

import standin.Device;
import standin.GoogleServer;
import standin.MediaProvider;
import standin.NativeGame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /**
     * googleAccount stores every token under "oauth2:" plus this scope, whatever scope the token
     * was issued for.
     */
    static final String PROFILE = "https://www.googleapis.com/auth/userinfo.profile";

    static AppActivity launch() throws Exception {
        Device.prepare();
        return (AppActivity) Device.launch();
    }

    /**
     * getDeclaredField only searches the object's own class, so a field declared in a superclass
     * throws NoSuchFieldException.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Results and posted UI work only land once this has run.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the activity started for a result (posted from another thread). */
    static IntentForResult started(AppActivity activity) throws Exception {
        // 500 tries of 10 ms give about five seconds, idling the main looper each time so the
        // posted start can run before the AssertionError below.
        for (int i = 0; i < 500; i++) {
            idle();
            IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            if (next != null) {
                return next;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("nothing started for a result");
    }

    /** A Google account on the device holding the token Google issued it for the scope (none: userId null). */
    static String googleAccount(String name, String userId, String scope) {
        Account account = new Account(name, "com.google");
        // With no user id the token is one GoogleServer never issued; resultsRouteToTweetAndLogin
        // expects such an account to give empty ids.
        String token = userId == null ? "ya29.unknown" : GoogleServer.issue(userId, scope);
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        shadowOf(accounts).addAccount(account);
        // The token type ignores the scope argument, so a token issued for another scope is still
        // found under the profile type and fails only later, when it is checked.
        accounts.setAuthToken(account, "oauth2:" + PROFILE, token);
        return token;
    }

    /** The user picks the account (or cancels: null) in the chooser started for 7002. */
    static void choose(AppActivity activity, String name) throws Exception {
        // Clears earlier calls so userId() waits for the nativeSetUserId of this login and not an
        // older one.
        NativeGame.clear();
        AppActivity.loginOAuth();
        IntentForResult chooser = started(activity);
        assertEquals(7002, chooser.requestCode);
        // A null name simulates a cancel, which comes with no data intent.
        shadowOf(activity).receiveResult(chooser.intent, name == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                name == null ? null : new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, name));
        idle();
    }

    static Object[] userId() throws Exception {
        // Waits up to 10000 ms for nativeSetUserId and returns its arguments, the user id and then
        // the token.
        return NativeGame.await("nativeSetUserId", 10000).args.toArray();
    }

    static void shareTarget(String packageName, String label) throws Exception {
        // Registers an activity named <package>.Share with a label and an ACTION_SEND text/plain
        // filter, so it resolves as a share target.
        ComponentName name = new ComponentName(packageName, packageName + ".Share");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(name).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(name, filter);
    }

    @Test
    public void launchSetsUpEngineAdjustAndAdId() throws Exception {
        // Sets the environment and log level to 1 only for this launch and restores them in
        // finally, so later tests launch with the old values even if launch throws.
        int environment = NativeGame.environment, level = NativeGame.logLevel;
        NativeGame.environment = 1;
        NativeGame.logLevel = 1;
        AppActivity activity;
        try {
            activity = launch();
        } finally {
            NativeGame.environment = environment;
            NativeGame.logLevel = level;
        }
        assertTrue(activity.getApplication() instanceof AdjustApplication);
        assertSame(activity, AppActivity.instance);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The engine's GL surface is the first child of the content view's first child.
        assertTrue(((ViewGroup) content.getChildAt(0)).getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        // the engine builds what the game asks for by class name with the activity as Context
        assertSame(activity, ((android.view.View) NativeGame.plugin("android.view.View")).getContext());

        // Reads the SDK's private state to check what launch configured: the game's app token, and
        // environment 1 and log level 1 becoming production and DEBUG.
        Object handler = field(Adjust.getDefaultInstance(), "activityHandler");
        Object config = field(handler, "adjustConfig");
        assertEquals(NativeGame.appToken, field(config, "appToken"));
        assertEquals(AdjustConfig.ENVIRONMENT_PRODUCTION, field(config, "environment"));
        assertEquals(LogLevel.DEBUG, field(config, "logLevel"));

        // The ad id arrives on the thread named Adjust, as the bytes of the advertising_id secure
        // setting.
        NativeGame.Call adId = NativeGame.await("nativeSetPlayAdId", 10000);
        assertEquals("Adjust", adId.thread);
        assertEquals(Settings.Secure.getString(activity.getContentResolver(), "advertising_id"), new String((byte[]) adId.arg(0)));

        // activityHandler is a HandlerThread; pause and resume post to its looper, so it is idled
        // before each read of the timer's isPaused flag.
        Looper adjust = ((HandlerThread) handler).getLooper();
        activity.onPause();
        shadowOf(adjust).idle();
        assertEquals(true, field(field(handler, "timer"), "isPaused"));
        activity.onResume();
        shadowOf(adjust).idle();
        assertEquals(false, field(field(handler, "timer"), "isPaused"));
    }

    @Test
    public void googleLoginGivesUserIdAndToken() throws Exception {
        AppActivity activity = launch();
        googleAccount("ann@gmail.com", "1001", PROFILE);
        // Two accounts, so only the chooser's pick decides the result: picking bob must give id
        // 1002 and his token.
        String token = googleAccount("bob@gmail.com", "1002", PROFILE);
        AppActivity.getGoogleUserId();
        IntentForResult chooser = started(activity);
        assertEquals(7002, chooser.requestCode);
        // The chooser offers only accounts of type com.google.
        assertEquals(Arrays.asList("com.google"), Arrays.asList(chooser.intent.getStringArrayExtra("allowableAccountTypes")));
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "bob@gmail.com"));
        idle();
        assertArrayEquals(new Object[] {"1002", token}, userId());
    }

    @Test
    public void tweetPostsTheFileToTwitter() throws Exception {
        AppActivity activity = launch();
        File file = new File(activity.getFilesDir(), "score.txt");
        try (FileWriter out = new FileWriter(file)) {
            out.write("Score 100\nRank A");
        }
        // Returns 0 while the twitter package isn't installed.
        assertEquals(0, AppActivity.tweet(file.getPath(), "My run"));
        Device.install("com.twitter.android");
        // Once installed, a missing file gives 2, while a readable file gives 1 and starts a send
        // for request 7001.
        assertEquals(2, AppActivity.tweet(file.getPath() + ".none", "My run"));
        assertEquals(1, AppActivity.tweet(file.getPath(), "My run"));
        IntentForResult post = started(activity);
        assertEquals(7001, post.requestCode);
        assertEquals(Intent.ACTION_SEND, post.intent.getAction());
        assertEquals("com.twitter.android", post.intent.getPackage());
        // Text is the message followed by each file line with a newline: "My run" plus "Score 100"
        // and "Rank A" gives "My run\nScore 100\nRank A\n".
        assertEquals("My run\nScore 100\nRank A\n", post.intent.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(activity).receiveResult(post.intent, Activity.RESULT_OK, null);
        // RESULT_OK reaches the game as nativeOnTweeted(0); a cancel gives 2, as
        // resultsRouteToTweetAndLogin shows.
        assertEquals(0, NativeGame.await("nativeOnTweeted", 0).arg(0));
    }

    @Test
    public void shareChooserGivesTwitterTheText() throws Exception {
        AppActivity activity = launch();
        shareTarget("com.example.mail", "Mail");
        shareTarget("com.twitter.android", "Twitter");
        shareTarget("com.example.zap", "Zap");
        // Returns true once it has started the chooser with the given title.
        assertTrue(AppActivity.popUIActivityView("I scored!", "Share", "http://app.example/get", " #game"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent last = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Parcelable[] initial = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        // The last resolved target becomes EXTRA_INTENT and the others the initial intents, in
        // resolve order.
        assertEquals("com.example.zap", last.getComponent().getPackageName());
        assertEquals("I scored! http://app.example/get", last.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(2, initial.length);
        assertEquals("com.example.mail", ((Intent) initial[0]).getComponent().getPackageName());
        assertEquals("I scored! http://app.example/get", ((Intent) initial[0]).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("com.twitter.android", ((Intent) initial[1]).getComponent().getPackageName());
        // Only the twitter target gets the hashtag, placed before the link; every other target
        // gets the text, a space and the link.
        assertEquals("I scored! #game http://app.example/get", ((Intent) initial[1]).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void linksOpenAsViewIntents() throws Exception {
        AppActivity activity = launch();
        // openURL and twitterAppOpen both start ACTION_VIEW with the given URI as data, whatever
        // the scheme.
        AppActivity.openURL("http://app.example/news");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://app.example/news"), view.getData());
        AppActivity.twitterAppOpen("twitter://user?screen_name=game");
        view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("twitter://user?screen_name=game"), view.getData());
    }

    @Test
    public void encryptRSADecryptsWithThePrivateKey() throws Exception {
        launch();
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String key = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        // Takes the Base64 of the public key's standard encoding and returns Base64 ciphertext
        // that RSA/ECB/PKCS1Padding opens with the private key.
        String sealed = AppActivity.encryptRSA(key, "secret 42");
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        assertEquals("secret 42", new String(cipher.doFinal(Base64.decode(sealed, Base64.DEFAULT)), "UTF-8"));
        // A Base64 string that doesn't parse as a key gives an empty string instead of an
        // exception.
        assertEquals("", AppActivity.encryptRSA("bm90IGEga2V5", "secret 42"));
    }

    @Test
    public void copyClipboardHoldsTheText() throws Exception {
        AppActivity activity = launch();
        AppActivity.copyClipboard("CODE-1234");
        // The copy is posted to the main looper, so the clip is only there after idle.
        idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CODE-1234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void deviceHelpers() throws Exception {
        AppActivity activity = launch();
        ShadowWebSettings.setDefaultUserAgent("Mozilla/5.0 (Linux; Android 15)");
        assertEquals("Mozilla/5.0 (Linux; Android 15)", AppActivity.getUserAgent());
        // The store package counts as installed after Device.prepare; the twitter one only after
        // Device.install.
        assertTrue(AppActivity.hasAppInstalled("com.android.vending"));
        assertFalse(AppActivity.hasAppInstalled("com.twitter.android"));
        // getVersionCode returns the version name as a string, and getOSVersion returns the API
        // level as a string.
        assertEquals("1.0.0", AppActivity.getVersionCode());
        assertEquals("35", AppActivity.getOSVersion());
        File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Damepri");
        assertFalse(pictures.exists());
        // getPictureDirectory creates the Damepri folder under the public Pictures directory when
        // it is missing, then returns its path.
        assertEquals(pictures.getPath(), AppActivity.getPictureDirectory());
        assertTrue(pictures.isDirectory());
        ShadowStatFs.registerStats(Cocos2dxHelper.getCocos2dxWritablePath(), 1000, 700, 600);
        // Stats of 1000 total, 700 free and 600 available blocks give {1000, 600, block size}: the
        // second value is the available count, not the free one.
        assertArrayEquals(new long[] {1000, 600, ShadowStatFs.BLOCK_SIZE}, AppActivity.getFreeSaveBlock());
        String token = GoogleServer.issue("1003", PROFILE);
        // Fetches the URL and returns the body as text; tokeninfo for an issued token carries the
        // user id it was issued to.
        String info = AppActivity.requestAndStringBack("https://www.googleapis.com/oauth2/v1/tokeninfo?access_token=" + token);
        assertEquals("1003", new JSONObject(info).getString("user_id"));
    }

    @Test
    public void mediaFileAdderScansThenDisconnects() throws Exception {
        AppActivity activity = launch();
        // Registered under MediaStore's authority, so the scan's request reaches it and records
        // the path in media.scanned.
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        File shot = new File(AppActivity.getPictureDirectory(), "shot.jpg");
        assertTrue(shot.createNewFile());
        MediaFileAdder adder = new MediaFileAdder(activity, shot.getPath());
        // The adder connects when it is constructed; this waits up to about five seconds for it to
        // disconnect after scanning.
        for (int i = 0; i < 500 && adder.connection.isConnected(); i++) {
            Thread.sleep(10);
        }
        assertFalse(adder.connection.isConnected());
        assertEquals(Arrays.asList(shot.getPath()), media.scanned);
    }

    @Test
    public void resultsRouteToTweetAndLogin() throws Exception {
        AppActivity activity = launch();
        Device.install("com.twitter.android");
        File file = new File(activity.getFilesDir(), "t.txt");
        assertTrue(file.createNewFile());
        AppActivity.tweet(file.getPath(), "x");
        // A cancelled post reaches the game as nativeOnTweeted(2).
        shadowOf(activity).receiveResult(started(activity).intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, NativeGame.await("nativeOnTweeted", 0).arg(0));

        // A cancel, a token GoogleServer never issued and a token issued for another scope all
        // give an empty id and token.
        choose(activity, null);
        assertArrayEquals(new Object[] {"", ""}, userId());
        googleAccount("unknown@gmail.com", null, PROFILE);
        choose(activity, "unknown@gmail.com");
        assertArrayEquals(new Object[] {"", ""}, userId());
        googleAccount("noprofile@gmail.com", "1004", "https://www.googleapis.com/auth/drive.file");
        choose(activity, "noprofile@gmail.com");
        assertArrayEquals(new Object[] {"", ""}, userId());

        Account fresh = new Account("fresh@gmail.com", "com.google");
        AccountManager accounts = AccountManager.get(activity);
        shadowOf(accounts).addAccount(fresh);
        // With an authenticator registered and no token stored, choosing the account starts a
        // consent activity for 7003 instead of reporting ids.
        shadowOf(accounts).addAuthenticator("com.google");
        choose(activity, "fresh@gmail.com");
        IntentForResult consent = started(activity);
        assertEquals(7003, consent.requestCode);
        String token = GoogleServer.issue("1005", PROFILE);
        // The token is stored before the consent result comes back, so the lookup that follows
        // finds it and reports id 1005.
        accounts.setAuthToken(fresh, "oauth2:" + PROFILE, token);
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "fresh@gmail.com"));
        idle();
        assertArrayEquals(new Object[] {"1005", token}, userId());
    }
}
