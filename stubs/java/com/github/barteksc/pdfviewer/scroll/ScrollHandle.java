// Stand-in for com.github.barteksc.pdfviewer.scroll.ScrollHandle (android-pdf-viewer 2.x, not
// served): the type PDFView's configurator takes; no member of it is called by the app.
package com.github.barteksc.pdfviewer.scroll;

/**
 * Declares no methods in this stub, unlike the library's interface, which has the handle's layout
 * and scroll methods.
 */
public interface ScrollHandle {
}
