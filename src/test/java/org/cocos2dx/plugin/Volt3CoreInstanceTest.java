/*
 * Runs the core plugin end to end under Robolectric through the same entry points the native game
 * calls. Each test builds a new app process with start(), then checks two things: the callbacks
 * that reach the native side and the requests the account server recorded. The helpers share the
 * core field, so start() (or its three steps) must run before certify() or auid(). next() clears
 * the recorded calls after each wait, so a later wait cannot return an earlier callback. The tests
 * cover account creation and reuse, move codes and migration to a second device, inquiries, the
 * update dialog, clearing, header judgment, small device helpers and refusal on a device with a
 * listed package.
 */
package org.cocos2dx.plugin;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.nhn.volt.api.impl.VoltCoreImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Comparator;

import javax.net.ssl.HttpsURLConnection;

import standin.Device;
import standin.NativeGame;
import standin.VoltServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Volt3CoreInstanceTest {
	/**
	 * The plugin is fetched by its class name, the way the native side asks for it.
	 */
	private static final String CORE = "org.cocos2dx.plugin.Volt3CoreInstance";
	private Volt3CoreInstance core;

	/** A new app process on the device, the game asking for the core and loading its settings. */
	private void start() throws Exception {
		Device.prepare();
		Device.launch();
		core = (Volt3CoreInstance) NativeGame.plugin(CORE);
		core.loadVolt3CoreGameEnv("volt3_env.json");
	}

	/** The next result of that name that reaches the native side. */
	private static NativeGame.Call next(String name) throws Exception {
		NativeGame.Call call = NativeGame.await(name, 10000);
		// Clearing here makes the next wait for the same name block until a new callback arrives,
		// instead of matching this one again.
		NativeGame.clear();
		return call;
	}

	private long certify() throws Exception {
		core.startVolt3Core();
		// arg(1) is the result code; every test here treats 1 as success.
		return (Long) next("nativeOnCertificationResult").arg(1);
	}

	private String auid() {
		// The header has the form "auid: <value>", so stripping the prefix leaves the bare value.
		// Before certification the header is "", and so is the result.
		return core.getCertificationAuidHeader().replace("auid: ", "");
	}

	@Test
	public void loadGameEnvRebuildsEveryUrl() throws Exception {
		Device.prepare();
		Device.launch();
		core = (Volt3CoreInstance) NativeGame.plugin(CORE);
		// No settings file has been loaded yet, so this first certification goes to the alpha host
		// asserted on the next line.
		assertEquals(1L, certify());
		assertEquals("api.alpha.example", VoltServer.last.get("/core/createuser.nhn").host);
		// A missing file is loaded first. The good file loaded after it must still take effect, so
		// a failed load does not block the next one.
		core.loadVolt3CoreGameEnv("missing.json");
		core.loadVolt3CoreGameEnv("volt3_env.json");
		// The nanoTime suffix makes every oauth token passed here different from earlier runs.
		core.requestVolt3MoveCode(1, "oauth-" + System.nanoTime());
		assertEquals(1L, next("nativeOnMoveCodeResult").arg(1));
		// The move-code request goes to the host from volt3_env.json even though the core had
		// already certified, so loading rebuilds the URLs in use.
		assertEquals("api.volt.example", VoltServer.last.get("/core/publishcodeex.nhn").host);
	}

	@Test
	public void startCreatesThenCertifies() throws Exception {
		start();
		core.startVolt3Core();
		NativeGame.Call first = next("nativeOnCertificationResult");
		assertEquals(1L, first.arg(1));
		// The result is delivered on the GL thread, not on the thread that started the core.
		assertEquals("GLThread", first.thread);
		String created = auid();
		assertTrue(VoltServer.accounts.containsKey(created));
		// A second process on the same device must reuse the stored account: the auth request
		// carries the auid that was created first.
		start();
		assertEquals(1L, certify());
		assertEquals(created, VoltServer.last.get("/core/auth.nhn").headers.get("auid"));
		// Certifying again within the same process also succeeds.
		assertEquals(1L, certify());
	}

	@Test
	public void moveCodeIsPublished() throws Exception {
		start();
		certify();
		core.requestVolt3MoveCode(0, "");
		NativeGame.Call published = next("nativeOnMoveCodeResult");
		assertEquals(1L, published.arg(1));
		// A published code is exactly ten digits, arg(3) is non-empty and arg(4) is 0.
		assertTrue(((String) published.arg(2)).matches("\\d{10}"));
		assertFalse(((String) published.arg(3)).isEmpty());
		assertEquals(0L, published.arg(4));
		// Publishing a code leaves the account usable for later certification.
		assertEquals(1L, certify());
	}

	@Test
	public void migrationMovesTheAccountToASecondDevice() throws Exception {
		// External storage is mounted so the core can write to it on the first device; the wipe
		// below removes that data for the second device.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		start();
		certify();
		String moved = auid(), firstDevice = core.getCertificationDeviceuidHeader();
		core.requestVolt3MoveCode(0, "");
		String code = (String) next("nativeOnMoveCodeResult").arg(2);

		// a second, fresh device: no preferences, no backup on its storage
		Application app = RuntimeEnvironment.getApplication();
		// deleteSharedPreferences takes the name without ".xml", so the extension is stripped from
		// each file name.
		for (String prefs : new File(app.getApplicationInfo().dataDir, "shared_prefs").list()) {
			app.deleteSharedPreferences(prefs.replace(".xml", ""));
		}
		File storage = Environment.getExternalStorageDirectory();
		// Reverse order deletes children before their directories, because File.delete fails on a
		// directory that is not empty.
		Files.walk(storage.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		// The walk also deleted the storage root, so it is recreated for the next process.
		storage.mkdirs();
		start();
		assertEquals(1L, certify());
		// The wiped device has to create a new account and device uid before migration.
		assertNotEquals(moved, auid());
		assertNotEquals(firstDevice, core.getCertificationDeviceuidHeader());

		core.applicationMigrationCode(code, 0);
		assertEquals(1L, next("nativeOnMigrationResult").arg(1));
		// Migration switches this device over to the account that published the code.
		assertEquals(moved, auid());
		assertEquals(1L, certify());
		core.applicationMigrationCode(code, 0);
		// Reusing a code that has already been applied fails with one code, and an unknown code
		// fails with another (next assertion).
		assertEquals(0x81000008L, next("nativeOnMigrationResult").arg(1));
		core.applicationMigrationCode("made-up", 0);
		assertEquals(0x81000007L, next("nativeOnMigrationResult").arg(1));
	}

	@Test
	public void inquiryGetsANumber() throws Exception {
		start();
		certify();
		core.submitInquiryInfo("cannot log in");
		NativeGame.Call first = next("nativeOnInquiryCompleteResult");
		assertEquals(1L, first.arg(1));
		// The inquiry text reaches the server as the form field "text".
		assertEquals("cannot log in", VoltServer.last.get("/core/inquiry.nhn").form.get("text"));
		core.submitInquiryInfo("again");
		NativeGame.Call second = next("nativeOnInquiryCompleteResult");
		// Inquiry numbers rise by one per submission, for example 41 then 42.
		assertEquals(new org.json.JSONObject((String) first.arg(2)).getInt("inquiryno") + 1,
				new org.json.JSONObject((String) second.arg(2)).getInt("inquiryno"));
	}

	/** The dialog the check shows, or null if none came within half a second of the server's answer. */
	private AlertDialog versionCheck(String latest, String required) throws Exception {
		VoltServer.latestVersion = latest;
		VoltServer.requiredVersion = required;
		// The last recorded check is removed so that `after` below counts only the request made by
		// this call.
		VoltServer.last.remove("/core/appversioncheck.nhn");
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		core.checkCurrentAppVersion();
		// The loop ends when a new dialog appears, after 200 rounds of 50 ms (10 s), or 10 rounds
		// (0.5 s) after the server logged the check.
		for (int i = 0, after = 0; i < 200 && after < 10 && ShadowAlertDialog.getLatestAlertDialog() == before; i++) {
			Thread.sleep(50);
			// idle() runs tasks posted to the main looper, so a dialog posted from a background
			// thread actually gets shown.
			shadowOf(Looper.getMainLooper()).idle();
			after += VoltServer.last.containsKey("/core/appversioncheck.nhn") ? 1 : 0;
		}
		return ShadowAlertDialog.getLatestAlertDialog() == before ? null : ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void versionCheckShowsTheUpdateDialog() throws Exception {
		start();
		Application app = RuntimeEnvironment.getApplication();
		// A latest version above the required one gives an optional dialog. Declining it closes
		// the dialog and starts no activity.
		AlertDialog optional = versionCheck("1.1.0", "1.0.0");
		assertEquals("いいえ", optional.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		optional.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(optional.isShowing());
		assertNull(shadowOf(app).getNextStartedActivity());
		optional = versionCheck("1.1.0", "1.0.0");
		optional.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Accepting the optional dialog opens the server's store URL.
		assertEquals(VoltServer.storeUrl, shadowOf(app).getNextStartedActivity().getDataString());

		// When the required version equals the latest, the dialog is forced: it has no visible
		// negative button and cannot be cancelled.
		AlertDialog forced = versionCheck("1.1.0", "1.1.0");
		assertEquals("はい", forced.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertFalse(forced.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
		assertFalse(shadowOf(forced).isCancelable());

		// When the app's version equals the latest, no dialog appears, and the check still sent
		// appversion 1.0.0.
		assertNull(versionCheck("1.0.0", "1.0.0"));
		assertEquals("1.0.0", VoltServer.last.get("/core/appversioncheck.nhn").form.get("appversion"));

		VoltServer.latestVersion = "1.1.0";
		int shown = ShadowDialog.getShownDialogs().size();
		// Eight checks in a row must each show their own dialog; none are merged.
		for (int i = 0; i < 8; i++) {
			core.checkCurrentAppVersion();
		}
		for (int i = 0; i < 200 && ShadowDialog.getShownDialogs().size() < shown + 8; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(shown + 8, ShadowDialog.getShownDialogs().size());
		// The server's version fields are static, so they are restored for the tests that follow.
		VoltServer.latestVersion = VoltServer.requiredVersion = "1.0.0";
	}

	@Test
	public void clearMakesTheNextStartCreateAnAccount() throws Exception {
		start();
		certify();
		String cleared = auid();
		// Clearing empties the auid header at once, and the next certification creates a new
		// account.
		core.clearVolt3All();
		assertEquals("", core.getCertificationAuidHeader());
		assertEquals(1L, certify());
		assertNotEquals(cleared, auid());
		start();
		assertEquals(1L, certify());
	}

	@Test
	public void helpers() throws Exception {
		start();
		Application app = RuntimeEnvironment.getApplication();
		core.copyTxtToChipborad("code 123");
		// idle() lets anything the copy posted to the main thread run before the clipboard and
		// toast are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("code 123", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
		assertEquals("コピーしました", ShadowToast.getTextOfLatestToast());

		core.launchAndroidBrawser("https://example.com/terms");
		Intent browse = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("https://example.com/terms", browse.getDataString());

		ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
		int[] types = {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_ETHERNET};
		String[] names = {"WIFI", "MOBILE", "ETHERNET"};
		for (int i = 0; i < 3; i++) {
			NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, types[i], 0, true,
					NetworkInfo.State.CONNECTED);
			// The type name is set by reflection so each NetworkInfo reports WIFI, MOBILE or
			// ETHERNET next to its type constant.
			ReflectionHelpers.setField(network, "mTypeName", names[i]);
			shadowOf(connectivity).setActiveNetworkInfo(network);
			// (i + 1) % 3 gives WIFI→1, MOBILE→2 and ETHERNET→0, and 0 is also the answer with no
			// active network.
			assertEquals((i + 1) % 3, core.checkDeviceNetworkJni());
		}
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals(0, core.checkDeviceNetworkJni());

		assertEquals("0.0.1", core.getVolt3Version());
		assertEquals("0.0.1", core.getVolt3PluginVersion());
		assertEquals("0.0.1", core.currentVolt3RequestHeads());
	}

	@Test
	public void headersCertifyAndTheJudgedNonceIsStored() throws Exception {
		start();
		// Before certification the auid header is empty.
		assertEquals("", core.getCertificationAuidHeader());
		certify();
		// the game's server checks the headers with the account server and hands back its answer
		HttpsURLConnection check = (HttpsURLConnection) new URL("https://api.volt.example/core/auth.nhn").openConnection();
		check.setRequestMethod("POST");
		for (String header : new String[] {core.getCertificationAuidHeader(), core.getCertificationDeviceuidHeader(),
				core.getCertificationNonceHeader()}) {
			// Each header is "name: value". Splitting at the first ": " only keeps any later ": "
			// inside the value.
			String[] pair = header.split(": ", 2);
			check.setRequestProperty(pair[0], pair[1]);
		}
		assertEquals(200, check.getResponseCode());
		// A raw response is rebuilt from the server's result and encode-nonce-data headers. A
		// judgment of 1 means the nonce was accepted and stored.
		assertEquals(1L, core.responseHeadersJudgment("HTTP/1.1 200 OK\r\nresult: " + check.getHeaderField("result")
				+ "\r\nencode-nonce-data: " + check.getHeaderField("encode-nonce-data") + "\r\n"));
		assertEquals(1L, certify());
		// 2164260866 is 0x81000002 in decimal. The judgment still reads the result header despite
		// the spaces around its name and the bare "\n", and it returns that value.
		assertEquals(0x81000002L, core.responseHeadersJudgment(" result : 2164260866 \n"));
	}

	@Test
	public void aDeviceWithACheatAppGetsNoCore() throws Exception {
		Device.prepare();
		// The package is installed before launch, so it is already present when the plugin starts.
		Device.install("cn.luomao.gamek.tool");
		Device.launch();
		NativeGame.plugin(CORE);
		// Two attempts are made so that the refusal is shown to hold on every call, not just the
		// first.
		for (int i = 0; i < 2; i++) {
			try {
				VoltCoreImpl.getInstance(RuntimeEnvironment.getApplication());
				fail("a core on a device with a cheat app");
			} catch (Exception refused) {
			}
		}
	}
}
