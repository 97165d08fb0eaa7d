/*
 * Checked messaging exception raised when the mail session cannot be configured, for example when
 * no hostname is set.
 */
package com.fenmedor.util.mail;

import javax.mail.MessagingException;

public class EmailSettingException extends MessagingException {

  private static final long serialVersionUID = 7826304951452701810L;

  EmailSettingException() {
    super();
    }

  EmailSettingException(String message) {
    super(message);
    }

  }
