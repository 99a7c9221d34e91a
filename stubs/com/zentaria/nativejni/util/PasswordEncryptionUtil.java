// Stands in for the native kernel's password encryption: encrypts with javax.crypto (AES-GCM)
// under the key that FileKeyStore keeps.
package com.zentaria.nativejni.util;

import com.zentaria.util.crypto.FileKeyStore;
import com.zentaria.util.exceptions.FlException;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

public class PasswordEncryptionUtil {

    private static final int IV_LENGTH = 12;
    private static final int TAG_LENGTH = 16;
    private final FileKeyStore keyStore;
    private final SecureRandom random = new SecureRandom();

    public PasswordEncryptionUtil(FileKeyStore keyStore) {
        this.keyStore = keyStore;
    }

    /**
     * @return Base64 of the random IV followed by the cipher text
     */
    public String doEncryptPassword(String password) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, keyStore.getKey(), new GCMParameterSpec(128, iv));
            byte[] encrypted = cipher.doFinal(password.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array());
        } catch (GeneralSecurityException e) {
            throw new FlException("Could_not_encrypt_password", e);
        }
    }

    /**
     * @throws FlException when the text is no cipher text of this key
     */
    public String doDecryptPassword(String encrypted) {
        try {
            byte[] data = Base64.getDecoder().decode(encrypted);
            if (data.length < IV_LENGTH + TAG_LENGTH) {
                throw new FlException("Could_not_decrypt_password");
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, keyStore.getKey(), new GCMParameterSpec(128, data, 0, IV_LENGTH));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new FlException("Could_not_decrypt_password", e);
        }
    }
}
