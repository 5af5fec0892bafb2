/*
 * Loads a whole text asset into memory and turns each sufficiently long fixed-width line after the
 * headers into a map with the keys Id, Name, Ref, Latitude and Longitude. Substrings are stored
 * untrimmed, so padding spaces remain part of the values.
 */
package com.p4g.FiresLibrary;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Stations {

    public ArrayList<Map<String, String>> getSites(String filename, AssetManager assetManager) {
        ArrayList<Map<String, String>> stations = new ArrayList<Map<String, String>>();
        String responseString;

        try {
            InputStream stream = assetManager.open(filename);
            StringBuffer buffer = new StringBuffer("");
            // Reads in 3072-char chunks and appends only the count actually read.
            char[] bufferarray = new char[3072];
            Reader reader = new InputStreamReader(stream);
            reader = new BufferedReader(reader);
            int charReader;
            while ((charReader = reader.read(bufferarray)) != -1) {
                buffer.append(bufferarray, 0, charReader);
            }
            responseString = buffer.toString();

            stream.close();

            String[] lines = responseString.split("\n");

            // Fixed-width records; the first four lines are headers
            for (int line = 4; line < lines.length; line++) {
                Map<String, String> values;
                values = new HashMap<String, String>();
                // `substring(130, 135)` needs at least 135 chars; the strict `>` also skips lines
                // of exactly 135.
                if (lines[line].length() > 135) {
                    String id = lines[line].substring(130, 135);
                    // Lines whose id field holds this placeholder are skipped.
                    if (!id.equals("   ..")) {
                        values.put("Id", id);
                        // Field slices have exclusive ends: Name takes 40 chars from column 14,
                        // Ref 6 from column 1, Latitude and Longitude 8 each.
                        values.put("Name", lines[line].substring(14, 54));
                        values.put("Ref", lines[line].substring(1, 7));
                        values.put("Latitude", lines[line].substring(71, 79));
                        values.put("Longitude", lines[line].substring(81, 89));

                        stations.add(values);
                    }
                }
            }

        } catch (Exception e) {
            // Any exception lands here, not only a missing file; the method still returns the
            // list, which is empty when opening or reading fails.
            Log.e("tag", "File not found");
        }

        return stations;
    }
}
