/*
 * Drives the documents screen after Pruebas.conDatos has filled it. Search keeps the titles that
 * contain the text. Tapping a status icon enqueues a DownloadManager request, and a completion
 * broadcast marks only that download's row as downloaded. The built-in sample row is stored as
 * downloadable. With no network, both the download and the fetch are blocked with a message, and a
 * downloaded row opens a PDF chooser with a content URI. Downloads are finished by hand through
 * the shadow DownloadManager, since nothing is really fetched.
 */
package instrumentos.lanref.cursos;

import static instrumentos.lanref.cursos.Pruebas.actual;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.SearchView;

import instrumentos.lanref.cursos.DB.DBHandler;
import instrumentos.lanref.cursos.DB.DBconstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** Search, download and open the course's documents, fetched from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DocumentosTest {


    /**
     * The query is set without submitting, so only text-change filtering runs. The result arrives
     * later, so the helper waits until the adapter holds exactly filas rows.
     */
    private static RecyclerView buscar(MainActivity activity, String texto, int filas) {
        ((SearchView) activity.findViewById(R.id.searchFilterDocumentos)).setQuery(texto, false);
        RecyclerView lista = (RecyclerView) activity.findViewById(R.id.cardRecyclerViewDocumentos);
        Pruebas.esperar(() -> lista.getAdapter().getItemCount() == filas);
        return Pruebas.lista(activity, R.id.cardRecyclerViewDocumentos);
    }

    /**
     * The shadow records enqueued requests in order, and the first one gets id 0, as the tests
     * below rely on.
     */
    private static ShadowDownloadManager descargas(MainActivity activity) {
        return shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** Ends download id with that status and sends its completion broadcast. */
    private static void terminar(MainActivity activity, long id, int estado) {
        // The status must be set before the broadcast is sent, because the receiver reads it when
        // the broadcast arrives. idle lets that receiver run.
        shadowOf(descargas(activity).getRequest(id)).setStatus(estado);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Pruebas.idle();
    }

    @Test
    public void searchKeepsTheTitlesThatContainTheText() {
        MainActivity activity = Pruebas.conDatos(R.id.nav_documentos);
        // "tasas" matches one of the three titles. Clearing the query brings back all three rows.
        RecyclerView lista = buscar(activity, "tasas", 1);
        assertEquals("Brotes y tasas", ((android.widget.TextView) Pruebas.fila(lista, 0).findViewById(R.id.tvTitulo)).getText().toString());
        buscar(activity, "", 3);
        Pruebas.filtrarSinPublicar(lista, "tasas");
        // After Pruebas.filtrarSinPublicar, the adapter must still count all three rows.
        assertEquals(3, lista.getAdapter().getItemCount());
    }

    @Test
    public void downloadingAFoundDocumentQueuesItAndMarksItDownloaded() {
        MainActivity activity = Pruebas.conDatos(R.id.nav_documentos);
        RecyclerView lista = buscar(activity, "Brotes", 1);
        Pruebas.fila(lista, 0).findViewById(R.id.ivIconoEstatus).performClick();

        assertEquals(1, descargas(activity).getRequestCount());
        DownloadManager.Request pedido = descargas(activity).getRequest(0);
        // The request goes to the document's own address and is saved under Downloads/cursos,
        // named after the last segment of the URL, here brotes.pdf.
        assertEquals(Uri.parse("http://www.curso.example/appExamen/archivos/brotes.pdf"), shadowOf(pedido).getUri());
        assertEquals(Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "cursos/brotes.pdf")),
                shadowOf(pedido).getDestination());

        terminar(activity, 0, DownloadManager.STATUS_SUCCESSFUL);
        // Column 7 is the status. "Brotes y tasas" was row 0 of the filtered list but is row 2 in
        // storage, so the marking has to follow the document itself and not its position on
        // screen.
        String[][] documentos = new DBHandler(activity).getDocumentos();
        assertEquals(String.valueOf(DBconstants.DESCARGADO), documentos[2][7]);
        assertEquals(String.valueOf(DBconstants.DESCARGABLE), documentos[0][7]);
        // The unfiltered list is read again, and its row 2 must now show the checked icon.
        ImageView icono = (ImageView) Pruebas.fila(Pruebas.lista(activity, R.id.cardRecyclerViewDocumentos), 2).findViewById(R.id.ivIconoEstatus);
        assertEquals(R.drawable.checked, shadowOf(icono.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aCompletionMarksOnlyItsOwnSuccessfulDownloadAndReleasesItsReceiver() {
        MainActivity activity = Pruebas.conDatos(R.id.nav_documentos);
        RecyclerView lista = Pruebas.lista(activity, R.id.cardRecyclerViewDocumentos);
        Pruebas.fila(lista, 0).findViewById(R.id.ivIconoEstatus).performClick();
        Pruebas.fila(lista, 1).findViewById(R.id.ivIconoEstatus).performClick();

        // Download 1 fails and download 0 succeeds, in that order. Only row 0 becomes DESCARGADO,
        // and once both have completed, no receiver for ACTION_DOWNLOAD_COMPLETE is left
        // registered.
        terminar(activity, 1, DownloadManager.STATUS_FAILED);
        terminar(activity, 0, DownloadManager.STATUS_SUCCESSFUL);
        String[][] documentos = new DBHandler(activity).getDocumentos();
        assertEquals(String.valueOf(DBconstants.DESCARGADO), documentos[0][7]);
        assertEquals(String.valueOf(DBconstants.DESCARGABLE), documentos[1][7]);
        assertFalse(shadowOf(activity.getApplication()).hasReceiverForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
    }

    @Test
    public void theSampleDocumentIsStoredDownloadable() {
        // Runs on the application alone, without starting the activity. In the sample row, column
        // 2 holds the title and column 7 the status.
        DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
        db.insertDocumento();
        assertEquals("Conceptos Epidemiológicos", db.getDocumentos()[0][2]);
        assertEquals(String.valueOf(DBconstants.DESCARGABLE), db.getDocumentos()[0][7]);
    }

    @Test
    public void noNetworkNoDownloadNorFetch() {
        MainActivity activity = Pruebas.conDatos(R.id.nav_documentos);
        // A null active network means no connection. The tap must then show the message and
        // enqueue nothing.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Pruebas.fila(Pruebas.lista(activity, R.id.cardRecyclerViewDocumentos), 0).findViewById(R.id.ivIconoEstatus).performClick();
        assertEquals("Se necesita una conexión a internet para descargar documentos", Pruebas.mensaje());
        assertEquals(0, descargas(activity).getRequestCount());
        // The first dialog is closed before the menu action, so its message check is separate from
        // this one.
        ShadowDialog.getLatestDialog().dismiss();

        shadowOf(activity).clickMenuItem(R.id.action_download);
        assertEquals("Se necesita una conexión a internet para descargar documentos", Pruebas.mensaje());
    }

    @Test
    public void aDownloadedDocumentOpensInAPdfChooser() {
        // Sets the public storage directory to the external storage root, for this test only.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        MainActivity activity = Pruebas.conDatos(R.id.nav_documentos);
        // Document "2", which is row 1 on screen, is marked as downloaded. Choosing the screen
        // again rebuilds the list with that status.
        new DBHandler(activity).updateDocumento("2", DBconstants.DESCARGADO);
        AppTest.elegir(activity, R.id.nav_documentos);

        Pruebas.fila(Pruebas.lista(activity, R.id.cardRecyclerViewDocumentos), 1).performClick();

        // getNextStartedActivity returns the chooser, and the view intent it offers is carried in
        // EXTRA_INTENT.
        Intent selector = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
        Intent ver = selector.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, ver.getAction());
        assertEquals("application/pdf", ver.getType());
        assertEquals(Uri.parse("content://instrumentos.lanref.epidemos.provider/descargas/cursos/vigilancia.pdf"), ver.getData());

        // The tap is repeated as if the app were running on API level 29, and the same content URI
        // is expected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        Pruebas.fila(Pruebas.lista(activity, R.id.cardRecyclerViewDocumentos), 1).performClick();
        ver = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("content://instrumentos.lanref.epidemos.provider/descargas/cursos/vigilancia.pdf"), ver.getData());
    }
}
