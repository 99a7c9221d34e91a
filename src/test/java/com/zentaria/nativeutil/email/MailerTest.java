/*
 * Tests drive Mailer against an in-process GreenMail SMTP server that listens on a free loopback
 * port. The settings folder is pointed at a temporary directory once for the class. Before each
 * test the server starts and its host and port go into the Preferences singleton, which is where
 * Mailer finds its SMTP settings. After each test the server stops and every email preference and
 * server property a test may set is reset, so no test sees another's settings. Delivered messages
 * are read back from the server and checked header by header and part by part.
 */
package com.zentaria.nativeutil.email;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.zentaria.nativeutil.preferences.PreferencePasswordCodec;
import com.zentaria.nativeutil.preferences.Preferences;
import com.zentaria.util.exceptions.FlException;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MailerTest {

  /**
   * One folder shared by every test in the class, installed as cs.settingsdir before any
   * preference is written, so preference writes go to a throwaway location.
   */
  @TempDir
  static Path settings;

  private GreenMail server;

  /**
   * Value of cs.settingsdir before this class ran, or null when it was unset; the after-all step
   * uses it to put the property back.
   */
  private static String previousSettings;

  @BeforeAll
  static void settingsFolder() {
    previousSettings = System.setProperty("cs.settingsdir", settings.toString());
  }

  @AfterAll
  static void restoreSettingsFolder() {
    // System.setProperty rejects a null value, so an originally unset property has to be cleared
    // instead.
    if (previousSettings == null)
      System.clearProperty("cs.settingsdir");
    else
      System.setProperty("cs.settingsdir", previousSettings);
  }

  @BeforeEach
  void startServer() {
    // Port 0 with dynamicPort lets the server bind any free port, so the tests don't clash with a
    // port already in use; the actual port is read from the started server below.
    server = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
    server.start();
    setPreference("email.smtp.host", "127.0.0.1");
    setPreference("email.smtp.port", String.valueOf(server.getSmtp().getPort()));
  }

  @AfterEach
  void stopServer() {
    server.stop();
    // Covers the credentials set by the login test and the sender and default recipient set by the
    // defaults test, besides the host and port written before each test.
    for (String key : new String[] { "email.smtp.host", "email.smtp.port", "email.smtp.user", "email.smtp.password",
        "email.settings.fromaddress", "email.settings.defaultto" })
      Preferences.getInstance().resetPreference(key);
    // The defaults test sets this property, and it takes precedence over the default-recipient
    // preference, so leaving it behind would redirect later default sends.
    System.clearProperty("cs.emaildefaultto_server");
  }

  private static void setPreference(String key, String value) {
    Preferences.getInstance().setPreference(key, value);
  }

  /**
   * Fails the test unless at least one message arrives within 5 seconds, then returns the first
   * message the server holds for the given recipient.
   */
  private MimeMessage received(String recipient) {
    assertTrue(server.waitForIncomingEmail(5000, 1));
    return server.getReceivedMessagesForDomain(recipient)[0];
  }

  @Test
  void sendsPartsAndRecipientsWithThePreferenceSettings(@TempDir Path dir) throws Exception {
    File csv = dir.resolve("data.csv").toFile();
    Files.write(csv.toPath(), "x,y\n1,2\n".getBytes(StandardCharsets.UTF_8));
    // The TO string holds the same address twice, separated by ';', with a trailing ','; the
    // single TO recipient asserted below shows that duplicates and empty entries are dropped. The
    // file is attached with null as its type.
    new Mailer().setFrom("Solver <solver@example.test>").addTo("to@example.test; to@example.test ,")
        .addCc("cc@example.test").setSubject("Results \u00e5").setTextBody("Done.").setHtmlBody("<b>Done.</b>")
        .attachFile(csv, null, "data.csv").attachBytes(new byte[] { 1, 2, 3 }, "application/octet-stream").send();

    MimeMessage message = received("to@example.test");
    // Two stored messages because the server keeps one copy per recipient: one for the TO address
    // and one for the CC address.
    assertEquals(2, server.getReceivedMessages().length);
    assertEquals("Results \u00e5", message.getSubject());
    assertEquals("Solver <solver@example.test>", message.getFrom()[0].toString());
    assertEquals(1, message.getRecipients(Message.RecipientType.TO).length);
    assertEquals("cc@example.test", message.getRecipients(Message.RecipientType.CC)[0].toString());
    MimeMultipart parts = (MimeMultipart) message.getContent();
    // Four parts in the order they were added: plain text, HTML, the file, then the raw bytes.
    assertEquals(4, parts.getCount());
    assertEquals("Done.", parts.getBodyPart(0).getContent());
    assertTrue(parts.getBodyPart(1).isMimeType("text/html"));
    assertEquals("data.csv", parts.getBodyPart(2).getFileName());
    // Even though null was passed as its type, the file part still comes out as text/csv.
    assertTrue(parts.getBodyPart(2).isMimeType("text/csv"));
    // The byte attachment was given no name, and it is the second attachment, so it is named
    // "Attachment 2".
    assertEquals("Attachment 2", parts.getBodyPart(3).getFileName());
  }

  @Test
  void logsInWithTheEncryptedPasswordPreference() throws Exception {
    // The server accepts the login "mailer" only with this password, so a send succeeds only if
    // Mailer decrypts the stored preference to the same text.
    server.setUser("mailer@example.test", "mailer", "s3cret");
    setPreference("email.smtp.user", "mailer");
    setPreference("email.smtp.password", PreferencePasswordCodec.encryptPassword("s3cret"));
    new Mailer().setFrom("mailer@example.test").addTo("to@example.test").setTextBody("Logged in.").send();
    // Trimmed so that a line ending added to the text body during transport doesn't fail the
    // comparison.
    assertEquals("Logged in.", ((String) received("to@example.test").getContent()).trim());

    setPreference("email.smtp.password", PreferencePasswordCodec.encryptPassword("wrong"));
    Mailer wrong = new Mailer().setFrom("mailer@example.test").addTo("to@example.test");
    // Only the message key and the newline after it are checked; the rest of the message is not
    // fixed by this test.
    assertTrue(assertThrows(FlException.class, wrong::send).getMessage().startsWith("#Failed_to_send_email\n"));
  }

  @Test
  void defaultRecipientAndSenderComeFromPreferencesAndServerProperty() throws Exception {
    setPreference("email.settings.defaultto", "admin@example.test");
    assertEquals("admin@example.test", Mailer.getDefaultRecipient());
    setPreference("email.settings.fromaddress", "models@example.test");
    assertEquals("models@example.test", Mailer.getDefaultSender());

    System.setProperty("cs.emaildefaultto_server", "server@example.test");
    // Once set, the server property overrides the defaultto preference, which still holds the
    // admin address.
    assertEquals("server@example.test", Mailer.getDefaultRecipient());
    // Neither a sender nor a recipient is set, so both come from the defaults checked above.
    new Mailer().setTextBody("To the default.").send();
    MimeMessage message = received("server@example.test");
    assertEquals("models@example.test", message.getFrom()[0].toString());

    setPreference("email.settings.fromaddress", "");
    setPreference("email.smtp.host", "smtp.corp.example");
    assertEquals("mph@corp.example", Mailer.getDefaultSender());
    System.setProperty("cs.emaildefaultto_server", "");
    // The server property is now empty rather than cleared, and the send finds no recipient even
    // though the defaultto preference still holds the admin address.
    assertEquals("Email_recipient_not_specified", assertThrows(FlException.class, () -> new Mailer().send()).getMessage());
  }

  @Test
  void zipsAFolderIntoOneAttachment(@TempDir Path dir) throws Exception {
    Files.write(dir.resolve("a.txt"), "A".getBytes(StandardCharsets.UTF_8));
    Files.createDirectories(dir.resolve("sub"));
    Files.write(dir.resolve("sub").resolve("b.txt"), "B".getBytes(StandardCharsets.UTF_8));
    Mailer mailer = new Mailer().setFrom("solver@example.test").addTo("to@example.test");
    // The given name "results.txt" comes out as "results.zip" on the attachment checked below.
    mailer.zipAndAttach(dir.toString(), "results.txt");
    mailer.send();

    MimeMultipart parts = (MimeMultipart) received("to@example.test").getContent();
    // The archive is the second of two parts, even though no text body was set.
    assertEquals(2, parts.getCount());
    assertEquals("results.zip", parts.getBodyPart(1).getFileName());
    List<String> entries = new ArrayList<String>();
    try (ZipInputStream zip = new ZipInputStream(parts.getBodyPart(1).getInputStream())) {
      // Entry names are relative to the zipped folder and use '/' for the subfolder; only the two
      // files appear, with no entries for folders.
      for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry())
        entries.add(e.getName());
    }
    // Sorted so that the check does not depend on the order in which entries were written.
    entries.sort(null);
    assertArrayEquals(new String[] { "a.txt", "sub/b.txt" }, entries.toArray());
  }

  @Test
  void refusesBadAddressesMissingServersAndASecondSend() throws Exception {
    assertFalse(Mailer.isValidAddress("not an address"));
    assertFalse(Mailer.isValidAddress(""));
    assertTrue(Mailer.isValidAddress("Solver <solver@example.test>"));

    int closedPort;
    // Binding port 0 and closing the socket right away yields a port that was free a moment ago
    // and now has no listener, so the connection attempt fails.
    try (ServerSocket socket = new ServerSocket(0)) {
      closedPort = socket.getLocalPort();
    }
    // setServer overrides the host and port preferences for this one Mailer.
    Mailer noServer = new Mailer().setServer("127.0.0.1", closedPort).setFrom("solver@example.test")
        .addTo("to@example.test");
    assertTrue(assertThrows(FlException.class, noServer::send).getMessage().startsWith("#Failed_to_send_email\n"));

    Mailer once = new Mailer().setFrom("solver@example.test").addTo("to@example.test");
    once.send();
    // A Mailer sends once; a second send on the same instance is refused with its own key.
    assertEquals("Email_already_sent", assertThrows(FlException.class, once::send).getMessage());
    assertEquals("Invalid_characters_in_subject",
        assertThrows(FlException.class, () -> new Mailer().setSubject("a\nBcc: x@example.test")).getMessage());
    assertEquals("Invalid_email_security_type",
        assertThrows(FlException.class, () -> new Mailer().setSecurity("ssl")).getMessage());
  }
}
