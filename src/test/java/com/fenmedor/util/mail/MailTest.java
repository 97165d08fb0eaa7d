/*
 * Sends real mail through SimpleEmail, MultiPartEmail and MailUtils to a GreenMail SMTP server
 * started fresh for each test. It then reads the received MimeMessages to check senders,
 * recipients, headers, bodies, charset, attachments and keyword substitution. GreenMail stores one
 * message per recipient, so a test waits for as many messages as it addressed and inspects the
 * first copy. The keyword marks are set through static MailUtils methods, and the teardown puts
 * them back.
 */
package com.fenmedor.util.mail;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.AuthenticationFailedException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.SendFailedException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Against GreenMail, a real SMTP server, on loopback port 25 (Email's port). */
class MailTest {

	private static final String HOST = "127.0.0.1";
	private GreenMail server;

	@TempDir
	Path dir;

	@BeforeEach
	void start() {
		server = new GreenMail(new ServerSetup(25, HOST, ServerSetup.PROTOCOL_SMTP));
		server.start();
	}

	@AfterEach
	void stop() {
		server.stop();
		// One test changes the marks, and they outlive the test, so restoring the defaults keeps
		// later tests substituting ${...}.
		MailUtils.setKeywordPrefix("${");
		MailUtils.setKeywordPostfix("}");
	}

	/**
	 * Waits up to five seconds for at least n messages and fails the test if they do not arrive.
	 */
	private MimeMessage[] received(int n) {
		assertTrue(server.waitForIncomingEmail(5000, n));
		return server.getReceivedMessages();
	}

	private static String addrs(Address[] a) {
		// Reduces each address to its bare mailbox, dropping any personal name, so lists compare
		// as plain strings.
		return Arrays.toString(Arrays.stream(a).map(x -> ((InternetAddress) x).getAddress()).toArray());
	}

	@Test
	void simpleEmailWithCopiesAndHeaders() throws Exception {
		SimpleEmail mail = new SimpleEmail(HOST, "sender@local");
		mail.addCC("cc@local");
		mail.addBCC("bcc@local");
		mail.addHeader("X-Tag", "t1");
		mail.send("to@local", "主旨 subject", "內容 body");
		// TO, CC and BCC each get a copy, giving three messages.
		MimeMessage[] msgs = received(3);
		assertEquals(3, msgs.length);
		MimeMessage m = msgs[0];
		assertEquals("[sender@local]", addrs(m.getFrom()));
		assertEquals("[to@local]", addrs(m.getRecipients(Message.RecipientType.TO)));
		assertEquals("[cc@local]", addrs(m.getRecipients(Message.RecipientType.CC)));
		assertEquals("主旨 subject", m.getSubject());
		assertEquals("內容 body", m.getContent());
		// The non-ASCII subject and body arrive intact, and the text part is declared as UTF-8.
		assertTrue(m.getContentType().toLowerCase().contains("charset=utf-8"), m.getContentType());
		assertEquals("t1", m.getHeader("X-Tag")[0]);

		// An empty header name or an empty header value is refused before anything is sent.
		assertThrows(IllegalArgumentException.class, () -> mail.addHeader("", "v"));
		assertThrows(IllegalArgumentException.class, () -> mail.addHeader("n", ""));
		// A null host surfaces as SendFailedException at send time, not at construction.
		assertThrows(SendFailedException.class, () -> new SimpleEmail(null, "s@local").send("to@local", "s", "c"));
	}

	@Test
	void multiPartEmailArrivesAsOneMultipart() throws Exception {
		MultiPartEmail mail = new MultiPartEmail(HOST, "sender@local") {
			{
				// This anonymous subclass's instance initializer runs after the MultiPartEmail
				// constructor, so it adds a second sender after the one given there. Both appear
				// in From, in that order.
				fromAddresses.add("other@local");
			}
		};
		mail.addPart("plain part", "text/plain");
		mail.addPart("<b>html part</b>", "text/html");
		mail.addTO("to@local");
		mail.send("parts");
		MimeMessage m = received(1)[0];
		assertEquals("[sender@local, other@local]", addrs(m.getFrom()));
		Multipart mp = (Multipart) m.getContent();
		// Each addPart becomes one body part, kept in the order added.
		assertEquals(2, mp.getCount());
		assertEquals("plain part", mp.getBodyPart(0).getContent());
		assertEquals("<b>html part</b>", mp.getBodyPart(1).getContent());
	}

	@Test
	void mailUtilsKeywordsNamesAddressesAndAttachment() throws Exception {
		Path file = dir.resolve("報告.txt");
		Files.write(file, "attached".getBytes(StandardCharsets.UTF_8));
		Properties params = new Properties();
		params.setProperty("name", "Ann");
		params.setProperty("mail.smtp.port", "25");
		// The TO string is split on both semicolons and spaces into three addresses; with the CC
		// that gives four delivered copies, and the null BCC adds none.
		MailUtils.sendMail(HOST, null, "sender@local", "寄件者", "a@local;b@local c@local", "cc@local", null,
				"subj", "Hi ${name}, ${unknown}!", params, new File[] {file.toFile()});
		MimeMessage[] msgs = received(4);
		MimeMessage m = msgs[0];
		InternetAddress from = (InternetAddress) m.getFrom()[0];
		assertEquals("sender@local", from.getAddress());
		assertEquals("寄件者", from.getPersonal());
		assertEquals("[a@local, b@local, c@local]", addrs(m.getRecipients(Message.RecipientType.TO)));
		assertEquals("[cc@local]", addrs(m.getRecipients(Message.RecipientType.CC)));
		Multipart mp = (Multipart) m.getContent();
		// Known keywords are replaced from params; an unknown one is left as written rather than
		// blanked.
		assertEquals("Hi Ann, ${unknown}!", mp.getBodyPart(0).getContent());
		// The non-ASCII attachment name arrives MIME-encoded and decodes back to the file's name.
		assertEquals("報告.txt", MimeUtility.decodeText(mp.getBodyPart(1).getFileName()));
		assertArrayEquals("attached".getBytes(StandardCharsets.UTF_8),
				mp.getBodyPart(1).getInputStream().readAllBytes());
	}

	@Test
	void mailUtilsLongerKeywordMarksAndHtml() throws Exception {
		// Marks of three characters check that substitution honours the full mark length. The body
		// below repeats one keyword to show every occurrence is replaced.
		MailUtils.setKeywordPrefix("[[[");
		MailUtils.setKeywordPostfix("]]]");
		Properties params = new Properties();
		params.setProperty("name", "Ann");
		// An empty personal name is accepted, and the trailing content type makes the single part
		// text/html.
		MailUtils.sendMail(HOST, null, "sender@local", "", "to@local", null, null, "html",
				"<p>Hi [[[name]]]! [[[x]]] [[[name]]]</p>", params, null, "text/html");
		MimeMessage m = received(1)[0];
		assertTrue(m.getContentType().startsWith("text/html"), m.getContentType());
		assertEquals("<p>Hi Ann! [[[x]]] Ann</p>", m.getContent());
	}

	@Test
	void sendMailWithAuthLogsIn() throws Exception {
		// Registers a login on GreenMail so that only the matching password authenticates.
		server.setUser("user@local", "user", "secret");
		MailUtils.sendMailWithAuth(HOST, "user", "secret", "user@local", "to@local", "auth", "body");
		MimeMessage m = received(1)[0];
		assertEquals("auth", m.getSubject());
		// A wrong password fails the SMTP login with AuthenticationFailedException instead of
		// sending.
		assertThrows(AuthenticationFailedException.class,
				() -> MailUtils.sendMailWithAuth(HOST, "user", "wrong", "user@local", "to@local", "auth", "body"));
	}
}
