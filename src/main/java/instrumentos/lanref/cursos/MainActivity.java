/*
 * Shows the app's screens in one container, switches them from a navigation drawer, and copies the
 * course's documents and exams from the server into the local database. Every screen change goes
 * through mostrarFragmento, which replaces whatever fragment sits in main_fragmento. A sync builds
 * a Sincronizacion task that POSTs the session's user and course off the UI thread and hands the
 * reply to a kind-specific guardar, which inserts only ids not yet stored. Back on the UI thread,
 * the task shows a fresh list fragment on success or a message dialog on failure. Logging out
 * clears the session and the user's stored data before the login screen appears.
 */
package instrumentos.lanref.cursos;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;

import instrumentos.lanref.cursos.DB.DBHandler;
import instrumentos.lanref.cursos.DB.DBconstants;
import instrumentos.lanref.cursos.Fragments.AcercaDeFragment;
import instrumentos.lanref.cursos.Fragments.ListaDeExamenesFragment;
import instrumentos.lanref.cursos.Fragments.ListaDocumentosFragment;
import instrumentos.lanref.cursos.Fragments.ListaExamenesFragment;
import instrumentos.lanref.cursos.Fragments.LoginFragment;
import instrumentos.lanref.cursos.Fragments.MenuFragment;
import instrumentos.lanref.cursos.Services.SessionManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * The launcher activity: a navigation drawer around the fragment container main_fragmento. It
 * starts on MenuFragment, which sends the user to LoginFragment while nobody is logged in, and it
 * fetches the course's documents and exams from the server.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    //EXAMEN ELEGIDO EN LA LISTA Y SU ESTATUS, LEIDOS POR ExamenFragment
    public static String idExamen;
    /**
     * Both fields are static, so they outlive a single activity instance and are shared by
     * everything in the process.
     */
    public static int idEstatusExamen;

    /**
     * Both endpoints get the same form body from Sincronizacion. The documents endpoint replies
     * with a JSON array. The exams endpoint replies with an object holding the arrays examenes and
     * preguntas.
     */
    private static final String URL_DOCUMENTOS = "https://www.curso.example/appExamen/getDocumentos_1.php";
    private static final String URL_EXAMENES = "https://www.curso.example/appExamen/getExamenes_1.php";

    private DrawerLayout drawer;
    private ActionBarDrawerToggle toggle;
    /**
     * Each mostrarFragmento call starts a new transaction, so this field only ever holds the most
     * recent one.
     */
    private FragmentTransaction transaccionFragmento;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(this, drawer, R.string.abrir_menu, R.string.cerrar_menu);
        // The toggle must listen to the drawer so that the home icon follows opening and closing.
        // syncState then sets the icon to match the drawer's current state.
        drawer.addDrawerListener(toggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toggle.syncState();
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);

        // On re-creation, for example after a rotation, the FragmentManager restores the fragment
        // that was shown, and adding MenuFragment again would replace it.
        if (savedInstanceState == null) {
            mostrarFragmento(new MenuFragment());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle takes the home-button tap to open or close the drawer. Only other items fall
        // through to the default handling.
        return toggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // An id that matches no branch shows nothing new, but the drawer still closes and true is
        // returned, which marks the item as selected.
        int id = item.getItemId();
        if (id == R.id.nav_home) {
            mostrarFragmento(new MenuFragment());
        } else if (id == R.id.nav_documentos) {
            mostrarFragmento(new ListaDocumentosFragment());
        } else if (id == R.id.nav_examenes) {
            mostrarFragmento(new ListaDeExamenesFragment());
        } else if (id == R.id.nav_lista_examenes) {
            mostrarFragmento(new ListaExamenesFragment());
        } else if (id == R.id.nav_acerca_de) {
            mostrarFragmento(new AcercaDeFragment());
        } else if (id == R.id.nav_cerrar_sesion) {
            // The session and the stored user data are removed before LoginFragment is shown, so
            // the login screen starts with nothing left over.
            new SessionManager(this).logoutUser();
            new DBHandler(this).eliminarDatosUsuario();
            mostrarFragmento(new LoginFragment());
        }
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * The transaction is never added to the back stack, so Back does not return to the previous
     * screen. commit only schedules the replace, and it runs on a later pass of the main loop.
     */
    private void mostrarFragmento(Fragment fragmento) {
        transaccionFragmento = getFragmentManager().beginTransaction();
        transaccionFragmento.replace(R.id.main_fragmento, fragmento);
        transaccionFragmento.commit();
    }

    /**
     * Fetches the course's documents; those not stored yet are saved as downloadable and the list
     * is shown anew.
     */
    public void sincronizar_documentos() {
        new Sincronizacion(URL_DOCUMENTOS) {
            @Override
            protected void guardar(String respuesta, DBHandler dbHandler) throws JSONException {
                // Set.add returns false for an id already present, so a document stored earlier,
                // or repeated within the same reply, is inserted only once. Example: stored ids
                // {1, 2} and reply ids 2, 3, 3 give a single insert, for 3.
                Set<String> guardados = ids(dbHandler.getDocumentos());
                JSONArray documentos = new JSONArray(respuesta);
                for (int i = 0; i < documentos.length(); i++) {
                    JSONObject documento = documentos.getJSONObject(i);
                    if (guardados.add(documento.getString(DBconstants.ID_DOCUMENTO))) {
                        dbHandler.setNuevoDocumento(aValores(documento));
                    }
                }
            }

            @Override
            protected Fragment lista() {
                return new ListaDocumentosFragment();
            }
        }.execute();
    }

    /**
     * Fetches the course's exams with their questions; new exams are saved as ready to answer and
     * the list is shown anew.
     */
    public void sincronizar_examenes() {
        new Sincronizacion(URL_EXAMENES) {
            @Override
            protected void guardar(String respuesta, DBHandler dbHandler) throws JSONException {
                Set<String> guardados = ids(dbHandler.getExamenes());
                // nuevos holds only the exams inserted in this run, so questions are saved just
                // for those. Example: with exam 10 already stored and a reply holding exams 10 and
                // 11, only the questions of 11 are inserted, and those of 10 are not added twice.
                Set<String> nuevos = new HashSet<>();
                JSONObject datos = new JSONObject(respuesta);
                JSONArray examenes = datos.getJSONArray("examenes");
                for (int i = 0; i < examenes.length(); i++) {
                    JSONObject examen = examenes.getJSONObject(i);
                    String id = examen.getString(DBconstants.ID_EXAMEN);
                    if (guardados.add(id)) {
                        nuevos.add(id);
                        dbHandler.setNuevoExamen(aValores(examen));
                    }
                }
                // A reply without the preguntas key makes getJSONArray throw. doInBackground
                // reports that as a failed sync, even though the new exams above were already
                // inserted.
                JSONArray preguntas = datos.getJSONArray("preguntas");
                for (int i = 0; i < preguntas.length(); i++) {
                    JSONObject pregunta = preguntas.getJSONObject(i);
                    if (nuevos.contains(pregunta.getString(DBconstants.ID_EXAMEN))) {
                        dbHandler.setNuevaPregunta(aValores(pregunta));
                    }
                }
            }

            @Override
            protected Fragment lista() {
                return new ListaDeExamenesFragment();
            }
        }.execute();
    }

    //LOS IDS (PRIMERA COLUMNA) DE LAS FILAS YA GUARDADAS
    private static Set<String> ids(String[][] filas) {
        // Column 0 of each row must be the id. An empty table gives an empty set, so every id in
        // the reply counts as new.
        Set<String> ids = new HashSet<>();
        for (String[] fila : filas) {
            ids.add(fila[0]);
        }
        return ids;
    }

    //CADA CLAVE DEL OBJETO ES EL NOMBRE DE UNA COLUMNA DE LA TABLA; LO NUEVO QUEDA DESCARGABLE
    private static ContentValues aValores(JSONObject objeto) throws JSONException {
        // JSON nulls become null column values rather than text, and numbers are stored through
        // getString as text. ESTATUS is put after the loop, so it overrides any status sent by the
        // server. Example: {idDocumento: 5, estatus: 3} stores idDocumento "5" and estatus
        // DESCARGABLE.
        ContentValues valores = new ContentValues();
        Iterator<String> claves = objeto.keys();
        while (claves.hasNext()) {
            String clave = claves.next();
            valores.put(clave, objeto.isNull(clave) ? null : objeto.getString(clave));
        }
        valores.put(DBconstants.ESTATUS, DBconstants.DESCARGABLE);
        return valores;
    }

    public void showMessage(String mensaje) {
        // This creates a view, so it must run on the UI thread, as it does from onPostExecute. The
        // OK button only dismisses the dialog.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setMessage(mensaje);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * POSTs the user and course of the session to urlPath, stores the reply off the UI thread,
     * then shows the list again or a message when the request or the reply fails.
     */
    private abstract class Sincronizacion extends AsyncTask<Void, Void, Boolean> {

        private final String urlPath;
        /**
         * Both the session details and the database handler are read when the task is constructed
         * on the UI thread. The background step only uses them afterwards.
         */
        private final ArrayList<String> sessionData = new SessionManager(MainActivity.this).getUserDetails();
        private final DBHandler dbHandler = new DBHandler(MainActivity.this);

        Sincronizacion(String urlPath) {
            this.urlPath = urlPath;
        }

        /**
         * Runs on the background thread with the complete reply text. A JSONException thrown here
         * turns the whole sync into a failure.
         */
        protected abstract void guardar(String respuesta, DBHandler dbHandler) throws JSONException;

        /**
         * Called on the UI thread only after guardar has succeeded, and gives the new fragment to
         * show.
         */
        protected abstract Fragment lista();

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(urlPath).openConnection();
                // setDoOutput is required for a request body to be written. The body is a
                // URL-encoded form built from the fourth and seventh session entries. Example: a
                // course value of "curso 1" is sent as curso=curso+1.
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setDoInput(true);
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes("usuario=" + URLEncoder.encode(sessionData.get(3), "UTF-8")
                        + "&curso=" + URLEncoder.encode(sessionData.get(6), "UTF-8"));
                wr.flush();
                wr.close();
                // For an HTTP error status, getInputStream throws IOException, so a failing server
                // response ends in the catch block and the error dialog.
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                StringBuilder respuesta = new StringBuilder();
                String linea;
                // readLine drops the line breaks, so the lines are joined directly. This keeps the
                // JSON valid, because a raw newline can only appear between JSON tokens.
                while ((linea = br.readLine()) != null) {
                    respuesta.append(linea);
                }
                br.close();
                guardar(respuesta.toString(), dbHandler);
                return true;
            } catch (IOException | JSONException e) {
                Log.e("sincronizar", urlPath, e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean exito) {
            // onPostExecute runs on the UI thread, which allows both the fragment replace and the
            // dialog here.
            if (exito) {
                mostrarFragmento(lista());
            } else {
                showMessage("No se pudo obtener la información del servidor");
            }
        }
    }
}
