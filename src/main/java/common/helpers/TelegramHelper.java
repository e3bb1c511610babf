/*
 * Sends text to one fixed Telegram chat through the bot API sendMessage method, with the bot token
 * in the URL path rather than in a header. post builds and sends the form request for both this
 * class and SlackHelper.
 */
package common.helpers;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.apache.logging.log4j.Logger;

public class TelegramHelper {

    private static String botToken = "YOUR_BOT_TOKEN";
    private static String chatId = "YOUR_CHAT_ID";
    private String apiUrl;
    private String appName;
    private Logger logger;
    public TelegramHelper(String appName, Logger logger)
    {
        this.appName = appName;
        this.logger = logger;
        // Read only here, so changing telegram.api.url later does not redirect an existing helper.
        apiUrl = System.getProperty("telegram.api.url", "https://api.telegram.org");
    }

    public void SendMessage(String message) throws IOException, InterruptedException {
        String form = "chat_id=" + URLEncoder.encode(chatId, StandardCharsets.UTF_8)
                + "&text=" + URLEncoder.encode(appName + "\n" + message, StandardCharsets.UTF_8);
        post(HttpRequest.newBuilder(URI.create(apiUrl + "/bot" + botToken + "/sendMessage")), form, logger);
    }

    // SlackHelper posts through this too.
    static void post(HttpRequest.Builder request, String form, Logger logger) throws IOException, InterruptedException {
        request.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form));
        String answer = HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
        // Success is judged by a substring of the body, not by the HTTP status. A failed answer is
        // only logged, while an unreachable host makes send throw IOException to the caller.
        if (!answer.contains("\"ok\":true")) {
            logger.error(answer);
        }
    }
}
