// Stand-in for the app's feedback service (not reachable from here): a small HTTP server on this
// machine that decrypts each posted feedback with the shared key through the app's CryptLib, keeps
// it as one line of a file, and answers with an encrypted reply.
package feedbackservice;

import com.qr.barcode.nfc.scanner.Utils.CryptLib;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedbackService {
    private final String key;
    private final File store;

    public FeedbackService(String key, File store) {
        this.key = key;
        this.store = store;
    }

    /** Listens on the loopback port and path of url; stop() the returned server when done. */
    public HttpServer start(String url) throws IOException {
        URL address = new URL(url);
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), address.getPort()), 0);
        server.createContext(address.getPath(), this::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        int status;
        String reply;
        try {
            CryptLib cryptLib = new CryptLib();
            String feedback = cryptLib.decryptCipherTextWithRandomIV(body, key);
            synchronized (this) {
                try (Writer writer = new FileWriter(store, true)) {
                    writer.write(feedback + "\n");
                }
            }
            System.out.println("feedback: " + feedback);
            status = 200;
            reply = cryptLib.encryptPlainTextWithRandomIV("{\"status\":\"received\"}", key);
        } catch (Exception e) {
            status = 400;
            reply = "feedback could not be decrypted";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Takes the address and key from the app's strings, so both sides agree. */
    public static void main(String[] args) throws Exception {
        String strings = new String(Files.readAllBytes(
                new File("src/main/res/values/strings.xml").toPath()), StandardCharsets.UTF_8);
        File store = new File(args.length > 0 ? args[0] : "target/feedback.log");
        new FeedbackService(string(strings, "encryption_key"), store).start(string(strings, "feedback_url"));
        System.out.println("Feedback service listening at " + string(strings, "feedback_url")
                + ", keeping feedback in " + store);
    }

    private static String string(String strings, String name) {
        Matcher matcher = Pattern.compile("<string name=\"" + name + "\">([^<]*)</string>").matcher(strings);
        if (!matcher.find()) {
            throw new IllegalStateException("No string " + name);
        }
        return matcher.group(1);
    }
}
