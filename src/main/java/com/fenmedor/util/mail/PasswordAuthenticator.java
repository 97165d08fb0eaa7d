/*
 * Supplies a fixed username and password to JavaMail: when the server asks for a login, the
 * session calls getPasswordAuthentication, which returns the same stored credentials every time.
 */
package com.fenmedor.util.mail;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public class PasswordAuthenticator extends Authenticator{
  private PasswordAuthentication passwordAuthentication;
  
  public PasswordAuthenticator(String username, String password) {
    super();
    this.passwordAuthentication = new PasswordAuthentication(username, password);  
  }
  
  public PasswordAuthenticator(PasswordAuthentication passwordAuthentication) {
    super();
    this.passwordAuthentication=passwordAuthentication;
  }
  
  protected PasswordAuthentication getPasswordAuthentication() {
    return passwordAuthentication;
  }
}
