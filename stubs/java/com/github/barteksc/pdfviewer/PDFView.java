// Stand-in for com.github.barteksc.pdfviewer.PDFView (android-pdf-viewer 2.x, a PDF renderer, not
// served): an empty view with the members the app calls. No document is opened or drawn, and the
// render listener is never called.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;

public class PDFView extends RelativeLayout {

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The asset name is ignored, and each call returns a fresh Configurator that keeps none of the
     * settings passed to it.
     */
    public Configurator fromAsset(String assetName) {
        return new Configurator();
    }

    public void fitToWidth() {
    }

    public void useBestQuality(boolean bestQuality) {
    }

    public class Configurator {

        public Configurator onRender(OnRenderListener onRenderListener) {
            return this;
        }

        public Configurator scrollHandle(ScrollHandle scrollHandle) {
            return this;
        }

        public Configurator enableAntialiasing(boolean antialiasing) {
            return this;
        }

        public Configurator spacing(int spacing) {
            return this;
        }

        public void load() {
        }
    }
}
