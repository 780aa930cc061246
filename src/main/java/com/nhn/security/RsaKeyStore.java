/*
 * Creates, stores and reloads an RSA private key, and offers static helpers that encrypt and
 * decrypt with RSA/ECB/PKCS1Padding and Base64 text. regenerateKeys makes a new pair and saves the
 * private modulus and exponent twice: as a serialized file under the app's external data directory
 * and as Base64 strings in the private "voltprivate" SharedPreferences. It returns the public key
 * to the caller as Base64. The constructor rebuilds the file from the preferences when the
 * preferences hold a key and the file is gone. loadPrivateKey reads the in-memory spec, the
 * preferences or the file, in that order of choice. All file paths depend on the GameId meta-data
 * value read from the manifest.
 */
package com.nhn.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Base64;

import com.nhn.http.Logger;
import com.nhn.http.StorageUtil;
import com.nhn.http.StringOperator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.KeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;

public final class RsaKeyStore {
    private Context context;
    /**
     * Set only by regenerateKeys, so it stays null in an instance that never generated a key.
     */
    private RSAPrivateKeySpec keySpec;

    /**
     * Rebuilds the file only when both preference strings are non-empty and the file is absent;
     * any decode or write failure is rethrown unchecked, so construction itself fails.
     */
    public RsaKeyStore(Context context) {
        this.context = context;
        SharedPreferences sharedPreferences = context.getSharedPreferences("voltprivate", Context.MODE_PRIVATE);
        String modulus = sharedPreferences.getString("Modulus", "");
        String privExp = sharedPreferences.getString("PrivateExponent", "");

        // Restore the key file from the preferences when it is missing
        if ((modulus.isEmpty() == false) && (privExp.isEmpty() == false)
                && (new File(Environment.getExternalStorageDirectory() + "/Android/data/volt3." + getGameId(context),
                        "voltprivate." + getGameId(context)).exists() == false)) {
            try {
                // Base64 decodes back to the two's-complement bytes that saveKeyToPreferences took
                // from toByteArray, so new BigInteger restores the same value.
                BigInteger m = new BigInteger(Base64.decode(modulus, Base64.DEFAULT));
                BigInteger pe = new BigInteger(Base64.decode(privExp, Base64.DEFAULT));
                writeKeyFile("voltprivate", m, pe);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Reads the com.nhn.volt3.#GameId string from this package's manifest meta-data; that value
     * names both the directory "volt3.<id>" and each key file's suffix.
     */
    private static String getGameId(Context context) {
        ApplicationInfo info = null;
        try {
            info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("VoltCore", "Cannnot find package");
        }
        return info.metaData.getString("com.nhn.volt3.#GameId");
    }

    /**
     * Takes a Base64 X.509 SubjectPublicKeyInfo, the form regenerateKeys returns, and encrypts
     * through encryptWithKey; any failure is rethrown as a RuntimeException.
     */
    public static String encryptWithPublicKey(String plainText, String pubkeyBase64) {
        try {
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(StringOperator.decodeBase64(pubkeyBase64));
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey pubKey = keyFactory.generatePublic(keySpec);
            return encryptWithKey(plainText, pubKey);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reverses encryptWithKey by decoding Base64, decrypting with one doFinal call and building
     * the String with the platform default charset.
     */
    public static String decryptWithKey(String cipherTextOfBase64, Key key) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] src = StringOperator.decodeBase64(cipherTextOfBase64);
            byte[] ret = cipher.doFinal(src);
            return new String(ret);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes m and then e as two serialized objects, the order loadPrivateKey reads them in;
     * nothing is written when external storage is not mounted.
     */
    private void writeKeyFile(String keyFileName, BigInteger m, BigInteger e) throws IOException {
        if (StorageUtil.isExternalStorageMounted()) {
            File keyDirectory = new File(Environment.getExternalStorageDirectory() + "/Android/data/volt3." + getGameId(this.context));
            if (!keyDirectory.exists()) {
                keyDirectory.mkdirs();
            }
            File keyFile = new File(keyDirectory, keyFileName + "." + getGameId(this.context));
            if (!keyFile.exists()) {
                keyFile.createNewFile();
            }

            // When this second check on the storage state fails, the directory and the empty file
            // created above are kept.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                FileOutputStream fout = new FileOutputStream(keyFile);
                ObjectOutputStream oout = new ObjectOutputStream(fout);
                try {
                    oout.writeObject(m);
                    oout.writeObject(e);
                } catch (Exception ex) {
                    throw new IOException(ex);
                } finally {
                    oout.close();
                }
            }
        }
    }

    /**
     * Keeps a second copy of the pair, so the constructor and loadPrivateKey can work without the
     * external file; commit writes to disk before it returns.
     */
    private void saveKeyToPreferences(BigInteger m, BigInteger e) {
        SharedPreferences sp = this.context.getSharedPreferences("voltprivate", Context.MODE_PRIVATE);

        String modulus = Base64.encodeToString(m.toByteArray(), Base64.DEFAULT);
        String privateExp = Base64.encodeToString(e.toByteArray(), Base64.DEFAULT);

        SharedPreferences.Editor edit = sp.edit();
        edit.putString("Modulus", modulus);
        edit.putString("PrivateExponent", privateExp);
        edit.commit();
    }

    /**
     * Encrypts the UTF-8 bytes in a single doFinal call, so the text must fit in one RSA block:
     * with a 512-bit key and PKCS#1 v1.5 padding that is at most 64 - 11 = 53 bytes.
     */
    public static String encryptWithKey(String plainText, Key key) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] src = plainText.getBytes("UTF-8");
            byte[] ret = cipher.doFinal(src);
            return StringOperator.encodeBase64(ret);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Deletes any old files first, then generates the pair; writeKeyFile and saveKeyToPreferences
     * then replace both stored copies, and an exception at any step is rethrown unchecked.
     */
    public final String regenerateKeys() {
        if (StorageUtil.isExternalStorageMounted()) {
            File pubKeyFile = new File(Environment.getExternalStorageDirectory() + "/Android/data/volt3." + getGameId(context), "voltpub." + getGameId(context));
            File prKeyFile = new File(Environment.getExternalStorageDirectory() + "/Android/data/volt3." + getGameId(context), "voltprivate." + getGameId(context));
            pubKeyFile.delete();
            prKeyFile.delete();
        }
        try {
            KeyPairGenerator kpGenerator = KeyPairGenerator.getInstance("RSA");
            kpGenerator.initialize(512, new SecureRandom());
            KeyPair keyPair = kpGenerator.genKeyPair();

            RSAPrivateKey rsaPrivateKey = (RSAPrivateKey) keyPair.getPrivate();
            RSAPublicKey rsaPublicKey = (RSAPublicKey) keyPair.getPublic();

            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // Converting to RSAPrivateKeySpec keeps only the modulus and private exponent, which
            // is all that both stores hold.
            this.keySpec = keyFactory.getKeySpec(rsaPrivateKey, RSAPrivateKeySpec.class);

            writeKeyFile("voltprivate", this.keySpec.getModulus(), this.keySpec.getPrivateExponent());

            saveKeyToPreferences(this.keySpec.getModulus(), this.keySpec.getPrivateExponent());

            // Returns the X.509 encoding in Base64, which encryptWithPublicKey accepts as its key
            // argument.
            return StringOperator.encodeBase64(rsaPublicKey.getEncoded());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Picks one source. It uses the in-memory spec only when external storage is not mounted and
     * this instance has run regenerateKeys. Otherwise it uses the preferences when both strings
     * are non-empty, and failing that the serialized file, whose values it then copies into the
     * preferences. Every failure, including a missing file, surfaces as IOException.
     */
    public final PrivateKey loadPrivateKey() throws IOException {
        PrivateKey privateKey;
        if (!StorageUtil.isExternalStorageMounted() && this.keySpec != null) {
            BigInteger m = this.keySpec.getModulus();
            BigInteger e = this.keySpec.getPrivateExponent();
            KeySpec keySpec = new RSAPrivateKeySpec(m, e);
            try {
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                privateKey = keyFactory.generatePrivate(keySpec);
            } catch (Exception ex) {
                throw new IOException(ex);
            }
        } else {
            File keyFile;
            SharedPreferences sharedPreferences = this.context.getSharedPreferences("voltprivate", Context.MODE_PRIVATE);
            String modulus = sharedPreferences.getString("Modulus", "");
            String privExp = sharedPreferences.getString("PrivateExponent", "");

            if ((modulus.isEmpty() == false) && (privExp.isEmpty() == false)) {
                BigInteger m = new BigInteger(Base64.decode(modulus, Base64.DEFAULT));
                BigInteger pe = new BigInteger(Base64.decode(privExp, Base64.DEFAULT));

                try {
                    KeySpec keySpec = new RSAPrivateKeySpec(m, pe);
                    KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                    privateKey = keyFactory.generatePrivate(keySpec);
                } catch (Exception ex) {
                    throw new IOException(ex);
                }
            } else {
                keyFile = new File(Environment.getExternalStorageDirectory() + "/Android/data/volt3." + getGameId(this.context), "voltprivate." + getGameId(this.context));

                FileInputStream fin = new FileInputStream(keyFile);
                ObjectInputStream oin = new ObjectInputStream(fin) {
                    // Reads only the two BigIntegers that writeKeyFile writes.
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        // Only BigInteger, its superclass Number and byte arrays are accepted
                        // here, the classes a serialized BigInteger refers to; any other class
                        // stops the read with InvalidClassException.
                        if (!Arrays.asList(BigInteger.class.getName(), Number.class.getName(), "[B").contains(desc.getName())) {
                            throw new InvalidClassException(desc.getName(), "not part of a key");
                        }
                        return super.resolveClass(desc);
                    }
                };

                try {
                    BigInteger m = (BigInteger) oin.readObject();
                    BigInteger e = (BigInteger) oin.readObject();
                    // Copying the file's values into the preferences makes later loads take the
                    // preferences branch.
                    saveKeyToPreferences(m, e);

                    KeySpec keySpec = new RSAPrivateKeySpec(m, e);
                    KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                    privateKey = keyFactory.generatePrivate(keySpec);
                } catch (Exception e) {
                    throw new IOException(e);
                } finally {
                    // Closing oin also closes the FileInputStream it wraps.
                    oin.close();
                }
            }
        }
        return privateKey;
    }
}
