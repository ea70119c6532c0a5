// Stand-in for AndroidPdfViewer's PDFView (com.github.barteksc.pdfviewer); the served build needs pdfium
// native code that cannot load here. Only the members this app calls.
package com.github.barteksc.pdfviewer.listener;

/** Told the number of pages once a document has loaded. */
public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
