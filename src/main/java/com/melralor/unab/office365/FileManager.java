package com.melralor.unab.office365;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Base64;

import com.melralor.unab.office365.model.AttachmentVO;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the files attached to the message being written, up to MAX_SIZE bytes in all.
 */
public class FileManager {

    /**
     * 4000000 bytes, the capacity shown in the attachments counter.
     */
    public static final long MAX_SIZE = 4000000L;
    private static FileManager INSTANCE;
    private final List<AttachmentVO> files = new ArrayList<>();

    private FileManager() {
    }

    public static synchronized FileManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new FileManager();
        }
        return INSTANCE;
    }

    /**
     * The list itself, so an adapter built on it shows every change.
     */
    public List<AttachmentVO> getFiles() {
        return files;
    }

    public void addFile(AttachmentVO attachmentVO) {
        files.add(attachmentVO);
    }

    public void removeFile(AttachmentVO attachmentVO) {
        files.remove(attachmentVO);
    }

    /**
     * Drops every file, once the message was sent or discarded.
     */
    public void clearFiles() {
        files.clear();
    }

    public long getTotalSize() {
        long total = 0;
        for (AttachmentVO file : files) {
            total += file.getSize();
        }
        return total;
    }

    /**
     * True when a file of that size still fits, e.g. 1500000 bytes beside 3000000 already
     * attached does not.
     */
    public boolean hasSizeAvailable(long size) {
        return getTotalSize() + size <= MAX_SIZE;
    }

    /**
     * Bytes as text, e.g. 1536 gives "1.5 kB" with si (powers of 1000) and "1.5 KiB" without.
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * A file path for a picked file. A "file" uri is its own path; the content of any other uri
     * is copied, under its display name, to the app's cache. Null when it cannot be read.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String name = uri.getLastPathSegment();
        Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        if (name == null) {
            return null;
        }
        File file = new File(context.getCacheDir(), new File(name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            try (OutputStream out = new FileOutputStream(file)) {
                copy(in, out);
            }
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
        return file.getPath();
    }

    /**
     * The file's content in base64, as Graph takes it in contentBytes; null when it cannot be
     * read.
     */
    public static String getBytesEncoded(File file) {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
