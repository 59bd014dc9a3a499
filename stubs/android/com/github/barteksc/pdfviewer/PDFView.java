/*
 * Stand-in for com.github.barteksc:android-pdf-viewer (AndroidPdfViewer), which no registry serves
 * and whose PDF renderer (PdfiumAndroid, native) is not rebuilt here: only the members the app
 * calls. It renders no page; it takes the document's bytes, checks that they are a PDF, shows that
 * the document is loaded (its size and number of pages) and tells the listeners.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends TextView {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
        setGravity(Gravity.CENTER);
    }

    public Configurator fromBytes(byte[] bytes) {
        return new Configurator(bytes);
    }

    private void load(Configurator configurator) {
        byte[] bytes = configurator.bytes;
        String text = bytes == null ? "" : new String(bytes, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            setText("");
            if (configurator.onErrorListener != null) {
                configurator.onErrorListener.onError(new IOException("not a PDF document"));
            }
            return;
        }
        int pages = 0;
        Matcher matcher = PAGE.matcher(text);
        while (matcher.find()) {
            pages++;
        }
        setText("PDF · " + pages + (pages == 1 ? " página · " : " páginas · ") + bytes.length + " bytes");
        if (configurator.onLoadCompleteListener != null) {
            configurator.onLoadCompleteListener.loadComplete(pages);
        }
    }

    /**
     * The options of a load; only the listeners change what this stand-in does.
     */
    public class Configurator {

        private final byte[] bytes;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnErrorListener onErrorListener;

        private Configurator(byte[] bytes) {
            this.bytes = bytes;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            return this;
        }

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        public Configurator onError(OnErrorListener onErrorListener) {
            this.onErrorListener = onErrorListener;
            return this;
        }

        public void load() {
            PDFView.this.load(this);
        }
    }
}
