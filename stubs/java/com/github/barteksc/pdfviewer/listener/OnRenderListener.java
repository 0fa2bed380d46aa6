// Stand-in for com.github.barteksc.pdfviewer.listener.OnRenderListener (android-pdf-viewer 2.x, not
// served): the listener type the app hands to PDFView; the stand-in view never calls it.
package com.github.barteksc.pdfviewer.listener;

public interface OnRenderListener {
    void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight);
}
