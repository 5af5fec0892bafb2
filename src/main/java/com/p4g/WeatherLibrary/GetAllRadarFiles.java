/*
 * Runs one radar download on the AsyncTask background thread and hands the result to the listener
 * on the main thread. The constructor starts the task at once, so building the object is the whole
 * call. doInBackground logs in anonymously and fetches the three overlay images. It then lists the
 * radar folder and fetches up to six of the newest frames. Each image is written to a fixed cache
 * file named after its RadarFiles key, so later runs overwrite the same files.
 */
package com.p4g.WeatherLibrary;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads one radar area's images from the BOM's FTP server into the cache folder: background,
 * locations and legend from RADARTRANSPARENCIES, and the newest rain frames (IDR023.T.yyyyMMddHHmm.png
 * for area IDR023) found by listing RADARDIRECTORY. The listener gets RadarFiles.mapName() to local
 * path for each file that arrived, so after a failed download the map lacks those keys.
 */
public class GetAllRadarFiles extends AsyncTask<RadarArea, Void, Map<String, String>> {

    static final String RADARDIRECTORY = "/anon/gen/radar";
    static final String RADARTRANSPARENCIES = "/anon/gen/radar_transparencies";
    static final String LEGENDFILE = "IDR.legend.0.png";

    Context mContext;
    OnRadarAllFilesListener mCallback;

    public interface OnRadarAllFilesListener {
        void onRadarFilesFound(Map<String, String> fileNames);
    }

    /**
     * The rain frames come after LEGEND, oldest first.
     */
    public enum RadarFiles {
        BACKGROUND("Background"),
        LOCATIONS("Locations"),
        LEGEND("Legend"),
        RAIN0("Rain0"),
        RAIN1("Rain1"),
        RAIN2("Rain2"),
        RAIN3("Rain3"),
        RAIN4("Rain4"),
        RAIN5("Rain5");

        private final String mapName;

        RadarFiles(String mapName) {
            this.mapName = mapName;
        }

        public String mapName() {
            return mapName;
        }

        /**
         * RAIN0's ordinal is 3, so frame 0 gives RAIN0 and frame 2 gives index 5, RAIN2. Frames
         * above 5 fall outside values() and throw ArrayIndexOutOfBoundsException.
         */
        public static RadarFiles rainFiles(int frame) {
            return values()[RAIN0.ordinal() + frame];
        }
    }

    public GetAllRadarFiles(Context context, OnRadarAllFilesListener callback, RadarArea area) {
        mContext = context;
        mCallback = callback;
        execute(area);
    }

    /**
     * The Wind area's frames are its own identifier's, drawn over the map of dopplerMap.
     */
    @Override
    protected Map<String, String> doInBackground(RadarArea... area) {
        Map<String, String> files = new HashMap<>();
        FTPClient ftp = new FTPClient();
        try {
            ftp.connect(WeatherGlobalData.BOMFTP);
            ftp.login("anonymous", "nobody");
            // Passive mode makes the client open the data connections, and binary type keeps the
            // PNG bytes unaltered.
            ftp.enterLocalPassiveMode();
            ftp.setFileType(FTP.BINARY_FILE_TYPE);

            String map = area[0].showIdentifier();
            fetch(ftp, RADARTRANSPARENCIES + "/" + map + ".background.png", RadarFiles.BACKGROUND, files);
            fetch(ftp, RADARTRANSPARENCIES + "/" + map + ".locations.png", RadarFiles.LOCATIONS, files);
            fetch(ftp, RADARTRANSPARENCIES + "/" + LEGENDFILE, RadarFiles.LEGEND, files);

            ArrayList<String> frames = new ArrayList<>();
            // If the folder can't be entered or listed, frames stays empty and only the overlay
            // images are returned.
            if (ftp.changeWorkingDirectory(RADARDIRECTORY)) {
                String[] names = ftp.listNames();
                if (names != null) {
                    for (String name : names) {
                        if (name.startsWith(area[0].identifier + ".T.") && name.endsWith(".png"))
                            frames.add(name);
                    }
                }
            }
            // the time stamps sort as text; keep the newest ones
            Collections.sort(frames);
            // This is 6, the count of constants from RAIN0 on. With 10 frames listed, first is 4,
            // and frames 4 to 9 become RAIN0 to RAIN5, oldest first. With 2 frames, first is 0 and
            // only RAIN0 and RAIN1 are filled.
            int rainFrames = RadarFiles.values().length - RadarFiles.RAIN0.ordinal();
            int first = Math.max(0, frames.size() - rainFrames);
            for (int i = first; i < frames.size(); i++) {
                fetch(ftp, RADARDIRECTORY + "/" + frames.get(i), RadarFiles.rainFiles(i - first), files);
            }
        } catch (IOException e) {
            // Anything fetched before the error stays in the map, so the listener still gets a
            // partial result.
            Log.d("DEBUG", "radar download failed " + e);
        } finally {
            try {
                // Closes the connection whether the download ended or failed.
                ftp.disconnect();
            } catch (IOException e) {
            }
        }
        return files;
    }

    private void fetch(FTPClient ftp, String remote, RadarFiles key, Map<String, String> files) throws IOException {
        // The file name depends only on the key (for example radarRain0.png), and the file is
        // opened for writing before the transfer. The map gains the key only when retrieveFile
        // reports success.
        File file = new File(mContext.getCacheDir(), "radar" + key.mapName() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            if (ftp.retrieveFile(remote, out))
                files.put(key.mapName(), file.getAbsolutePath());
        }
    }

    @Override
    protected void onPostExecute(Map<String, String> files) {
        mCallback.onRadarFilesFound(files);
    }
}
