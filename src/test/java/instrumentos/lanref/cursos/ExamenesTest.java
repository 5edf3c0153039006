/*
 * Drives the exams screen on data loaded by Pruebas.conDatos. Search keeps the names that contain
 * the text. Opening an exam fills llParent with one container per question, followed by a final
 * button. Grading shows the count of right answers and stores the exam's status and result along
 * with each answer. A sent exam reopens read-only and colored, and the fixed sample list opens an
 * exam or an empty screen. The helpers depend on the layout: child 2 of each question container is
 * its answer widget, and the last child of llParent is the button.
 */
package instrumentos.lanref.cursos;

import static instrumentos.lanref.cursos.Pruebas.actual;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.TextView;

import instrumentos.lanref.cursos.DB.DBHandler;
import instrumentos.lanref.cursos.DB.DBconstants;
import instrumentos.lanref.cursos.Fragments.ExamenFragment;
import instrumentos.lanref.cursos.Fragments.ListaDeExamenesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicInteger;

/** Search, take, grade and review the course's exams, and the fixed sample list. */
@RunWith(RobolectricTestRunner.class)
public class ExamenesTest {


    /** Taps the exam row, confirms when asked, and gives the exam's question containers. */
    private static LinearLayout abrir(MainActivity activity, int posicion, boolean confirmar) {
        Pruebas.fila(Pruebas.lista(activity, R.id.cardRecyclerViewExamenes), posicion).performClick();
        // Only exams that ask before opening need this confirmation. A sent exam opens straight
        // away, so it is called with false.
        if (confirmar) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        Pruebas.idle();
        assertTrue(actual(activity) instanceof ExamenFragment);
        return (LinearLayout) activity.findViewById(R.id.llParent);
    }

    private static RadioButton opcion(LinearLayout examen, int pregunta, int opcion) {
        // The question must be multiple choice. Otherwise child 2 is not a RadioGroup and the cast
        // fails.
        RadioGroup grupo = (RadioGroup) ((LinearLayout) examen.getChildAt(pregunta)).getChildAt(2);
        return (RadioButton) grupo.getChildAt(opcion);
    }

    private static Button calificar(LinearLayout examen) {
        // The same button grades the exam first and afterwards reads "Regresar a exámenes".
        return (Button) examen.getChildAt(examen.getChildCount() - 1);
    }

    /**
     * Answers exam 11 (an open answer, then one wrong and one right option) and confirms grading
     * it. View ids start over, as in a freshly started app, so the option buttons get the first
     * generated ids.
     */
    private static LinearLayout responder(MainActivity activity) {
        ((AtomicInteger) ReflectionHelpers.getStaticField(View.class, "sNextGeneratedId")).set(1);
        // Row 1 of the list is exam 11.
        LinearLayout examen = abrir(activity, 1, true);
        ((EditText) ((LinearLayout) examen.getChildAt(0)).getChildAt(2)).setText("Un aumento de casos");
        // On question 1, option 0 is wrong. On question 2, option 0 is right, as the stored
        // answers checked later show.
        opcion(examen, 1, 0).performClick();
        opcion(examen, 2, 0).performClick();
        // The grading confirmation is an AppCompat AlertDialog, while the opening one is a
        // framework AlertDialog, hence the two different casts.
        calificar(examen).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Pruebas.idle();
        return examen;
    }

    @Test
    public void searchKeepsTheNamesThatContainTheText() {
        MainActivity activity = Pruebas.conDatos(R.id.nav_examenes);
        SearchView buscar = (SearchView) activity.findViewById(R.id.searchFilterExamenes);
        RecyclerView lista = (RecyclerView) activity.findViewById(R.id.cardRecyclerViewExamenes);
        buscar.setQuery("frecuencia", false);
        // The filter result arrives later, so the test waits for the count rather than asserting
        // at once.
        Pruebas.esperar(() -> lista.getAdapter().getItemCount() == 1);
        TextView nombre = (TextView) Pruebas.fila(Pruebas.lista(activity, R.id.cardRecyclerViewExamenes), 0).findViewById(R.id.tvNombreExamen);
        assertEquals("Medidas de frecuencia", nombre.getText().toString());
        buscar.setQuery("", false);
        Pruebas.esperar(() -> lista.getAdapter().getItemCount() == 2);
        Pruebas.filtrarSinPublicar(lista, "frecuencia");
        assertEquals(2, lista.getAdapter().getItemCount());
    }

    @Test
    public void takingAnExamGradesAndStoresIt() {
        MainActivity activity = Pruebas.conDatos(R.id.nav_examenes);
        LinearLayout examen = abrir(activity, 1, true);
        // Child 1 of the first question has to open a new dialog, not just leave the earlier
        // confirmation showing.
        Dialog antes = ShadowDialog.getLatestDialog();
        ((LinearLayout) examen.getChildAt(0)).getChildAt(1).performClick();
        assertNotSame(antes, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // Choosing the screen again starts responder from a fresh list.
        AppTest.elegir(activity, R.id.nav_examenes);

        examen = responder(activity);

        // Only the two multiple-choice questions are graded, and one of them is right, which gives
        // 1/2. The open answer is stored with index -1 in column 11 and its text in column 8.
        // Column 7 holds the exam status and column 8 the result.
        assertEquals("El resultado es: 1/2 de respuestas correctas", Pruebas.mensaje());
        DBHandler db = new DBHandler(activity);
        assertEquals(String.valueOf(DBconstants.CALIFICADO), db.getExamenes()[1][7]);
        assertEquals("1/2", db.getExamenes()[1][8]);
        String[][] preguntas = db.getContenidoPreguntasExamen("11");
        assertEquals("-1", preguntas[0][11]);
        assertEquals("Un aumento de casos", preguntas[0][8]);
        assertEquals("0", preguntas[1][11]);
        assertEquals("incorrecta", preguntas[1][14]);
        assertEquals("0", preguntas[2][11]);
        assertEquals("correcta", preguntas[2][14]);

        // After grading, the same last button returns to the exam list.
        Button regresar = calificar(examen);
        assertEquals("Regresar a exámenes", regresar.getText().toString());
        regresar.performClick();
        Pruebas.idle();
        assertTrue(actual(activity) instanceof ListaDeExamenesFragment);
    }

    @Test
    public void gradingReadsAChosenOptionWholeAndCountsAnUnansweredOneWrong() {
        MainActivity activity = Pruebas.iniciarConSesion();
        DBHandler db = new DBHandler(activity);
        ContentValues examen = new ContentValues();
        examen.put(DBconstants.ID_EXAMEN, 20);
        examen.put(DBconstants.NOMBRE_EXAMEN, "Repaso");
        examen.put(DBconstants.ESTATUS, DBconstants.DESCARGABLE);
        db.setNuevoExamen(examen);
        for (int numero = 1; numero <= 2; numero++) {
            ContentValues pregunta = new ContentValues();
            pregunta.put(DBconstants.ID_EXAMEN, "20");
            pregunta.put(DBconstants.NUM_PREGUNTA, numero);
            pregunta.put(DBconstants.TIPO_PREGUNTA, 2);
            // Twelve pipe-separated options with a correct index of 10, chosen so that a two-digit
            // index has to be read whole.
            pregunta.put(DBconstants.OPCIONES_RESPUESTAS, "a|b|c|d|e|f|g|h|i|j|k|l");
            pregunta.put(DBconstants.INDICE_RESPUESTA_CORRECTA, "10");
            db.setNuevaPregunta(pregunta);
        }
        // Choosing the screen again loads the list, which now has exam 20 in row 0.
        AppTest.elegir(activity, R.id.nav_examenes);

        LinearLayout preguntas = abrir(activity, 0, true);
        // Only question 0 is answered, with option 10. Its stored answer is "10", and unanswered
        // question 1 is stored as "N/A" and counted wrong, which gives 1/2.
        opcion(preguntas, 0, 10).performClick();
        calificar(preguntas).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Pruebas.idle();

        assertEquals("El resultado es: 1/2 de respuestas correctas", Pruebas.mensaje());
        assertEquals("10", db.getContenidoPreguntasExamen("20")[0][11]);
        assertEquals("N/A", db.getContenidoPreguntasExamen("20")[1][11]);
    }

    @Test
    public void aSentExamOpensReadOnlyWithChosenAndCorrectOptions() {
        MainActivity activity = Pruebas.conDatos(R.id.nav_examenes);
        responder(activity);
        ShadowDialog.getLatestDialog().dismiss();
        // The exam is marked as sent after grading, which makes it open without confirmation and
        // read-only.
        new DBHandler(activity).setResultadoExamen("11", "NO_MODIFICACION", DBconstants.ENVIADO);
        AppTest.elegir(activity, R.id.nav_examenes);

        LinearLayout examen = abrir(activity, 1, false);

        int rojo = activity.getResources().getColor(R.color.colorRed);
        int verde = activity.getResources().getColor(R.color.colorGreen);
        // On question 1, the wrong option that was chosen is red and the correct option 1 is
        // green. On question 2, the correct choice is green, the other options are disabled, and
        // the grade button is gone.
        assertEquals(rojo, ((ColorDrawable) opcion(examen, 1, 0).getBackground()).getColor());
        assertEquals(verde, ((ColorDrawable) opcion(examen, 1, 1).getBackground()).getColor());
        assertEquals(verde, ((ColorDrawable) opcion(examen, 2, 0).getBackground()).getColor());
        assertFalse(opcion(examen, 2, 2).isEnabled());
        assertEquals(View.GONE, calificar(examen).getVisibility());
    }

    @Test
    public void theSampleListOpensTheExamLastShown() {
        MainActivity activity = Pruebas.conDatos(R.id.nav_examenes);
        // The exam list is built before the sample list is opened.
        Pruebas.lista(activity, R.id.cardRecyclerViewExamenes);
        AppTest.elegir(activity, R.id.nav_lista_examenes);
        ListView lista = (ListView) activity.findViewById(R.id.listView);
        assertEquals(1, lista.getAdapter().getCount());
        View fila = lista.getAdapter().getView(0, null, lista);
        assertEquals("Conceptos", ((TextView) fila.findViewById(R.id.tvDato1)).getText().toString());

        shadowOf(lista).performItemClick(0);
        Pruebas.idle();
        assertTrue(actual(activity) instanceof ExamenFragment);
        assertEquals("Examen 11", activity.getSupportActionBar().getTitle().toString());
        // Four children means three question containers plus the closing button, the same layout
        // as exam 11 in responder.
        assertEquals(4, ((LinearLayout) activity.findViewById(R.id.llParent)).getChildCount());
    }

    @Test
    public void theSampleListWithNoExamChosenOpensAnEmptyExam() {
        // Cleared first, because a static field can keep the value left by an earlier test in the
        // same process.
        MainActivity.idExamen = null;
        MainActivity activity = Pruebas.iniciarConSesion();
        AppTest.elegir(activity, R.id.nav_lista_examenes);
        shadowOf((ListView) activity.findViewById(R.id.listView)).performItemClick(0);
        Pruebas.idle();
        assertTrue(actual(activity) instanceof ExamenFragment);
        // With no exam chosen, llParent gets no question containers and no button at all.
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.llParent)).getChildCount());
    }
}
