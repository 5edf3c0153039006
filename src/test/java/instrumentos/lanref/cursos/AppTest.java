/*
 * Robolectric tests of the activity's start and its drawer. Without a session the login screen
 * shows and the action bar is hidden, while with a session the menu shows. Each drawer item brings
 * up its own fragment, logging out empties the session and the stored documents, exams and
 * questions, and the about screen loads its HTML. Each test starts the activity through Pruebas
 * and reads the fragment on screen with actual.
 */
package instrumentos.lanref.cursos;

import static instrumentos.lanref.cursos.Pruebas.actual;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.NavigationView;
import android.webkit.WebView;

import android.content.ContentValues;

import instrumentos.lanref.cursos.DB.DBHandler;
import instrumentos.lanref.cursos.DB.DBconstants;
import instrumentos.lanref.cursos.Fragments.AcercaDeFragment;
import instrumentos.lanref.cursos.Fragments.ListaDeExamenesFragment;
import instrumentos.lanref.cursos.Fragments.ListaDocumentosFragment;
import instrumentos.lanref.cursos.Fragments.ListaExamenesFragment;
import instrumentos.lanref.cursos.Fragments.LoginFragment;
import instrumentos.lanref.cursos.Fragments.MenuFragment;
import instrumentos.lanref.cursos.Services.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startWithoutSessionShowsLoginAndHidesActionBar() {
        MainActivity activity = Pruebas.iniciar();
        assertTrue(actual(activity) instanceof LoginFragment);
        assertFalse(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void startWithSessionShowsMenu() {
        MainActivity activity = Pruebas.iniciarConSesion();
        assertTrue(actual(activity) instanceof MenuFragment);
        assertTrue(activity.getSupportActionBar().isShowing());
    }

    /**
     * performIdentifierAction goes through the NavigationView listener, which is
     * MainActivity.onNavigationItemSelected. idle then runs the pending fragment commit before the
     * caller asserts anything.
     */
    static void elegir(MainActivity activity, int item) {
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(item, 0);
        Pruebas.idle();
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        MainActivity activity = Pruebas.iniciarConSesion();
        elegir(activity, R.id.nav_documentos);
        assertTrue(actual(activity) instanceof ListaDocumentosFragment);
        elegir(activity, R.id.nav_examenes);
        assertTrue(actual(activity) instanceof ListaDeExamenesFragment);
        elegir(activity, R.id.nav_lista_examenes);
        assertTrue(actual(activity) instanceof ListaExamenesFragment);
        elegir(activity, R.id.nav_acerca_de);
        assertTrue(actual(activity) instanceof AcercaDeFragment);
        elegir(activity, R.id.nav_home);
        assertTrue(actual(activity) instanceof MenuFragment);
    }

    @Test
    public void logOutClearsSessionAndTables() {
        MainActivity activity = Pruebas.iniciarConSesion();
        // Rows are inserted directly with only their id set, which is enough for them to show up
        // in the counts checked after logout.
        DBHandler db = new DBHandler(activity);
        ContentValues documento = new ContentValues();
        documento.put(DBconstants.ID_DOCUMENTO, 1);
        db.setNuevoDocumento(documento);
        ContentValues examen = new ContentValues();
        examen.put(DBconstants.ID_EXAMEN, 10);
        db.setNuevoExamen(examen);
        ContentValues pregunta = new ContentValues();
        // The question is linked by the text "10" and is read back below with that same string.
        pregunta.put(DBconstants.ID_EXAMEN, "10");
        db.setNuevaPregunta(pregunta);

        elegir(activity, R.id.nav_cerrar_sesion);

        assertFalse(new SessionManager(activity).isLoggedIn());
        assertEquals(0, db.getDocumentos().length);
        assertEquals(0, db.getExamenes().length);
        assertEquals(0, db.getContenidoPreguntasExamen("10").length);
        assertTrue(actual(activity) instanceof LoginFragment);
    }

    @Test
    public void aboutLoadsItsHtml() {
        MainActivity activity = Pruebas.iniciarConSesion();
        elegir(activity, R.id.nav_acerca_de);
        WebView wvInfo = (WebView) activity.findViewById(R.id.wvInfo);
        // The shadow keeps the last loadDataWithBaseURL call, so the test checks the HTML handed
        // to the WebView rather than anything rendered.
        String html = shadowOf(wvInfo).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Desarrollo y soporte"));
    }
}
