/*
 * Built with the file path, field name, stored value, address and activity, then executed once:
 * doInBackground writes the multipart body by hand, streams the file, reads and parses the JSON
 * reply, and onPostExecute acts on the main thread with the link or an error toast.
 */
package com.melralor.unab.entrepreneurprofile;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.melralor.unab.R;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the cropped profile photo as a multipart/form-data POST (the file under fieldName, plus
 * the stored image value under "storedImage"). The upload service answers {"status": "OK",
 * "link": ...}; the link is then saved with the profile through EntrepreneurProfileEdit.callMashup.
 * The service's address can be changed with the system property "unab.upload".
 */
public class ImageUpload extends AsyncTask<Void, Void, String> {

    public static final String UPLOAD_PROPERTY = "unab.upload";
    /**
     * Marks where each part begins and where the body ends; the file's bytes and storedImage must
     * not contain it, or the server splits the body wrongly.
     */
    private static final String BOUNDARY = "----UnabImageUpload";

    private final String filePath;
    private final String fieldName;
    private final String storedImage;
    private final String url;
    private final Activity activity;

    public ImageUpload(String filePath, String fieldName, String storedImage, String url, Activity activity) {
        this.filePath = filePath;
        this.fieldName = fieldName;
        this.storedImage = storedImage;
        // The property, when set, wins over the address passed in.
        this.url = System.getProperty(UPLOAD_PROPERTY, url);
        this.activity = activity;
    }

    /**
     * The link of the uploaded image, or null when the upload failed.
     */
    @Override
    protected String doInBackground(Void... voids) {
        HttpURLConnection connection = null;
        try {
            File file = new File(filePath);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            // The text part comes first, then the file part's headers; each part opens with two
            // dashes and the boundary, and headers end with a blank CRLF line.
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"storedImage\"\r\n\r\n"
                    + storedImage + "\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fieldName
                    + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            // copy closes the file stream but leaves out open for the closing boundary.
            copy(new FileInputStream(file), out);
            out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
            out.close();
            // Any status other than 200 yields null without reading the body, so the user sees the
            // error toast.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            copy(connection.getInputStream(), body);
            JSONObject answer = new JSONObject(body.toString("UTF-8"));
            // Example: {"status": "OK", "link": "L"} gives L; a missing link or any other status
            // gives null.
            return "OK".equals(answer.optString("status")) ? answer.optString("link", null) : null;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early null return.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String link) {
        if (link != null) {
            EntrepreneurProfileEdit.callMashup(link);
        } else {
            Toast.makeText(activity, R.string.defaultError, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads in 8192-byte chunks until end of stream and always closes in, even on failure.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        try {
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
    }
}
