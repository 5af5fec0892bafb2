/*
 * Downloads a URL's body over HTTP and returns it as a String, or returns null when connecting or
 * reading fails.
 */
package com.p4g.FiresLibrary;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HTTPDownload
{
    public HTTPDownload()
    {
    }

    /**
     * Returns a buffered stream of the response body. If getting the body fails, the error is
     * logged and null is returned, while a bad URL or a failure to open the connection throws
     * IOException.
     */
    public static InputStream OpenHttpConnection(String urlString) throws IOException
    {
        InputStream in = null;
        URL url = new URL(urlString);
        HttpURLConnection httpConn = (HttpURLConnection)url.openConnection();

        try
        {
            in = new BufferedInputStream(httpConn.getInputStream());
        }
        catch (Exception ex)
        {
            Log.e("ERROR",ex.toString());
        }
        return in;
    }

    /**
     * Reads the text in chunks of 2000 chars until read returns no more, concatenating each chunk.
     * A null stream or any read error is caught and leaves the result null.
     */
    public static String ReadFile(String url)
    {
        String xml = null;
        try
        {
            InputStream is = OpenHttpConnection(url);
            InputStreamReader isr = new InputStreamReader(is);
            char[] buff = new char[2000];
            String theString = "";
            boolean hasData = true;
            while(hasData)
            {
                int count = isr.read(buff);

                if(count > 0)
                {
                    theString = theString + String.copyValueOf(buff,0,count);
                    buff = new char[2000];
                }
                else
                    hasData = false;
            }
            xml = theString;
            is.close();

        }catch (Exception ex){ex.printStackTrace();}
        return xml;
    }


}
