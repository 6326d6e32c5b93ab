// Stand-in for PdfViewPager (es.voghdev.pdfviewpager): small working replacement of the members this app calls (download, then pages through Android's PdfRenderer).
// One page per PDF page, rendered to a bitmap as the page is shown; a file PdfRenderer cannot open shows one page
// with its path.
package es.voghdev.pdfviewpager.library.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import java.io.File;
import java.io.IOException;

public class PDFPagerAdapter extends PagerAdapter {
    private final Context context;
    private final String pdfPath;
    private ParcelFileDescriptor descriptor;
    private PdfRenderer renderer;

    public PDFPagerAdapter(Context context, String pdfPath) {
        this.context = context;
        this.pdfPath = pdfPath;
        try {
            descriptor = ParcelFileDescriptor.open(new File(pdfPath), ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
        } catch (IOException | RuntimeException e) {
            renderer = null;
        }
    }

    @Override
    public int getCount() {
        return renderer == null ? 1 : renderer.getPageCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view;
        // A file that PdfRenderer cannot open gives one page showing its path here; the real
        // adapter has no such text page.
        if (renderer == null) {
            TextView text = new TextView(context);
            text.setGravity(Gravity.CENTER);
            text.setText(pdfPath);
            view = text;
        } else {
            PdfRenderer.Page page = renderer.openPage(position);
            int width = Math.max(1, container.getWidth() > 0 ? container.getWidth() : page.getWidth());
            int height = Math.max(1, width * page.getHeight() / page.getWidth());
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();
            ImageView image = new ImageView(context);
            image.setImageBitmap(bitmap);
            view = image;
        }
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void close() {
        if (renderer != null) renderer.close();
        try {
            if (descriptor != null) descriptor.close();
        } catch (IOException ignored) {
        }
    }
}
