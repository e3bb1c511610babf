import common.enums.SmtpServer;
import common.handlers.ExceptionHandler;
import common.helpers.MailHelper;

import org.apache.logging.log4j.LogManager;

// The caller's part: each Handle once, then a mail with the file named in args[0].
public class Example {
    public static void main(String[] args) throws Exception {
        ExceptionHandler handler = new ExceptionHandler("Example", LogManager.getLogger(), SmtpServer.Refocus);
        handler.Handle("Import failed", new IllegalStateException());
        handler.Handle(new NullPointerException());
        handler.Handle("Disk full");
        new MailHelper(SmtpServer.Refocus).sendMessageWithAttachment("Report", "See attached.", "report.txt", args[0], new String[] {"ops.one@mail.example"});
    }
}
