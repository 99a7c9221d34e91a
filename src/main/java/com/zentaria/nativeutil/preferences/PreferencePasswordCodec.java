package com.zentaria.nativeutil.preferences;

import com.zentaria.nativejni.util.PasswordEncryptionUtil;
import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.crypto.FileKeyStore;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.logger.FlLogger;

import java.nio.file.Paths;

/**
 * Encrypts and decrypts password preferences with a key kept in the settings directory.
 * 
 */
public class PreferencePasswordCodec {

  private static final String PROPS_FILE_NAME = "prefskeyserver.properties";
  private static PasswordEncryptionUtil encryptor;

  static {
    // The key store is set up when the class is loaded. A failure here surfaces as an
    // ExceptionInInitializerError on first use.
    encryptor = new PasswordEncryptionUtil(new FileKeyStore(Paths.get(SystemUtil.getSettingsDirName(),
        PROPS_FILE_NAME)));
  }

  /**
   * Encrypts the password as a string using the default encoder.
   * 
   * @return the encrypted password
   */
  public static String encryptPassword(String str) {

    // A null argument throws NullPointerException. Empty maps to empty in both directions, so it
    // round-trips.
    if (str.isEmpty()) {
      return ""; // An empty password is not encrypted.
    }

    return encryptor.doEncryptPassword(str);
  }

  /**
   * Decrypts the preference. In the event that the decryption fails an empty string is returned.
   * 
   * @param encryptedPassword
   *          the encrypted password.
   * @return the decrypted password or an empty string if something goes wrong.
   */
  public static String decryptPassword(String encryptedPassword) {
    if (encryptedPassword.isEmpty()) {
      return ""; // An empty password is not decrypted.
    }

    // Only FlException is caught. A failed decryption yields the same empty string as an empty
    // stored password.
    try {
      return encryptor.doDecryptPassword(encryptedPassword);
    } catch (FlException fle) {
      FlLogger.warning("Could not decrypt the preference, will return empty string", fle);
      return "";
    }
  }

}
