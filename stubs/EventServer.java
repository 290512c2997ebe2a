// Stand-in for the game's event server: prints each posted event and answers 200.
// Run: java stubs/EventServer.java PORT
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;

public class EventServer {
    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            System.out.println(exchange.getRequestURI().getPath());
            for (String header : new String[] {"X-APP-ID", "X-ACCESS-TOKEN", "X-UID"})
                System.out.println(header + ": " + exchange.getRequestHeaders().getFirst(header));
            System.out.println(new String(exchange.getRequestBody().readAllBytes(), "UTF-8") + "\n");
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }
}
