package instrumentos.lanref.cursos.utilities;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Helpers for dates, random strings, statistics, digests and file paths. Only IDProductor is
 * per-instance state.
 */
public class Utilerias {

    /**
     * One generator is shared by all the random string helpers. SecureRandom can be used from
     * several threads.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    public String IDProductor = "";

    public String getFecha(){
        // Uses the device time zone, unlike getHora and getAnio, which use America/Mexico_City.
        return DateFormat.format("dd/MM/yyyy", new Date()).toString();
    }

    public String getFechaCodigo(){
        // Six digits (day, month, two-digit year) in the device time zone.
        return DateFormat.format("ddMMyy", new Date()).toString();
    }

    public String getFechaCodigoShort(){
        return DateFormat.format("ddMMy", new Date()).toString();
    }

    /**
     * Always reports Mexico City time, whatever the device zone is. Each part is zero-padded to
     * give HH:mm:ss, for example 09:05:03.
     */
    public String getHora(){

        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("America/Mexico_City"));

        int horas = c.get(Calendar.HOUR_OF_DAY);
        int minutos = c.get(Calendar.MINUTE);
        int segundos = c.get(Calendar.SECOND);
        c.get(Calendar.WEEK_OF_YEAR);
        c.get(Calendar.YEAR);

        String hora = (horas < 10) ? "0" + horas + "" : horas + "";
        String min = (minutos < 10) ? "0" + minutos + "" : minutos + "";
        String seg = (segundos < 10) ? "0" + segundos + "" : segundos + "";

        return hora + ":" + min + ":" + seg;
    }

    /**
     * Weeks start on Sunday and week 1 needs all 7 days, so week 1 begins on the year's first
     * Sunday. Days before that count as the last week (52 or 53) of the previous year.
     */
    public int getSemana(){
        //Creo el objeto fecha con el dato de tiempo actual
        Date fecha = new Date();
        //Obtengo la hora actual en milisegundos
        fecha.getTime();

        //Creo una instancia de calendario parado en la fecha actual
        Calendar cal = Calendar.getInstance();
        //Le indico que la semana debe empezar el Domingo
        cal.setFirstDayOfWeek(Calendar.SUNDAY);
        //Establece que la primera semana del año es cuando existan 7 dias libres
        cal.setMinimalDaysInFirstWeek(7);
        //Le indico al calendario la fecha actual
        cal.setTime(fecha);
        //Obntengo el numero de la semana a partir del calendario
        return cal.get(Calendar.WEEK_OF_YEAR);
    }

    public int getSemanaAnio(){
        //Creo el objeto fecha con el dato de tiempo actual
        Date fecha = new Date();
        //Obtengo la hora actual en milisegundos
        fecha.getTime();

        //Creo una instancia de calendario parado en la fecha actual
        Calendar cal = Calendar.getInstance();
        //Le indico que la semana debe empezar el Domingo
        cal.setFirstDayOfWeek(Calendar.SUNDAY);
        //Establece que la primera semana del año es cuando existan 7 dias libres
        cal.setMinimalDaysInFirstWeek(7);
        //Le indico al calendario la fecha actual
        cal.setTime(fecha);
        //Obtengo el año a partir del calendario
        int anio = cal.get(Calendar.YEAR);
        // The week is not zero-padded, so week 5 gives "5" followed by the four year digits and
        // week 15 gives "15" followed by them. Early in January the week can be 52 or 53 while
        // YEAR is already the new year.
        String ncadena = ""+getSemana()+""+anio+"";
        return Integer.parseInt(ncadena);
    }

    public int getAnio(){
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("America/Mexico_City"));
        return c.get(Calendar.YEAR);
    }

    public void setIDProductor(String idproductor){
        this.IDProductor = idproductor;
    }

    public String getIDProductor(){
        return this.IDProductor;
    }

    // Función para generar una cadena aleatoria //
    public static String cadenaAleatoria(int longitud) {

        // El banco de caracteres
        String banco = "abcdefghijklmnopqrstuvwxyz1234567890ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        // La cadena en donde iremos agregando un carácter aleatorio

        String cadena = "";
        for (int x = 0; x < longitud; x++) {
            // The bank has 72 characters and lists the digits twice, so each digit is twice as
            // likely as each letter (2/72 vs 1/72). A longitud of zero or less returns an empty
            // string.
            int indiceAleatorio = numeroAleatorioEnRango(0, banco.length() - 1);
            char caracterAleatorio = banco.charAt(indiceAleatorio);
            cadena += caracterAleatorio;
        }

        return cadena;
    }

    public static String cadenaAleatoriaIdUser(int longitud) {

        // El banco de caracteres
        String banco = "1234567890ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        // La cadena en donde iremos agregando un carácter aleatorio

        String cadena = "";
        for (int x = 0; x < longitud; x++) {
            // The bank has 46 characters with the digits listed twice, so each digit is drawn at
            // 2/46 and each letter at 1/46.
            int indiceAleatorio = numeroAleatorioEnRango(0, banco.length() - 1);
            char caracterAleatorio = banco.charAt(indiceAleatorio);
            cadena += caracterAleatorio;
        }

        return cadena;
    }

    public String cadenaAleatoriaIniciales(int longitud) {

        // El banco de caracteres
        String banco = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        // La cadena en donde iremos agregando un carácter aleatorio

        String cadena = "";
        for (int x = 0; x < longitud; x++) {
            // Uppercase letters only, each at 1/26.
            int indiceAleatorio = numeroAleatorioEnRango(0, banco.length() - 1);
            char caracterAleatorio = banco.charAt(indiceAleatorio);
            cadena += caracterAleatorio;
        }

        return cadena;
    }

    // Función para generar una cadena aleatoria //
    public static String cadenaAleatoriaFile(int longitud) {

        // El banco de caracteres
        String banco = "1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        // La cadena en donde iremos agregando un carácter aleatorio

        String cadena = "";
        for (int x = 0; x < longitud; x++) {
            // Same 72-character bank as cadenaAleatoria in a different order, so the odds are the
            // same.
            int indiceAleatorio = numeroAleatorioEnRango(0, banco.length() - 1);
            char caracterAleatorio = banco.charAt(indiceAleatorio);
            cadena += caracterAleatorio;
        }

        return cadena;
    }

    public static String cadenaNumerosAleatorio(int longitud) {

        // El banco de caracteres
        String banco = "1234567890";
        // La cadena en donde iremos agregando un carácter aleatorio

        String cadena = "";
        for (int x = 0; x < longitud; x++) {
            // Digits only. The result is a String, so leading zeros are kept.
            int indiceAleatorio = numeroAleatorioEnRango(0, banco.length() - 1);
            char caracterAleatorio = banco.charAt(indiceAleatorio);
            cadena += caracterAleatorio;
        }

        return cadena;
    }
    // Función para generar números aleatorios entre dos valores //
    public static int numeroAleatorioEnRango(int minimo, int maximo) {
        // El límite superior es inclusivo, por eso sumamos 1 al tamaño del rango
        return minimo + (int) (RANDOM.nextDouble() * (maximo - minimo + 1));
    }

    public String getIdUsuario(String inicialesnombre){

        // For example, two initials give "P" + 2 + 6 = 9 characters.
        return "P"+inicialesnombre+cadenaAleatoriaIdUser(6);
    }

    public String getInicialesAleatorias(int limite){

        return cadenaAleatoriaIniciales(limite);
    }

    public String getToken(){
        // 10 random characters + 6 date digits = 16 characters.
        return cadenaAleatoria(10)+getFechaCodigo();
    }

    public String getTokenFile(){
        // 12 random characters + 5 or 6 week/year digits + 6 date digits gives 23 or 24
        // characters.
        return cadenaAleatoriaFile(12)+getSemanaAnio()+getFechaCodigo();
    }

    /**
     * Expects "#RRGGBB" or "RRGGBB"; anything that is not hex throws NumberFormatException. The
     * weights sum to 1, so the result ranges from 0 to 255: "#FFFFFF" gives 255.0 and "#000000"
     * gives 0.0. An alpha byte in AARRGGBB is discarded by the masks.
     */
    public double getBrightnessColor(String color){
        String colorLimpio = color.replace("#","");
        int rgb = (int)Long.parseLong(colorLimpio, 16);
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >>  8) & 0xFF;
        int b = (rgb >>  0) & 0xFF;

        return (0.2126 * r) + (0.7152 * g) + (0.0722 * b);

    }

    /**
     * An empty array gives 0 / 0, which is NaN.
     */
    public static double getPromedio ( int[] array ) {
        // 'array' debe ser un array de valores enteros

        double suma = 0;

        for ( int i = 0; i < array.length; i++ ) {
            suma += array[ i ];
        }

        return suma / array.length;
    }

    /**
     * An empty array gives NaN.
     */
    public static double getPromedio ( double[] array ) {
        // 'array' debe ser un array de valores decimales

        double suma = 0;

        for ( int i = 0; i < array.length; i++ ) {
            suma += array[ i ];
        }

        return suma / array.length;
    }

    /**
     * Population deviation (divides by n). promedio must be the mean of the same array: {2, 4}
     * with mean 3 gives sqrt((1 + 1) / 2) = 1. An empty array gives NaN.
     */
    public double getDesviacionEstandar( int[] array, double promedio) {

        int n      = array.length;

        ArrayList<Double> datas = new ArrayList<Double>();

        for ( int i = 0; i < n; i++ ) {
            datas.add(Math.pow( array[i] - promedio, 2 ));
        }

        double suma = 0;

        for(Double valor: datas){
            suma += valor;
        }

        return Math.sqrt(suma / n) ;
    }

    public double getDesviacionEstandar( double[] array, double promedio) {

        int n      = array.length;

        ArrayList<Double> datas = new ArrayList<Double>();

        for ( int i = 0; i < n; i++ ) {
            datas.add(Math.pow( array[i] - promedio, 2 ));
        }

        double suma = 0;

        for(Double valor: datas){
            suma += valor;
        }

        return Math.sqrt(suma / n) ;
    }

    /**
     * An empty array returns Integer.MAX_VALUE.
     */
    public int getValorMinimo(int[] array ) {

        int n = array.length;
        int minimo = Integer.MAX_VALUE;
        for ( int i = 0; i < n; i++ ) {
            if(array[i] <= minimo){
                minimo = array[i];
            }
        }

        return minimo;

    }

    /**
     * An empty array returns Double.MAX_VALUE. NaN elements never compare true, so they are
     * skipped.
     */
    public double getValorMinimo(double[] array ) {

        double n = array.length;
        double minimo = Double.MAX_VALUE;
        for ( int i = 0; i < n; i++ ) {
            if(array[i] <= minimo){
                minimo = array[i];
            }
        }

        return minimo;

    }

    public int getValorMaximo(int[] array ) {

        int n = array.length;
        int maximo = Integer.MIN_VALUE;
        for ( int i = 0; i < n; i++ ) {
            if(array[i] >= maximo){
                maximo = array[i];
            }
        }

        return maximo;

    }

    public double getValorMaximo(double[] array ) {

        double n = array.length;
        // -Double.MAX_VALUE is the most negative finite double; Double.MIN_VALUE is the smallest
        // positive value and would not work as the starting point. An empty array returns
        // -Double.MAX_VALUE.
        double maximo = -Double.MAX_VALUE;
        for ( int i = 0; i < n; i++ ) {
            if(array[i] >= maximo){
                maximo = array[i];
            }
        }

        return maximo;

    }

    /**
     * The int sum wraps silently on overflow.
     */
    public int getSuma(int[] array) {
        int suma = 0;
        for (int a : array) {
            suma += a;
        }
        return suma;
    }

    /**
     * Overwrites the element at posicion in place, without shifting or resizing, and returns the
     * same array. An out-of-range posicion leaves it unchanged.
     */
    public int[] insertPos(int[] array, int insertar, int posicion) {

        for (int i = 0; i < array.length; i++) {
            if(i == posicion){
                array[i] = insertar;
            }
        }
        return array;
    }

    public static Double roundDecimals(Double num) {
        // Rounds half up to two decimals, for example 2.346 becomes 2.35. A null num throws
        // NullPointerException on unboxing.
        return Math.round(num*100D)/100D;
    }

    public String getCifrado(String password, String algoritmo){
        try {

            MessageDigest md= MessageDigest.getInstance(algoritmo);
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            byte[] array= md.digest(password.getBytes());
            StringBuilder sb= new StringBuilder();

            for (int i = 0; i < array.length; i++) {
                // ORing with 0x100 forces three hex digits so substring(1,3) keeps a leading zero:
                // byte 0x0A becomes "10a" and then "0a". Each byte gives two characters, so
                // SHA-256 gives 64.
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
            }

            return sb.toString();
        } catch (NoSuchAlgorithmException ex) {
            System.err.println("Error "+ex.getMessage());
        }
        // An unknown algorithm name returns an empty string after printing the error.
        return "";
    }

    public String md5(String password){
        // 32 hex characters.
        return getCifrado(password, "MD5");
    }

    public String id_sha_1(String password){
        return getCifrado(password, "SHA1");
    }

    public File crearArchivoyDirectorio(Context context, String nameFolder, String nameFile) {
        File file = null;
        Log.e("Ficheros", "SDK_INT: " + Build.VERSION.SDK_INT);
        // Si el dispositivo es version Android 11 en adelante
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // From Android 11 the folder is inside the app-specific external directory. In this
            // branch only the path is built; the file itself is not created.
            File folder = new File(context.getExternalFilesDir(null), "/" + nameFolder + "/");
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // Crear el objeto file
            file = new File(folder, nameFile);
            Log.e("Ficheros", "dir exists: " + folder.getAbsolutePath());
            Log.e("Ficheros", "file exists: " + file.exists());
            Log.e("Ficheros", "fileSpace: " + file.getFreeSpace());
        } else {
            // Verificar si la version del SDK es Oreo o mayor
            // Leer el directorio y si no existe crearlo
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/" + nameFolder);
                try {
                    if (!folder.exists()) {
                        // java.nio.file exists only from API 26, which is why it is used only in
                        // this branch. createDirectory makes just the last level and throws if the
                        // parent is missing.
                        Files.createDirectory(Paths.get(folder.getAbsolutePath()));
                    }

                    // Para Android 8 en adelante - Crea el archivo si no existe
                    try {

                        file = new File(folder, nameFile);
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                    } catch (Exception e) {
                        Log.e("Ficheros", "Error: " + e);
                    }
                    Log.e("Ficheros", "dir: " + folder.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("Ficheros", "directorio" + e.toString());
                    // Sin carpeta el archivo no se crea, pero se devuelve como en versiones menores a Oreo
                    file = new File(folder, nameFile);
                }

            }
            // Si el dispositivo es igual a versiones menores a Oreo 8
            else {
                File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/" + nameFolder);
                // The mkdir result is not checked. If the folder is missing, createNewFile throws,
                // and the error is only logged.
                folder.mkdir();
                try {

                    file = new File(folder, nameFile );
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                } catch (Exception e) {
                    Log.e("Ficheros", "Error: " + e);
                }
                Log.e("Ficheros", "dir: " + folder.getAbsolutePath());
            }
        }
        // Every branch assigns file, so a path is always returned, but the file is not guaranteed
        // to exist.
        Log.e("Ficheros", "AbsolutePath: " + file.getAbsolutePath());
        return file;
    }

    public void eliminarArchivos(Context context, File archivo){
        if(archivo.exists()){
            archivo.delete();
        }
    }

    public static String getHoraShort(){
        // Four digits, for example 0930, in the device zone and locale.
        return obtenerFechaConFormato("HHmm", "");
    }

    public static String obtenerFechaActual(String tipo) {
        return obtenerFechaConFormato("yyyy-MM-dd", tipo);
    }

    public static String obtenerFechaConFormato(String formatoDeFecha, String tipo) {
        Date date = Calendar.getInstance().getTime();
        // Uses the device default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(formatoDeFecha);
        return sdf.format(date);
    }

    public String getClaveLote(){
        return "EGH-P001-1";
    }

}
