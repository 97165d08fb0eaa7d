package com.fenmedor.util.mail;

import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.SendFailedException;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

/**
 * 多 part 的 email 寄件者基礎類別 =Multipart + BodyParts（實際內容）
 */
public class MultiPartEmail extends Email {

  /**
   * The sender goes into mail.from for the session and into the From header; the body starts as
   * an empty Multipart to which addPart appends.
   */
  public MultiPartEmail(String host, String from) {
    setHostname(host);
    setReturnAddress(from);
    fromAddresses.add(from);
    emailBody = new MimeMultipart();
  }

  /**
   * 加入 BodyPart
   */
  public Email addPart(String mailContent, String mailContentType)
      throws MessagingException {
    BodyPart part = new MimeBodyPart();
    part.setContent(mailContent, mailContentType);
    emailBody.addBodyPart(part);
    // Returns this so calls to addPart can be chained.
    return this;
  }

  public void send(String mailSubject) throws SendFailedException {
    this.subject = mailSubject;
    // send in Email uses emailBody because content stays null in this class.
    super.send();
  }

}
