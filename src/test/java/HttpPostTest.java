/*
 * Tests the HttpPost MIDlet inside a headless emulator, checking its form, its Call and Exit
 * commands and what it shows after posting. start launches the MIDlet and polls until a screen
 * appears, and call builds on it to type a message, fire Call and gather the form's item texts.
 * proxy opens a local JDK HTTP server and points the JVM's HTTP proxy settings at it, so the
 * phone's requests reach the handler, which records them in received and answers with reply.
 * stopServer runs after each test and at the start of proxy, so earlier servers are stopped before
 * a new one opens.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;
import org.microemu.device.ui.CommandUI;

import com.sun.net.httpserver.HttpServer;

public class HttpPostTest
{
    //what the test's server received, and what it answers
    private String received;
    private String reply;
    private HttpServer server;

    //starts HttpPost on the phone and waits for its screen
    private DisplayAccess start() throws Exception
    {
        Headless.main(new String[] {"HttpPost"});
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        // Polls up to 50 times at 100 ms, about five seconds, and returns the display even if no
        // screen has appeared by then.
        for (int i = 0; i < 50 && display.getCurrent() == null; i++)
            Thread.sleep(100);
        return display;
    }

    //the labels of the screen's commands, and fires the one named
    private String commands(DisplayAccess display, String fire)
    {
        String labels = "";
        for (Object ui : display.getCurrentUI().getCommandsUI())
        {
            Command c = ((CommandUI) ui).getCommand();
            // Each label is followed by a space, so the two commands read "Call Exit ".
            labels += c.getLabel() + " ";
            // A null name matches no label, so nothing is fired.
            if (c.getLabel().equals(fire))
                display.commandAction(c, display.getCurrent());
        }
        return labels;
    }

    //points the phone's HTTP at the test's server, or at nothing
    private void proxy(boolean listening) throws Exception
    {
        stopServer();
        // Port 0 lets the system choose a free port, which is read back for the proxy setting
        // below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange ->
        {
            received = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + " "
                    + new String(exchange.getRequestBody().readAllBytes());
            //a reply that isn't empty goes chunked, with no Content-Length
            exchange.sendResponseHeaders(200, reply.isEmpty() ? -1 : 0);
            exchange.getResponseBody().write(reply.getBytes());
            exchange.close();
        });
        server.start();
        // Stopping right after start leaves the proxy pointing at a closed port, so the phone's
        // request fails to connect.
        if (!listening)
            server.stop(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
    }

    //types the message, fires Call and returns what the form shows
    private String call(String message) throws Exception
    {
        DisplayAccess display = start();
        Form form = (Form) display.getCurrent();
        ((TextField) form.get(0)).setString(message);
        commands(display, "Call");
        // Waits for three items: the waiting text, a number and the reply or error text.
        for (int i = 0; i < 50 && form.size() < 3; i++)
            Thread.sleep(100);
        String shown = "";
        for (int i = 0; i < form.size(); i++)
            shown += ((StringItem) form.get(i)).getText() + "|";
        return shown;
    }

    @After
    public void stopServer()
    {
        // Null when the test never called proxy.
        if (server != null)
            server.stop(0);
    }

    @Test
    public void startShowsTheForm() throws Exception
    {
        DisplayAccess display = start();
        Form form = (Form) display.getCurrent();
        assertEquals("HTTP POST TEST", form.getTitle());
        assertEquals(1, form.size());
        assertEquals("Message:", form.get(0).getLabel());
        assertEquals("Call Exit ", commands(display, null));
    }

    @Test
    public void exitReturnsToTheLauncher() throws Exception
    {
        commands(start(), "Exit");
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }

    @Test
    public void callPostsTheMessageAndShowsTheReply() throws Exception
    {
        reply = "received hello";
        proxy(true);
        // The number shown matches the message length in these tests: "hello" gives 5, and "hi"
        // gives 2 below.
        assertEquals("Sending the request to the server. Please, wait!\n|5|received hello|", call("hello"));
        assertEquals("POST /test/midlet/MidletHttpPostTest.jsp text/plain hello", received);
    }

    @Test
    public void callReportsAnEmptyReplyAndANetworkError() throws Exception
    {
        reply = "";
        proxy(true);
        // The empty reply is sent with length -1, so no body follows.
        assertEquals("Sending the request to the server. Please, wait!\n|2|Unable to read data|", call("hi"));
        proxy(false);
        assertEquals("Sending the request to the server. Please, wait!\n|2|Network error|", call("hi"));
    }
}
