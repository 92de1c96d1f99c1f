/*
 * Fetches a URL with a GET in the background, reads the body one character at a time and passes it
 * with its phase to MainActivity.manageAsyncResponses on the UI thread. The constructor casts the
 * context, so it must be a MainActivity. Errors are printed and leave whatever text was read so
 * far, possibly none.
 */
package com.rensabex.autotaxiview.AsyncRequest;

import android.content.Context;
import android.os.AsyncTask;

import com.rensabex.autotaxiview.MainActivity;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class AsyncedServerResponses extends AsyncTask<String, String, Void> {

    Context localContext;
    /**
     * Grows across the read loop and is read only in onPostExecute.
     */
    String result = "";
    String phase = "";
    MainActivity mainActivity;

    public AsyncedServerResponses(Context context, String ph) {
        localContext = context;
        mainActivity = (MainActivity) context;
        phase = ph;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Void doInBackground(String... urls) {
        InputStream is;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urls[0]);

            connection = (HttpURLConnection) url.openConnection();

            try {
                // Limits each wait for data to 3000 ms; no connect timeout is set here.
                connection.setReadTimeout(3000);
                is = connection.getInputStream();
                // Decodes with the platform default charset.
                InputStreamReader isr = new InputStreamReader(is);
                int numCharsRead;
                while ((numCharsRead = isr.read()) != -1) {
                    result += (char) numCharsRead;
                }

            } catch (SocketTimeoutException e) {
                // A timeout partway through keeps the partial text already in result.
                e.printStackTrace();
            } finally {
                if (connection != null) {

                    connection.disconnect();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void res) {
        // Called after errors too, with the empty or partial text.
        mainActivity.manageAsyncResponses(result, phase);
    }

}
