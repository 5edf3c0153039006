/*
 * Wraps one SQLite database of documents, courses, exams and questions, whose table names, columns
 * and CREATE statements come from DBconstants. The nested DBHelper creates the four tables the
 * first time the file is opened. Each public method opens a connection through it, runs one
 * insert, update, delete or query, and closes it again. Queries copy every row into a String[][]
 * whose column order is fixed by the SELECT text, and callers read cells by those indices. Writes
 * take ContentValues keyed by DBconstants column names, or plain parameters placed into UPDATE
 * statements.
 */
package instrumentos.lanref.cursos.DB;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Calendar;

public class DBHandler extends Application{
    private Context context;
    /**
     * Shared by all methods: each public method assigns it through openReadableDB or
     * openWriteableDB at its start and closes it at its end, so no open connection is kept between
     * calls.
     */
    private SQLiteDatabase db;
    private DBHelper dbHelper;
    private int numGeoFoto;
    private long idReporte;
    /**
     * Filled only by the Context constructor, as day-month-year with no zero padding;
     * Calendar.MONTH counts from zero, hence the + 1.
     */
    private String fechaActual=null;

    public DBHandler(Context context){
        this.context = context;
        // Building the helper does not open the file; the file is created, and DBHelper.onCreate
        // runs, on the first getReadableDatabase or getWritableDatabase call.
        dbHelper = new DBHelper(context); //crea o abre la BD
        Calendar hoy = Calendar.getInstance();
        fechaActual=String.valueOf(hoy.get(Calendar.DAY_OF_MONTH))+"-"+String.valueOf(hoy.get(Calendar.MONTH) + 1)+"-"+String.valueOf(hoy.get(Calendar.YEAR)) ;
    }
    public DBHandler(){

    }
    /**
     * getReadableDatabase may hand back a writable connection; either way it lands in db for
     * closeDB to release.
     */
    private void openReadableDB() {
        db = dbHelper.getReadableDatabase();
    }
    private void openWriteableDB() {
        db = dbHelper.getWritableDatabase();
    }
    /**
     * The null check covers a close before any open.
     */
    private void closeDB() {
        if (db != null)
            db.close();
    }

    /**
     * Inserts a fixed sample row into the eight named columns; peso, the ninth, stays NULL, and
     * the last value is its estatus.
     */
    public void insertDocumento(){

        this.openWriteableDB();
        // tDocumento has no key, so each call adds one more row with idDocumento 1 instead of
        // replacing the earlier one.
        db.execSQL("INSERT INTO tDocumento (idDocumento, codigoDocumento, titulo, descripcion, urlDescarga, " +
                "urlUbicacionLocal, fechaDescarga, estatus) VALUES(1,'FIT612_3'," +
                "'Conceptos Epidemiológicos'," +
                "'Se describen conceptos fundamentales de la epidemiología'," +
                "'http://docs.example/web/files/tecnico/guiasdesintomas/Guia%20dinamica%20de%20sintomas%20v13feb16%20FINAL.pdf', " +
                "'/MyEpidemosFolder/documento.pdf'," +
                "'2018-05-16', 1)");
        Log.e("insert", "insert");
        this.closeDB();
    }
    /**
     * Keys in values must be DBconstants column names; returns the new rowid, or -1 when
     * SQLiteDatabase.insert fails.
     */
    public long setNuevoDocumento(ContentValues values){
        openWriteableDB();
        long id= db.insert(DBconstants.TABLE_DOCUMENTO,null,values);
        closeDB();
        return id;

    }

    /**
     * Counts rows and columns before the loop to size the array, so an empty table gives a
     * zero-length array and each row has nine cells in SELECT order, with estatus at 7 and peso at
     * 8. NULL columns come back as null, as peso does for the row from insertDocumento.
     */
    public String[][] getDocumentos(){
        this.openReadableDB();
        int rows[]={0,0};
        String sql="SELECT "+DBconstants.ID_DOCUMENTO+" , "+DBconstants.CODIGO_DOCUMENTO+" , "+DBconstants.TITULO+
                " , "+DBconstants.DESCRIPCION+", "+DBconstants.URL_DESCARGA+" , "+
                DBconstants.URL_UBICACION_LOCAL+" , "+ DBconstants.FECHA_DESCARGA+" , "+DBconstants.ESTATUS+","+DBconstants.PESO+ " FROM " +
                DBconstants.TABLE_DOCUMENTO;
        Cursor cursor= db.rawQuery(sql,null);
        rows[0] = cursor.getCount();
        rows[1] = cursor.getColumnCount();
        String[][] documentos = new String[rows[0]][rows[1]];
        int index = 0;
        try {
            while (cursor.moveToNext()){
                documentos[index][0]=cursor.getString(0);//idDocumento
                documentos[index][1]=cursor.getString(1);//codigoDocumento
                documentos[index][2]=cursor.getString(2);//titulo
                documentos[index][3]=cursor.getString(3);//descripcion
                documentos[index][4]=cursor.getString(4);//urlDescarga
                documentos[index][5]=cursor.getString(5);//urlUbicacionLocal
                documentos[index][6]=cursor.getString(6);//fechaDescarga
                documentos[index][7]=cursor.getString(7);//estatus
                documentos[index][8]=cursor.getString(8);//PESO
                index++;
            }

        }
        finally {
            cursor.close();
        }
        this.closeDB();
        return  documentos;
    }

    /**
     * Same pattern as getDocumentos; the SELECT puts resultado last, at index 8, although the
     * table declares it fifth, so callers must use these indices, not the CREATE order.
     */
    public String[][] getExamenes(){
        this.openReadableDB();
        int rows[]={0,0};
        String sql="SELECT "+DBconstants.ID_EXAMEN+" , "+DBconstants.ID_CURSO+" , "+DBconstants.CODIGO_EXAMEN+
                " , "+DBconstants.NOMBRE_EXAMEN+", "+DBconstants.FECHA_INICIO+" , "+
                DBconstants.FECHA_FIN+" , "+ DBconstants.COMENTARIO+" , "+DBconstants.ESTATUS+","+DBconstants.RESULTADO+ " FROM " +
                DBconstants.TABLE_EXAMEN;
        Cursor cursor= db.rawQuery(sql,null);
        rows[0] = cursor.getCount();
        rows[1] = cursor.getColumnCount();
        String[][] examenes = new String[rows[0]][rows[1]];
        int index = 0;
        try {
            while (cursor.moveToNext()){
                examenes[index][0]=cursor.getString(0);//idExamen
                examenes[index][1]=cursor.getString(1);//idCurso
                examenes[index][2]=cursor.getString(2);//codigo
                examenes[index][3]=cursor.getString(3);//nombreExamen
                examenes[index][4]=cursor.getString(4);//fechaInicio
                examenes[index][5]=cursor.getString(5);//fechaFin
                examenes[index][6]=cursor.getString(6);//comentario
                examenes[index][7]=cursor.getString(7);//estatus
                examenes[index][8]=cursor.getString(8);//resultado
                index++;
            }

        }
        finally {
            cursor.close();
        }
        this.closeDB();
        return  examenes;
    }
    /**
     * Returns the fifteen columns of each question whose idExamen equals the argument, in SELECT
     * order; respuestaRecibida is index 11 and becomes the text N/A when NULL, so callers can spot
     * an unanswered question without a null check.
     */
    public String[][] getContenidoPreguntasExamen(String idExamen){
        this.openReadableDB();
        int rows[]={0,0};
        String sql="SELECT "+DBconstants.ID_PREGUNTA+" , "+DBconstants.ID_EXAMEN+" , "+DBconstants.NUM_PREGUNTA+
                " , "+DBconstants.TIPO_PREGUNTA+", "+DBconstants.RUTA_IMAGEN+" , "+
                DBconstants.PREGUNTA+" , "+ DBconstants.OPCIONES_RESPUESTAS+" , "+DBconstants.INDICE_RESPUESTA_CORRECTA+","+
                DBconstants.JUSTIFICACION_RESPUESTA+","+DBconstants.COMENTARIO+","+DBconstants.ESTATUS+", "+DBconstants.RESPUESTA_RECIBIDA+" , "
                    +DBconstants.NOMBRE_CURSO+","+DBconstants.RESPUESTA_RECIBIDA_TEXTO+","+DBconstants.CORRECTA_INCORRECTA+
                " FROM " + DBconstants.TABLE_PREGUNTA+" WHERE "+DBconstants.ID_EXAMEN+"=?";
        Cursor cursor= db.rawQuery(sql,new String[]{String.valueOf(idExamen)});
        rows[0] = cursor.getCount();
        rows[1] = cursor.getColumnCount();
        String[][] preguntas = new String[rows[0]][rows[1]];
        int index = 0;
        try {
            while (cursor.moveToNext()){
                preguntas[index][0]=cursor.getString(0);//idPregunta
                preguntas[index][1]=cursor.getString(1);//idExamen
                preguntas[index][2]=cursor.getString(2);//numPregunta
                preguntas[index][3]=cursor.getString(3);//tipoPregunta
                preguntas[index][4]=cursor.getString(4);//rutaImagen
                preguntas[index][5]=cursor.getString(5);//pregunta
                preguntas[index][6]=cursor.getString(6);//opcionesRespuestas
                preguntas[index][7]=cursor.getString(7);//indiceRespuestaCorrecta
                preguntas[index][8]=cursor.getString(8);//justificacionRespuesta
                preguntas[index][9]=cursor.getString(9);//comentario
                preguntas[index][10]=cursor.getString(10);//estatus
                preguntas[index][12]=cursor.getString(12);//nombreCurso
                preguntas[index][13]=cursor.getString(13);//respuestaRecibidaTexto
                preguntas[index][14]=cursor.getString(14);//correctaIncorrecta
                // Index 11 is filled separately only because it needs the NULL test; the other
                // cells are copied as they are, nulls included.
                if(cursor.isNull(11))
                    preguntas[index][11]="N/A";//respuestaRecibida
                else
                    preguntas[index][11]=cursor.getString(11);
                index++;
            }

        }
        finally {
            cursor.close();
        }
        this.closeDB();
        return  preguntas;
    }

    /**
     * estatus goes into the SQL text as a number while idDocumento is bound, so every row with
     * that idDocumento gets the new status.
     */
    public void updateDocumento(String idDocumento,int estatus){
        Log.e("ID DOC",idDocumento);
        this.openWriteableDB();
        String sql="UPDATE "+DBconstants.TABLE_DOCUMENTO+" SET "+DBconstants.ESTATUS+" = "+estatus + " WHERE "+
                DBconstants.ID_DOCUMENTO+"=?";
        db.execSQL(sql,new Object[]{idDocumento});
        this.closeDB();
    }

    public long setNuevoExamen(ContentValues values){
        openWriteableDB();
        long id= db.insert(DBconstants.TABLE_EXAMEN,null,values);
        closeDB();
        return id;
    }
    public long setNuevaPregunta(ContentValues values){
        openWriteableDB();
        long id= db.insert(DBconstants.TABLE_PREGUNTA,null,values);
        closeDB();
        return id;
    }
    /**
     * Example: estatus 3 and resultadoExamen 80 give UPDATE tExamen SET estatus=3,resultado=?
     * WHERE idExamen=? with args {80, idExamen}; passing NO_MODIFICACION drops the resultado
     * clause and binds only the id, leaving the stored result as it was.
     */
    public void setResultadoExamen(String idExamen, String resultadoExamen, int estatus){
        String resultado="";
        Object[] args={String.valueOf(idExamen)};
        // resultadoExamen must not be null, since equals is called on it.
        if(!resultadoExamen.equals("NO_MODIFICACION")){
            resultado=","+DBconstants.RESULTADO+"=?";
            args=new Object[]{resultadoExamen,String.valueOf(idExamen)};
        }

        openWriteableDB();
        // The placeholders must line up with args: the optional resultado ? comes before the WHERE
        // ?, matching the two-element array built above.
        String sql="UPDATE "+DBconstants.TABLE_EXAMEN+" SET "
                +DBconstants.ESTATUS+"="+estatus+resultado
                +" WHERE "+DBconstants.ID_EXAMEN+"=?";
        db.execSQL(sql,args);
        closeDB();
    }
    /**
     * Empties the four tables but keeps them, so later inserts need no re-creation.
     */
    public void eliminarDatosUsuario(){
        this.openWriteableDB();
        db.delete(DBconstants.TABLE_PREGUNTA,null,null);
        db.delete(DBconstants.TABLE_EXAMEN,null,null);
        db.delete(DBconstants.TABLE_CURSO,null,null);
        db.delete(DBconstants.TABLE_DOCUMENTO,null,null);
        this.closeDB();
    }

    /**
     * Matches on idExamen and numPregunta taken from values, not on idPregunta, so every row with
     * that pair is updated.
     */
    public void saveBDRespuestaRecibida(ContentValues values){
        openWriteableDB();
        String sql="UPDATE "+DBconstants.TABLE_PREGUNTA+" SET "+DBconstants.RESPUESTA_RECIBIDA+" = ?"
                +","+DBconstants.RESPUESTA_RECIBIDA_TEXTO+" = ?"
                +","+DBconstants.JUSTIFICACION_RESPUESTA+" = ?"
                +","+DBconstants.NOMBRE_CURSO+" = ?"
                +","+DBconstants.CORRECTA_INCORRECTA+" = ?"
                +" WHERE "+DBconstants.ID_EXAMEN+"=?"
                + " AND "+DBconstants.NUM_PREGUNTA+"=?";
        // String.valueOf turns a missing key into the text null, which is stored as such;
        // respuestaRecibida and numPregunta are passed as they are, so a missing one binds SQL
        // NULL, and a NULL numPregunta matches no row.
        Object[] args={values.getAsString(DBconstants.RESPUESTA_RECIBIDA),
                String.valueOf(values.getAsString(DBconstants.RESPUESTA_RECIBIDA_TEXTO)),
                String.valueOf(values.getAsString(DBconstants.JUSTIFICACION_RESPUESTA)),
                String.valueOf(values.getAsString(DBconstants.NOMBRE_CURSO)),
                String.valueOf(values.getAsString(DBconstants.CORRECTA_INCORRECTA)),
                String.valueOf(values.getAsString(DBconstants.ID_EXAMEN)),
                values.getAsString(DBconstants.NUM_PREGUNTA)};
        Log.e("QUERY_update",sql);
        db.execSQL(sql,args);
        closeDB();
    }

    /**
     * Opens the file named DATABASE_NAME at DATABASE_VERSION.
     */
    private static class DBHelper extends SQLiteOpenHelper {
        public DBHelper(Context context){
            super(context,DBconstants.DATABASE_NAME, null,DBconstants.DATABASE_VERSION);
        }
        @Override
        public void onCreate(SQLiteDatabase db){
            // Runs only when the file is first created; no table references another, so the order
            // of these statements does not matter.
            db.execSQL(DBconstants.TABLE_PREGUNTA_SQL);
            db.execSQL(DBconstants.TABLE_EXAMEN_SQL);
            db.execSQL(DBconstants.TABLE_CURSO_SQL);
            db.execSQL(DBconstants.TABLE_DOCUMENTO_SQL);
        }
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
