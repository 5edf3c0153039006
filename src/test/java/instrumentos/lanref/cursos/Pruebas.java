package instrumentos.lanref.cursos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.os.SystemClock;

import instrumentos.lanref.cursos.Services.SessionManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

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
        new SessionManager(org.robolectric.RuntimeEnvironment.getApplication())
                .createLoginSession("1", "EPI101", "Ana", "Ruiz Soto", "ana.ruiz", "clave123", "1");
        return iniciar();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while AsyncTasks work on their threads. */
    public static void esperar(BooleanSupplier condicion) {
        long limite = SystemClock.uptimeMillis() + 20000;
        while (!condicion.getAsBoolean()) {
            if (System.currentTimeMillis() > 0 && SystemClock.uptimeMillis() > limite) {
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
}
