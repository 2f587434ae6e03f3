package as.leap;

import android.util.Base64;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.SecureRandom;

import org.cryptonode.jncryptor.AES256JNCryptor;
import org.cryptonode.jncryptor.AES256JNCryptorInputStream;
import org.cryptonode.jncryptor.AES256JNCryptorOutputStream;
import org.cryptonode.jncryptor.CryptorException;

/**
 * Keeps the user's master key and encrypts private data with it (JNCryptor, AES-256). The master
 * key is 32 random bytes; its Base64 form is the plain key, used as the JNCryptor password for
 * data. The server only ever sees the key encrypted with the user's password (the secret).
 */
public enum LASCryptor {
    INSTANCE;

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int KEY_LENGTH = 32;
    private static final int BUFFER_SIZE = 4096;

    /** Reports progress in percent; returning false stops the work. */
    public static abstract class CryptorProgressCallback {
        public abstract boolean onProgress(int percentage);
    }

    private final AES256JNCryptor cryptor = new AES256JNCryptor();

    /** The plain master key (Base64), or null when none is loaded. */
    private String masterKey;
    /** The master key encrypted with the crypto password, Base64. */
    private String secret;
    /** The plain key just created on sign-up, handed over once. */
    private String rootKey;

    /**
     * Creates a new master key and encrypts it with the given password.
     */
    public synchronized void createMasterKey(String cryptoPassword) throws CryptorException {
        byte[] key = new byte[KEY_LENGTH];
        // The 32 random bytes become the master key. NO_WRAP keeps the Base64 free of line breaks,
        // so the same one-line string always serves as the data password.
        new SecureRandom().nextBytes(key);
        masterKey = Base64.encodeToString(key, Base64.NO_WRAP);
        // rootKey holds the same plain key until getRootKey hands it out once.
        rootKey = masterKey;
        // A null cryptoPassword makes wrap throw after masterKey and rootKey are already set;
        // secret then keeps its earlier value.
        secret = wrap(masterKey, cryptoPassword);
    }

    public synchronized String getSecretBase64MasterKey() {
        return secret;
    }

    /**
     * Encrypts the loaded master key again, with a new password.
     */
    public synchronized void reEncryptMasterKey(String newPassword) throws CryptorException {
        // Without a loaded key there is nothing to wrap, and secret stays as it was.
        if (masterKey == null) {
            throw new CryptorException("No master key loaded.");
        }
        secret = wrap(masterKey, newPassword);
    }

    /**
     * Decrypts a secret sent by the server with the user's password and loads it as the master key.
     *
     * @return the plain master key.
     */
    public synchronized String decrypt(String secretBase64, String password) throws CryptorException {
        // unwrap runs first, so a wrong password or a damaged secret throws before masterKey and
        // secret change.
        String key = unwrap(secretBase64, password);
        masterKey = key;
        secret = secretBase64;
        return key;
    }

    public synchronized boolean hasRootKey() {
        return rootKey != null;
    }

    /** Returns the key created on sign-up and forgets it, so only that sign-up reply carries it. */
    public synchronized String getRootKey() {
        String key = rootKey;
        rootKey = null;
        return key;
    }

    public synchronized void setMasterKey(String plainKey) {
        masterKey = plainKey;
    }

    public synchronized boolean hasMasterKey() {
        return masterKey != null;
    }

    public boolean isInitialized() {
        return hasMasterKey();
    }

    /**
     * Wraps the plain key for the user's local file, bound to this application's id.
     */
    public String createLocalFileMasterKey(String plainKey) {
        try {
            // The password depends only on the application id, so the stored text only unwraps
            // under the same id.
            return wrap(plainKey, localPassword());
        } catch (CryptorException e) {
            // Callers only ever see an unchecked IllegalStateException here.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Unwraps a key written by {@link #createLocalFileMasterKey(String)}; null if it can't be read.
     */
    public String restoreMasterKeyFromLocalFile(String stored) {
        try {
            return unwrap(stored, localPassword());
        } catch (CryptorException e) {
            LASLog.e("LASCryptor", e);
            return null;
        } catch (IllegalArgumentException e) {
            LASLog.e("LASCryptor", e);
            return null;
        }
    }

    public byte[] encrypt(byte[] raw) throws CryptorException {
        return cryptor.encryptData(raw, requireKey().toCharArray());
    }

    public byte[] decrypt(byte[] raw) throws CryptorException {
        return cryptor.decryptData(raw, requireKey().toCharArray());
    }

    /**
     * Encrypts in to out. out is left open; the cryptor's trailer is written before returning.
     */
    public void encryptStream(InputStream in, OutputStream out, CryptorProgressCallback callback)
            throws CryptorException, IOException {
        // available() only counts the bytes readable without blocking. A result of 0 turns
        // progress off.
        int total = in.available();
        // Closing cipherOut writes the cryptor's trailer. The wrapper turns that close into a
        // flush, so out stays open for the caller.
        OutputStream cipherOut = new AES256JNCryptorOutputStream(new KeepOpenOutputStream(out), requireKey().toCharArray());
        byte[] buffer = new byte[BUFFER_SIZE];
        long done = 0;
        int n;
        try {
            while ((n = in.read(buffer)) != -1) {
                cipherOut.write(buffer, 0, n);
                done += n;
                // done is a long so done * 100 can't overflow. For example, 30,000,000 bytes times
                // 100 is 3e9, which is past the int range. With 2048 of 8192 bytes done, progress
                // is 25.
                if (callback != null && total > 0 && !callback.onProgress((int) (done * 100 / total))) {
                    // Stopping here still runs the finally block, so the bytes written so far end
                    // with a trailer.
                    return;
                }
            }
        } finally {
            cipherOut.close();
        }
    }

    /**
     * Decrypts in to out. contentLength is the length of the encrypted data, 0 when unknown (no
     * progress then). A wrong key or damaged data ends in an IOException.
     */
    public void decryptStream(InputStream in, OutputStream out, int contentLength, CryptorProgressCallback callback)
            throws IOException {
        // Read once into a local. This method isn't synchronized, so the check and the use must
        // see the same key.
        String key = masterKey;
        if (key == null) {
            throw new IOException("No master key loaded.");
        }
        CountingInputStream counted = new CountingInputStream(in);
        InputStream plainIn = new AES256JNCryptorInputStream(counted, key.toCharArray());
        byte[] buffer = new byte[BUFFER_SIZE];
        int n;
        while ((n = plainIn.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            if (callback != null && contentLength > 0
                    && !callback.onProgress((int) (Math.min(counted.count, contentLength) * 100 / contentLength))) {
                return;
            }
        }
        out.flush();
    }

    private String requireKey() throws CryptorException {
        String key = masterKey;
        if (key == null) {
            throw new CryptorException("No master key loaded.");
        }
        return key;
    }

    private String wrap(String plain, String password) throws CryptorException {
        // Rejected here because password.toCharArray() would otherwise fail with a
        // NullPointerException.
        if (password == null) {
            throw new CryptorException("No password.");
        }
        byte[] data = cryptor.encryptData(plain.getBytes(UTF8), password.toCharArray());
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    private String unwrap(String wrapped, String password) throws CryptorException {
        if (wrapped == null || password == null) {
            throw new CryptorException("Nothing to decrypt.");
        }
        // Decodes with the same NO_WRAP flag that wrap encodes with.
        byte[] data = cryptor.decryptData(Base64.decode(wrapped, Base64.NO_WRAP), password.toCharArray());
        return new String(data, UTF8);
    }

    private static String localPassword() {
        return "las-local:" + LASConfig.getApplicationId();
    }

    private static class KeepOpenOutputStream extends FilterOutputStream {
        KeepOpenOutputStream(OutputStream out) {
            super(out);
        }

        /**
         * FilterOutputStream writes an array one byte at a time by default; this forwards the
         * whole block instead.
         */
        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
        }

        @Override
        public void close() throws IOException {
            flush();
        }
    }

    private static class CountingInputStream extends FilterInputStream {
        long count;

        CountingInputStream(InputStream in) {
            super(in);
        }

        @Override
        public int read() throws IOException {
            int b = super.read();
            if (b != -1) {
                count++;
            }
            return b;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            // Only a positive n adds to count: -1 at the end and 0 leave it unchanged.
            int n = super.read(b, off, len);
            if (n > 0) {
                count += n;
            }
            return n;
        }
    }
}
