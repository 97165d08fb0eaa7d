/*
 * Static helpers that build and send one SMTP message per call. Each call can replace keyword
 * placeholders in the body with values from params, log in with a password, set a From address
 * with an optional display name, take TO, CC and BCC from delimited strings, and attach files. The
 * shorter sendMail overloads fill in defaults and pass down to the full overload, which sends
 * plain text unless told text/html. The prefix, postfix and charset are mutable static fields
 * shared by every caller in the JVM, so changing them affects all later sends.
 */
package com.fenmedor.util.mail;

import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

public final class MailUtils {
    /**
     * These delimiters decide where a placeholder key starts and ends; the setters change them for
     * all later substitutions.
     */
    static String keywordPrefix = "${";
    static String keywordPostfix = "}";
    /**
     * Used for the subject, the body text and the encoded attachment file names.
     */
    static String charSet = "UTF-8";

    public static void setCharSet(final String charSet) {
        MailUtils.charSet = charSet;
    }

    public static void setKeywordPostfix(final String keywordPostfix) {
        MailUtils.keywordPostfix = keywordPostfix;
    }

	public static void setKeywordPrefix(final String keywordPrefix) {
		MailUtils.keywordPrefix = keywordPrefix;
	}

    private static void setMailAddress(final Message message,
            final Message.RecipientType type, final String addr)
            throws AddressException, MessagingException {
        if (addr == null)
            return;
        // Only semicolon and space separate addresses here; a comma does not, unlike in Email.
        StringTokenizer st = new StringTokenizer(addr, "; ");
        while (st.hasMoreTokens()) {
            message.addRecipient(type, new InternetAddress(st.nextToken()));
        }
    }

	public static void sendMail(final String server,
			final PasswordAuthentication passwordAuthentication,
			final String from, final String to, final String cc,
			final String bcc, final String subject, String content,
			final Properties params, final File[] files)
			throws MessagingException {

		// An empty display name makes the full overload set From as the bare address.
		sendMail(server, passwordAuthentication, from, "", to, cc, bcc,
				subject, content, params, files);
    }

	public static void sendMail(final String server,
			final PasswordAuthentication passwordAuthentication,
			final String from, String showfromName, final String to,
			final String cc, final String bcc, final String subject,
			String content, final Properties params, final File[] files)
			throws MessagingException {
		sendMail(server, passwordAuthentication, from, showfromName, to, cc,
				bcc, subject, content, params, files, "text/plain");
	}

	public static void sendMail(final String server,
			final PasswordAuthentication passwordAuthentication,
			final String from, String showfromName, final String to,
			final String cc, final String bcc, final String subject,
			String content, final Properties params, final File[] files,
			String textFormat) throws MessagingException {
        // params becomes the defaults for the session properties, so it can carry mail settings as
        // well as keywords; the mail.smtp.host set here takes precedence over any value from
        // params.
        Properties props = new Properties(params);
        props.put("mail.smtp.host", server);

        // 以 params 的值取代 content 中的關鍵字
        if (params != null) {
            // content must be non-null whenever params is non-null, because the search calls
            // indexOf on it.
            int idx = content.indexOf(keywordPrefix, 0);
            while (idx != -1) {
                // The key starts just after the prefix, whatever its length.
                int start = idx + keywordPrefix.length();
                int end = content.indexOf(keywordPostfix, start);
                // A prefix with no closing postfix ends substitution, and the rest of the text is
                // left as it is.
                if (end == -1)
                    break;
                String key = content.substring(start, end);
                // Properties.get reads only entries put directly in params, and a value that is
                // not a String would fail the cast.
                String val = (String) params.get(key);
                if (val != null) {
                    // For "Hi ${name}!" with name=Ann, replaces the span from the prefix through
                    // the whole postfix to give "Hi Ann!".
                    content = new StringBuffer(content).replace(idx,
                            end + keywordPostfix.length(), val).toString();
                    // The search resumes after the inserted value, so a prefix inside a value is
                    // never expanded; for "${a}${b}" with a=X, the text becomes "X${b}" and the
                    // search restarts at index 1.
                    idx = content.indexOf(keywordPrefix, idx + val.length());
                } else {
                    // Unknown keys stay in the text verbatim, and the search moves on past their
                    // postfix.
                    idx = content.indexOf(keywordPrefix, end + keywordPostfix.length());
                }
            }
        }

        PasswordAuthenticator authenticator = null;
        if (passwordAuthentication != null) {
            authenticator = new PasswordAuthenticator(passwordAuthentication);
            props.put("mail.smtp.auth", "true");
        }

        Session session = Session.getInstance(props, authenticator);
        MimeMessage message = new MimeMessage(session);
        
        
        message.setSubject(subject, charSet);
        if (StringUtils.isBlank(showfromName)) {
			message.setFrom(new InternetAddress(from));
		} else {
			try {
				message.setFrom(new InternetAddress(from, showfromName));
			} catch (UnsupportedEncodingException e) {
				// 顯示名稱無法編碼時改用不含名稱的地址
				message.setFrom(new InternetAddress(from));
				e.printStackTrace();
			}
		}
	    
        setMailAddress(message, Message.RecipientType.TO, to);
        setMailAddress(message, Message.RecipientType.CC, cc);
        setMailAddress(message, Message.RecipientType.BCC, bcc);
        // With attachments, the body becomes the first part of a multipart and each file follows
        // as its own part; an empty array still yields a multipart that holds only the body part.
        if (files != null) {
            Multipart mp = new MimeMultipart();
            MimeBodyPart part = new MimeBodyPart();
			if ("text/html".equalsIgnoreCase(textFormat)) {
				part.setContent(content, "text/html;charset="
						+ charSet);
			} else {
				// content 以文字檔格式寄信
				part.setText(content, charSet);
			}
            mp.addBodyPart(part);
            for (int i = 0; i < files.length; i++) {
                part = new MimeBodyPart();
                FileDataSource fds = new FileDataSource(files[i].getPath());
                part.setDataHandler(new DataHandler(fds));
                try {
                    // The file name is written as a Base64 ("B") encoded word in charSet, so
                    // non-ASCII names can appear in the header.
                    part.setFileName(MimeUtility.encodeText(fds.getName(),
                            charSet, "B"));
                } catch (UnsupportedEncodingException e) {
                    throw new MessagingException(e.getMessage());
                }
                mp.addBodyPart(part);
            }
            message.setContent(mp);
        } else {
			if ("text/html".equalsIgnoreCase(textFormat)) {
				message.setContent(content, "text/html; charset=" + charSet);
			} else {
				// The "text" placeholder is replaced at once by setText on the next line, which
				// sets the plain body in charSet.
				message.setContent("text", "text/plain; charset=" + charSet);
            message.setText(content, charSet);
        }
        }
        // saveChanges updates derived headers such as Content-Type and Message-ID before the
        // message is sent.
        message.saveChanges();
        Transport.send(message);
    }

    public static void sendMail(final String server, final String from,
            final String to, final String subject, final String content,
            final Properties params) throws MessagingException {
        // Sends without authentication, CC, BCC or attachments, but keywords are still replaced
        // from params.
        sendMail(server, null, from, to, null, null, subject, content, params,
                null);
    }

    public static void sendMail(final String server, final String from,
            final String to, final String subject, final String content,
            final Properties params, final File[] files)
            throws MessagingException, UnsupportedEncodingException {
        sendMail(server, null, from, to, null, null, subject, content, params,
                files);
    }

    public static void sendMail(final String server, final String from,
            final String to, final String subject, final String content)
            throws MessagingException, UnsupportedEncodingException {
        // Passing null params turns off keyword substitution.
        sendMail(server, null, from, to, null, null, subject, content, null,
                null);
    }

    public static void sendMailWithAuth(final String server,
            final String username, final String password, final String from,
            final String to, final String subject, final String content)
            throws MessagingException, UnsupportedEncodingException {
        // Wraps the credentials so the full overload adds an authenticator and sets
        // mail.smtp.auth.
        sendMail(server, new PasswordAuthentication(username, password), from,
                to, null, null, subject, content, null, null);
    }
}
