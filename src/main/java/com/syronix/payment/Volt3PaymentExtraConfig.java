/*
 * Holds the item catalogue, the endpoint URLs and the request body map used by
 * Volt3PaymentCoreExtra. Construction loads a fixed five-entry catalogue and the default URLs.
 * loadCutomPaymentConfig replaces only the URLs, reading a top-level "domain" and a "payment" map
 * with the two paths from an asset file.
 */
package com.syronix.payment;

import android.content.Context;
import android.util.Log;

import com.nhn.plist.PlistException;
import com.nhn.volt.api.storage.DictionaryStore;
import com.syronix.payment.Volt3PaymentPublicConstants.Volt3PaymentLink;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Volt3PaymentExtraConfig {

	private DictionaryStore settings;
	private Volt3PaymentUrl urlMgr;
	private Map<String, String> requestBody;
	private ArrayList<CatalogEntry> itemInfos;

	public Volt3PaymentExtraConfig(Context ctx) {
		this.settings = new DictionaryStore(ctx);
		this.requestBody = new HashMap<String, String>();
		loadDefaultPaymentConfig();
	}

	private void loadDefaultPaymentConfig() {
		// Fixed catalogue of id and name pairs, including two platform test product ids.
		itemInfos = new ArrayList<CatalogEntry>();
		itemInfos.add(new CatalogEntry("gas_001", "gas one"));
		itemInfos.add(new CatalogEntry("gas_002", "gas two"));
		itemInfos.add(new CatalogEntry("gas_none", "item:not occurred"));
		itemInfos.add(new CatalogEntry("android.test.purchased",
				"android.test.purchased"));
		itemInfos.add(new CatalogEntry("android.test.item_unavailable",
				"android.test.item unavailable"));

		// load default url
		Volt3PaymentEnv serverEnv = new Volt3PaymentEnv();
		// executeDefault always returns true, so urlMgr is always set here.
		if (serverEnv.executeDefault()) {
			urlMgr = new Volt3PaymentUrl(serverEnv);
		}

	}

	/**
	 * Builds a new env and replaces urlMgr wholesale; the catalogue is not touched. A file without
	 * a "payment" map makes resultList null, and the get calls then throw.
	 */
	public void loadCutomPaymentConfig(String fileName) throws PlistException, IOException {
		settings.loadAssets(fileName);
		Volt3PaymentEnv serverEnv = new Volt3PaymentEnv();
		serverEnv.setConfigKeyAndValue("domain",
				settings.getString("domain"));
		Map<String, String> resultList = (Map) settings.getMap("payment");
		
		serverEnv.setConfigKeyAndValue("publish_code", resultList.get("publish_code"));
		serverEnv.setConfigKeyAndValue("result_notification", resultList.get("result_notification"));
		Log.d("Volt3Payment", "payment_code : "+resultList.get("publish_code")+" , payment_result : "+resultList.get("result_notification"));
		urlMgr = new Volt3PaymentUrl(serverEnv);
	}

	public ArrayList<CatalogEntry> sharePaymentItems() {
		return itemInfos;
	}

	/**
	 * Returns the same map on every call, so entries accumulate; only "extraUrl" is replaced with
	 * the chosen endpoint.
	 */
	public Map<String, String> shareRequestBodyByType(
			Volt3PaymentLink requestType) {
		switch (requestType) {
		case CODE:
			requestBody.put("extraUrl", urlMgr.getUrlPaymentCode());
			break;
		case RESULT:
			requestBody.put("extraUrl", urlMgr.getUrlPaymentResult());
			break;
		default:
			break;
		}
		return requestBody;
	}

}
