package instrumentos.lanref.cursos.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class UtileriasTest {

    private final Utilerias utilerias = new Utilerias();

    @Test
    public void digestsAreLowercaseHex() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", utilerias.md5("abc"));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", utilerias.id_sha_1("abc"));
    }

    @Test
    public void statistics() {
        int[] enteros = {2, 4, 4, 4, 5, 5, 7, 9};
        assertEquals(5.0, Utilerias.getPromedio(enteros), 1e-9);
        assertEquals(2.25, Utilerias.getPromedio(new double[]{1.5, 3.0}), 1e-9);
        assertEquals(2.0, utilerias.getDesviacionEstandar(enteros, 5.0), 1e-9);
        assertEquals(0.5, utilerias.getDesviacionEstandar(new double[]{1.0, 2.0}, 1.5), 1e-9);
        assertEquals(40, utilerias.getSuma(enteros));
        assertEquals(2, utilerias.getValorMinimo(enteros));
        assertEquals(9, utilerias.getValorMaximo(enteros));
        assertEquals(-3, utilerias.getValorMaximo(new int[]{-7, -3}));
        assertEquals(20000000, utilerias.getValorMinimo(new int[]{30000000, 20000000}));
        assertEquals(-0.5, utilerias.getValorMaximo(new double[]{-2.5, -0.5}), 1e-9);
        assertEquals(1.5e7, utilerias.getValorMinimo(new double[]{1.5e7, 2e7}), 1e-9);
        assertEquals(3.14, Utilerias.roundDecimals(3.14159), 1e-9);
    }

    @Test
    public void randomCodesUseTheirLengthAndAlphabet() {
        assertTrue(Utilerias.cadenaAleatoria(40).matches("[a-zA-Z0-9]{40}"));
        assertTrue(Utilerias.cadenaNumerosAleatorio(12).matches("[0-9]{12}"));
        assertTrue(Utilerias.cadenaAleatoriaFile(30).matches("[a-zA-Z0-9]{30}"));
        assertTrue(utilerias.getIdUsuario("AR").matches("PAR[0-9A-Z]{6}"));
        assertTrue(utilerias.getInicialesAleatorias(3).matches("[A-Z]{3}"));
        String fecha = new SimpleDateFormat("ddMMyy").format(new Date());
        assertTrue(utilerias.getToken().matches("[a-zA-Z0-9]{10}" + fecha));
        for (int i = 0; i < 200; i++) {
            int n = Utilerias.numeroAleatorioEnRango(3, 5);
            assertTrue(n >= 3 && n <= 5);
        }
    }

    @Test
    public void datesAndColourBrightness() {
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), utilerias.getFecha());
        SimpleDateFormat hora = new SimpleDateFormat("HH");
        hora.setTimeZone(TimeZone.getTimeZone("America/Mexico_City"));
        assertEquals(hora.format(new Date()), utilerias.getHora().substring(0, 2));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), Utilerias.obtenerFechaActual(""));
        assertEquals(255.0, utilerias.getBrightnessColor("#FFFFFF"), 1e-9);
        assertEquals(0.7152 * 255, utilerias.getBrightnessColor("#00FF00"), 1e-9);
    }

    @Test
    public void filesAreCreatedInTheirFolderAndDeleted() throws Exception {
        File archivo = utilerias.crearArchivoyDirectorio(RuntimeEnvironment.getApplication(), "reportes", "datos.txt");
        assertEquals("reportes", archivo.getParentFile().getName());
        assertTrue(archivo.getParentFile().isDirectory());
        try (FileWriter escritor = new FileWriter(archivo)) {
            escritor.write("x");
        }
        utilerias.eliminarArchivos(RuntimeEnvironment.getApplication(), archivo);
        assertFalse(archivo.exists());

        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        File sinCarpeta = utilerias.crearArchivoyDirectorio(RuntimeEnvironment.getApplication(), "falta/reportes", "datos.txt");
        assertEquals(new File(Environment.getExternalStorageDirectory(), "falta/reportes/datos.txt"), sinCarpeta);
        assertFalse(sinCarpeta.exists());
    }
}
