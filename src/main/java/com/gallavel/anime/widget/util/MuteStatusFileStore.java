/*
 * Keeps one boolean mute flag in memory and mirrors it to a text file in the app's files
 * directory. The constructor loads the file, and each setMute rewrites the whole file, so the flag
 * survives restarts.
 */
package com.gallavel.anime.widget.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class MuteStatusFileStore {
    private final String TAG = getClass().getSimpleName();
    private final String FILE_NAME = "mute_status.txt";
    private File file;
    private boolean isMute;

    public MuteStatusFileStore(Context context) {
        file = new File(context.getFilesDir(), FILE_NAME);
        loadFromFile();
    }

    public void setMute(boolean isMute) {
        this.isMute = isMute;
        saveToFile();
    }

    public boolean getMute() {
        return isMute;
    }

    /**
     * The last line read wins. A missing file logs an error and leaves the flag false, and any
     * text other than "true" in any letter case reads as false.
     */
    private void loadFromFile() {
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                isMute = Boolean.parseBoolean(line);
            }
        } catch (IOException e) {
            Log.e(TAG, "Error loading mute status from file", e);
        }
    }

    private void saveToFile() {
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
            writer.write(String.valueOf(isMute));
            writer.newLine();
        } catch (IOException e) {
            Log.e(TAG, "Error saving mute status to file", e);
        }
    }
}
