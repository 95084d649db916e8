// Discord stand-in: a loopback HTTP receiver for webhook posts. Run alone with
// "java -cp <stubs server jar> standin.discord.DiscordReceiver <port>"; it prints each body it is sent as
// "[discord] <body>" and answers 204 No Content, as Discord does.
package standin.discord;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

public final class DiscordReceiver implements AutoCloseable {
    private final HttpServer server;

    public DiscordReceiver(int port, Consumer<String> bodies) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                bodies.accept(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        DiscordReceiver receiver = new DiscordReceiver(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                body -> System.out.println("[discord] " + body));
        System.out.println("[discord] listening on http://127.0.0.1:" + receiver.port() + "/");
    }
}
