// Stand-in for PdfViewPager (es.voghdev.pdfviewpager): small working replacement of the members this app calls (download, then pages through Android's PdfRenderer).
package es.voghdev.pdfviewpager.library.remote;

public interface DownloadFile {
    interface Listener {
        void onSuccess(String url, String destinationPath);

        void onFailure(Exception e);

        void onProgressUpdate(int progress, int total);
    }
}
