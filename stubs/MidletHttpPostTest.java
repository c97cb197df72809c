// Stand-in for the server page MidletHttpPostTest.jsp, which can't be had here:
// it answers a POST to /test/midlet/MidletHttpPostTest.jsp with the text that was posted.
// Start it with: java stubs/MidletHttpPostTest.java PORT
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;

public class MidletHttpPostTest
{
    public static void main(String[] args) throws Exception
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/test/midlet/MidletHttpPostTest.jsp", exchange ->
        {
            //send back what was posted, with its Content-Length (-1 sends 0)
            byte[] text = exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, text.length == 0 ? -1 : text.length);
            exchange.getResponseBody().write(text);
            exchange.close();
        });
        server.start();
    }
}
