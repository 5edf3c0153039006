/*
 * Holds the names and schema shared by DBHandler and Downloader: the database file name and
 * version, storage paths, the table and column names, the CREATE TABLE text for each of the four
 * tables, and five integer status codes. Column names such as ESTATUS, COMENTARIO, FECHA_INICIO
 * and FECHA_FIN are declared once and reused in several tables, so renaming one changes every
 * table that uses it. The CREATE statements use IF NOT EXISTS, so running them on a database that
 * already has the table leaves it untouched.
 */
package instrumentos.lanref.cursos.DB;

public class DBconstants {
    public static final String APP_VERSION="3.0";
    //NOMBRE Y VERSION DE LA BASE DE DATOS
    public static final String DATABASE_NAME = "db_epidemos_3.db";
    /**
     * SQLiteOpenHelper stores this number in the file; an existing file with a lower number makes
     * it call DBHelper.onUpgrade instead of onCreate, and one with a higher number makes opening
     * fail.
     */
    public static final int DATABASE_VERSION = 8;
    //PATH
    public static final String PATH_FILES="/Epidemos/";
    public static final String PATH_PHOTOS="Galeria/";

    /**
     * Downloader appends this to the external storage root and then documento.pdf, so the leading
     * and trailing slashes are needed to form the full path, and each download overwrites the same
     * file; insertDocumento stores the same folder in urlUbicacionLocal.
     */
    public static final String PATH_DOCUMENTS="/MyEpidemosFolder/";

    public static final String ID = "id";

    // TABLA DOCUMENTO
    public static final String TABLE_DOCUMENTO = "tDocumento";
    public static final String ID_DOCUMENTO = "idDocumento";
    public static final String CODIGO_DOCUMENTO = "codigoDocumento";
    public static final String TITULO ="titulo";
    public static final String DESCRIPCION ="descripcion";
    public static final String URL_DESCARGA ="urlDescarga";
    public static final String URL_UBICACION_LOCAL ="urlUbicacionLocal";
    public static final String FECHA_DESCARGA ="fechaDescarga";
    public static final String PESO ="peso";
    public static final String ESTATUS ="estatus";
    /**
     * idDocumento carries no key, so duplicate ids are accepted; peso is text and is declared
     * before estatus, while getDocumentos reads it after estatus.
     */
    public static final String TABLE_DOCUMENTO_SQL="CREATE TABLE IF NOT EXISTS "+TABLE_DOCUMENTO+" (" +
            ID_DOCUMENTO+" INTEGER, "+
            CODIGO_DOCUMENTO+" VARCHAR(25), "+
            TITULO+" VARCHAR(100), "+
            DESCRIPCION+" VARCHAR(250), "+
            URL_DESCARGA+" VARCHAR(250), "+
            URL_UBICACION_LOCAL+" VARCHAR(250), "+
            FECHA_DESCARGA+" DATE, "+
            PESO+" VARCHAR(50), "+
            ESTATUS+" TINYINT"+
            "); ";
    //TABLA CURSO
    public static final String TABLE_CURSO = "tCurso";
    public static final String ID_CURSO = "idCurso";
    public static final String CODIGO_CURSO = "codigoCurso";
    public static final String NOMBRE_CURSO ="nombreCurso";
    public static final String MATERIA ="materia";
    public static final String IMPARTICION = "imparticion";
    public static final String FECHA_INICIO = "fechaInicio";
    public static final String FECHA_FIN = "fechaFin";
    public static final String COMENTARIO = "comentario";
    /**
     * idCurso as INTEGER PRIMARY KEY is the rowid, so an insert that omits it gets the next
     * number, and a repeated id makes the insert fail.
     */
    public static final String TABLE_CURSO_SQL="CREATE TABLE IF NOT EXISTS "+TABLE_CURSO+" (" +
            ID_CURSO+" INTEGER PRIMARY KEY, "+
            CODIGO_CURSO+" VARCHAR(100), "+
            NOMBRE_CURSO+" VARCHAR(100), "+
            MATERIA+" VARCHAR(250), "+
            IMPARTICION+" VARCHAR(250), "+
            FECHA_INICIO+" DATE, "+
            FECHA_FIN+" DATE, "+
            COMENTARIO+" VARCHAR(250),"+
            ESTATUS+" TINYINT"+
            "); ";
    //TABLA EXAMEN
    public static final String TABLE_EXAMEN = "tExamen";
    public static final String ID_EXAMEN = "idExamen";
    public static final String CODIGO_EXAMEN = "codigo";
    public static final String NOMBRE_EXAMEN ="nombreExamen";
    public static final String RESULTADO ="resultado";
    /**
     * idExamen carries no key, so setResultadoExamen updates every row sharing an id.
     */
    public static final String TABLE_EXAMEN_SQL="CREATE TABLE IF NOT EXISTS "+TABLE_EXAMEN+" (" +
            ID_EXAMEN+" INTEGER, "+
            ID_CURSO+" INTEGER, "+
            CODIGO_EXAMEN+" VARCHAR(100), "+
            NOMBRE_EXAMEN+" VARCHAR(100), "+
            RESULTADO+" VARCHAR(250), "+
            FECHA_INICIO+" DATE, "+
            FECHA_FIN+" DATE, "+
            COMENTARIO+" VARCHAR(250),"+
            ESTATUS+" TINYINT"+
            "); ";
    //TABLA PREGUNTA
    public static final String TABLE_PREGUNTA = "tPregunta";
    public static final String ID_PREGUNTA = "idPregunta";
    public static final String NUM_PREGUNTA = "numPregunta";
    public static final String TIPO_PREGUNTA = "tipoPregunta";
    public static final String RUTA_IMAGEN ="rutaImagen";
    public static final String PREGUNTA = "pregunta";
    public static final String OPCIONES_RESPUESTAS = "opcionesRespuestas";
    public static final String INDICE_RESPUESTA_CORRECTA = "indiceRespuestaCorrecta";
    public static final String CORRECTA_INCORRECTA = "correctaIncorrecta";
    public static final String JUSTIFICACION_RESPUESTA = "justificacionRespuesta";
    public static final String RESPUESTA_RECIBIDA = "respuestaRecibida";
    public static final String RESPUESTA_RECIBIDA_TEXTO = "respuestaRecibidaTexto";
    /**
     * idExamen is declared VARCHAR here but INTEGER in tExamen, so it is stored as text, and
     * getContenidoPreguntasExamen binds it as a String to match.
     */
    public static final String TABLE_PREGUNTA_SQL="CREATE TABLE IF NOT EXISTS "+TABLE_PREGUNTA+" (" +
            ID_PREGUNTA+" INTEGER PRIMARY KEY, "+
            ID_EXAMEN+" VARCHAR(100),"+
            NOMBRE_CURSO+" VARCHAR(250), "+
            NUM_PREGUNTA+" SMALLINT,"+
            TIPO_PREGUNTA+" TINYINT, "+
            RUTA_IMAGEN+" VARCHAR(250), "+
            PREGUNTA+" VARCHAR(250),"+
            OPCIONES_RESPUESTAS+" TEXT, "+
            INDICE_RESPUESTA_CORRECTA+" TEXT,"+
            CORRECTA_INCORRECTA+" VARCHAR(20), "+
            JUSTIFICACION_RESPUESTA+" TEXT,"+
            RESPUESTA_RECIBIDA+" TINYINT,"+
            RESPUESTA_RECIBIDA_TEXTO+" TEXT, "+
            COMENTARIO+" TEXT,"+
            ESTATUS+" TINYINT"+
            "); ";

    /**
     * Consecutive codes 0 to 4 for the TINYINT estatus columns.
     */
    public static final int REGISTRADO=0;
    public static final int DESCARGABLE=1;
    public static final int DESCARGADO=2;
    public static final int CALIFICADO=3;
    public static final int ENVIADO=4;
}
