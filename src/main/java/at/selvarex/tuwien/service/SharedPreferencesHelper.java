/*
 * Wraps the context's default SharedPreferences to store strings and longs, committing each write
 * synchronously, and adds an AES layer through AESCrypt under one fixed passphrase. Encrypted
 * values pass through setString like any other string, so they are stored and logged as ciphertext
 * under ordinary key names.
 */
package at.selvarex.tuwien.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;
import android.util.Log;

import com.scottyab.aescrypt.AESCrypt;

import java.security.GeneralSecurityException;

public class SharedPreferencesHelper {
    private static final String TAG = "SharedPreferencesHelper";
    /**
     * setEncryptedString and getDecryptedString both use this passphrase, so values already stored
     * only decrypt while it stays the same.
     */
    private static final String ENCRYPTION_KEY = "ENCRYPTION_KEY_PLACEHOLDER";

    /* KEYS */
    public static final String KEY_ZID_USERNAME = "zidUsername";
    public static final String KEY_ZID_PASSWORD = "zidPassword";
    /**
     * Login clears this key before each attempt, and Logout clears it too.
     */
    public static final String KEY_ZID_TOKEN = "zidToken";

    private Context context;

    public SharedPreferencesHelper(Context context) {
        this.context = context;
    }

    /**
     * Looked up on every call rather than cached, so each access goes to the default preferences
     * of the given context.
     */
    private SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    @SuppressLint("ApplySharedPref")
    public void setString(String key, String value) {
        // Only the password key is masked in the log; every other key is logged with its value,
        // encrypted ones included.
        if (key.equals(KEY_ZID_PASSWORD))
            Log.d(TAG, "saved: " + key + " => **********");
        else
            Log.d(TAG, "saved: " + key + " => " + value);
        // commit() blocks until written, which is what the SuppressLint silences; a null value
        // removes the key, so getString then returns null.
        getPrefs().edit().putString(key,value).commit();
    }

    public String getString(String key) {
        return getPrefs().getString(key, null);
    }

    @SuppressLint("ApplySharedPref")
    public void setLong(String key, Long value) {
        Log.d(TAG, "saved: " + key + " => " + value);
        // putLong takes a primitive, so a null Long unboxes and throws NullPointerException.
        getPrefs().edit().putLong(key,value).commit();
    }

    public Long getLong(String key) {
        // -1 marks an absent key; it is autoboxed, so callers never get null.
        return getPrefs().getLong(key,-1);
    }

    public void setEncryptedString(String key, String value) {
        try {
            // If encryption throws, the exception is only printed and nothing is written, so any
            // earlier value for the key stays.
            String encrypted = AESCrypt.encrypt(ENCRYPTION_KEY, value);
            setString(key, encrypted);
        } catch (GeneralSecurityException e){
            e.printStackTrace();
        }
    }

    /**
     * Returns null when decryption throws, and an empty string when nothing is stored (a log in
     * without "stay logged in"), so a new login with it fails as with wrong credentials.
     */
    public String getDecryptedString(String key) {
        // A missing key is mapped before decryption is tried, so AESCrypt never sees null.
        if (getString(key) == null) return "";
        try {
            return AESCrypt.decrypt(ENCRYPTION_KEY, getString(key));
        } catch (GeneralSecurityException e){
            e.printStackTrace();
        }
        return null;
    }
}
