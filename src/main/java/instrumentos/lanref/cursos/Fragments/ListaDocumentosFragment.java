/*
 * Lists the documents stored in the local database in a RecyclerView, and a SearchView filters the
 * list through the adapter's filter. Tapping a row's main area on a document not yet marked
 * downloaded starts a DownloadManager download into public Downloads, but only while a network is
 * up. A receiver built for that tap waits for the download's completion broadcast. On success it
 * marks the row downloaded in the database, then closes the progress dialog and swaps in a fresh
 * instance of this fragment so the list is read again. Tapping the background of a downloaded row
 * finds its file under Downloads and opens it as a PDF through a FileProvider URI.
 */
package instrumentos.lanref.cursos.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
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
import android.widget.Toast;

import instrumentos.lanref.cursos.Adapter.DataAdapterRecyclerViewDocumentos;
import instrumentos.lanref.cursos.DB.DBHandler;
import instrumentos.lanref.cursos.DB.DBconstants;
import instrumentos.lanref.cursos.Interfaces.OnClickListenerInterface;
import instrumentos.lanref.cursos.MainActivity;
import instrumentos.lanref.cursos.Model.Documento;
import instrumentos.lanref.cursos.R;
import instrumentos.lanref.cursos.Services.SessionManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class ListaDocumentosFragment extends Fragment {

    private View rootView;
    private DataAdapterRecyclerViewDocumentos mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Rows handed to the adapter, in the order getDocumentos returns them.
     */
    private ArrayList<Documento> mArrayList;
    private FragmentTransaction transaccionFragmento;
    private DBHandler dbHandler;
    private ProgressDialog progressDialog;
    /**
     * Holds only the receiver built by the latest tap; each tap overwrites it.
     */
    private BroadcastReceiver downloadCompleteReceiver;

    private String downloadCompleteIntentName = DownloadManager.ACTION_DOWNLOAD_COMPLETE;
    /**
     * One filter for the system's download-complete broadcast, shared by every receiver this
     * fragment registers.
     */
    private IntentFilter downloadCompleteIntentFilter = new IntentFilter(downloadCompleteIntentName);
    /**
     * Set in onAttach; the download receiver uses it to unregister itself and to run the fragment
     * transaction.
     */
    private Activity mainActivity;
    /**
     * From SessionManager.getUserDetails; onOptionsItemSelected reads its first three entries, so
     * it must hold at least three.
     */
    private ArrayList<String> sessionData;
    private SessionManager sessionManager;


    public String directorioPrincipal="xxx";
    public String nombreArchivoDTJ="demos.json";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance){
        rootView = inflater.inflate(R.layout.fragment_lista_documentos, container, false);

        sessionManager = new SessionManager(getActivity());
        sessionData = sessionManager.getUserDetails();

        setHasOptionsMenu(true);

        dbHandler = new DBHandler(getActivity());
        mArrayList = new ArrayList<>();
        // Each row must have at least nine columns: 0 id, 1 code, 2 title, 3 description, 4
        // download URL, 5 local location, 6 date, 7 status, 8 weight.
        String[][] documentosResult = dbHandler.getDocumentos();
        // The click listeners index this array by the row's index in mArrayList, so it must stay in
        // the same order as mArrayList.
        final Documento[] documentos = new Documento[documentosResult.length];
        // An empty query result leaves mArrayList empty, and the adapter shows no rows.
        if (documentosResult.length > 0){
            for(int i=0; i<documentos.length; i++){
                documentos[i] = new Documento();
                documentos[i].setIdDocumento(documentosResult[i][0]);
                documentos[i].setCodigoDocumento(documentosResult[i][1]);
                documentos[i].setTitulo(documentosResult[i][2]);
                documentos[i].setDescripcion(documentosResult[i][3]);


                documentos[i].setFecha(documentosResult[i][6]);
                documentos[i].setEstatus(documentosResult[i][7]);
                // Column 4 is the remote URL to fetch and column 5 the path relative to Downloads,
                // used both as the download destination and to find the file later.
                documentos[i].setUrlDescarga(documentosResult[i][4]);
                documentos[i].setUrlUbicacionLocal(documentosResult[i][5]);

                documentos[i].setPeso(documentosResult[i][8]);

                mArrayList.add(documentos[i]);
            }
        }

        Log.e("count", String.valueOf(documentosResult.length));

        //RECYCLERVIEW
        mRecyclerView = rootView.findViewById(R.id.cardRecyclerViewDocumentos);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets mArrayList itself; search filtering is done inside the adapter.
        mAdapter = new DataAdapterRecyclerViewDocumentos(mArrayList);
        mRecyclerView.setAdapter(mAdapter);
        //END RECYCLERVIEW

        mAdapter.setOnClickListenerInterface(new OnClickListenerInterface() {
            @Override
            public void onMainItemClick(final int pos) {

                // A new receiver is built on every tap. It captures pos and the id of its own
                // download, the only one whose completion it handles before it is unregistered.
                final long[] idDescarga = {-1};
                downloadCompleteReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Completions of any other download, such as one started by an earlier
                        // tap, return here and leave this receiver registered.
                        if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != idDescarga[0]) {
                            return;
                        }
                        // Unregistering on the first matching broadcast means each receiver
                        // handles exactly one completion.
                        mainActivity.unregisterReceiver(this);

                        // Marca el documento como descargado, si la descarga terminó bien, y recarga la lista
                        Cursor descarga = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE))
                                .query(new DownloadManager.Query().setFilterById(idDescarga[0]));
                        // moveToFirst is false when the download record is gone. A failed or
                        // missing download leaves the database status unchanged, yet the dialog is
                        // still closed and the list still reloaded.
                        if (descarga.moveToFirst() && descarga.getInt(descarga.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                            dbHandler.updateDocumento(documentos[pos].getIdDocumento(), DBconstants.DESCARGADO);
                        }
                        descarga.close();

                        // progressDialog is the field, so this closes whichever dialog the latest
                        // tap showed.
                        progressDialog.dismiss();

                        // A new instance runs onCreateView again, which re-reads getDocumentos so
                        // the row's new status appears.
                        transaccionFragmento = mainActivity.getFragmentManager().beginTransaction();
                        transaccionFragmento.replace(R.id.main_fragmento, new ListaDocumentosFragment());
                        transaccionFragmento.commit();
                    }
                };

                Log.e("ESTATUS", String.valueOf(documentos[pos].getEstatus()));

                // The status string is parsed to an Integer, so a non-numeric status throws
                // NumberFormatException. Rows already marked downloaded ignore this tap.
                if (!Integer.valueOf(documentos[pos].getEstatus()).equals(DBconstants.DESCARGADO)) {
                    if(getInternetConnection()) {
                        progressDialog = ProgressDialog.show(getActivity(), null, "Descargando...", true);
                        Log.e("Download", "POR DESCARGAR");

                        // The receiver is registered before enqueue, so the completion broadcast
                        // can't be missed. It is delivered on the main thread, which is also
                        // running this click, so idDescarga[0] is set before onReceive can compare
                        // it.
                        getActivity().registerReceiver(downloadCompleteReceiver, downloadCompleteIntentFilter);
                        //Con esto se descarga
                        idDescarga[0] = downloadDocument(getActivity(), documentos[pos].getUrlDescarga(), documentos[pos].getUrlUbicacionLocal());
                    }else{
                        showMessage("Se necesita una conexión a internet para descargar documentos");
                    }
                }
            }

            @Override
            public void onFondoClick(int pos) {
                // Rows not yet downloaded do nothing on a background tap.
                if(Integer.valueOf(documentos[pos].getEstatus()).equals(DBconstants.DESCARGADO)) {

                    // AQUI SE ABRIRA EL PDF, EL URL UBICACION YA DEBERA INLCUIR LA EXTENCION.
                    // An empty directory name resolves the file straight under Downloads, where
                    // downloadDocument puts it.
                    File file = crearArchivoDirectorio(getActivity(), "", documentos[pos].getUrlUbicacionLocal());

                    openPdf(file);
                }
            }

        });

        SearchView searchView =  rootView.findViewById(R.id.searchFilterDocumentos);
        search(searchView);

        return rootView;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mainActivity = activity;
    }

    /**
     * Returns true only when an active network exists and reports itself both connected and
     * available; a null active network counts as offline.
     */
    public boolean getInternetConnection() {
        boolean status;
        ConnectivityManager conMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        if (activeNetwork == null) {
            status = false;
        }
        else if(!activeNetwork.isConnected()){
            status = false;
        }
        else if(!activeNetwork.isAvailable()){
            status = false;
        }
        else{
            status = true;
        }
        return status;
    }

    private void openPdf(File file) {

        // getUriForFile throws IllegalArgumentException if the file lies outside the paths this
        // provider authority is set up to share.
        Uri uri = FileProvider.getUriForFile(getActivity(), "instrumentos.lanref.epidemos.provider", file);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


        try
        {
            // With no PDF viewer installed, the user sees a toast; any other exception is only
            // logged.
            startActivity(Intent.createChooser(intent, "Open File"));

        }
        catch (ActivityNotFoundException e)
        {
            Toast.makeText(getActivity(), "No Application available to view pdf",
                    Toast.LENGTH_LONG).show();
        }
        catch (Exception e)
        {
            Log.d("voila", "Some error for budget" + e.getMessage());
        }
    }

    /**
     * Below SDK 24 it passes a plain file URI. From 24 on, when the file exists, it builds a
     * FileProvider URI and grants read and write access on it to each package that
     * queryIntentActivities returns.
     */
    private void openFile(File archivo) {
        if (archivo.exists()) {
            Log.e("voila", archivo.getAbsolutePath());
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            if (Build.VERSION.SDK_INT < 24) {
                intent.setDataAndType(Uri.fromFile(archivo), "application/pdf");
            }
            else if (archivo.exists()) {
                Uri documentOpen = FileProvider.getUriForFile(getActivity(), "instrumentos.lanref.epidemos.provider", archivo);
                List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    getActivity().grantUriPermission(packageName, documentOpen, Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                intent.setDataAndType(documentOpen, "application/pdf");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            //Si no existe una app que abra el pdf o doc va a crashear la app si se intenta abrirlo con el intent.
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(intent);
            }
        } catch (Exception e) {
            System.out.println("Exception " + e);
        }
    }

    /**
     * Returns a File for nombreArchivo inside nombreDirectorio, or the directory itself when
     * nombreArchivo is null. The base folder is public Downloads on every SDK level.
     */
    public File crearArchivoDirectorio(Context context, String nombreDirectorio, @Nullable String nombreArchivo)
    {
        File sdCard;
        File file;

        Log.e("Ficheros", "SDK_INT: " + Build.VERSION.SDK_INT);

        // The three branches differ by SDK level. From R on, only the folder is created and the
        // File is returned without creating the file. From O to Q, and below O, an empty file is
        // also created when missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            Log.e("30 -11", "SDK_INT: " + Build.VERSION.SDK_INT);

            // With nombreDirectorio "" the path becomes Downloads + "//", which File normalizes to
            // Downloads itself, so ("", "a.pdf") resolves to Downloads/a.pdf.
            File publicDocumentsFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "/" + nombreDirectorio + "/");
            if (!publicDocumentsFolder.exists()) {
                publicDocumentsFolder.mkdirs();
            }

            File myFile = null;
            if(nombreArchivo != null){
                myFile = new File (publicDocumentsFolder, nombreArchivo);
            }else{
                myFile = publicDocumentsFolder;
            }

            Log.e("Ficheros", "PATH: " + myFile.getAbsolutePath() + " IS directory: " + myFile.exists());
            Log.e("Ficheros", "dir exists: " + publicDocumentsFolder.exists());
            Log.e("Ficheros", "file exists: " + myFile.exists());
            Log.e("Ficheros", "fileSpace: " + myFile.getFreeSpace());

            file = myFile;

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.e("26 -11", "SDK_INT: " + Build.VERSION.SDK_INT);

            File myFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + nombreDirectorio  +"/");

            try {
                if (!myFile.exists()) {
                    // createDirectory makes one level only and throws IOException if the parent is
                    // missing. The catch below then leaves myFile as the directory, without
                    // nombreArchivo appended.
                    Files.createDirectory(Paths.get(myFile.getAbsolutePath()));
                    Log.e("EXISTE", "existe");
                }

                if (nombreArchivo != null) {
                    myFile = new File (myFile, nombreArchivo);
                    try {
                        if (!myFile.exists()) {
                            // When the file was already downloaded it exists and is left
                            // untouched; otherwise an empty file is created under that name.
                            myFile.createNewFile();
                        }
                    } catch (Exception e) {
                        Log.e("Ficheros", "Error: " + e);
                    }
                }

            } catch (IOException ex) {
                ex.printStackTrace();
                Log.e("Ficheros", "Exception: " + ex.toString());
            }

            Log.e("Ficheros", "PATH: " + myFile.getAbsolutePath() + " IS directory: " + myFile.isDirectory());

            file = myFile;


        } else {
            Log.e("else", "SDK_INT: " + Build.VERSION.SDK_INT);
            sdCard = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + nombreDirectorio + "/");
            if (!sdCard.exists()) {
                // mkdir creates only the last level, and its result is not checked.
                sdCard.mkdir();
            }

            File myFile = null;
            if (nombreArchivo != null) {
                try {
                    myFile = new File(sdCard, nombreArchivo);
                    try {
                        if (!myFile.exists()) {
                            myFile.createNewFile();
                        }
                    } catch (Exception e) {
                        Log.e("Ficheros", "Error: " + e);
                    }
                } catch (Exception e) {
                    Log.e("Ficheros", "Error: " + e);
                }
            }else{
                myFile = sdCard;
            }

            Log.e("Ficheros", "PATH: " + myFile.getAbsolutePath() + " IS directory: " + myFile.isDirectory());

            file = myFile;

        }

        Log.e("Ficheros", "AbsolutePath: " + file.getAbsolutePath());

        return file;
    }

    /**
     * Returns the enqueue id, which the completion broadcast carries back.
     */
    public long downloadDocument(Context context, String reference, String path)
    {
        // The download runs over Wi-Fi or mobile data but not while roaming, and no system
        // notification is shown.
        DownloadManager mgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        Uri downloadUri = Uri.parse(reference);
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI |
                DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false).setTitle("Descarga")
                .setDescription("Descargando...").setMimeType("application/pdf")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);

        // path is relative to public Downloads. That is why crearArchivoDirectorio with an empty
        // directory name finds the same file.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, path);

        return mgr.enqueue(request);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        Log.e("ID OPTIONS MENU", String.valueOf(id));

        // The download item always returns true, even offline or without session data. Any other
        // item returns false so the activity can handle it.
        if (id == R.id.action_download) {
            if (getInternetConnection()) {
                // get(0) through get(2) throw IndexOutOfBoundsException if the session list holds
                // fewer than three entries.
                if ((sessionData.get(0) != null) && (sessionData.get(1) != null) && (sessionData.get(2) != null)) {
                    ((MainActivity) getActivity()).sincronizar_documentos();
                }
            }else{
                showMessage("Se necesita una conexión a internet para descargar documentos");
            }

            return true;
        }
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
        // The shared main menu is inflated, and this fragment makes its download action visible.
        MenuItem item = menu.findItem(R.id.action_download);
        item.setVisible(true);
    }

    private void search(SearchView searchView) {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Returning false leaves submit to the SearchView's default handling; filtering
                // already happens on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke re-filters the adapter with the full current text.
                if (mAdapter != null)
                    mAdapter.getFilter().filter(newText);

                return true;
            }

        });

    }

    public void showMessage(final String message) {

        // The dialog stays cancelable by back or outside touch; the OK button also dismisses it.
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }

                });
        alertDialog.show();
    }

}
