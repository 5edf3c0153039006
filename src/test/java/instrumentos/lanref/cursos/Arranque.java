package instrumentos.lanref.cursos;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's start, as the README runs it (surefire's default includes leave it out): MainActivity
 * in Robolectric. Prints the fragment shown and writes the screen to target/pantalla.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {

    @Test
    public void iniciar() throws IOException {
        // With no session this is the login screen, as AppTest checks.
        MainActivity activity = Pruebas.iniciar();
        System.out.println("Pantalla: " + Pruebas.actual(activity).getClass().getSimpleName());
        View pantalla = activity.getWindow().getDecorView();
        // The decor view is already laid out, so width and height are not zero. NATIVE graphics
        // mode makes draw produce real pixels.
        Bitmap imagen = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
        pantalla.draw(new Canvas(imagen));
        // The relative path resolves against the working directory, which must already contain
        // target/.
        try (FileOutputStream salida = new FileOutputStream("target/pantalla.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        System.out.println("Imagen: target/pantalla.png");
    }
}
