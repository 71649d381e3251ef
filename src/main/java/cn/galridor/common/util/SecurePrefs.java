/*
 * Stores string preferences encrypted with AES-CBC under a 16-byte key, which the first instance
 * creates at random and keeps Base64-encoded under "_key" in the same preferences file.
 * getInstance builds one shared object from the application context. putEncrypted writes a fresh
 * random IV followed by the ciphertext, as Base64. getDecrypted splits the first 16 bytes back off
 * as the IV and decrypts the rest.
 */
package cn.galridor.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Preferences whose values are stored AES-encrypted, with a key made once per install.
 */
public class SecurePrefs {
    private static SecurePrefs instance;
    private final SharedPreferences prefs;
    private final SecretKeySpec key;

    private SecurePrefs(Context context) {
        prefs = context.getSharedPreferences("galridor_secure.pref", Context.MODE_PRIVATE);
        String stored = prefs.getString("_key", "");
        byte[] raw;
        // When no key is stored, 16 random bytes make a 128-bit AES key. It is committed before
        // use, so later instances decode the same key.
        if (stored.equals("")) {
            raw = new byte[16];
            new SecureRandom().nextBytes(raw);
            prefs.edit().putString("_key", Base64.encodeToString(raw, Base64.NO_WRAP)).commit();
        } else {
            raw = Base64.decode(stored, Base64.NO_WRAP);
        }
        key = new SecretKeySpec(raw, "AES");
    }

    public static synchronized SecurePrefs getInstance(Context context) {
        if (instance == null) {
            instance = new SecurePrefs(context.getApplicationContext());
        }
        return instance;
    }

    public void putEncrypted(String name, String value) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] data = cipher.doFinal(value.getBytes("UTF-8"));
            // The stored layout is the IV followed by the ciphertext; for example, a 5-byte value
            // pads to 16 bytes of ciphertext, giving 32 bytes before Base64.
            byte[] out = new byte[iv.length + data.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(data, 0, out, iv.length, data.length);
            prefs.edit().putString(name, Base64.encodeToString(out, Base64.NO_WRAP)).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getDecrypted(String name, String defValue) {
        String stored = prefs.getString(name, "");
        // A missing entry returns defValue without touching the cipher.
        if (stored.equals("")) {
            return defValue;
        }
        try {
            byte[] in = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
        } catch (Exception e) {
            // An entry that cannot be decoded or decrypted also returns defValue, so callers see
            // the same result as for a missing entry.
            e.printStackTrace();
            return defValue;
        }
    }
}
