package instrumentos.lanref.cursos;

import static instrumentos.lanref.cursos.Pruebas.actual;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.NavigationView;
import android.webkit.WebView;

import instrumentos.lanref.cursos.Fragments.LoginFragment;
import instrumentos.lanref.cursos.Fragments.MenuFragment;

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
}
