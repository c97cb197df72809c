/*
 * Runs a MIDlet whose single form holds a message field and Call and Exit commands, with this
 * object listening for both. Call empties the form, shows a wait notice and hands the field and
 * form to a RequestSender on a new thread, which later appends the server's reply to the same
 * form. Exit runs the empty destroyApp and then notifies the platform.
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class HttpPost extends MIDlet implements CommandListener
{
    //for displaying screens
    private Display display;
    
    //The main screen to display
    private Form fmMain;
    
    //Message input text field
    private TextField tfMessage;
    
    //for calling servlet
    private Command cmCall;
    //for Exit
    private Command cmExit;
    
    public HttpPost()
    {
        display = Display.getDisplay(this);
        tfMessage = new TextField("Message:","",100, TextField.ANY);
        
        cmCall = new Command("Call", Command.SCREEN, 1);
        cmExit = new Command("Exit", Command.EXIT, 2);
        
        //create the form
        fmMain = new Form("HTTP POST TEST");
        fmMain.append(tfMessage);
        fmMain.addCommand(cmExit);
        fmMain.addCommand(cmCall);
        fmMain.setCommandListener(this);
    }
    
    public void startApp()
    {
        display.setCurrent(fmMain);
    }
    
    public void pauseApp()
    {
    }
    
    public void destroyApp(boolean unconditional)
    {
    }
    
    //call the servlet in a separate thread
    private void callServlet() throws IOException
    {
             // RequestSender copies the field's text in its constructor, here on the event thread,
             // before the sender thread starts.
             Thread sender = new Thread(new RequestSender(fmMain,tfMessage));
             sender.start();
    }
    
    public void commandAction(Command c, Displayable d)
    {
        if (c == cmCall)
        {
            try
            {
                // Clearing the form removes the message field, so the wait notice and the sender's
                // later output are the only items shown.
                fmMain.deleteAll();
                fmMain.append("Sending the request to the server. Please, wait!\n");
                callServlet();
            }
            catch (Exception e)
            {
                System.out.println(e.toString());
            }
        }
        else if (c == cmExit)
        {
            destroyApp(false);
            notifyDestroyed();
        }
    }
}
