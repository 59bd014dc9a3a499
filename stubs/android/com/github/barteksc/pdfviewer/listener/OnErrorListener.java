/*
 * Stand-in for com.github.barteksc:android-pdf-viewer (AndroidPdfViewer), which no registry serves:
 * only the members the app calls. See PDFView.
 */
package com.github.barteksc.pdfviewer.listener;

/**
 * Told when the bytes given are not a PDF document.
 */
public interface OnErrorListener {

    void onError(Throwable t);
}
