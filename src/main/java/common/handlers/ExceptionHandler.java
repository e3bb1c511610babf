/*
 * Reports an error by logging it through the given Logger, then sending the same report by mail,
 * Telegram and Slack using helpers built once in the constructor. Each Handle overload logs first
 * and then calls the three private send methods. Every send method catches any Throwable and only
 * logs it, so a failing channel neither stops the others nor reaches the caller. Only the mail
 * copy carries the full stack trace; Telegram and Slack get shorter text.
 */
package common.handlers;

import common.enums.SmtpServer;
import common.helpers.MailHelper;
import common.helpers.SlackHelper;
import common.helpers.TelegramHelper;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.logging.log4j.Logger;

public class ExceptionHandler {
    private TelegramHelper telegramHelper;
    private SlackHelper slackHelper;
    private  MailHelper mailHelper;
    private String appName;
    private Logger logger;
    public ExceptionHandler(String appName, Logger logger, SmtpServer smtpServer){
        this.appName =appName;
        this.logger = logger;
        telegramHelper = new TelegramHelper(this.appName, this.logger);
        // Default Slack channel; the second constructor differs only in taking the channel from
        // the caller.
        slackHelper = new SlackHelper(this.appName, this.logger, "public-error-notification");
        mailHelper = new MailHelper(smtpServer);
    }
    public ExceptionHandler(String appName, Logger logger, SmtpServer smtpServer, String channelName){
        this.appName =appName;
        this.logger = logger;
        telegramHelper = new TelegramHelper(this.appName, this.logger);
        slackHelper = new SlackHelper(this.appName, this.logger, channelName);
        mailHelper = new MailHelper(smtpServer);
    }
    public void Handle(String message, Throwable e){
        logger.error(message,e);
        logger.error(ExceptionUtils.getStackTrace(e));
        SendMailWithErrorMessage(message + "\r\n"+e.toString()+"\r\n"+ExceptionUtils.getStackTrace(e));
        // Telegram and Slack get the exception's toString and getMessage, not the stack trace, to
        // keep chat messages short.
        SendTelegramMessage(message + "\r\n"+e.toString()+"\r\n"+e.getMessage());
        SendSlackMessage(message + "\r\n"+e.toString()+"\r\n"+e.getMessage());
    }
    public void Handle(Throwable e){
        logger.error(e);
        logger.error(ExceptionUtils.getStackTrace(e));
        SendMailWithErrorMessage(ExceptionUtils.getStackTrace(e));
        // Falls back to toString when getMessage is null, so a bare NullPointerException still
        // sends its class name instead of "null".
        SendSlackMessage((e.getMessage()!=null)?e.getMessage():e.toString());
        SendTelegramMessage((e.getMessage()!=null)?e.getMessage():e.toString());
    }
    public void Handle(String message){
        logger.error(message);
        SendMailWithErrorMessage(message);
        SendTelegramMessage(message);
        SendSlackMessage(message);
    }
    /**
     * The mail subject is always appName; the report goes in the body.
     */
    private void SendMailWithErrorMessage(String message) {
        try {
            mailHelper.sendMail(appName,  message);
        } catch (Throwable ex) {
            logger.error(ex);
        }
    }
    private void SendTelegramMessage(String message) {
        try {
            // Caps the text at its first 4000 characters, so a 4500-character message is cut to
            // 4000. A null message throws here and is caught and logged below.
            if (message.length() > 4000) {
                message = message.substring(0, 4000);
            }
            telegramHelper.SendMessage(message);
        } catch (Throwable ex) {
           logger.error(ex);
        }
    }
    private void SendSlackMessage(String message) {
        try {
            slackHelper.sendMessage(message);
        } catch (Throwable ex) {
            logger.error(ex);
        }
    }
}
