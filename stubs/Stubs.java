// Stand-in, not the real servers: Telegram and Slack API posts; main adds GreenMail for SMTP.
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.mail.internet.MimeMessage;

public class Stubs {

    public static List<Map<String, String>> posts = new CopyOnWriteArrayList<>();

    public static HttpServer startHttp(int port) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> post = new HashMap<>();
            post.put("path", exchange.getRequestURI().getPath());
            post.put("Authorization", "" + exchange.getRequestHeaders().getFirst("Authorization"));
            for (String field : new String(exchange.getRequestBody().readAllBytes()).split("&")) {
                String[] pair = field.split("=", 2);
                post.put(pair[0], URLDecoder.decode(pair[1], StandardCharsets.UTF_8));
            }
            posts.add(post);
            System.out.println(post);
            // Every request gets {"ok":true}, whatever the path, token or fields. Telegram and
            // Slack instead answer ok:false for an invalid token.
            exchange.sendResponseHeaders(200, 11);
            exchange.getResponseBody().write("{\"ok\":true}".getBytes());
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        startHttp(8081);
        GreenMail greenMail = new GreenMail(new ServerSetup(2525, "127.0.0.1", "smtp"));
        greenMail.start();
        // GreenMail keeps a copy per recipient.
        Set<String> printed = new HashSet<>();
        while (true) {
            for (MimeMessage mail : greenMail.getReceivedMessages()) {
                if (printed.add(mail.getMessageID())) {
                    System.out.println(List.of(mail.getAllRecipients()) + " " + mail.getSubject() + "\n" + GreenMailUtil.getBody(mail));
                }
            }
            Thread.sleep(500);
        }
    }
}
