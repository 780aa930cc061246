/*
 * Keeps a key-to-object dictionary parsed from an asset file. It starts empty until loadAssets
 * replaces it wholesale with JsonParser's result. getString and getMap scan the entries for an
 * exact key match and then convert or cast the value. Either method logs any exception and falls
 * back to an empty string or null.
 */
package com.nhn.volt.api.storage;

import android.content.Context;
import android.content.res.AssetManager;

import com.nhn.http.Logger;
import com.nhn.plist.JsonParser;
import com.nhn.plist.PlistException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Assetsのファイルから読み込んだ辞書を保持するクラス
 */
public final class DictionaryStore {
	// アプリのcontext
	private Context context;
	private Map<String, Object> entries;

	public DictionaryStore(Context context) {
		this.context = context;
		entries = new HashMap<String, Object>();
	}
	
	/**
	 * キーに対応する値を文字列で取り出す。見つからない場合は空文字を返す
	 *
	 * @param aKeyName
	 * @return 値の文字列
	 */
	public final String getString(String aKeyName) {
		try {
			Iterator<Map.Entry<String, Object>> iterator = entries.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, Object> entry = iterator.next();
				// A null key or a null value throws inside the try, which is logged and leads to
				// the empty string. A match returns the value's toString.
				if (aKeyName.equals(entry.getKey())) {
					return entry.getValue().toString();
				}
			}
		} catch (Exception e) {
			Logger.warnWithThrowable("DICT", e);
		}

		return "";
	}

	/**
	 * キーに対応するMapを取り出す。見つからない場合はnullを返す
	 *
	 * @param aKeyName
	 * @return Map<String, Object>
	 */
	public final Map<String, Object> getMap(String aKeyName) {
		try {
			Iterator<Map.Entry<String, Object>> iterator = entries.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, Object> entry = iterator.next();
				if (aKeyName.equals(entry.getKey())) {
					// The cast to Map is checked at runtime, so a non-map value raises
					// ClassCastException, which is logged and answered with null.
					return (Map<String, Object>) entry.getValue();
				}
			}
		} catch (Exception e) {
			Logger.warnWithThrowable("DICT", e);
		}

		return null;
	}
	
	/**
	 * Assetsフォルダ内のファイルを読み込んで辞書を組み立てる
	 *
	 * @param fileName
	 */
	public final void loadAssets(String fileName) throws PlistException, IOException {
		// Assetsフォルダから読み込む
		try {
			AssetManager assetManager = this.context.getResources().getAssets();
			
			BufferedReader bufReader = null;
			String line;
			try {
				InputStream in = assetManager.open(fileName);
				bufReader = new BufferedReader(new InputStreamReader(in));
				StringBuilder plistBuf = new StringBuilder();
				// readLine strips line terminators, so lines are joined with no separator: "a" and
				// "b" become "ab" before parsing.
				while( (line = bufReader.readLine()) != null ){
					plistBuf.append(line);
				}

				// 辞書を組み立てる
				entries = JsonParser.parse(plistBuf.toString());
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}finally{
				// Closing the reader also closes the asset stream. If open failed, no reader was
				// created and nothing is closed.
				if (bufReader != null) bufReader.close();
			}
		} catch (Exception e) {
			// Any failure leaves entries as they were before the call, and reaches the caller.
			e.printStackTrace();
			throw e;
		}
	}
}
