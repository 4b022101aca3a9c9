/*
 * Copies one file into the app's private files directory under Constants.LIVE_CACHE_FILE on a
 * background thread, then reports the outcome to a listener on the UI thread. doInBackground does
 * the copy and records success in mCopied. onPostExecute reads that flag afterwards and calls
 * exactly one of the listener's two methods.
 */
package com.gallavel.anime.widget.core.livewallpaper;

import android.content.Context;
import android.os.AsyncTask;

import com.gallavel.anime.widget.util.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LiveCopyToCacheTask extends AsyncTask<File, Void, Void> {

    private Context mContext;
    private CopyToCacheListener mListener;
    /**
     * Set only once copyTempPhoto returns normally; it stays false if the copy threw.
     */
    private boolean mCopied;

    public LiveCopyToCacheTask(Context context, CopyToCacheListener listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    protected Void doInBackground(File... params) {
        try {
            // execute must be given at least one file, and only the first one is copied.
            copyTempPhoto(params[0]);
            mCopied = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Success is reported only when the whole file was copied; a copy that threw IOException
        // is reported as a failure.
        if (mCopied) {
            mListener.OnCopySuccessful();
        } else {
            mListener.OnCopyFail();
        }
    }

    /**
     * Streams src into dst in 1 KB chunks, overwriting any existing dst, and returns dst's
     * absolute path. The nested finally blocks close out before in, and they still close in when
     * opening dst fails.
     */
    private String copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }

        return dst.getAbsolutePath();
    }

    public String copyTempPhoto(File temp) throws IOException {
        // The destination name is fixed, so each copy replaces the file cached by the previous
        // one.
        File dst = new File(mContext.getFilesDir(), Constants.LIVE_CACHE_FILE);
        return copy(temp, dst);
    }

    public interface CopyToCacheListener {
        void OnCopySuccessful();

        void OnCopyFail();
    }

}
