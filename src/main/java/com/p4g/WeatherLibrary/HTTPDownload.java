/*
 * Downloads text over HTTP. ReadFile opens a stream through OpenHttpConnection, reads it to the
 * end and returns the whole body as one String. It returns null when opening or reading fails, so
 * callers must check for null. DecodeGuides and DecodeFile return their argument unchanged.
 */
package com.p4g.WeatherLibrary;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class HTTPDownload extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static String DecodeGuides(String guidesJson) {
        return guidesJson;
    }

    public static String DecodeFile(String data) {

        return data;
    }

    public static InputStream OpenHttpConnection(String urlString)
            throws IOException {
        InputStream in = null;

        URL url = new URL(urlString);
        // openConnection only builds the connection object; the request is made when
        // getInputStream is called below.
        URLConnection conn = url.openConnection();

        // A failure here is logged and swallowed, and the method returns null. Only URL parsing
        // and openConnection errors reach the caller as IOException.
        try {
            in = new BufferedInputStream(conn.getInputStream());
        } catch (Exception ex) {
            Log.e("ERROR", ex.toString());
        }
        return in;
    }

    public static String ReadFile(String url) {
        InputStream in;
        try {
            in = OpenHttpConnection(url);
        } catch (IOException e1) {
            e1.printStackTrace();
            return null;
        }
        // Covers the null that OpenHttpConnection returns when getInputStream failed.
        if (in == null) {
            return null;
        }
        InputStreamReader isr = new InputStreamReader(in);
        int charRead;
        String result = "";
        char[] inputBuffer = new char[2000];
        try {
            // read returns -1 at end of stream, which ends the loop; each pass yields at most 2000
            // characters.
            while ((charRead = isr.read(inputBuffer)) > 0) {
                // Only the first charRead characters of the buffer hold data from this read.
                String readString = String.copyValueOf(inputBuffer, 0, charRead);
                result += readString;
                inputBuffer = new char[2000];
            }

            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return result;

    }
}
