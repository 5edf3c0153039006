/*
 * Shows the exams stored in the local database as a filterable card list and acts on a tapped exam
 * according to its status. onCreateView turns the rows from DBHandler.getExamenes into Examen
 * objects, gives them to the adapter, and wires up the click listener and the search box. An exam
 * that can be taken asks for confirmation and then opens ExamenFragment. A graded exam, when a
 * network is present, asks for confirmation and then posts the grade through PostClass. A sent
 * exam opens ExamenFragment directly. The selected exam is passed on through static fields of
 * MainActivity, and a successful post marks the exam as sent and reloads this list.
 */
package instrumentos.lanref.cursos.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import instrumentos.lanref.cursos.Adapter.DataAdapterRecyclerViewExamenes;
import instrumentos.lanref.cursos.DB.DBHandler;
import instrumentos.lanref.cursos.DB.DBconstants;
import instrumentos.lanref.cursos.Interfaces.OnClickListenerInterface;
import instrumentos.lanref.cursos.MainActivity;
import instrumentos.lanref.cursos.Model.Examen;
import instrumentos.lanref.cursos.R;
import instrumentos.lanref.cursos.Services.SessionManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class ListaDeExamenesFragment extends Fragment {

    //ELEMENTOS DE CONTROL
    private FragmentTransaction transaccionFragmento;
    /**
     * Inflated again on every onCreateView, so the list is rebuilt from the database each time the
     * fragment's view is created.
     */
    private View rootView;

    //ELEMENTOS CARD VIEW
    private RecyclerView mRecyclerView;
    private DataAdapterRecyclerViewExamenes mAdapter;
    /**
     * Backs the adapter; it holds the same Examen objects, in the same order, as the local
     * examenes array that the click handler indexes by position.
     */
    private ArrayList<Examen> mArrayList;

    //OBJETO DE LA BASE DE DATOS SQLITE
    private DBHandler dbHandler;

    //BROADCAST MANAGER PARA IDENTIFICAR LA FINALIZACIÓN DE UNA DESCARGA
    private BroadcastReceiver downloadCompleteReceiver;
    private String downloadCompleteIntentName = "android.intent.action.DOWNLOAD_COMPLETE";
    private IntentFilter downloadCompleteIntentFilter = new IntentFilter(downloadCompleteIntentName);

    /**
     * Replaced by the dialog that enviarCalificacion shows; PostClass.onPostExecute dismisses
     * whatever this field holds at that moment.
     */
    private ProgressDialog progressDialog;

    private SessionManager sessionManager;
    /**
     * Session values by index: 0 to 2 must be non-null before a sync is started, 3 is sent as the
     * user and 6 as the course.
     */
    private ArrayList<String> sessionData;

    private Activity mainActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_lista_de_examenes, container, false);
        progressDialog = new ProgressDialog(getActivity());
        sessionManager = new SessionManager(getActivity());
        sessionData = sessionManager.getUserDetails();
        setHasOptionsMenu(true);

        //INSTANCIANDO EL OBJETO BASE DE DATOS
        dbHandler = new DBHandler(getActivity());
        mArrayList = new ArrayList<Examen>();

        // Each row is an array of column strings; columns 0 to 3 and 5 to 8 are copied into the
        // Examen, and column 4 is skipped. For example, row[7] becomes the status that decides
        // what a tap does.
        final String[][] arreglo = dbHandler.getExamenes();
        // Declared final so the click listener can index it by the position of the tapped card.
        final Examen[] examenes = new Examen[arreglo.length];
        // With no rows this check fails, no cards are built and the adapter starts empty.
        if (arreglo.length > 0) {
            for (int i = 0; i < arreglo.length; i++) {
                examenes[i] = new Examen();
                examenes[i].setIdExamen(arreglo[i][0]);
                examenes[i].setCurso(arreglo[i][1]);
                examenes[i].setCodigoExamen(arreglo[i][2]);
                examenes[i].setNombreExamen(arreglo[i][3]);
                examenes[i].setFecha(arreglo[i][5]);
                examenes[i].setDescripcion(arreglo[i][6]);
                examenes[i].setEstatus(arreglo[i][7]);
                examenes[i].setResultado(arreglo[i][8]);
                mArrayList.add(examenes[i]);
            }
        }

        mRecyclerView = rootView.findViewById(R.id.cardRecyclerViewExamenes);
        mRecyclerView.setHasFixedSize(true);

        //SETTING THE LAYOUT MANAGER
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        //PASANDO EL ARREGLO AL ADAPTER
        mAdapter = new DataAdapterRecyclerViewExamenes(mArrayList);
        mRecyclerView.setAdapter(mAdapter);

        // Branches on the status string, which is parsed with Integer.valueOf, so a non-numeric
        // status throws NumberFormatException. A status that matches none of the three constants
        // does nothing.
        mAdapter.setOnClickListenerInterface(new OnClickListenerInterface() {
            @Override
            public void onFondoClick(final int position) {
                //SEGÚN EL ESTATUS DEL EXAMEN: 1 EVALUAR, 3 ENVIAR CALIFICACIÓN, 4 VER EXAMEN
                if(Integer.valueOf(examenes[position].getEstatus()).equals(DBconstants.DESCARGABLE)) {
                    final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                    // Not cancelable, so the dialog only closes through one of its two buttons.
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage("¿Desea evaluar el examen " + examenes[position].getNombreExamen() + " ?");
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "ACEPTAR", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The selected id and status are stored in MainActivity's static
                            // fields before the new ExamenFragment is committed.
                            MainActivity.idExamen = examenes[position].getIdExamen();
                            MainActivity.idEstatusExamen = Integer.valueOf(examenes[position].getEstatus());
                            transaccionFragmento = getFragmentManager().beginTransaction();
                            transaccionFragmento.replace(R.id.main_fragmento, new ExamenFragment());
                            // Keeps the list on the back stack, so Back returns to it from the
                            // exam.
                            transaccionFragmento.addToBackStack("Examen");
                            transaccionFragmento.commit();
                            ((MainActivity) getActivity()).getSupportActionBar().setTitle("Examen");
                        }
                    });
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCELAR", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.show();
                } else {
                    if(Integer.valueOf(examenes[position].getEstatus()).equals(DBconstants.CALIFICADO)) {
                        // Connectivity is checked before the dialog is shown, so no confirmation
                        // is offered while offline.
                        if(getInternetConnection()) {
                            final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                            alertDialog.setCancelable(false);
                            alertDialog.setMessage("¿Desea enviar el siguiente examen " + examenes[position].getNombreExamen() + " ?");
                            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "ACEPTAR", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Sends the id and the stored result; the question rows are
                                    // read later inside PostClass.
                                    enviarCalificacion(examenes[position].getIdExamen(), examenes[position].getResultado());
                                }
                            });
                            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCELAR", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog.show();
                        } else {
                            showMessage("Se necesita conexión a internet para poder enviar la calificación de este examen");
                        }

                    } else {
                        // A sent exam opens without a confirmation dialog and goes through the
                        // same static-field handoff as the DESCARGABLE branch.
                        if(Integer.valueOf(examenes[position].getEstatus()).equals(DBconstants.ENVIADO)) {
                            MainActivity.idExamen = examenes[position].getIdExamen();
                            MainActivity.idEstatusExamen = Integer.valueOf(examenes[position].getEstatus());
                            transaccionFragmento = getFragmentManager().beginTransaction();
                            transaccionFragmento.replace(R.id.main_fragmento, new ExamenFragment());
                            transaccionFragmento.addToBackStack("Examen");
                            transaccionFragmento.commit();
                            ((MainActivity) getActivity()).getSupportActionBar().setTitle("Examen");
                        }
                    }
                }
            }
            @Override
            public void onMainItemClick(int position) {}
        });

        //INSTANCIANDO EL CONTROL SEARCHVIEW
        SearchView searchView = rootView.findViewById(R.id.searchFilterExamenes);
        // Typing in the search box filters the adapter (see search).
        search(searchView);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mainActivity = activity;
    }

    /**
     * Returns true only when an active network exists, is connected and is available.
     * getActiveNetworkInfo returns null when there is no active network, and that case gives
     * false.
     */
    public boolean getInternetConnection() {
        ConnectivityManager conMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo == null){
            return false;
        } else {
            if(!netInfo.isConnected()) {
                return false;
            } else {
                if(!netInfo.isAvailable()){
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        Log.e("ID OPTIONS MENU", String.valueOf(id));

        // The download item starts MainActivity's sync only when the device is online and the
        // first three session values are non-null. If a session value is missing, nothing happens
        // and no message is shown. The item counts as handled in every case, while any other item
        // returns false.
        if(id == R.id.action_download) {
            System.out.println("AQUI ESTAMOS");
            if(getInternetConnection()) {
                if(sessionData.get(0) != null && sessionData.get(1) != null && sessionData.get(2) != null) {
                    ((MainActivity) getActivity()).sincronizar_examenes();
                }
            } else {
                showMessage("Se necesita una conexión a internet para descargar documentos");
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.main, menu);
        // Inflating R.menu.main brings in the download item, which is then forced visible for this
        // screen.
        MenuItem downloadDocumentos = menu.findItem(R.id.action_download);
        downloadDocumentos.setVisible(true);
    }

    private void search(SearchView searchView) {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                if(mAdapter != null) {
                    // Filtering runs on each keystroke; the null check covers a change event
                    // arriving before the adapter has been created.
                    mAdapter.getFilter().filter(newText);
                }
                // Returning true marks the text change as handled. Submit returns false, so the
                // SearchView's default submit behavior still runs.
                return true;}
        });
    }

    /**
     * Shows a simple dialog with one OK button that only dismisses it.
     */
    public void showMessage(String mensaje) {
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setMessage(mensaje);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    private void enviarCalificacion(String idExamen, String resultado) {
        // Passes session index 3 as the user and index 6 as the course. The task's onPostExecute
        // is posted to the main thread, which is still running this method, so the progress dialog
        // on the next line is shown before the task tries to dismiss it.
        new PostClass(getActivity(), sessionData.get(3), idExamen, resultado, sessionData.get(6)).execute();
        progressDialog = ProgressDialog.show(getActivity(), null, "Enviando...", true);
    }

    /**
     * Posts one exam's result and its question data to the server in the background, then updates
     * the local database and the UI on the main thread.
     */
    private class PostClass extends AsyncTask<String, Void, String> {

        private final Context context;
        private final String urlPath;

        private String usuario;
        private String idExamen;
        private String resultado;
        private String curso;

        public PostClass(Context c, String usuario, String idExamen, String resultado, String curso){
            // The endpoint is fixed; the constructor takes no URL, and the varargs of execute()
            // are ignored.
            this.urlPath = "https://www.curso.example/appExamen/setRespuestasExamenes_1.php";
            this.context = c;
            this.usuario = usuario;
            this.idExamen = idExamen;
            this.resultado = resultado;
            this.curso = curso;
        }

        @Override
        protected void onPostExecute(String result){
            super.onPostExecute(result);
            progressDialog.dismiss();
            Log.e("response", result);
            // doInBackground never returns null, because respuesta starts as an empty string. A
            // failed request therefore returns "", which is not "success" and leads to the error
            // message.
            if(result.equals("success")){
                // Marks the exam as ENVIADO with the result "NO_MODIFICACION", so on the next
                // build of the list a tap opens it for viewing instead of sending it again.
                dbHandler.setResultadoExamen(idExamen, "NO_MODIFICACION", DBconstants.ENVIADO);
                transaccionFragmento = getFragmentManager().beginTransaction();
                // Replaces this fragment with a new instance, which reloads the list from the
                // database. The transaction is not added to the back stack.
                transaccionFragmento.replace(R.id.main_fragmento, new ListaDeExamenesFragment());
                transaccionFragmento.commit();
            } else {
                // "error_server", or no reply at all when the request failed
                showMessage("Hubo un error al enviar los datos");
            }
        }

        @Override
        protected String doInBackground(String... urls) {
            // Stays empty when any exception is caught, which makes onPostExecute show the error.
            String respuesta = "";
            // Form body, built for example as
            // "usuario=u1&resultado=8&idexamen=5&curso=c2&preguntas=" followed by the question
            // block. Every value passes through Uri.encode.
            StringBuilder postData = new StringBuilder();

            //CADA VALOR DEL FORMULARIO VA CODIFICADO (UTF-8)
            postData.append("usuario=" + Uri.encode(usuario) + "&" +
                    "resultado=" + Uri.encode(resultado) + "&" +
                    "idexamen=" + Uri.encode(idExamen) + "&" +
                    "curso=" + Uri.encode(curso) + "&" +
                    "preguntas=");

            //OBTENIENDO INFORMACIÓN DE LAS PREGUNTAS DE ESTE EXAMEN
            //CAMPOS DE CADA PREGUNTA SEPARADOS POR "*", PREGUNTAS SEPARADAS POR ";"
            String[][] arreglo = dbHandler.getContenidoPreguntasExamen(idExamen);
            // Each question row is sent as columns 1, 12, 2 through 8, 11, 13 and 14, in that
            // order. Uri.encode leaves "*" unescaped, so the field separators stay literal after
            // encoding. With no questions, "preguntas=" is sent empty.
            for(int i = 0; i < arreglo.length; i++) {
                postData.append(Uri.encode(arreglo[i][1] + "*" +
                        arreglo[i][12] + "*" +
                        arreglo[i][2] + "*" +
                        arreglo[i][3] + "*" +
                        arreglo[i][4] + "*" +
                        arreglo[i][5] + "*" +
                        arreglo[i][6] + "*" +
                        arreglo[i][7] + "*" +
                        arreglo[i][8] + "*" +
                        arreglo[i][11] + "*" +
                        arreglo[i][13] + "*" +
                        arreglo[i][14]
                ));
                // A ";" is added only between questions. For example, three rows give "a;b;c" with
                // no ";" at the end.
                if(i != (arreglo.length - 1)) {
                    postData.append(";");
                }
            }
            System.out.println("URL: " + postData.toString());
            HttpURLConnection conn = null;
            try {
                URL url = new URL(urlPath);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setDoInput(true);
                // writeBytes keeps only the low byte of each char. Because every value was
                // percent-encoded, the body is pure ASCII and nothing is lost.
                DataOutputStream printout = new DataOutputStream(conn.getOutputStream());
                printout.writeBytes(postData.toString());
                printout.flush();
                printout.close();

                // For an error status, getInputStream below throws IOException, so the method
                // returns "" and the error message is shown.
                int responseCode = conn.getResponseCode();
                System.out.println("STEP 2");

                final StringBuilder log = new StringBuilder("Request URL " + url)
                        .append(System.getProperty("line.separator") + "Request Parameters " + postData)
                        .append(System.getProperty("line.separator") + "Response Code " + responseCode)
                        .append(System.getProperty("line.separator") + "Type POST");

                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String output;
                System.out.println("output==" + br.toString());
                // Lines are joined without separators, so a reply of "success" followed by a
                // newline still compares equal to "success".
                while ((output = br.readLine()) != null) {
                    sb.append(output);
                }

                br.close();
                respuesta = sb.toString();
                System.out.println(respuesta);

                log.append(System.getProperty("line.separator") + "Response " + System.getProperty("line.separator") + System.getProperty("line.separator") + sb.toString());

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("FINAL STEP");
                    }
                });
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs on both success and failure, so the connection is released even when an
                // exception is thrown.
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return respuesta;
        }
    }
}
