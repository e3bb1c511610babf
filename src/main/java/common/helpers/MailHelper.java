/*
 * Configures a Spring JavaMailSenderImpl once, in the constructor, from the chosen SmtpServer
 * value. It then sends either plain-text mail to a fixed static recipient list or MIME mail with
 * one file attachment to caller-given recipients. The sender address is fixed for both. Connection
 * settings never change after construction.
 */
package common.helpers;

import common.enums.SmtpServer;

import java.io.File;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.springframework.core.io.FileSystemResource;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;

public class MailHelper {

    private JavaMailSenderImpl mailSender;
    private static String[] addressesTo = {"ops.one@mail.example","ops.two@mail.example"};
    private static String addressFrom = "robot@company.example";
    public MailHelper(SmtpServer smtpServer)
    {
        mailSender = new JavaMailSenderImpl();
        // This Properties object belongs to mailSender, so the puts below configure the sender
        // directly.
        Properties props = mailSender.getJavaMailProperties();
        switch (smtpServer)
        {
            case Refocus:
                // Host and port can be overridden with the smtp.host and smtp.port system
                // properties. Integer.getInteger yields 25 when the port property is missing or
                // not a number.
                mailSender.setHost(System.getProperty("smtp.host", "192.168.62.70"));
                mailSender.setPort(Integer.getInteger("smtp.port", 25));
                props.put("mail.transport.protocol", "smtp");
                props.put("mail.smtp.auth", "false");
                break;

            // Authenticates with a username and password on port 587, with STARTTLS required and
            // only TLSv1.2 allowed.
            case Gmail:
                mailSender.setHost("smtp.gmail.com");
                mailSender.setPort(587);
                mailSender.setUsername("smtp.sender@mail.example");
                mailSender.setPassword("YOUR_SMTP_PASSWORD");
                props.put("mail.transport.protocol", "smtp");
                props.put("mail.smtp.auth", "true");
                props.put("mail.smtp.starttls.enable", "true");
                props.put("mail.smtp.starttls.required", "true");
                props.put("mail.smtp.ssl.protocols", "TLSv1.2");
                break;
        }


    }

    /**
     * Always mails the static addressesTo list. A send failure is thrown to the caller, which
     * ExceptionHandler catches and logs.
     */
    public void sendMail(String subject, String msg) {
        SimpleMailMessage message = new SimpleMailMessage();
        message.setFrom(addressFrom);
        message.setTo(addressesTo);
        message.setSubject(subject);
        message.setText(msg);
        mailSender.send(message);

    }

    /**
     * This addressesTo parameter hides the static list, so only the caller's recipients receive
     * this mail.
     */
    public void sendMessageWithAttachment(String subject, String msg, String fileName, String pathToAttachment, String[] addressesTo) throws MessagingException {
        MimeMessage message = mailSender.createMimeMessage();
        // Passing true makes the message multipart, which addAttachment needs.
        MimeMessageHelper helper = new MimeMessageHelper(message, true);
        helper.setFrom(addressFrom);
        helper.setTo(addressesTo);
        helper.setSubject(subject);

        helper.setText(msg);

        // The file is read from pathToAttachment when the mail is sent. fileName is only the name
        // recipients see.
        FileSystemResource file = new FileSystemResource(new File(pathToAttachment));
        helper.addAttachment(fileName, file);

        mailSender.send(message);
    }
}
