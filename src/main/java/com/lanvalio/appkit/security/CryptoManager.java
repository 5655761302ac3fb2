/*
 * Provides RSA encryption and decryption and Base64 conversion to the settings as their crypto
 * provider, from one singleton. The constructor first tries the AndroidKeyStore pair and creates
 * it under the alias if it is absent. On any failure it falls back to a software 2048-bit pair
 * kept as Base64 in private preferences, creating that pair on first use. Encryption uses the
 * public key and decryption the private key, with PKCS#1 v1.5 padding. Failures are logged and
 * returned as null.
 */
package com.lanvalio.appkit.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.lanvalio.appkit.GenericSettingsCryptoProvider;
import com.lanvalio.appkit.Log;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.crypto.Cipher;

/**
 * RSA encryption of the secrets that the application stores (cloud password, tracker keys).
 * <p>
 * The key pair lives in the AndroidKeyStore. Where no AndroidKeyStore exists, a software key pair is
 * made once and kept in the application's private preferences.
 */
public final class CryptoManager implements GenericSettingsCryptoProvider {
    private static final String DTAG = "CryptoManager";
    private static final String KEYSTORE = "AndroidKeyStore";
    private static final String KEY_ALIAS = "APPKit.RSA";
    /**
     * The padding matches the one the key-store key is allowed to use. Each call handles a single
     * RSA block, so with a 2048-bit key the input is at most 245 bytes.
     */
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final String PREFERENCES_NAME = "APPKit.Crypto";
    private static final String PREFERENCES_PUBLIC = "public";
    private static final String PREFERENCES_PRIVATE = "private";

    private static CryptoManager instance = null;
    private final PublicKey mPublicKey;
    private final PrivateKey mPrivateKey;

    private CryptoManager(final Context context) {
        // A null result means the key store gave no pair, so the preferences pair is used.
        KeyPair keyPair = loadKeyStorePair();
        if (keyPair == null) {
            keyPair = loadPreferencesPair(context.getApplicationContext());
        }
        // loadPreferencesPair throws rather than returning null, so the constructor either holds
        // both keys or fails.
        mPublicKey = keyPair.getPublic();
        mPrivateKey = keyPair.getPrivate();
    }

    public static synchronized CryptoManager getInstance(final Context context) {
        if (instance == null) {
            instance = new CryptoManager(context);
        }
        return instance;
    }

    @Nullable
    private static KeyPair loadKeyStorePair() {
        try {
            final KeyStore keyStore = KeyStore.getInstance(KEYSTORE);
            // The AndroidKeyStore is loaded with no stream or password.
            keyStore.load(null);
            if (!keyStore.containsAlias(KEY_ALIAS)) {
                final KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, KEYSTORE);
                generator.initialize(new KeyGenParameterSpec.Builder(KEY_ALIAS,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                        .build());
                // The generator stores the new pair under the alias itself. The returned pair is
                // used directly.
                return generator.generateKeyPair();
            }
            // The entry is read without a protection parameter. If the alias holds another kind of
            // entry, the cast fails, and the catch below falls back.
            final KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(KEY_ALIAS, null);
            return new KeyPair(entry.getCertificate().getPublicKey(), entry.getPrivateKey());
        } catch (final Throwable t) {
            Log.w(DTAG, "No AndroidKeyStore key pair: " + t);
            return null;
        }
    }

    @Nonnull
    private static KeyPair loadPreferencesPair(final Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        try {
            final String publicKey = preferences.getString(PREFERENCES_PUBLIC, null);
            final String privateKey = preferences.getString(PREFERENCES_PRIVATE, null);
            // Both halves must be present. If only one is stored, a new pair is generated and
            // replaces it.
            if (publicKey != null && privateKey != null) {
                final KeyFactory factory = KeyFactory.getInstance(KeyProperties.KEY_ALGORITHM_RSA);
                // The public key is read as X.509 and the private key as PKCS#8, the formats that
                // getEncoded gives for RSA keys.
                return new KeyPair(
                        factory.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.NO_WRAP))),
                        factory.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.NO_WRAP))));
            }
            final KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA);
            generator.initialize(2048);
            final KeyPair keyPair = generator.generateKeyPair();
            // apply writes in the background. The pair is returned at once and is the one this
            // instance uses.
            preferences.edit()
                    .putString(PREFERENCES_PUBLIC, Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.NO_WRAP))
                    .putString(PREFERENCES_PRIVATE, Base64.encodeToString(keyPair.getPrivate().getEncoded(), Base64.NO_WRAP))
                    .apply();
            return keyPair;
        } catch (final Exception e) {
            // Any failure here stops the construction of the CryptoManager.
            throw new IllegalStateException("Unable to make an RSA key pair", e);
        }
    }

    @Override
    public byte[] base64Decode(@Nonnull final String data) {
        // NO_WRAP means no line breaks. Android's decoder throws on malformed input.
        return Base64.decode(data, Base64.NO_WRAP);
    }

    @Override
    public String base64Encode(@Nonnull final byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    @Override
    public String base64Encode(@Nonnull final byte[] data, final int offset, final int length) {
        // Encodes only the length bytes starting at offset.
        return Base64.encodeToString(data, offset, length, Base64.NO_WRAP);
    }

    @Nullable
    @Override
    public byte[] rsaDecrypt(@Nonnull final byte[] data) {
        return rsa(Cipher.DECRYPT_MODE, data);
    }

    @Nullable
    @Override
    public byte[] rsaEncrypt(@Nonnull final byte[] data) {
        return rsa(Cipher.ENCRYPT_MODE, data);
    }

    @Nullable
    private byte[] rsa(final int mode, final byte[] data) {
        try {
            // A new Cipher is made on each call, so no cipher state is shared between calls or
            // threads.
            final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // Data can only be decrypted with the pair that encrypted it, so ciphertext made with
            // the key-store pair does not open with the fallback pair.
            cipher.init(mode, mode == Cipher.ENCRYPT_MODE ? mPublicKey : mPrivateKey);
            return cipher.doFinal(data);
        } catch (final Exception e) {
            // A wrong key, bad padding or input that is too long all end here and give null.
            Log.e(DTAG, "RSA operation failed", e);
            return null;
        }
    }
}
