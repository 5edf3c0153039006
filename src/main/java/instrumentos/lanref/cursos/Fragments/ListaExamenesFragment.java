/*
 * Shows a fixed exam list built from in-code arrays, one entry, in a ListView through CustomList.
 * Tapping any entry replaces the main fragment with ExamenFragment and renames the action bar. The
 * main menu is inflated with its download action made visible.
 */
package instrumentos.lanref.cursos.Fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import instrumentos.lanref.cursos.DB.DBHandler;
import instrumentos.lanref.cursos.MainActivity;
import instrumentos.lanref.cursos.R;
import instrumentos.lanref.cursos.Services.CustomList;

public class ListaExamenesFragment extends Fragment {

    private View rootView, dialogView;
    private ListView listView;
    private TextView tvNothingToShow;
    private ProgressDialog progress;
    private FragmentTransaction transaccionFragmento;
    private DBHandler dbHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance){

        rootView = inflater.inflate(R.layout.fragment_lista_examenes,container, false);
        Log.e("fragEnvio", "EST ENTRÉ");

        tvNothingToShow = rootView.findViewById(R.id.tvNothingToShow);

        progress = new ProgressDialog(getActivity());
        listView = rootView.findViewById(R.id.listView);

        dbHandler = new DBHandler(getActivity());

        crearListaDeDatos();

        return rootView;
    }

    private void crearListaDeDatos() {

        // Values at the same index across these arrays describe one exam, so adding an exam means
        // adding a value to every array.
        String[] id = new String[] {
                "1"
        };
        String[] titulo = new String[] {
                "Conceptos"
        };
        String[] materia = new String[] {
                "Epidemiología"
        };
        String[] grupo = new String[] {
                "FIT612"
        };
        String[] fecha = new String[] {
                "12-05-2018"
        };
        String[] estatus = new String[] {
                "1"
        };

        // id is passed twice, once in the place after fecha. The last argument is null.
        CustomList adapter = new CustomList(getActivity(), id, titulo, materia, grupo, fecha, id, estatus, "Examen:", "Materia", "Grupo:", "Fecha", null);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every position opens the same ExamenFragment; position and id are not passed on.
                transaccionFragmento = getFragmentManager().beginTransaction();
                transaccionFragmento.replace(R.id.main_fragmento, new ExamenFragment());
                transaccionFragmento.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle("Examén");
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        inflater.inflate(R.menu.main, menu);
        // This fragment does not override onOptionsItemSelected, so selecting the download action
        // is left to other handlers.
        MenuItem item = menu.findItem(R.id.action_download);
        item.setVisible(true);
    }

    public void showMessage(final String message) {

        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        // Back and outside touches can't close this dialog; only the OK button dismisses it.
        alertDialog.setCancelable(false);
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
