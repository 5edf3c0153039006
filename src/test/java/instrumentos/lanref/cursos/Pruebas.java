package instrumentos.lanref.cursos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.os.Looper;

import instrumentos.lanref.cursos.Services.SessionManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.function.BooleanSupplier;

/** Shared steps of the tests: start the app as its users do and wait for its background work. */
public final class Pruebas {

    private Pruebas() {
    }

    public static MainActivity iniciar() {
        ActivityController<MainActivity> controlador = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controlador.get();
    }

    /** Starts the app with the session of the stub server's user ana.ruiz of course EPI101. */
    public static MainActivity iniciarConSesion() {
        new SessionManager(RuntimeEnvironment.getApplication())
                .createLoginSession("1", "EPI101", "Ana", "Ruiz Soto", "ana.ruiz", "clave123", "1");
        return iniciar();
    }

    /** Starts the app with that session, opens a list from the drawer and fetches its rows. */
    public static MainActivity conDatos(int itemDelMenu) {
        MainActivity activity = iniciarConSesion();
        AppTest.elegir(activity, itemDelMenu);
        sincronizar(activity);
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while AsyncTasks work on their threads. */
    public static void esperar(BooleanSupplier condicion) {
        long limite = System.currentTimeMillis() + 20000;
        while (!condicion.getAsBoolean()) {
            if (System.currentTimeMillis() > limite) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    public static Fragment actual(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.main_fragmento);
    }

    /** The message of the dialog shown last, or null when none is showing. */
    public static String mensaje() {
        Dialog dialogo = ShadowDialog.getLatestDialog();
        if (dialogo == null || !dialogo.isShowing()) {
            return null;
        }
        TextView texto = (TextView) dialogo.findViewById(android.R.id.message);
        return texto == null ? null : texto.getText().toString();
    }

    /** Taps the list's download action and waits for the list to be shown anew. */
    public static Fragment sincronizar(MainActivity activity) {
        Fragment antes = actual(activity);
        shadowOf(activity).clickMenuItem(R.id.action_download);
        esperar(() -> actual(activity) != antes);
        return actual(activity);
    }

    public static RecyclerView lista(MainActivity activity, int id) {
        RecyclerView lista = (RecyclerView) activity.findViewById(id);
        lista.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 480, 2000);
        return lista;
    }

    /** Runs only the filter's worker step, as its thread does before the results are published. */
    public static void filtrarSinPublicar(RecyclerView lista, String texto) {
        Filter filtro = ((Filterable) lista.getAdapter()).getFilter();
        ReflectionHelpers.callInstanceMethod(Filter.class, filtro, "performFiltering", ClassParameter.from(CharSequence.class, texto));
    }

    public static View fila(RecyclerView lista, int posicion) {
        return lista.findViewHolderForAdapterPosition(posicion).itemView;
    }
}
