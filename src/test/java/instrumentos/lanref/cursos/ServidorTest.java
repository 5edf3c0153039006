package instrumentos.lanref.cursos;

import static instrumentos.lanref.cursos.Pruebas.actual;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import instrumentos.lanref.cursos.DB.DBHandler;
import instrumentos.lanref.cursos.DB.DBconstants;
import instrumentos.lanref.cursos.Fragments.AcercaDeFragment;
import instrumentos.lanref.cursos.Fragments.ListaDeExamenesFragment;
import instrumentos.lanref.cursos.Fragments.ListaDocumentosFragment;
import instrumentos.lanref.cursos.Fragments.LoginFragment;
import instrumentos.lanref.cursos.Fragments.MenuFragment;
import instrumentos.lanref.cursos.Services.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Log in, fetch documents and exams, and send a grade, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class ServidorTest {

    private static void ingresar(MainActivity activity, String usuario, String clave) {
        ((EditText) activity.findViewById(R.id.actvUser)).setText(usuario);
        ((EditText) activity.findViewById(R.id.actvPasswd)).setText(clave);
        activity.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void knownUserLogsIn() {
        MainActivity activity = Pruebas.iniciar();
        ingresar(activity, "luis.mora", "secreto7");
        Pruebas.esperar(() -> actual(activity) instanceof MenuFragment);
        ArrayList<String> sesion = new SessionManager(activity).getUserDetails();
        assertEquals("2", sesion.get(0));
        assertEquals("luis.mora", sesion.get(3));
        assertEquals("BIO202", sesion.get(6));
        assertNotNull(sesion.get(2));
        assertFalse(sesion.get(2).contains("secreto7"));
    }

    @Test
    public void aLoginWhoseScreenWasLeftEndsQuietly() throws Exception {
        MainActivity activity = Pruebas.iniciar();
        LoginFragment login = (LoginFragment) actual(activity);
        AppTest.elegir(activity, R.id.nav_acerca_de);

        AsyncTask<String, Void, String> tarea = login.new postLogin(activity, "luis.mora", "secreto7").execute();
        assertTrue(tarea.get().startsWith("2,BIO202,"));
        Pruebas.idle();
        assertTrue(actual(activity) instanceof AcercaDeFragment);
    }

    @Test
    public void unknownUserOrWrongPasswordIsRefused() {
        MainActivity activity = Pruebas.iniciar();
        ingresar(activity, "ana.ruiz", "otra");
        Pruebas.esperar(() -> "Usuario no existente".equals(Pruebas.mensaje()));
        assertFalse(new SessionManager(activity).isLoggedIn());
    }

    @Test
    public void emptyFieldsAndNoNetworkStopTheLogin() {
        MainActivity activity = Pruebas.iniciar();
        EditText usuario = (EditText) activity.findViewById(R.id.actvUser);
        EditText clave = (EditText) activity.findViewById(R.id.actvPasswd);
        ingresar(activity, "  ", "clave123");
        assertEquals("Favor de ingresar un usuario valido", usuario.getError().toString());
        ingresar(activity, "ana.ruiz", "");
        assertEquals("Favor de ingresar una contraseña", clave.getError().toString());

        ConnectivityManager red = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(red).setActiveNetworkInfo(null);
        ingresar(activity, "ana.ruiz", "clave123");
        assertEquals("No cuenta con conexión a internet", Pruebas.mensaje());
        assertFalse(new SessionManager(activity).isLoggedIn());
    }

    @Test
    public void fetchingDocumentsStoresTheCourseOnce() {
        MainActivity activity = Pruebas.iniciarConSesion();
        AppTest.elegir(activity, R.id.nav_documentos);
        assertTrue(Pruebas.sincronizar(activity) instanceof ListaDocumentosFragment);
        Pruebas.sincronizar(activity);

        String[][] documentos = new DBHandler(activity).getDocumentos();
        assertEquals(3, documentos.length);
        for (String[] documento : documentos) {
            assertEquals(String.valueOf(DBconstants.DESCARGABLE), documento[7]);
        }
        assertEquals(3, Pruebas.lista(activity, R.id.cardRecyclerViewDocumentos).getAdapter().getItemCount());
    }

    @Test
    public void fetchingExamsStoresExamsAndQuestionsOnce() {
        MainActivity activity = Pruebas.iniciarConSesion();
        AppTest.elegir(activity, R.id.nav_examenes);
        assertTrue(Pruebas.sincronizar(activity) instanceof ListaDeExamenesFragment);
        Pruebas.sincronizar(activity);

        DBHandler db = new DBHandler(activity);
        String[][] examenes = db.getExamenes();
        assertEquals(2, examenes.length);
        assertEquals(String.valueOf(DBconstants.DESCARGABLE), examenes[0][7]);
        assertEquals(3, db.getContenidoPreguntasExamen("10").length);
        assertEquals(3, db.getContenidoPreguntasExamen("11").length);
        assertEquals(2, Pruebas.lista(activity, R.id.cardRecyclerViewExamenes).getAdapter().getItemCount());
    }

    /** Opens the exam list, taps the row of the graded exam and confirms sending it. */
    private static void enviar(MainActivity activity, int posicion) {
        AppTest.elegir(activity, R.id.nav_examenes);
        RecyclerView lista = Pruebas.lista(activity, R.id.cardRecyclerViewExamenes);
        Pruebas.fila(lista, posicion).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void sendingAGradeMarksTheExamSent() throws Exception {
        MainActivity activity = Pruebas.conDatos(R.id.nav_examenes);
        DBHandler db = new DBHandler(activity);
        db.setResultadoExamen("10", "1/2", DBconstants.CALIFICADO);
        ContentValues respuesta = new ContentValues();
        respuesta.put(DBconstants.ID_EXAMEN, "10");
        respuesta.put(DBconstants.NUM_PREGUNTA, "2");
        respuesta.put(DBconstants.RESPUESTA_RECIBIDA_TEXTO, "Más casos + brotes & tasas");
        db.saveBDRespuestaRecibida(respuesta);

        enviar(activity, 0);
        Pruebas.esperar(() -> db.getExamenes()[0][7].equals(String.valueOf(DBconstants.ENVIADO)));
        Pruebas.esperar(() -> actual(activity) instanceof ListaDeExamenesFragment && actual(activity).isResumed());
        assertNull(Pruebas.mensaje());
        List<String> recibidas = Files.readAllLines(Paths.get("stubs/calificaciones_recibidas.tsv"), StandardCharsets.UTF_8);
        assertTrue(recibidas.get(recibidas.size() - 1).contains("*Más casos + brotes & tasas*"));
    }

    @Test
    public void noNetworkNoSending() {
        MainActivity activity = Pruebas.conDatos(R.id.nav_examenes);
        new DBHandler(activity).setResultadoExamen("10", "1/2", DBconstants.CALIFICADO);
        AppTest.elegir(activity, R.id.nav_examenes);
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Pruebas.fila(Pruebas.lista(activity, R.id.cardRecyclerViewExamenes), 0).performClick();
        assertEquals("Se necesita conexión a internet para poder enviar la calificación de este examen", Pruebas.mensaje());
    }

    @Test
    public void anExamTheServerDoesNotKnowIsNotSent() {
        MainActivity activity = Pruebas.iniciarConSesion();
        ContentValues examen = new ContentValues();
        examen.put(DBconstants.ID_EXAMEN, 99);
        examen.put(DBconstants.NOMBRE_EXAMEN, "Ajeno");
        examen.put(DBconstants.RESULTADO, "2/2");
        examen.put(DBconstants.ESTATUS, DBconstants.CALIFICADO);
        DBHandler db = new DBHandler(activity);
        db.setNuevoExamen(examen);

        enviar(activity, 0);
        Pruebas.esperar(() -> "Hubo un error al enviar los datos".equals(Pruebas.mensaje()));
        assertEquals(String.valueOf(DBconstants.CALIFICADO), db.getExamenes()[0][7]);
    }
}
