/*
 * Sends plain-text mail from a fixed sender: each send call replaces the TO list with one entry,
 * sets the subject and text, and then calls Email.send.
 */
package com.fenmedor.util.mail;

import javax.mail.SendFailedException;

/**
 * 簡單 email 寄件者基礎類別
 */
public class SimpleEmail extends Email {

  public SimpleEmail(String host, String from) {
    setHostname(host);
    setReturnAddress(from);
    fromAddresses.add(from);
  }

  public void send(String to, String mailSubject, String mailContent)
      throws SendFailedException {
    toAddresses.clear();
    toAddresses.add(to);
    this.subject = mailSubject;
    this.content = mailContent;
    this.contentType = TEXT_PLAIN;
    super.send();
  }

}
