/*
 * Posts text to one Slack channel through chat.postMessage as a URL-encoded form with a bearer
 * token. TelegramHelper.post does the sending and logs any answer lacking "ok":true. The base URL
 * comes from the slack.api.url property, read once in the constructor.
 */
package common.helpers;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.nio.charset.StandardCharsets;

import org.apache.logging.log4j.Logger;

public class SlackHelper {

    private static String token = "YOUR_SLACK_TOKEN";
    private String apiUrl;
    private String appName;
    private Logger logger;
    private String channelName;
    public SlackHelper(String appName, Logger logger, String channelName)
    {
        this.appName = appName;
        this.logger = logger;
        this.channelName = channelName;
        apiUrl = System.getProperty("slack.api.url", "https://slack.com/api");
    }

    public void sendMessage(String message) throws IOException, InterruptedException {
        // Both fields are URL-encoded, and the app name leads the text on its own line, so "Disk
        // full" from App becomes "App\nDisk full".
        String form = "channel=" + URLEncoder.encode(channelName, StandardCharsets.UTF_8)
                + "&text=" + URLEncoder.encode(appName + "\n" + message, StandardCharsets.UTF_8);
        TelegramHelper.post(HttpRequest.newBuilder(URI.create(apiUrl + "/chat.postMessage")).header("Authorization", "Bearer " + token), form, logger);
    }
}
