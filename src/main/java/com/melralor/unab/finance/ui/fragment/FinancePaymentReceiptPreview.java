/*
 * Shows a PDF receipt passed as bytes in the "pdf" argument, with horizontal paging, double-tap
 * zoom and annotations drawn. Load errors and the page count are only logged. Without a "pdf"
 * entry the viewer is left empty.
 */
package com.melralor.unab.finance.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;

public class FinancePaymentReceiptPreview extends FragmentMelralor {
    public static ActionBar mActionBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.dialog_pdf_viewer, container, false);
        // Sets the same action-bar title as the payment detail screen.
        setTitle();
        Bundle bundle = getArguments();

        if (bundle.containsKey("pdf")) {
            byte[] pdf = bundle.getByteArray("pdf");
            final PDFView pdfView = (PDFView) layout.findViewById(R.id.pdfView);

            // The listeners below only log, so a failed load leaves the viewer blank with no
            // message to the user.
            pdfView.fromBytes(pdf)
                    .swipeHorizontal(true)
                    .enableDoubletap(true)
                    .onError(new OnErrorListener() {
                        @Override
                        public void onError(Throwable t) {
                            Log.i(FinancePaymentReceiptPreview.class.getSimpleName(), "Could not load pdf");
                        }
                    })
                    .onLoad(new OnLoadCompleteListener() {
                        @Override
                        public void loadComplete(int nbPages) {
                            // Logs the number of pages loaded.
                            Log.i(FinancePaymentReceiptPreview.class.getSimpleName(), "" + nbPages);
                        }
                    })
                    .enableAnnotationRendering(true)
                    .load();
        }
        return layout;
    }

    private void setTitle() {
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.finance_payment_mode_title);
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }
}
