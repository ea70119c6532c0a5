// Stand-in for AndroidPdfViewer's PDFView (com.github.barteksc.pdfviewer); the served build needs pdfium
// native code that cannot load here. Only the members this app calls.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Does not render: it reads the document, counts its page objects ("/Type /Page", not "/Pages") and
 * shows "PDF: N page(s)".
 */
public class PDFView extends TextView {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    public PDFView(Context context) {
        super(context);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromStream(InputStream stream) {
        return new Configurator(stream);
    }

    public class Configurator {
        private final InputStream stream;
        private OnLoadCompleteListener onLoadCompleteListener;

        private Configurator(InputStream stream) {
            this.stream = stream;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            this.onLoadCompleteListener = listener;
            return this;
        }

        /** Reads the whole stream, then on the main thread shows the page count and calls onLoad. */
        public void load() {
            if (stream == null) {
                return;
            }
            final int pages;
            try {
                // Reads and scans the whole stream on the calling thread, so load() blocks until
                // the document has been read; AndroidPdfViewer instead decodes the document in a
                // background task and returns at once.
                pages = countPages(stream);
            } catch (IOException e) {
                onMainThread(new Runnable() {
                    @Override
                    public void run() {
                        setText("PDF: could not be read");
                    }
                });
                return;
            }
            final OnLoadCompleteListener listener = onLoadCompleteListener;
            onMainThread(new Runnable() {
                @Override
                public void run() {
                    setText("PDF: " + pages + " page(s)");
                    if (listener != null) {
                        listener.loadComplete(pages);
                    }
                }
            });
        }
    }

    private static int countPages(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        try {
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        Matcher m = PAGE.matcher(new String(out.toByteArray(), StandardCharsets.ISO_8859_1));
        int pages = 0;
        while (m.find()) {
            pages++;
        }
        return pages;
    }

    private static void onMainThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
