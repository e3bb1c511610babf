/*
 * Two SMTP server choices, passed to the MailHelper and ExceptionHandler constructors.
 */
package common.enums;

public enum SmtpServer {
    Refocus,
    Gmail
}
