/*
 * Loads or creates an AES key and keeps it Base64-encoded under the property "key" in the given
 * properties file. The first getKey call reads the file, or generates and writes a key if none is
 * stored, then caches it in the instance.
 */
package com.zentaria.util.crypto;

import com.zentaria.util.exceptions.FlException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps a secret AES key in a properties file. The key is made, and the file written, on first
 * use.
 */
public class FileKeyStore {

    private static final String KEY = "key";
    private final Path file;
    /**
     * Cache filled by the first successful getKey; the synchronized method lets only one thread at
     * a time check and fill it.
     */
    private SecretKey key;

    public FileKeyStore(Path file) {
        this.file = file;
    }

    public synchronized SecretKey getKey() {
        if (key == null) {
            try {
                Properties properties = new Properties();
                // A missing file leaves the properties empty, so a new key is generated and
                // written.
                if (Files.isRegularFile(file)) {
                    try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                        properties.load(reader);
                    }
                }
                String stored = properties.getProperty(KEY);
                if (stored != null) {
                    // A malformed Base64 value throws IllegalArgumentException, which the catch
                    // below turns into an FlException.
                    key = new SecretKeySpec(Base64.getDecoder().decode(stored), "AES");
                } else {
                    KeyGenerator generator = KeyGenerator.getInstance("AES");
                    generator.init(256);
                    key = generator.generateKey();
                    // Any other properties loaded from the file stay in the object, so the rewrite
                    // keeps them alongside the new key.
                    properties.setProperty(KEY, Base64.getEncoder().encodeToString(key.getEncoded()));
                    // toAbsolutePath gives a bare file name a parent folder, so getParent does not
                    // return null here.
                    Files.createDirectories(file.toAbsolutePath().getParent());
                    try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                        properties.store(writer, null);
                    }
                }
            } catch (IOException | GeneralSecurityException | IllegalArgumentException e) {
                // I/O, crypto and decoding failures all become one message key with the file path
                // as its argument.
                throw new FlException("Could_not_read_key_store#" + file, e);
            }
        }
        return key;
    }
}
