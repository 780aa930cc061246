/*
 * Checks how the core turns server replies into result codes and which fields each request sends.
 * One test feeds LaunchInitCallback response headers and transport codes and reads the ResultCode
 * it reports. Another parses raw header text with StringOperator. The last drives CoreManager
 * against VoltServer, which records the latest request for each path in VoltServer.last, so each
 * call is followed by assertSent. Callbacks run on other threads, so they push into the shared
 * results queue and the test polls it with a ten-second limit.
 */
package com.nhn.volt.core;

import com.nhn.http.StringOperator;
import com.nhn.volt.account.VoltPreferences;
import com.nhn.volt.api.ResultCode;
import com.nhn.volt.api.config.AppInfo;
import com.nhn.volt.api.config.CoreConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.Device;
import standin.StubServer;
import standin.VoltServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
	/**
	 * Unbounded, so a callback never blocks adding to it; each poll takes exactly one result, so a
	 * callback that reported twice would shift every later assertion by one.
	 */
	private final BlockingQueue<Long> results = new LinkedBlockingQueue<Long>();

	@Test
	public void resultHeaderGivesTheResultCode() throws Exception {
		AccountManager manager = new AccountManager(new VoltPreferences(RuntimeEnvironment.getApplication()));
		LaunchCommandRequest request = new LaunchCommandRequest(new AppInfo("g", "1", "15"), LaunchCommandRequest.REQUEST_TYPE_CERTIFICATE, "");
		ResultCode[] code = new ResultCode[1];
		LaunchInitCallback callback = new LaunchInitCallback(manager, request, (c, body) -> code[0] = c);
		// The code comes from the header's result value; the empty JSON body and the 200 status
		// don't affect it.
		callback.onResult("{}", "{\"result\":\"2164260871\"}", 200, null);
		assertEquals(ResultCode.RESULT_CODE_CAN_NOT_MOVE, code[0]);
		// With status 200 but no header text there is no result value to read, so the callback
		// reports ERROR_UNKNOWN.
		callback.onResult("{}", null, 200, null);
		assertEquals(ResultCode.ERROR_UNKNOWN, code[0]);
		// With body and headers both null, the value passed in the status slot maps directly to
		// the network error code.
		callback.onResult(null, null, 0x70000001L, null);
		assertEquals(ResultCode.ERROR_NETWORK_UNREACHABLE, code[0]);
		// fromCode maps a raw numeric code to its enum constant on its own, without any callback.
		assertEquals(ResultCode.RESULT_CODE_FORCE_VERSIONUP, ResultCode.fromCode(0x20000002L));
	}

	@Test
	public void nonceDataIsReadFromResponseHeaders() {
		String headers = "HTTP/1.1 200 OK\r\nresult: 2164260866\r\nencode-nonce-data: n0nce+/=\r\n";
		// The nonce value is returned exactly as written after the colon, keeping its +, / and =
		// characters.
		assertEquals("n0nce+/=", StringOperator.extractNonceData(headers));
		assertEquals(0x81000002L, StringOperator.extractResult(headers));
		// Text with only a result header gives null for the nonce, not an empty string.
		assertNull(StringOperator.extractNonceData(" result : 1 \n"));
		// Text with no result header gives 1, the same value the createAccount call below reports.
		assertEquals(1L, StringOperator.extractResult(" encode-nonce-data : n0nce \n"));
	}

	/** What the server got on the path: "k=v" values or "k" present, in the headers and in the form. */
	private static void assertSent(String path, String headers, String form) {
		// remove rather than get, so a request recorded by an earlier call can't satisfy a later
		// check on the same path; if nothing was recorded, request is null and the loop below
		// throws.
		StubServer.Request request = VoltServer.last.remove(path);
		// Pass 0 checks the headers against the header spec and pass 1 checks the form against the
		// form spec.
		for (int i = 0; i < 2; i++) {
			Map<String, String> got = i == 0 ? request.headers : request.form;
			for (String field : (i == 0 ? headers : form).split(" ")) {
				// Limit 2 keeps any = inside a value: "oauthcode=a=b" splits into "oauthcode" and
				// "a=b".
				String[] pair = field.split("=", 2);
				// A bare name needs only a non-null value, and name=value needs an exact match. An
				// empty spec splits into one empty string, which isEmpty lets through, so "" means
				// no fields are checked.
				assertTrue(path + " " + field, field.isEmpty() || (pair.length == 1 ? got.get(field) != null : pair[1].equals(got.get(pair[0]))));
			}
		}
	}

	@Test
	public void launchSendsEachTypesFields() throws Exception {
		Device.prepare();
		CoreManager core = new CoreManager(RuntimeEnvironment.getApplication(), new AppInfo("g7", "2.0", "15"), new CoreConfig());
		core.reconfigure("volt3_env.json");
		// auth is the header set every signed call must carry; token gets a nanoTime suffix, so a
		// match can only come from a request made in this run.
		String auth = "auid deviceuid encode-nonce-data", token = "token" + System.nanoTime();
		core.createAccount((result, body) -> results.add(result));
		assertEquals(1L, (long) results.poll(10, TimeUnit.SECONDS));
		// Account creation sends the game id, OS type and version and the game version as headers,
		// with no form; deviceuid and device-pubkey only need to be present.
		assertSent("/core/createuser.nhn", "gameid=g7 ostype=2 osversion=15 gameversion=2.0 deviceuid device-pubkey", "");
		core.requestCertification((result, body) -> results.add(result));
		assertEquals(1L, (long) results.poll(10, TimeUnit.SECONDS));
		assertSent("/core/auth.nhn", auth, "");
		core.requestMoveCode((result, code, date) -> results.add(result), 1, token);
		assertEquals(1L, (long) results.poll(10, TimeUnit.SECONDS));
		// The move-code request carries its inherit type and the token in the form, on top of the
		// signed headers.
		assertSent("/core/publishcodeex.nhn", auth, "inherittype=1 oauthcode=" + token);
		// Migration type 0 goes to migration.nhn with a plain migrationcode field, and the
		// server's answer arrives as the callback result.
		core.migrateAccount("0", result -> results.add(result), 0);
		assertEquals(0x81000007L, (long) results.poll(10, TimeUnit.SECONDS));
		assertSent("/core/migration.nhn", auth, "ostype=2 osversion=15 migrationcode=0 deviceuid devicepubkey");
		// Type 1 switches to migrationex.nhn and sends inherittype and oauthmigcode in place of
		// migrationcode.
		core.migrateAccount(token, result -> results.add(result), 1);
		assertEquals(0x81000010L, (long) results.poll(10, TimeUnit.SECONDS));
		assertSent("/core/migrationex.nhn", auth, "ostype=2 osversion=15 inherittype=1 oauthmigcode=" + token + " deviceuid devicepubkey");
		core.requestInquiry("hello", (result, body) -> results.add(result));
		assertEquals(1L, (long) results.poll(10, TimeUnit.SECONDS));
		// Read with get before assertSent removes the entry: inquiry carries auid in its form and
		// must not send it as a header.
		assertNull(VoltServer.last.get("/core/inquiry.nhn").headers.get("auid"));
		assertSent("/core/inquiry.nhn", "host", "text=hello auid deviceuid spubkey encodenonce");
		// Cleared first, so the wait below can only see the request made by this checkAppVersion
		// call.
		VoltServer.last.remove("/core/appversioncheck.nhn");
		// With a null callback there is nothing to poll, so the loop checks the recorded requests
		// instead, for up to 200 × 50 ms = 10 s.
		core.checkAppVersion(null);
		for (int i = 0; i < 200 && !VoltServer.last.containsKey("/core/appversioncheck.nhn"); i++) {
			Thread.sleep(50);
		}
		// As with inquiry, no auid header goes out, and host is the only header required.
		assertNull(VoltServer.last.get("/core/appversioncheck.nhn").headers.get("auid"));
		assertSent("/core/appversioncheck.nhn", "host", "appversion=2.0 gameid=g7 osinfo=15 ostype=2");
	}
}
