/*
 * Runs Downloader on its own thread, joins it, and then checks the file it wrote along with the
 * callbacks it made. A readable URL leaves the same bytes as the local copy under stubs in
 * documento.pdf, with a last progress value of 100 and onFinish called. An unreadable URL calls
 * onError and never onFinish.
 */
package instrumentos.lanref.cursos.DB;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Downloader against the files that the stand-in course server serves. */
@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {

    /**
     * JUnit makes a new instance for each test method, so these fields start empty in every test.
     */
    private final List<Integer> avance = new ArrayList<>();
    private boolean terminado;
    private String error;

    private File descargar(String url) throws InterruptedException {
        File carpeta = new File(Environment.getExternalStorageDirectory(), DBconstants.PATH_DOCUMENTS);
        // The target folder is created in the test's external storage before the download writes
        // into it.
        carpeta.mkdirs();
        Downloader downloader = new Downloader("", url);
        downloader.setDownloaderCallback(new Downloader.DownloaderCallback() {
            @Override
            public void onProgress(int percent) {
                avance.add(percent);
            }

            @Override
            public void onFinish() {
                terminado = true;
            }

            @Override
            public void onError(String message) {
                error = message;
            }
        });
        // Downloader is started and joined like a Thread. join waits for it to finish, so every
        // callback has already run and its field writes are visible before the asserts.
        downloader.start();
        downloader.join();
        // The expected file is always documento.pdf, whatever the last segment of the URL is.
        return new File(carpeta, "documento.pdf");
    }

    @Test
    public void downloadsTheBytesIntoDocumentoPdf() throws Exception {
        File destino = descargar("http://www.curso.example/appExamen/archivos/conceptos.pdf");
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/archivos/conceptos.pdf")), Files.readAllBytes(destino.toPath()));
        // Only the last reported progress value is checked, so the number and spacing of earlier
        // updates can change freely.
        assertEquals(Integer.valueOf(100), avance.get(avance.size() - 1));
        assertTrue(terminado);
    }

    @Test
    public void aUrlThatCannotBeReadCallsOnError() throws Exception {
        descargar("http://www.curso.example/appExamen/archivos/no-existe.pdf");
        assertNotNull(error);
        assertFalse(terminado);
    }
}
