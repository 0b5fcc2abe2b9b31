/*
 * Encrypts and decrypts attachment files in place with AES-GCM and records each file's new state
 * in the attachments table. Both public entry points run crypt, which reads the whole file into
 * memory, transforms it and overwrites the same path. An encrypted file holds a 12-byte random IV
 * followed by the ciphertext and its 128-bit tag. The attachment's flag changes, and its row is
 * updated, only after crypt succeeds, so a failure leaves both as they were.
 */
package com.instabug.library.internal.storage;

import android.util.Base64;

import com.instabug.library.Instabug;
import com.instabug.library.internal.storage.cache.AttachmentsDbHelper;
import com.instabug.library.internal.utils.PreferencesUtils;
import com.instabug.library.model.Attachment;
import com.instabug.library.util.InstabugSDKLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Attachments are kept encrypted on disk (AES-GCM, with a key made once and kept in the
 * library's preferences) and decrypted just before they are uploaded.
 */
public class AttachmentsUtility {

    private static final String TAG = "AttachmentsUtility";
    /**
     * Size of the GCM nonce in bytes; encryption writes the nonce as the file's prefix, and
     * decryption reads it back from there.
     */
    private static final int IV_LENGTH = 12;

    public static void encryptAttachmentsAndUpdateDb(List<Attachment> attachments) {
        if (attachments == null) {
            return;
        }
        for (Attachment attachment : attachments) {
            // Attachments that are already encrypted are skipped, so a second pass never encrypts
            // a file twice; a failed crypt leaves the flag false and the loop goes on to the next
            // attachment.
            if (!attachment.isEncrypted() && crypt(attachment, Cipher.ENCRYPT_MODE)) {
                attachment.setEncrypted(true);
                AttachmentsDbHelper.update(attachment);
            }
        }
    }

    /**
     * @return whether the attachment's file is now in plain form
     */
    public static boolean decryptAttachmentAndUpdateDb(Attachment attachment) {
        if (!attachment.isEncrypted()) {
            return true;
        }
        if (!crypt(attachment, Cipher.DECRYPT_MODE)) {
            return false;
        }
        attachment.setEncrypted(false);
        AttachmentsDbHelper.update(attachment);
        return true;
    }

    private static boolean crypt(Attachment attachment, int mode) {
        // A null path, or a path that is not a regular file (missing, or a directory), counts as
        // failure and is not logged.
        if (attachment.getLocalPath() == null || !new File(attachment.getLocalPath()).isFile()) {
            return false;
        }
        try {
            byte[] data;
            try (RandomAccessFile file = new RandomAccessFile(attachment.getLocalPath(), "r")) {
                data = new byte[(int) file.length()];
                file.readFully(data);
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            byte[] result;
            if (mode == Cipher.ENCRYPT_MODE) {
                byte[] iv = new byte[IV_LENGTH];
                new SecureRandom().nextBytes(iv);
                cipher.init(mode, key(), new GCMParameterSpec(128, iv));
                byte[] sealed = cipher.doFinal(data);
                // Example: a 1000-byte file becomes 12 + 1000 + 16 = 1028 bytes, with the IV first
                // and then the ciphertext with its 16-byte tag appended.
                result = new byte[IV_LENGTH + sealed.length];
                System.arraycopy(iv, 0, result, 0, IV_LENGTH);
                System.arraycopy(sealed, 0, result, IV_LENGTH, sealed.length);
            } else {
                // A file shorter than the IV prefix cannot have come from the encrypt path, so it
                // is refused before the cipher reads past its end.
                if (data.length < IV_LENGTH) {
                    return false;
                }
                cipher.init(mode, key(), new GCMParameterSpec(128, data, 0, IV_LENGTH));
                // GCM checks the tag here, so a changed file or a different key throws; the file
                // is then left untouched and false is returned.
                result = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
            }
            try (FileOutputStream out = new FileOutputStream(attachment.getLocalPath())) {
                out.write(result);
            }
            return true;
        } catch (IOException | GeneralSecurityException e) {
            InstabugSDKLogger.e(TAG, "Couldn't " + (mode == Cipher.ENCRYPT_MODE ? "encrypt " : "decrypt ") + attachment, e);
            return false;
        }
    }

    /**
     * Synchronized so that two threads needing the key at the same time cannot each generate and
     * store a different key.
     */
    private static synchronized SecretKey key() throws GeneralSecurityException {
        PreferencesUtils preferences = new PreferencesUtils(Instabug.getApplicationContext(), "instabug");
        String stored = preferences.getString("ib_attachments_key");
        if (stored != null) {
            return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
        }
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(128);
        SecretKey key = generator.generateKey();
        preferences.saveString("ib_attachments_key", Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP));
        return key;
    }
}
