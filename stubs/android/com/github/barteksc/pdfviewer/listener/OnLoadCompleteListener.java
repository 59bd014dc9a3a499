/*
 * Stand-in for com.github.barteksc:android-pdf-viewer (AndroidPdfViewer), which no registry serves:
 * only the members the app calls. See PDFView.
 */
package com.github.barteksc.pdfviewer.listener;

/**
 * Told once the document is loaded, with its number of pages.
 */
public interface OnLoadCompleteListener {

    void loadComplete(int nbPages);
}
