package com.zentaria.nativeutil.email;

import com.zentaria.nativeutil.preferences.Preferences;
import com.zentaria.nativeutil.preferences.PreferencePasswordCodec;
import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.classes.CsPermission;
import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.methods.FlFileUtil;
import com.zentaria.util.methods.FlLocale;
import com.zentaria.util.methods.FlStringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.IDN;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.activation.CommandMap;
import javax.activation.DataHandler;
import javax.activation.MailcapCommandMap;
import javax.activation.MimetypesFileTypeMap;
import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

/**
 * Utility class for building and sending email messages through an SMTP
 * server. By default the SMTP settings are read from the preferences.
 */
public class Mailer {
	
	//SMTPConfiguration
	String smtpHost;
	String smtpPort;
	String smtpUser;
	/**
	 * Holds the password in encoded form, never the plain text.
	 */
	String smtpPassword;
	String security;
	
	// Sender address; when null, getDefaultSender() is used.
	private String fromAddress = null;
	/**
	 * Recipient lists keep insertion order and hold each trimmed address once.
	 */
	private final FlStringList toRecipients = new FlStringList();
	private final FlStringList ccRecipients = new FlStringList();
	private final FlStringList bccRecipients = new FlStringList();
	private String subject = null;
	private String textBody = null;
	private String htmlBody = null;
	/**
	 * Owns all parts added before send(). send() puts the body parts at its front and then clears
	 * it.
	 */
	private List<MimeBodyPart> attachments;
	private boolean sent = false;
	
	public Mailer() {
		this(Preferences.getInstance().getPreference("email.smtp.host"),
				Preferences.getInstance().getPreference("email.smtp.port"),
				Preferences.getInstance().getPreference("email.smtp.user"),
				Preferences.getInstance().getPreference("email.smtp.password"),
				Preferences.getInstance().getPreference("email.smtp.security"));
	    attachments = new ArrayList<MimeBodyPart>();
	}
	
	public Mailer(String smtpHost, String smtpPort, String smtpUser, String smtpPassword, String security) {
		this.smtpHost = smtpHost;
		this.smtpPort = smtpPort;
		this.smtpUser = smtpUser;
		this.smtpPassword = smtpPassword; 
		this.security = security;
	    attachments = new ArrayList<MimeBodyPart>();
	}
	/**
	 * Sets the SMTP server used to send the email message.
	 *
	 * @param host the host name of the SMTP server, for example
	 * "smtp.mail.example"
	 * @param port the port number on which the SMTP server listens, often 25
	 */
	public Mailer setServer(String host, int port) {
		checkNotSent();
		this.smtpHost = host;
		this.smtpPort = String.valueOf(port);
		// setServer() clears the user, password and security. Call setCredentials() and
		// setSecurity() after it, not before.
		this.smtpUser = "";
		this.smtpPassword = "";
		this.security = "none";
	
		return this;
	}

	/**
	 * Sets the user name and password to use when sending the email message.
	 * Only required if the server requires authentication.
	 *
	 * @param user the user name
	 * @param password the password.
	 */
	public Mailer setCredentials(String user, String password) {
		checkNotSent();
		this.smtpUser = user;
		// Stored encoded, the same form as the preference value read by the default constructor.
		// createMessage() and SmtpAuthenticator decode it.
		this.smtpPassword = PreferencePasswordCodec.encryptPassword(password);
		return this;
	}

	/**
	 * Sets the security settings used for sending email.
	 *
	 * @param security "none" (default), "starttls" or "tls"
	 */
	public Mailer setSecurity(String security) {
		checkNotSent();
		// Only these three exact, lower-case values are accepted. Anything else is treated as
		// "none" by createMessage() only when it comes from the constructor or preferences.
		if (!("none".equals(security) || "starttls".equals(security) || 
				"tls".equals(security)))
			throw new FlException("Invalid_email_security_type");
		this.security = security;
		return this;
	}

	private MimeMessage createMessage() {
		
		Properties props = new Properties();

		// Checked here rather than in the setters, so the server may be configured in any order
		// before send().
		if (smtpHost.isEmpty() || smtpPort.isEmpty()) {
			throw new FlException("Email_server_not_configured");
		}

		props.setProperty("mail.smtp.host", smtpHost);
		props.setProperty("mail.smtp.port", smtpPort);

		// The stored password is in encoded form, so it is decoded before testing for emptiness.
		// Authentication is turned on when either a user or a password is present.
		if (!smtpUser.isEmpty() ||
			!PreferencePasswordCodec.decryptPassword(smtpPassword).isEmpty()) {
			props.put("mail.smtp.auth", "true");
		}

		if ("starttls".equals(security)) {
			props.put("mail.smtp.starttls.enable", "true");
		} else if ("tls".equals(security)) {
			// Implicit TLS: the SSL socket factory is used on the same port as the SMTP
			// connection, unlike starttls, which upgrades a plain connection.
			props.put("mail.smtp.socketFactory.port", smtpPort);
			props.put("mail.smtp.socketFactory.class",
					"javax.net.ssl.SSLSocketFactory");
		}

		// Load email relevant properties from the settings file.
		// These settings override the ones set above.
		Properties settingsProperties = loadSettingsProperties();
		// Applied last, so any key in email.properties replaces the value computed above,
		// including host, port and security keys.
		props.putAll(settingsProperties);

		Session session = Session.getInstance(props,
				new SmtpAuthenticator(smtpUser, smtpPassword));
		return new MimeMessage(session);
	}

	private static class SmtpAuthenticator extends Authenticator {

		private final String username;
		private final String password;

		/**
		 * The password stays encoded here and is decoded only when the session asks for
		 * authentication.
		 */
		public SmtpAuthenticator(String username, String password) {
			this.username = username;
			this.password = password;
		}

		@Override
		protected PasswordAuthentication getPasswordAuthentication() {
			return new PasswordAuthentication(username,
					PreferencePasswordCodec.decryptPassword(password));
		}
	}
	
	private static Properties loadSettingsProperties() {
		File settingsFile = new File(SystemUtil.getSettingsDirName(), "email.properties");
		
		FileInputStream fis = null;
		Properties properties = new Properties(); 
		
		try {
			fis = new FileInputStream(settingsFile);
			properties.load(fis);
		} 
		catch (IOException e) {
			// Missing or unreadable file: no extra settings are used.
		}
		finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					// ignored
				}
			}
		}
		
		return properties;
	}

	/**
	 * Specifies the from address for the email message.
	 *
	 * <p>If this is not set, the from address is the value returned by {@link
	 * #getDefaultSender()}.
	 *
	 * @param addr the from address, use a given name followed by the address in
	 * angle brackets
	 *
	 * @see #isValidAddress(java.lang.String)
	 */
	public Mailer setFrom(String addr) {
		checkNotSent();
		this.fromAddress = addr;
		return this;
	}

	// Splits a string with several email addresses into array of single address
	// strings. Both ',' and ';' are valid address separators. Spaces or tabs at
	// beginning and end of each address are removed, and empty entries skipped.
	private String[] splitAddresses(String addrString) {
		// Recipients separated either by semicolon or comma.
		String[] addrs = addrString.split(",|;");

		FlStringList noDupAddrList = new FlStringList();
		for (String s : addrs) {
			s = s.trim();
			if (!s.isEmpty()) {
				noDupAddrList.add(s);
			}
		}

		return noDupAddrList.toArray();
	}

	/**
	 * Add an email recipient to the To field of the email message. The method
	 * can be called several times to add more than one recipient.
	 *
	 * <p>It is possible to use several email addresses in the same addr string.
	 * Just separate them either by comma or semicolon. Email addresses that
	 * represent identical email recipients are not duplicated. In particular
	 * all string values where leading and tailing spaces has been removed are
	 * compared and only added to the actual email recipient list if they are
	 * not identical to some string value already part of the email recipient
	 * list.
	 *
	 * <p>If no recipients are set explicitly, the default recipient (mail
	 * address for the administrator) is used as the To address.
	 *
	 * @param addr one or more email addresses to receive the email message
	 *
	 * @see #isValidAddress(java.lang.String)
	 * @see #getDefaultRecipient()
	 */
	public Mailer addTo(String... addr) {
		checkNotSent();
		for (String s : addr) {
			for (String a : splitAddresses(s)) {
				// Do not add identical recipients.
				if (!toRecipients.contains(a)) {
					toRecipients.add(a);
				}
			}
		}
		return this;
	}

	/**
	 * Adds an email address to the Cc field of the message. The method can be
	 * called several times to add more than one recipient.
	 *
	 * <p>It is possible to use several email addresses in the same addr string.
	 * Just separate them either by comma or semicolon. Email addresses that
	 * represent identical email recipients are not duplicated. In particular
	 * all string values where leading and tailing spaces has been removed are
	 * compared and only added to the actual email recipient list if they are
	 * not identical to some string value already part of the email recipient
	 * list.
	 *
	 * <p>No Cc recipients are set by default.
	 *
	 * @param addr one or more email addresses to add to the Cc field
	 *
	 * @see #isValidAddress(java.lang.String)
	 */
	public Mailer addCc(String... addr) {
		checkNotSent();
		for (String s : addr) {
			for (String a : splitAddresses(s)) {
				// Do not add identical recipients.
				if (!ccRecipients.contains(a)) {
					ccRecipients.add(a);
				}
			}
		}
		return this;
	}

	/**
	 * Adds an email address to the Bcc field of the email message. The method
	 * can be called several times to add more than one recipient.
	 *
	 * <p>It is possible to use several email addresses in the same addr string.
	 * Just separate them either by comma or semicolon. Email addresses that
	 * represent identical email recipients are not duplicated. In particular
	 * all string values where leading and tailing spaces has been removed are
	 * compared and only added to the actual email recipient list if they are
	 * not identical to some string value already part of the email recipient
	 * list.
	 *
	 * <p>No Bcc addresses are set by default.
	 *
	 * @param addr one or more email addresses to add to the Bcc field
	 *
	 * @see #isValidAddress(java.lang.String)
	 */
	public Mailer addBcc(String... addr) {
		checkNotSent();
		for (String s : addr) {
			for (String a : splitAddresses(s)) {
				// Do not add identical recipients.
				if (!bccRecipients.contains(a)) {
					bccRecipients.add(a);
				}
			}
		}
		return this;
	}

	// The domain name part of email addresses is converted to Punycode and the user
	// name part of email addresses is not touched.
	private String[] formatAddresses(FlStringList recipients) {
		String[] recipientArr = recipients.toArray();
		for(int i=0;i<recipientArr.length;i++) {
			// split at the first occurrence of @
			int position = recipientArr[i].indexOf('@');
			if (position>0) {
				String user = recipientArr[i].substring(0,position);
				String domain = recipientArr[i].substring(position+1);
				// On an invalid domain the original domain text is kept, and address parsing in
				// addRecipients decides.
				try {
					domain = IDN.toASCII(domain);
				} catch (IllegalArgumentException e) {
					// Domain problem, do nothing
				}
				recipientArr[i] = user + '@' + domain;
			}
		}
		return recipientArr;
	}

	private void addRecipients(MimeMessage msg, Message.RecipientType rt, String... recipients) throws MessagingException {
		Address[] internetAddresses = new Address[recipients.length];
		for (int i = 0; i < internetAddresses.length; ++i) {
			// Lenient parsing (strict = false), matching the check in isValidAddress().
			internetAddresses[i] = new InternetAddress(recipients[i], false);
		}
		msg.setRecipients(rt, internetAddresses);
	}

	/**
	 * Checks that an email address is valid. Note that this is not a
	 * cryptographically secure check, it is only a sanity check according to
	 * the RFC822 standard.
	 *
	 * @param address the email address to check
	 *
	 * @return true if the address is valid
	 *
	 * @see InternetAddress#validate()
	 */
	public static boolean isValidAddress(String address) {
		// Null and empty strings are invalid without parsing.
		if (address != null && !address.isEmpty()) {
			try {
				new InternetAddress(address, false).validate();
				return true;
			} catch (AddressException aex) {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Specifies the subject for the email message. Strings containing newlines
	 * or carriage returns are treated as illegal.
	 *
	 * <p>Unicode characters are supported in the subject, which is encoded
	 * as UTF-8.
	 *
	 * @param subject the subject of the email message
	 */
	public Mailer setSubject(String subject) {
		checkNotSent();
		// A CR or LF would start a new header line, so such subjects are rejected.
		if (subject.contains("\n") || subject.contains("\r"))
			throw new FlException("Invalid_characters_in_subject");
		this.subject = subject;
		return this;
	}

	/**
	 * Specifies a plain text body for this the email message.
	 *
	 * <p>If the text body is not set, and no HTML body is set either, the text
	 * body of the message is an empty string.
	 *
	 * <p>If a plain text and an HTML part are both set, they are both sent as
	 * parts of the message.
	 *
	 * <p>Unicode characters are supported, the text is encoded as UTF-8.
	 *
	 * @param body the body text of the message
	 */
	public Mailer setTextBody(String body) {
		checkNotSent();
		textBody = body;
		return this;
	}

	/**
	 * Specifies an HTML body for this the email message.
	 *
	 * <p>If this is not set, and no text body is set either, the text body of
	 * the message is an empty string.
	 *
	 * <p>If a plain text and an HTML part are both set, they are both sent as
	 * parts of the message.
	 *
	 * <p>Unicode characters are supported in the message body, the text is
	 * encoded as UTF-8.
	 *
	 * @param body the body of the message, as HTML code
	 */
	public Mailer setHtmlBody(String body) {
		checkNotSent();   
		this.htmlBody = body;
		return this;
	}

	private static byte[] readFileBytes(File file) {
		RandomAccessFile f = null;
		try {
			f = new RandomAccessFile(file, "r");
			// The loop below repeats reads because one read may return fewer bytes than asked. A
			// non-positive count before the expected length means the file ended early and is an
			// error.
			int length = (int) f.length();
			byte[] bytes = new byte[length];
			int bytesread = 0;
			while (bytesread < length) {
				int numread = f.read(bytes, bytesread, length - bytesread);
				if (numread > 0)
					bytesread += numread;
				else
					throw new FlException("Error_reading_file");
			}
			return bytes;
		} catch (IOException ex) {
			throw new FlException(ex);
		} finally {
			if (f != null) {
				try {
					f.close();
				} catch (IOException ex) {
				}
			}
		}
	}
	/**
	 * Attaches a file to this email message. The content type argument is
	 * optional, if not specified it is set according to the file extension.
	 *
	 * @param file the file to attach to the message
	 * @param contentType the content type of the attachment
	 * @param fileNameInMail the file name that will be visible in the email
	 * client, without path if file resides in the current directory
	 *
	 * @see #attachText(java.lang.String, java.lang.String)
	 */
	
	public Mailer attachFile(File file, String contentType, String fileNameInMail) {
		checkNotSent();
		byte[] bytes = readFileBytes(file);
		 return attachBytesNamed(bytes, contentType, fileNameInMail);
	}

	private static String replaceExtension(String filename, String ext) {
		int p = filename.lastIndexOf('.');
		if (p >= 0)
			filename = filename.substring(0, p);
		return filename + '.' + ext;
	}

	/**
	 * Attaches a file or a directory to this email message. If a directory or
	 * several files are to be added as an attachment, they will be
	 * zipped before added to the email message. The zip file is written to
	 * the given directory.
	 *
	 * @param path the file path or directory to attach
	 * @param zipFileName the name of the zip file
	 *
	 * @see #attachFile(java.io.File, java.lang.String, java.lang.String)
	 */
	public void zipAndAttach(String path, String zipFileName) {
		checkNotSent();
		File sourceDir = new File(path);
		String sourceDirName = sourceDir.getAbsolutePath();
		// The file list is taken before the archive is created, so the archive is not included in
		// itself.
		String[] files = FlFileUtil.listFiles(new File(path), false);

		// A single file is attached as is under zipFileName, with no ".zip" extension and no
		// archive written.
		if (files.length == 1) {
			File file = new File(files[0]);
			attachFile(file, null, zipFileName);
		} else {
			ZipOutputStream zos = null;
			try {
				// Example: "results.txt" becomes "results.zip", "data" becomes "data.zip" and
				// "a.tar.gz" becomes "a.tar.zip".
				zipFileName = replaceExtension(zipFileName, "zip");
				// The archive is written inside the source directory and stays there after
				// sending.
				File writeDir = new File(sourceDirName, zipFileName);
				zos = new ZipOutputStream(new FileOutputStream(writeDir));
				zos.setLevel(Deflater.DEFAULT_COMPRESSION);
				for (String filename : files) {
					byte[] bytes = readFileBytes(new File(filename));
					// Entry names are made relative, with forward slashes. Example: source
					// "/tmp/out" and file "/tmp/out/sub/a.txt" give the entry "sub/a.txt".
					if (filename.startsWith(sourceDirName)) {
						filename = filename.substring(sourceDirName.length());
					}
					if (filename.startsWith("/") || filename.startsWith("\\")) {
						filename = filename.substring(1);
					}
					filename = filename.replaceAll("\\\\", "/");
					ZipEntry sourceFile = new ZipEntry(filename);
					zos.putNextEntry(sourceFile);
					zos.write(bytes);
					zos.closeEntry();
				}
				zos.close();
				// Nulled after an explicit close so closeQuietly in finally does nothing on the
				// success path but still closes the stream after a failure.
				zos = null;
				File file = new File(sourceDirName, zipFileName);
				attachFile(file, null, zipFileName);
			} catch (IOException ex) {
				throw new FlException(ex);
			} finally {
				FlFileUtil.closeQuietly(zos);
			}
		}
	}

	private String nextAttachmentName() {
		// One-based and taken from the current count, so the first attachment is "Attachment 1".
		return "Attachment " + Integer.toString(attachments.size() + 1);
	}

	/**
	 * Attaches a text file to this email message. The visible file name is
	 * generated from the number of attachments.
	 *
	 * @param text the contents of text file
	 * @param subtype the MIME text subtype of the attached part, for example
	 * "plain"
	 *
	 * @see #attachFile(java.io.File, java.lang.String, java.lang.String)
	 */
	public Mailer attachText(final String text, final String subtype) {
		checkNotSent();

		try {
			CsPermission.checkAccess(CsPermission.PRIVILEGED);
			AccessController.doPrivileged(new PrivilegedExceptionAction<Void>() {
				Void addTextPart() throws MessagingException {
					MimeBodyPart texPart = new MimeBodyPart();
					texPart.setText(text, "UTF-8", subtype);
					texPart.setDisposition(Part.ATTACHMENT);
					texPart.setFileName(nextAttachmentName() + ".txt");
					attachments.add(texPart);
					return null;
				}
				// Only PrivilegedExceptionAction can throw up the stack
				public Void run() throws MessagingException  {
					return addTextPart();
				}
			});
			return this;
		} catch (PrivilegedActionException pae) {
			// A MessagingException is unwrapped so the reported cause is the mail error itself
			// rather than the wrapper.
			if (pae.getCause() instanceof MessagingException)
				throw new FlException(pae.getCause());
			else
				throw new FlException(pae);
		}
	}

	private String contentTypeOf(String fileName) {
		// Extensions not in the table fall back to the type map's default type.
		MimetypesFileTypeMap ft = new MimetypesFileTypeMap();
		String mimeTab =
				"text/html              html htm HTML HTM\n" +
				"text/plain             txt text TXT TEXT\n" +
				"image/gif              gif GIF\n" +
				"image/ief              ief\n" +
				"image/jpeg             jpeg jpg jpe JPG\n" +
				"image/png              png\n" +
				"image/tiff             tiff tif\n" +
				"image/x-xwindowdump    xwd\n" +
				"application/postscript ai eps ps\n" +
				"application/rtf        rtf\n" +
				"application/x-tex      tex\n" +
				"application/x-texinfo  texinfo texi\n" +
				"application/x-troff    t tr roff\n" +
				"audio/basic            au\n" +
				"audio/midi             midi mid\n" +
				"audio/x-aifc           aifc\n" +
				"audio/x-aiff           aif aiff\n" +
				"audio/x-mpeg           mpeg mpg\n" +
				"audio/x-wav            wav\n" +
				"video/mpeg             mpeg mpg mpe\n" +
				"video/quicktime        qt mov\n" +
				"video/x-msvideo        avi\n" + 
				"application/zip        zip\n" + 
				"application/x-7z-compressed 7z\n" + 
				"application/msword     doc dot\n" + 
				"application/vnd.openxmlformats-officedocument.wordprocessingml.document docx\n" + 
				"application/vnd.ms-excel xls xlb xlt\n" + 
				"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet xlsx\n" + 
				"application/pdf        pdf\n" + 
				"application/xml        xml xsl xsd\n" +
				"text/csv               csv";
		ft.addMimeTypes(FlStringUtil.join(mimeTab.split("\n"), "\n"));
		return ft.getContentType(fileName);
	}

	/**
	 * Attaches a file, given as a byte array, to this email message. The
	 * visible file name is generated from the number of attachments.
	 *
	 * @param contents the contents of the attached file, as a byte array
	 * @param contentType the content type of the attached file
	 *
	 * @see #attachBytesNamed(byte[], java.lang.String, java.lang.String)
	 */
	public Mailer attachBytes(byte[] contents, String contentType) {
		checkNotSent();
		attachBytesNamed(contents, contentType, nextAttachmentName());
		return this;
	}

	/**
	 * Attaches a file, given as a byte array, to this email message. The
	 * contentType argument is optional, if not specified it is set according to
	 * the file extension.
	 *
	 * @param content the contents of the attached file as a byte array
	 * @param contentType the content type of the attached file
	 * @param fileName the file name that will be visible in the end in
	 * the email client
	 *
	 * @see #attachFile(java.io.File, java.lang.String, java.lang.String)
	 */
	
	public Mailer attachBytesNamed(final byte[] content, final String contentType, final String fileName) {
		checkNotSent();

		try {
			CsPermission.checkAccess(CsPermission.PRIVILEGED);
			AccessController.doPrivileged(new PrivilegedExceptionAction<Void>() {
				Void addBytesPart() throws MessagingException {
					String ct = contentType;
					// A null type is derived from the file name. zipAndAttach() relies on this by
					// passing null.
					if (ct == null)
						ct = contentTypeOf(fileName);
					MimeBodyPart bodyPart = new MimeBodyPart();
					ByteArrayDataSource ds = new ByteArrayDataSource(content, ct);
					DataHandler dh = new DataHandler(ds);
					bodyPart.setDataHandler(dh);
					bodyPart.setFileName(fileName);
					attachments.add(bodyPart);
		            return null;
		        }
				// Only can throw MessagingException up the stack
				public Void run() throws MessagingException {
		        	return addBytesPart();
		        }
		    });
			return this;
		} catch (PrivilegedActionException pae) {
			if (pae.getCause() instanceof MessagingException)
				throw new FlException(pae.getCause());
			else
				throw new FlException(pae);
		}
	}

	/**
	 * Sends the email message. This method can only be called once for each
	 * instance of the class.
	 */
	public void send() {
		checkNotSent();

		// The default recipient is used only when To, Cc and Bcc are all empty; a Bcc-only message
		// gets no extra To address.
		if (toRecipients.size() == 0
				&& ccRecipients.size() == 0
				&& bccRecipients.size() == 0) {
			String defaultRecipient = getDefaultRecipient();
			if (defaultRecipient.isEmpty())
				throw new FlException("Email_recipient_not_specified");
			addTo(defaultRecipient);
		}

		// With neither body set, an empty plain text body is sent, so the message always has
		// content.
		if (textBody == null && htmlBody == null)
			textBody = "";

		try {
			CsPermission.checkAccess(CsPermission.PRIVILEGED);
			AccessController.doPrivileged(new PrivilegedExceptionAction<Void>() {

				@Override
				// Only can throw MessagingException up the stack
				public Void run () throws MessagingException {
					MimeMessage message = createMessage();
					if (subject != null)
						message.setSubject(subject, "utf-8");
					if (toRecipients.size() > 0) {
						addRecipients(message, Message.RecipientType.TO, formatAddresses(toRecipients));
					}
					if (ccRecipients.size() > 0) {
						addRecipients(message, Message.RecipientType.CC, formatAddresses(ccRecipients));
					}
					if (bccRecipients.size() > 0) {
						addRecipients(message, Message.RecipientType.BCC, formatAddresses(bccRecipients));
					}
					// A multipart message is needed when there are attachments or when both bodies
					// are set; otherwise the single body becomes the whole message.
					if (attachments.size() != 0 ||
							(htmlBody != null && textBody != null)) {
						if (htmlBody != null) {
							MimeBodyPart htmlPart = new MimeBodyPart();
							htmlPart.setText(htmlBody, "UTF-8", "html");
							attachments.add(0, htmlPart);
						}
						if (textBody != null) {
							MimeBodyPart textPart = new MimeBodyPart();
							textPart.setText(textBody, "UTF-8", "plain");
							// Inserted at index 0 after the HTML part, so the final order is text,
							// HTML, then attachments in the order they were added.
							attachments.add(0, textPart);
						}
						MimeMultipart multipart = new MimeMultipart();
						for(Iterator<MimeBodyPart> it = attachments.iterator();it.hasNext();) {
							MimeBodyPart part = it.next();
							multipart.addBodyPart(part);
						}
						message.setContent(multipart);
					} else if (htmlBody != null) {
						message.setText(htmlBody, "UTF-8", "html");
					} else { // using textBody
						message.setText(textBody, "UTF-8", "plain");
					}

					String sender;
					if (fromAddress != null) {
						sender = fromAddress;
					} else {
						sender = getDefaultSender();
					}
					// Either source may yield an empty string. The message is not sent without a
					// sender.
					if (sender.isEmpty()) {
						throw new FlException("No_from_address_specified");
					}
					message.setFrom(sender);

					message.setSentDate(new Date());

					// The context class loader is switched to this class's loader while mail
					// handlers are registered and the message is sent. It is restored in finally,
					// so the calling thread gets its own loader back even when Transport.send
					// throws.
					ClassLoader origClassLoader = Thread.currentThread().getContextClassLoader();
					Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
					try {
						// Registers content handlers for the types this class produces: plain and
						// HTML text, multipart bodies and nested messages.
						MailcapCommandMap mm =(MailcapCommandMap) CommandMap.getDefaultCommandMap();
						mm.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
						mm.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
						mm.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
						mm.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
						mm.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");

						Transport.send(message);
					} finally {
						Thread.currentThread().setContextClassLoader(origClassLoader);
					}
		            return null;
		        }
		    });
		} catch (PrivilegedActionException pae) {
			// Mail failures are reported with the localized failure text followed by the mail
			// library's message on a new line.
			if (pae.getCause() instanceof MessagingException) {
				throw new FlException("#" + FlLocale.getErrorString("Failed_to_send_email") +
					"\n" + pae.getCause().getMessage());
			} else {
				throw new FlException(pae);
			}
		} finally {
			// Set in finally, so a failed send also locks the instance; a retry needs a new
			// Mailer.
			sent = true;
			// Cleared even when sending failed, like sent above, so an instance is single-use
			// whatever the outcome. Every mutator calls checkNotSent() first, so nothing reads
			// this list again.
			attachments = null;
		}
    }

	/**
	 * Called first by every mutator and by send(), so a sent instance rejects any further change.
	 */
	private void checkNotSent() {
		if (sent) {
			throw new FlException("Email_already_sent");
		}
	}

	/**
	 * Gets the default email recipient address for instance the server
	 * administrator address used when no recipient is set.
	 *
	 * <p>The system property {@code cs.emaildefaultto_server} is used if set,
	 * otherwise the value of the {@code email.settings.defaultto} preference.
	 *
	 * @return the default email recipient address if any
	 */
	static public String getDefaultRecipient() {
		CsPermission.checkAccess(CsPermission.PRIVILEGED);
		String emailDefaultToServer
				= java.security.AccessController.doPrivileged(
						new java.security.PrivilegedAction<String>() {
							public String run() {
								return System.getProperty("cs.emaildefaultto_server");
							}
						});
		// A set system property wins even when it is empty. In that case send() fails with
		// Email_recipient_not_specified without consulting the preference.
		if (emailDefaultToServer != null) {
			return emailDefaultToServer;
		}
		return Preferences.getInstance().getPreference("email.settings.defaultto");
	}

	/**
	 * Gets the default email sender address that is used as the 'from' address
	 * if no sender is set.
	 *
	 * <p>The default sender of outgoing email is the value of the
	 * {@code email.settings.fromaddress} preference.
	 *
	 * <p>Note: If the sender address is not set, the default value of mph@
	 * followed by the SMTP host name without its first component is
	 * constructed, for example mph@corp.example for smtp.corp.example.
	 *
	 * @return the default email sender address
	 */
	static public String getDefaultSender() {
				String from = Preferences.getInstance().getPreference("email.settings.fromaddress");
				if(from.isEmpty()) {
					// Reads the host preference, not this instance's smtpHost, so a server set
					// with setServer() does not affect the derived sender. A host with no dot, or
					// ending in its only dot, leaves the sender empty, and send() then fails with
					// No_from_address_specified.
					String host = Preferences.getInstance().getPreference("email.smtp.host");
					int loc = host.indexOf(".");
					if (loc != -1 && loc+1 < host.length())
						from = "mph@"+host.substring(loc+1);
				}
				return from;
	}
}
