/*
 * Keeps account values in the private SharedPreferences file "NhnVolt3". When external storage was
 * mounted at construction, it also mirrors the whole preference map as a serialized file under
 * Android/data/volt3.<gameId>. Every access goes through getPrefs, which first merges that file
 * back into SharedPreferences, so the external copy overrides matching local values on each read
 * and write. Each setter commits and then calls persistPrefsToFile to rewrite the copy. The device
 * uuid also has its own plain-text file, id.<gameId>, which the constructor seeds and
 * getDeviceUuid reads or creates. Nonces are encrypted with the device RSA private key before they
 * are stored.
 */
package com.nhn.volt.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.nhn.http.StorageUtil;
import com.nhn.security.RsaKeyStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.UUID;

/**
 * SharedPreferences에 계정 정보를 저장하고, 외부 저장소가 있으면 파일로도 백업/복원한다.
 *
 */
public final class VoltPreferences {

	private RsaKeyStore crypto;
	/**
	 * Set once in the constructor; storage mounted later is not noticed, and both backup methods
	 * do nothing while this is false.
	 */
	private boolean storageEnabled = false;
	private final Context context;

    private final static String SERVER_PUBLIC_KEY_PREF_NAME = "SERVER_PPUBLIC_KEY";

	private final static String DEVICE_PUBLIC_KEY_NAME = "DEVICE_PUBLIC_KEY";
    private final static String USER_ID = "VOLT3_USER_ID";
    private final static String USER_NONCE = "VOLT3_USER_NONCE";
    private final static String DEVICE_UUID = "VOLT3_DEVICE_UUID";

	public VoltPreferences(Context c) {
		context = c;

		crypto = new RsaKeyStore(c);
		storageEnabled = StorageUtil.isExternalStorageMounted();
		try{
			// Seeds the uuid file from preferences, after getPrefs has merged in the backup.
			// writeFile does not create the parent directory, so if it is missing the IOException
			// is printed and construction continues.
			File deviceIdFile = new File(Environment.getExternalStorageDirectory() + "/Android/data/volt3." +getGameId() ,"id."+getGameId());
			if(!deviceIdFile.exists()){
				String originalDeviceId = getPrefs().getString(DEVICE_UUID, "");
				if (originalDeviceId.length()>0){
					writeFile(deviceIdFile, originalDeviceId);
				}
			}
		}catch(IOException e){
			e.printStackTrace();
		}
	}

	/**
	 * Replaces any existing content with the id's bytes in the platform default charset.
	 */
	private static void writeFile(File deviceIdFile, String deviceId) throws IOException {
		if(!deviceIdFile.exists()){
			deviceIdFile.createNewFile();
		}
		FileOutputStream fos = new FileOutputStream(deviceIdFile);
		try {
			fos.write(deviceId.getBytes());
		} finally {
			fos.close();
		}
	}

	/**
	 * The game id from the manifest meta-data names both the backup directory and its files.
	 */
	private String getGameId(){
		PackageManager pm = context.getPackageManager();
		ApplicationInfo ai= null;
		try {
			ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("VoltCore", "Cannnot find package");
		}

		return ai.metaData.getString("com.nhn.volt3.#GameId");
	}

	// 백업 파일에서 복원한 뒤 SharedPreferences를 반환한다.
	private SharedPreferences getPrefs(){
		// Runs on every access, so each getter and setter re-reads the external backup first.
		restorePrefsFromFile();
		return context.getSharedPreferences("NhnVolt3", Context.MODE_PRIVATE);
	}

	/**
	 * Returns true only when the map was written; it returns false when storage is disabled or a
	 * stream error was printed. Directory or file creation errors propagate as IOException.
	 */
	private boolean persistPrefsToFile() throws IOException{
		boolean result = false;
		if( storageEnabled ) {
			File volt3Dir = new File(Environment.getExternalStorageDirectory() + "/Android/data/volt3." +getGameId());
			if(!volt3Dir.exists()){
				volt3Dir.mkdirs();
			}
			File deviceIdFile = new File(volt3Dir ,"perf."+getGameId());
			if(!deviceIdFile.exists()){
				deviceIdFile.createNewFile();
			}

			ObjectOutputStream oos = null;
			try{
				oos = new ObjectOutputStream(new FileOutputStream(deviceIdFile));
				// Reads SharedPreferences directly instead of calling getPrefs, because a restore
				// at this point would overwrite the value just committed with the older backup.
				Map recordList = this.context.getSharedPreferences("NhnVolt3", Context.MODE_PRIVATE).getAll();
				oos.writeObject(recordList);
				result = true;
			}catch(FileNotFoundException e){
				e.printStackTrace();
			}catch(IOException e){
				e.printStackTrace();
			}finally{
				if (oos!=null){
					try{
						// Flushes before closing so the buffered object data reaches the file.
						oos.flush();
						oos.close();
					}catch(IOException e){
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}

	/**
	 * Lists the only class names the restore accepts: the map, the value types getAll can return,
	 * and Number, which appears because the Integer, Long and Float descriptors include their
	 * superclass.
	 */
	private static boolean isPrefsRecordClass(String name){
		return "java.util.HashMap".equals(name)
				|| "java.util.HashSet".equals(name)
				|| "java.lang.String".equals(name)
				|| "java.lang.Number".equals(name)
				|| "java.lang.Boolean".equals(name)
				|| "java.lang.Float".equals(name)
				|| "java.lang.Integer".equals(name)
				|| "java.lang.Long".equals(name);
	}

	/**
	 * Merges file entries into SharedPreferences and leaves keys absent from the file untouched.
	 * Returns true only when the whole file was applied.
	 */
	private  boolean restorePrefsFromFile(){
		boolean result = false;
		if( storageEnabled ){
			File volt3Dir = new File(Environment.getExternalStorageDirectory() + "/Android/data/volt3." +getGameId());

			File deviceIdFile = new File(volt3Dir, "perf."+getGameId());

			if(deviceIdFile.exists()){
				ObjectInputStream ois = null;
				try{
					ois = new ObjectInputStream(new FileInputStream(deviceIdFile)) {
						@Override
						protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
							// Any other class aborts the read with InvalidClassException, which is
							// caught below as an IOException, so nothing is restored.
							if (!isPrefsRecordClass(desc.getName())) {
								throw new InvalidClassException(desc.getName(), "unexpected class in preferences file");
							}
							return super.resolveClass(desc);
						}
					};
					Object record = ois.readObject();
					if (!(record instanceof Map)) {
						throw new InvalidClassException("unexpected content in preferences file");
					}
					Map prefs = (Map) record;
					SharedPreferences.Editor edit = context.getSharedPreferences("NhnVolt3",Context.MODE_PRIVATE).edit();
					for (Object objEntry : prefs.entrySet()){
						Map.Entry entry = (Map.Entry) objEntry;
						// Entries with non-String keys are skipped.
						if (!(entry.getKey() instanceof String)) {
							continue;
						}
						Object value = entry.getValue();
						String key = (String)entry.getKey();
						// HashSet values pass the class check but match no branch here, so
						// string-set entries are never restored.
						if (value instanceof Boolean){
							edit.putBoolean(key, ((Boolean) value).booleanValue());
						}else if (value instanceof Float){
							edit.putFloat(key, ((Float) value).floatValue());
						}else if (value instanceof Integer){
							edit.putInt(key, ((Integer) value).intValue());
						}else if (value instanceof Long){
							edit.putLong(key, ((Long) value).longValue());
						}else if (value instanceof String){
							edit.putString(key, ((String) value));
						}
					}
					// Committed synchronously so the returned SharedPreferences already holds the
					// restored values.
					edit.commit();
					result = true;
				}catch(FileNotFoundException e){
					e.printStackTrace();
				}catch(IOException e){
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}finally {
					if (ois!=null){
						try{
						ois.close();
						}catch(IOException e){
							e.printStackTrace();
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * 저장된 서버 공개키를 문자열로 반환
	 *
	 * @return 저장된 값이 없으면 null
	 */
	public final String getServerPublicKey() {
		return getPrefs().getString(SERVER_PUBLIC_KEY_PREF_NAME, null);
	}

	/**
	 * 서버 공개키 저장
	 * @param key
	 */
	public final void setServerPublicKey(String key) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor edit = prefs.edit();

        edit.putString(SERVER_PUBLIC_KEY_PREF_NAME, key);
        edit.commit();
        try{
		persistPrefsToFile();
        }catch(IOException e){
        	e.printStackTrace();
        }
	}

	public final String getUserId() {
        SharedPreferences prefs = getPrefs();
		return prefs.getString(USER_ID, "");
	}

	public final void setUserId(String userId) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor edit = prefs.edit();

        edit.putString(USER_ID, userId);
        edit.commit();
        try{
		persistPrefsToFile();
        }catch(IOException e){
        	e.printStackTrace();
        }
	}

	public final String getDevicePublicKey() {
        SharedPreferences prefs = getPrefs();
		return prefs.getString(DEVICE_PUBLIC_KEY_NAME, "");
	}


	public final void saveUserNonce(String nonce) throws IOException {
        // The stored value is the nonce encrypted with the device private key; getUserNonce later
        // re-encrypts it with the server key.
        String encodedNonce = RsaKeyStore.encryptWithKey(nonce, crypto.loadPrivateKey());
        SharedPreferences.Editor edit = getPrefs().edit();
        edit.putString(USER_NONCE, encodedNonce);
        edit.commit();
        try{
        	persistPrefsToFile();
        }catch(IOException e){
        	e.printStackTrace();
        }
	}

	public final String generateDevicePublicKey() {
		String publicKey = crypto.regenerateKeys();
		SharedPreferences.Editor edit = getPrefs().edit();

		edit.putString(DEVICE_PUBLIC_KEY_NAME, publicKey);
		edit.commit();
		try{
		persistPrefsToFile();
		}catch(IOException e){
			e.printStackTrace();
		}
		return publicKey;
	}

	public final String getUserNonce(String serverPublicKey) {
		// A missing nonce yields "", which is returned as is without encryption.
		String encryptedNonce = getPrefs().getString(USER_NONCE, "");

		if (!"".equals(encryptedNonce)) {
			// Reencrypt userNonce
			encryptedNonce = RsaKeyStore.encryptWithPublicKey(encryptedNonce, serverPublicKey);
		}

		return encryptedNonce;

	}

    public final void clear() {
        // The device id outlives the account, as its file on external storage does.
        String deviceUuid = getPrefs().getString(DEVICE_UUID, "");
        SharedPreferences.Editor edit = getPrefs().edit();
        edit.clear();
        edit.putString(DEVICE_UUID, deviceUuid);
        edit.commit();
        try{
		// Rewriting the backup here matters: otherwise the next getPrefs call would restore the
		// cleared values from the old file.
		persistPrefsToFile();
        }catch(IOException e){
        	e.printStackTrace();
        }
    }

	public final String getDeviceUuid() {
		// 기기 uuid용
        SharedPreferences prefs = getPrefs(); // VOLT3_DEVICE_UUID
		// Lookup order is preferences first, then the id file, then a fresh random UUID. Neither
		// branch calls persistPrefsToFile, so the perf backup gets the uuid only at the next
		// setter.
		String struuid = prefs.getString(DEVICE_UUID, "");
		if ( struuid.equalsIgnoreCase("") || struuid.length() == 0 ) {

			if(!storageEnabled){
				struuid = UUID.randomUUID().toString();
				prefs.edit().putString(DEVICE_UUID, struuid).commit();
			}else{
				File deviceIdFile = new File(Environment.getExternalStorageDirectory() + "/Android/data/volt3." +getGameId() ,"id."+getGameId());
				try {
					File volt3Dir = new File(Environment.getExternalStorageDirectory() + "/Android/data/volt3." +getGameId());


					if(!volt3Dir.exists()){
						volt3Dir.mkdirs();
					}
					if(!deviceIdFile.exists()){
						deviceIdFile.createNewFile();
					}

					// Reads the whole file; a just-created empty file gives "", which triggers a
					// new UUID. An id file left on external storage keeps the same uuid after the
					// preferences are lost.
					RandomAccessFile rand = new RandomAccessFile(deviceIdFile, "r");
					byte[] content = new byte[(int)rand.length()];
					rand.readFully(content);
					rand.close();
					struuid = new String(content);

					if ( struuid.equalsIgnoreCase("") || struuid.length() == 0 ){
						struuid = UUID.randomUUID().toString();
						Log.d("Volt3Preferences", "新しい----"+struuid);
						writeFile(deviceIdFile,struuid);
					}
					SharedPreferences.Editor edit = prefs.edit();
					edit.putString(DEVICE_UUID, struuid);
					edit.commit();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return struuid;
	}

}
