// Stand-in for the joanzapata PDFView library: shows one page of a PDF file at a time with the platform PdfRenderer; a swipe turns pages.
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.File;

public class PDFView extends View {

    private static final String TAG = "PDFView";

    private PdfRenderer mRenderer;
    private Bitmap mBitmap;
    private int mPage = 1;
    private boolean mSwipe;
    private float mDownX;
    private OnPageChangeListener mOnPageChange;
    private final Rect mDest = new Rect();

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {
        private final File mFile;
        private int mDefaultPage = 1;
        private boolean mEnableSwipe = true;
        private OnLoadCompleteListener mOnLoad;
        private OnPageChangeListener mOnPage;

        private Configurator(File file) {
            mFile = file;
        }

        /** Pages count from 1. */
        public Configurator defaultPage(int page) {
            mDefaultPage = page;
            return this;
        }

        /** This stand-in has no minimap. */
        public Configurator showMinimap(boolean show) {
            return this;
        }

        public Configurator enableSwipe(boolean enable) {
            mEnableSwipe = enable;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            mOnLoad = listener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            mOnPage = listener;
            return this;
        }

        /** A file that cannot be opened is logged and leaves the view empty; no listener is called. */
        public void load() {
            recycle();
            mSwipe = mEnableSwipe;
            mOnPageChange = mOnPage;
            ParcelFileDescriptor fd = null;
            try {
                fd = ParcelFileDescriptor.open(mFile, ParcelFileDescriptor.MODE_READ_ONLY);
                mRenderer = new PdfRenderer(fd);
            } catch (Exception | LinkageError e) {
                // A bad file, or a platform without the PDF renderer.
                Log.w(TAG, "Cannot open " + mFile, e);
                try {
                    if (fd != null) {
                        fd.close();
                    }
                } catch (Exception ignored) {
                }
                invalidate();
                return;
            }
            if (mOnLoad != null) {
                mOnLoad.loadComplete(mRenderer.getPageCount());
            }
            showPage(mDefaultPage);
        }
    }

    private void showPage(int page) {
        int count = mRenderer == null ? 0 : mRenderer.getPageCount();
        if (count == 0) {
            return;
        }
        mPage = Math.max(1, Math.min(page, count));
        render();
        if (mOnPageChange != null) {
            mOnPageChange.onPageChanged(mPage, count);
        }
    }

    /** Renders the current page at the view's width (at the page's own size before layout). */
    private void render() {
        if (mRenderer == null || mRenderer.getPageCount() == 0) {
            return;
        }
        PdfRenderer.Page page = mRenderer.openPage(mPage - 1);
        try {
            int width = getWidth() > 0 ? getWidth() : Math.max(1, page.getWidth());
            int height = Math.max(1, (int) ((long) width * page.getHeight() / Math.max(1, page.getWidth())));
            if (mBitmap != null) {
                mBitmap.recycle();
            }
            mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            mBitmap.eraseColor(Color.WHITE);
            page.render(mBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        } finally {
            page.close();
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        render();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Fit the page in the view, centred.
        float scale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
        int w = (int) (mBitmap.getWidth() * scale), h = (int) (mBitmap.getHeight() * scale);
        mDest.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        canvas.drawBitmap(mBitmap, null, mDest, null);
    }

    /**
     * A page turns only when the finger lifts more than three touch slops sideways from where it
     * went down, and nothing moves during the gesture; the library instead scrolls pages as they
     * are dragged and zooms with a pinch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mSwipe || mRenderer == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - mDownX;
            if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop() * 3) {
                int target = dx < 0 ? mPage + 1 : mPage - 1;
                if (target >= 1 && target <= mRenderer.getPageCount()) {
                    showPage(target);
                }
            }
        }
        return true;
    }

    private void closeRenderer() {
        if (mRenderer != null) {
            mRenderer.close();
            mRenderer = null;
        }
    }

    private void recycle() {
        closeRenderer();
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    /** The shown page stays drawn; pages no longer turn. */
    @Override
    protected void onDetachedFromWindow() {
        closeRenderer();
        super.onDetachedFromWindow();
    }
}
