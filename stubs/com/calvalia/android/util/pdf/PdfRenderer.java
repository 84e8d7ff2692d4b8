// Stand-in for android.graphics.pdf.PdfRenderer, whose pdfium native code Robolectric does not have
// (no shadow; PdfDocumentProxy.createFromFd is native). Same members as MyPdfViewActivity uses.
// It counts the page objects of the file and gives every page the first MediaBox found (US Letter
// if none); render() draws no page content.
package com.calvalia.android.util.pdf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.ParcelFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PdfRenderer implements AutoCloseable {

    private static final String LATIN1 = "ISO-8859-1";
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s*\\]");

    private final ParcelFileDescriptor input;
    private final int pageCount;
    private int pageWidth = 612;
    private int pageHeight = 792;
    private Page currentPage;

    public PdfRenderer(ParcelFileDescriptor input) throws IOException {
        this.input = input;
        String pdf = read(new FileInputStream(input.getFileDescriptor()));
        if (!pdf.startsWith("%PDF-")) {
            input.close();
            throw new IOException("Unable to load the document!");
        }
        int count = 0;
        // Page objects inside compressed object streams are not seen, so this count can be lower
        // than the real renderer's.
        Matcher page = PAGE.matcher(pdf);
        while (page.find()) {
            count++;
        }
        pageCount = count;
        Matcher box = MEDIA_BOX.matcher(pdf);
        if (box.find()) {
            pageWidth = (int) Math.abs(Double.parseDouble(box.group(3)) - Double.parseDouble(box.group(1)));
            pageHeight = (int) Math.abs(Double.parseDouble(box.group(4)) - Double.parseDouble(box.group(2)));
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString(LATIN1);
    }

    public int getPageCount() {
        return pageCount;
    }

    public Page openPage(int index) {
        if (currentPage != null) {
            throw new IllegalStateException("Current page not closed");
        }
        if (index < 0 || index >= pageCount) {
            throw new IllegalArgumentException("Invalid page index");
        }
        currentPage = new Page();
        return currentPage;
    }

    @Override
    public void close() {
        // Unlike the real renderer, closing twice or with a page still open does not throw.
        try {
            input.close();
        } catch (IOException e) {
            // already closed
        }
    }

    public final class Page implements AutoCloseable {

        public static final int RENDER_MODE_FOR_DISPLAY = 1;

        public int getWidth() {
            return pageWidth;
        }

        public int getHeight() {
            return pageHeight;
        }

        /**
         * Checks neither the bitmap config nor renderMode, where the real renderer throws for a
         * non-ARGB_8888 bitmap or an unknown mode.
         */
        public void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
        }

        @Override
        public void close() {
            currentPage = null;
        }
    }
}
