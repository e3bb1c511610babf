/*
 * Tests ExceptionHandler and MailHelper end to end against local servers: GreenMail takes SMTP and
 * Stubs records Telegram and Slack posts. System properties point the helpers at them before any
 * handler is built. Each test checks the mail's recipients, subject and body and the exact chat
 * posts.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import common.enums.SmtpServer;
import common.handlers.ExceptionHandler;
import common.helpers.MailHelper;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.mail.internet.MimeMessage;

import org.apache.logging.log4j.LogManager;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

public class ExceptionHandlerTest {

    /**
     * ServerSetupTest.SMTP listens on port 3025, which matches the smtp.port property set below.
     */
    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP);

    @BeforeAll
    static void pointAtStandIns() throws Exception {
        // Port 0 lets the system pick a free port, which is then read back from the started
        // server.
        String api = "http://127.0.0.1:" + Stubs.startHttp(0).getAddress().getPort();
        System.setProperty("smtp.host", "127.0.0.1");
        System.setProperty("smtp.port", "3025");
        System.setProperty("telegram.api.url", api);
        // The Slack base gets "/api" so that the recorded path is /api/chat.postMessage, as
        // slack() expects.
        System.setProperty("slack.api.url", api + "/api");
    }

    @BeforeEach
    void clearPosts() {
        // posts is static and shared across tests, so without this, earlier tests' posts would
        // break the exact comparisons.
        Stubs.posts.clear();
    }

    static ExceptionHandler handler() {
        return new ExceptionHandler("App", LogManager.getLogger(), SmtpServer.Refocus);
    }

    static Map<String, String> slack(String channel, String text) {
        return Map.of("path", "/api/chat.postMessage", "Authorization", "Bearer YOUR_SLACK_TOKEN", "channel", channel, "text", text);
    }

    static void assertChats(String telegramText, String slackChannel, String slackText) {
        // Telegram sends no Authorization header, which Stubs records as the string "null".
        Map<String, String> telegram = Map.of("path", "/botYOUR_BOT_TOKEN/sendMessage", "Authorization", "null", "chat_id", "YOUR_CHAT_ID", "text", telegramText);
        // Compared as sets, so the order in which the two posts arrive does not matter.
        assertEquals(Set.of(telegram, slack(slackChannel, slackText)), Set.copyOf(Stubs.posts));
    }

    static String opsMailText() throws Exception {
        MimeMessage[] mails = greenMail.getReceivedMessages();
        // Two mails arrive because GreenMail keeps one copy per recipient, and there are two ops
        // addresses.
        assertEquals(2, mails.length);
        assertEquals("ops.one@mail.example, ops.two@mail.example", mails[0].getHeader("To", null));
        assertEquals("App", mails[0].getSubject());
        // The cast holds only for a single-part plain-text mail.
        return (String) mails[0].getContent();
    }

    @Test
    void handleMessageAndException() throws Exception {
        handler().Handle("Import failed", new IllegalStateException("no rows"));

        assertTrue(opsMailText().contains("no rows\r\n\tat ExceptionHandlerTest."));
        // Traced: "App\n", then "Import failed", CRLF, the exception's toString
        // "java.lang.IllegalStateException: no rows", CRLF, and its message "no rows".
        String text = "App\nImport failed\r\njava.lang.IllegalStateException: no rows\r\nno rows";
        assertChats(text, "public-error-notification", text);
    }

    @Test
    void handleExceptionWithoutMessageOnNamedChannel() throws Exception {
        new ExceptionHandler("App", LogManager.getLogger(), SmtpServer.Refocus, "billing").Handle(new NullPointerException());

        assertTrue(opsMailText().startsWith("java.lang.NullPointerException\r\n\tat"));
        assertChats("App\njava.lang.NullPointerException", "billing", "App\njava.lang.NullPointerException");
    }

    @Test
    void handleMessageCutsTelegramTo4000Chars() throws Exception {
        // 5000 chars. Telegram gets "App\n" plus the first 4000, so the cut applies to the message
        // before the prefix. Mail and Slack get all of it.
        String message = "a".repeat(4000) + "b".repeat(1000);
        handler().Handle(message);

        assertEquals(message, opsMailText());
        assertChats("App\n" + "a".repeat(4000), "public-error-notification", "App\n" + message);
    }

    @Test
    void unreachableChatStopsNoOtherChannel() throws Exception {
        // setProperty returns the previous value, which is restored once the handler is built.
        // Port 1 has no listener, so only the Telegram send fails.
        String api = System.setProperty("telegram.api.url", "http://127.0.0.1:1");
        ExceptionHandler handler = handler();
        System.setProperty("telegram.api.url", api);
        handler.Handle("Disk full");

        assertEquals("Disk full", opsMailText());
        // The list holds exactly one post, the Slack one, so a Telegram failure still lets mail
        // and Slack go out.
        assertEquals(List.of(slack("public-error-notification", "App\nDisk full")), Stubs.posts);
    }

    @Test
    void attachmentMailOnTheHelpersOwnServer() throws Exception {
        MailHelper refocus = new MailHelper(SmtpServer.Refocus);
        // The checks below pass only if the Refocus helper still sends to GreenMail after a Gmail
        // helper has been constructed.
        new MailHelper(SmtpServer.Gmail);
        String file = Files.writeString(Files.createTempFile("report", ".txt"), "total: 42").toString();
        refocus.sendMessageWithAttachment("Report", "See attached.", "report.txt", file, new String[] {"boss@mail.example"});

        MimeMessage mail = greenMail.getReceivedMessages()[0];
        assertEquals("boss@mail.example", mail.getHeader("To", null));
        // (?s) lets . span lines. The body text must come before the attachment's filename header,
        // and that header before the file's content.
        assertTrue(GreenMailUtil.getBody(mail).matches("(?s).*See attached\\..*filename=report.txt\r\n\r\ntotal: 42.*"));
    }
}
