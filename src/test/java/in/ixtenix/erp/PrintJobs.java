package in.ixtenix.erp;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Keeps the jobs handed to Android's print framework, and spools them as the print service would. */
@Implements(PrintManager.class)
public class PrintJobs {
    static final List<String> titles = new CopyOnWriteArrayList<>();
    static final List<PrintDocumentAdapter> adapters = new CopyOnWriteArrayList<>();

    @Implementation
    protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
        titles.add(printJobName);
        adapters.add(documentAdapter);
        return null;
    }

    /** Lays the document out, writes all its pages to a file and returns the bytes written. */
    static String spool(PrintDocumentAdapter adapter) throws Exception {
        CancellationSignal signal = new CancellationSignal();
        boolean[] done = new boolean[2];
        adapter.onLayout(null, new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4).build(), signal, new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                done[0] = info.getName().endsWith(".pdf");
            }
        }, new Bundle());
        File file = File.createTempFile("print", ".pdf");
        file.deleteOnExit();
        // The adapter closes the descriptor's stream itself when it has written the document.
        adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_WRITE_ONLY), signal, new PrintDocumentAdapter.WriteResultCallback() {
            @Override
            public void onWriteFinished(PageRange[] pages) {
                done[1] = true;
            }
        });
        assertTrue(done[0] && done[1]);
        return new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
    }
}
