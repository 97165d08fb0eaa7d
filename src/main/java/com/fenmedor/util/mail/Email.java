/*
 * Builds and sends one MIME message over SMTP from fields that subclasses fill in: a subject,
 * either a single content object with its type or a Multipart body, recipient lists, sender and
 * reply-to lists, and extra headers. send() first gets the Session from getSession(), which builds
 * it once from JVM system properties as defaults and then caches it. The host, user, return
 * address, debug, port and authenticator settings therefore only take effect if set before the
 * first getSession or send call, unless setSession replaces the session. Addresses stay as strings
 * until send time, when they are parsed into InternetAddress objects. Configuration and messaging
 * failures reach the caller as SendFailedException.
 */
package com.fenmedor.util.mail;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Email 寄件者基礎類別
 */
public abstract class Email {
  public static final String MAIL_TRANSPORT_PROTOCOL = "mail.transport.protocol";
  public static final String SENDER_EMAIL = "sender.email";
  public static final String RECEIVER_EMAIL = "receiver.email";
  public static final String MAIL_HOST = "mail.host";
  public static final String MAIL_USER = "mail.user";
  public static final String MAIL_FROM = "mail.from";
  public static final String MAIL_SMTP_PORT = "mail.smtp.port";
  public static final String MAIL_SMTP_AUTH = "mail.smtp.auth";

  public static final String TEXT_HTML = "text/html";
  public static final String TEXT_PLAIN = "text/plain";
  public static final String SMTP = "smtp"; // Mail Transfer Protocol

  // 設定 session 用的參數
  protected String smtpPort = "25";

  /**
   * When non-null, getSession also sets mail.smtp.auth to true and passes this object to
   * Session.getInstance.
   */
  protected Authenticator authenticator;

  /**
   * Cached by getSession and reused by every later send on this object.
   */
  private Session session;
  private String hostname;
  private String user;
  private String returnAddress = null;   // 回應地址
  private boolean isDebug = false;
  /**
   * When non-empty, send uses it to encode the subject and appends it to the content type as ";
   * charset=..."; an empty value sends contentType unchanged.
   */
  protected String charset = "UTF-8"; // default

  protected MimeMessage message;

  protected String subject;
  /**
   * Takes priority over emailBody in send; the Multipart, or else an empty text/plain body, is
   * used only when this is null.
   */
  protected Object content;
  protected String contentType;

  protected Multipart emailBody;

  /**
   * Each entry is a raw string that may hold several addresses separated by semicolons, commas or
   * spaces; splitting happens at send time.
   */
  protected ArrayList toAddresses = new ArrayList();
  protected ArrayList ccAddresses = new ArrayList();
  protected ArrayList bccAddresses = new ArrayList();
  protected ArrayList fromAddresses = new ArrayList();
  protected ArrayList replyToAddresses = new ArrayList();

  /**
   * Keyed by header name, so each name carries one value on the message.
   */
  protected HashMap headers = new HashMap();

  public void setHostname(String hostname) {
    this.hostname = hostname;
  }

  public void setUser(String user) {
    this.user = user;
  }

  public void setReturnAddress(String address) {
    this.returnAddress = address;
  }

  public void setDebug(boolean isDebug) {
    this.isDebug = isDebug;
  }

  /**
   * 設定送出郵件前做身份檢查用的 Authenticator
   */
  public void setAuthenticator(
      Authenticator authenticator) {
    this.authenticator = authenticator;
  }


  /**
   * 以帳號/密碼設定送出郵件前的身份檢查
   */
  public void setAuthentication(
      String username, String password) {
    this.authenticator = new PasswordAuthenticator(username, password);
  }

  public void addTO(String address) {
    toAddresses.add(address);
  }

  public void addCC(String address) {
    ccAddresses.add(address);
  }

  public void addBCC(String address) {
    bccAddresses.add(address);
  }

  /**
   * Rejects null or empty names and values with IllegalArgumentException; a repeated name
   * overwrites the earlier value.
   */
  public void addHeader(String name, String value) {
    if (StringUtils.isEmpty(name)) {
      throw new IllegalArgumentException("name can not be null");
    }
    if (StringUtils.isEmpty(value)) {
      throw new IllegalArgumentException("value can not be null");
    }
      
    headers.put(name, value);
  }
  
  public Session getSession() throws EmailSettingException {
    if (session == null) {
      // The JVM system properties act as defaults, so mail.host can come from a -D setting when no
      // hostname was set.
      Properties properties = new Properties(System.getProperties());
      properties.setProperty(MAIL_TRANSPORT_PROTOCOL, Email.SMTP);
      if (isDebug) {
        properties.setProperty("mail.debug", "true");
      }
      // 取得 SMTP hostname
      if (StringUtils.isEmpty(hostname)) {
        hostname = properties.getProperty(MAIL_HOST);
        if (StringUtils.isEmpty(hostname)) {
          throw new EmailSettingException(
              "Cannot find valid hostname for mail session");
        }
      }
      properties.setProperty(MAIL_HOST, hostname);

      if (StringUtils.isNotEmpty(user)) {
        properties.setProperty(MAIL_USER, user);
      }
      if (StringUtils.isNotEmpty(returnAddress)) {
        properties.setProperty(MAIL_FROM, returnAddress);
      }
      // Always written, so it overrides any mail.smtp.port from system properties.
      properties.setProperty(MAIL_SMTP_PORT, smtpPort);
      if (authenticator != null) {
          properties.setProperty(MAIL_SMTP_AUTH, "true");
      }
      
      // getInstance, unlike getDefaultInstance, gives this object its own session rather than the
      // JVM-wide shared one.
      session = Session.getInstance(properties, authenticator);
      }
    return session;
  }

  /**
   * 設定用來發送郵件的session
   */
  public void setSession(Session session) {
    this.session = session;
  }

  protected void send() throws SendFailedException {
    try {
      // Called only to fill the session field; a missing hostname throws EmailSettingException,
      // which is caught below.
      getSession();
      // 開始建立郵件主體
      message = new javax.mail.internet.MimeMessage(session);
      // 設定郵件主題
      if (StringUtils.isNotEmpty(subject)) {
        if(StringUtils.isNotEmpty(charset)) {
          message.setSubject(subject, charset);      	
        } else {
          message.setSubject(subject);        	
        }
        }
      // 設定郵件內容
      if (content != null) {
        if(StringUtils.isNotEmpty(charset)) {
          // Example: contentType text/plain with charset UTF-8 gives "text/plain; charset=UTF-8".
          message.setContent(content, contentType + "; charset=" + charset);            	
        } else {
          message.setContent(content, contentType);                	
        }
        }
      else {
        // 使用有 Multipart 物件來建立郵件內容
        if (emailBody != null) {
          message.setContent(emailBody);
          }
        else {
          // With neither content nor a Multipart, an empty plain body is set so the message still
          // has content.
          message.setContent("", "text/plain");
          }
        }

      // 檢查有沒有收件者，以及把 TO/CC/BCC 收件者先加進去 MimeMessage 物件中
      if ((toAddresses.size() + ccAddresses.size() + bccAddresses.size()) == 0) {
        throw new SendFailedException("At least one receiver address required");
        }

      // TO/CC/BCC/From/Reply-To
      setMailAddress(message, Message.RecipientType.TO, toAddresses);
      setMailAddress(message, Message.RecipientType.CC, ccAddresses);
      setMailAddress(message, Message.RecipientType.BCC, bccAddresses);
      // From and Reply-To use the String overload; the constructors of SimpleEmail and
      // MultiPartEmail put their sender into fromAddresses.
      setMailAddress(message, "From", fromAddresses);
      setMailAddress(message, "Reply-To", replyToAddresses);
      
      // header
      if (headers.size() > 0) {
        // Headers are added in HashMap iteration order, not in the order addHeader was called.
        Iterator iter = headers.keySet().iterator();
        while(iter.hasNext()) {
          String name = (String) iter.next();
          String value = (String) headers.get(name);
          message.addHeader(name, value);
        }
      }

      // 送出郵件主體
      javax.mail.Transport.send(message);
      }
    catch (EmailSettingException e) {
      // Only the message text is carried over; the original exception is not attached as the
      // cause.
      throw new SendFailedException(e.getMessage());
      }
    catch (javax.mail.MessagingException e) {
      // 把 javax.mail.MessagingException 轉成 SendFailedException 丟出去，於呼叫端捕捉
      throw new SendFailedException(e.getMessage());
      }
    }

  /**
   * 加入寄件者/回應者的地址資訊
   */
  private static void setMailAddress(
      Message message, String type, List addresses) throws AddressException,
      MessagingException {
    // Acts only on the types "From" and "Reply-To"; other type strings set nothing on the message.
    if (addresses == null || addresses.size() == 0) return;
    if (type == null) return;
    ArrayList addrs = new ArrayList();
    Iterator iter = addresses.iterator();
    while (iter.hasNext()) {
      String address = (String) iter.next();
      StringTokenizer st = new StringTokenizer(address, "; ,");
      while (st.hasMoreTokens()) {
        addrs.add(new InternetAddress(st.nextToken()));
      }
    }
    // Set once, after every entry is parsed, so each address appears once.
    if (type.equals("From")) {
      // addFrom appends to any From already on the message, while setReplyTo replaces the whole
      // Reply-To list.
      message.addFrom((Address[]) addrs.toArray(new InternetAddress[addrs
          .size()]));
    } else if (type.equals("Reply-To")) {
      message.setReplyTo((Address[]) addrs.toArray(new InternetAddress[addrs
          .size()]));
    }
  }

  /**
   * Adds each parsed address one at a time, appending to any recipients of that type already on
   * the message.
   */
  private static void setMailAddress(
      Message message, Message.RecipientType type, List addresses)
      throws AddressException, MessagingException {
    if (addresses == null || addresses.size() == 0) return;
    Iterator iter = addresses.iterator();
    while (iter.hasNext()) {
      String address = (String) iter.next();
      StringTokenizer st = new StringTokenizer(address, "; ,");
      while (st.hasMoreTokens()) {
        message.addRecipient(type, new InternetAddress(st.nextToken()));
      }
    }
  }
}
