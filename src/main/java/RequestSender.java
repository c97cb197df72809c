/*
 * Posts one text message to a fixed URL on a background thread and reports the outcome by
 * appending strings to a shared form. The constructor snapshots the field's text. run sends that
 * text as a plain-text POST body, reads the whole reply when the status is 200 and appends it, or
 * a notice if the reply is empty. I/O failures append a network error, and the stream and
 * connection are closed in finally.
 */
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class RequestSender implements Runnable
{
    //Message to send to the server
    private String strMessage;
    
    //main form to display the messages
    private Form objForm = null;
    
    public RequestSender(Form objForm, TextField tfMessage)
    {
        strMessage = tfMessage.getString();
        this.objForm = objForm;
    }
    
    //posts the message to the server and shows the response
    public void run()
    {
        //just to store the result returned from servlet
        StringBuffer sbResult = new StringBuffer();
        int c = 0;
        HttpConnection hcon = null;
        InputStream is = null;
        
        //replace this for each case
        String url="http://test-server.example/test/midlet/MidletHttpPostTest.jsp";
        
        try
        {            
            hcon = (HttpConnection) Connector.open(url);
                        
            //set the HTTP Method and Header
            hcon.setRequestMethod(HttpConnection.POST);
            hcon.setRequestProperty("Content-Type", "text/plain");
            // getBytes uses the platform default encoding, and Content-Length is taken from this
            // byte array, not from the string length.
            byte[] body = strMessage.getBytes();
            hcon.setRequestProperty("Content-Length",(new Integer(body.length)).toString());
            // Appends the message's character count to the form before the body is sent.
            objForm.append((new Integer(strMessage.length())).toString());
            
            DataOutputStream dos =hcon.openDataOutputStream();
            dos.write(body);
            dos.flush();
            dos.close();
                        
            // Any status other than 200 appends nothing further, so the count stays the last item
            // shown.
            if (hcon.getResponseCode() == HttpConnection.HTTP_OK)
            {
                is = hcon.openInputStream();
                InputStreamReader isr = new InputStreamReader(is);
                
                // Reads one char at a time until -1 marks the end of the stream, building the full
                // reply in memory.
                while ((c = isr.read()) != -1)
                {
                    sbResult.append((char) c);
                }
                                
                isr.close();
                is.close();
                
                String result = sbResult.toString();
                
                // An empty 200 reply appends a notice instead of an empty string.
                if (result.length() > 0)
                {
                    objForm.append(result);
                }
                else
                {
                    objForm.append("Unable to read data");
                }
            }
        }
        catch (IOException e)
        {
            objForm.append("Network error");
            System.out.println(e.toString());
        }
        finally
        {
            try
            {
                if (is != null)
                    is.close();
                
                if (hcon != null)
                    hcon.close();
            }
            catch (IOException e)
            {
                objForm.append("Network error");
                System.out.println(e.toString());
            }
        }
    }
}
