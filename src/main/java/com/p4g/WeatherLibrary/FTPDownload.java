/*
 * Static helpers read a text file from a fixed anonymous FTP server into a String; the Activity
 * part only calls its superclass. OpenFtpConnection logs in, switches to passive mode and a fixed
 * directory, and returns the named file's stream. ReadFile drains that stream and closes it. Both
 * return null on failure.
 */
package com.p4g.WeatherLibrary;

import android.app.Activity;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.net.ftp.FTPClient;

public class FTPDownload extends Activity {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static InputStream OpenFtpConnection(final String urlToRead) throws IOException  {

        try
        {
            FTPClient mFtpClient;
            mFtpClient = new FTPClient();
            mFtpClient.connect("ftp2.bom.gov.au");
            mFtpClient.login("anonymous", "nobody");
            // In passive mode the client opens the data connection, which works from behind NAT.
            mFtpClient.enterLocalPassiveMode();

            mFtpClient.changeWorkingDirectory("/anon/gen/fwo");

            // The name is resolved relative to the directory set above.
            return mFtpClient.retrieveFileStream(urlToRead);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;

    }

    public static String ReadFile(String urlToRead) {
        InputStream inputStream;

        String result="";
        try {
            inputStream = OpenFtpConnection(urlToRead);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        if (inputStream == null)
            return null;

        // Bytes are decoded with the platform default charset, and reading stops when read returns
        // -1; an empty file gives an empty string.
        InputStreamReader isr = new InputStreamReader(inputStream);
        int charRead;
        char[] inputBuffer = new char[2000];

        try {
            while ((charRead = isr.read(inputBuffer)) > 0) {                    //---convert the chars to a String---
                String readString = String.copyValueOf(inputBuffer, 0, charRead);
                result += readString;
                inputBuffer = new char[2000];
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return result;

    }}
