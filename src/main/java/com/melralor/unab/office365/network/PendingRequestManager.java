/*
 * Keeps one process-wide queue of Graph requests, saves it as a serialized list in a private app
 * file, and sends the queue when the device has a network. The singleton reads the file once when
 * it is created; addRequest only changes the list in memory, so callers call persistData to save
 * it. executeRequests does nothing while it is already running, while offline, or when the queue
 * is empty. Otherwise it starts each entry from the front through Office365RequestManager with the
 * stored access token and no listener, and removes each entry right after starting it. The outcome
 * of each call is not tracked, and the list ends empty.
 */
package com.melralor.unab.office365.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.melralor.unab.app.Constants;
import com.melralor.unab.office365.oauth.AuthenticationManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PendingRequestManager implements Serializable {

    private static final long serialVersionUID = -3710573165486490515L;
    private static PendingRequestManager INSTANCE;
    private static String TAG = PendingRequestManager.class.getSimpleName();
    private static String FILENAME = "PendingRequestModel.fwd";
    /**
     * One thread, so overlapping persistData calls write the file in call order, not at the same
     * time.
     */
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor();

    // the requests
    private ArrayList<RequestEnqueue> requests;

    // flag indicating we are currently running requests
    private boolean executing;

    // context
    private transient Context context;

    private PendingRequestManager() {
        // Constants.CONTEXT must be set before the first getInstance call. The list is created
        // before loading, so a missing or unreadable file leaves an empty queue.
        this.context = Constants.CONTEXT;
        this.requests = new ArrayList<>();
        loadData();
    }

    /**
     * Synchronized so that concurrent first calls create one instance and read the file only once.
     */
    public static synchronized PendingRequestManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PendingRequestManager();
        }
        return INSTANCE;
    }

    /**
     * Read values from the file
     */
    private void loadData() {
        ObjectInputStream inputStream = null;
        FileInputStream in = null;
        try {
            in = Constants.CONTEXT.openFileInput(FILENAME);
            // The file holds one serialized ArrayList of RequestEnqueue, written by persistData;
            // the unchecked cast assumes that shape.
            inputStream = new ObjectInputStream(in);

            // read the requests
            requests = (ArrayList<RequestEnqueue>) inputStream.readObject();

            // clear things
            inputStream.close();
            in.close();
        } catch (IOException e) {
            // A missing file, as on first run, also lands here because FileNotFoundException is an
            // IOException, and the empty list stays.
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Save values to the file
     */
    public void persistData() {
        // The file is written on a background thread, one write at a time, so callers return
        // before it is saved. The list is copied when this is called.
        final ArrayList<RequestEnqueue> snapshot = new ArrayList<>(requests);
        WRITER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // MODE_PRIVATE replaces the previous file contents on every write.
                    FileOutputStream out = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
                    try {
                        ObjectOutputStream outputStream = new ObjectOutputStream(out);
                        // Writes the whole list as one object; loadData reads it back with a
                        // single readObject.
                        outputStream.writeObject(snapshot);
                        outputStream.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Error while writing the file ");
                        e.printStackTrace();
                    } finally {
                        try {
                            out.close();
                        } catch (IOException ignored) {
                        }
                    }
                } catch (FileNotFoundException e) {
                    Log.e(TAG, "Error while writing the file ");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Restart values
     */
    public void removeModel() {
        ObjectOutputStream outputStream = null;
        FileOutputStream out = null;
        try {
            // Opening with MODE_PRIVATE truncates the file, so a later loadData finds no list and
            // starts empty. The in-memory queue is cleared as well.
            out = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            outputStream = new ObjectOutputStream(out);
            outputStream.reset();
            requests.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Add pending request
     */
    public void addRequest(RequestEnqueue request) {
        // enqueue request if not already present
        if (!requests.contains(request)) {
            // RequestEnqueue does not override equals, so contains matches only the same object;
            // two separate entries with equal fields are both queued.
            requests.add(request);

        }
    }

    /**
     * Execute requests when we have access to connections
     */
    public void executeRequests() {
        // is not executing
        if (!executing) {
            // when is connected
            if (isConnectedToInternet()) {
                // when hase pending request
                if (requests.size() > 0) {
                    // executing
                    executing = true;
                    // run each request
                    while (requests.size() > 0) {
                        // take the first
                        RequestEnqueue requestEnqueue = requests.get(0);
                        // execute request
                        new Office365RequestManager.Builder(AuthenticationManager.getInstance().getAccessToken())
                                .setRequestUrl(requestEnqueue.getRequestUrl())
                                .setMethod(requestEnqueue.getMethod())
                                .setBody(requestEnqueue.getBody())
                                .setContentType(requestEnqueue.getContentType())
                                .build().execute();

                        // remove first request of the queue
                        requests.remove(0);
                    }
                    // not executing
                    executing = false;
                }
            }
        }
    }

    public boolean isConnectedToInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True while the active network is still connecting, not only once it is connected; false
        // when there is no active network.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

}
