/*
 * Shows a list of Examen records in a RecyclerView, one card per exam with its name, code, a
 * status text placed in the date field, the result and a status icon, and lets the list be
 * narrowed by an exam-name substring. The adapter keeps the full list and the list currently
 * shown. getFilter computes the narrowed list, and publishResults swaps it in and redraws. Every
 * bind also writes the bound exam's id into the static MainActivity.idExamen. Taps on a card or on
 * its status icon are mapped back to an index in the full list and forwarded to the listener from
 * setOnClickListenerInterface, which has to be set before the first tap.
 */
package instrumentos.lanref.cursos.Adapter;

import android.app.ProgressDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import instrumentos.lanref.cursos.DB.DBHandler;
import instrumentos.lanref.cursos.DB.DBconstants;
import instrumentos.lanref.cursos.Interfaces.OnClickListenerInterface;
import instrumentos.lanref.cursos.MainActivity;
import instrumentos.lanref.cursos.Model.Examen;
import instrumentos.lanref.cursos.R;

import java.util.ArrayList;

/**
 * The class is also an OnClickListenerInterface; its two methods at the end only pass calls on to
 * the stored listener.
 */
public class DataAdapterRecyclerViewExamenes extends RecyclerView.Adapter<DataAdapterRecyclerViewExamenes.ViewHolder> implements Filterable, OnClickListenerInterface {

    /**
     * The full, unfiltered exam list from the constructor; the filter only reads it, and every
     * index passed to the listener is an index into it.
     */
    private ArrayList<Examen> mArrayList;
    /**
     * Holds the rows currently shown and starts as the same object as mArrayList. Click callbacks
     * get the tapped row's index in mArrayList.
     */
    private ArrayList<Examen> mFilteredList;
    private View view;
    private ProgressDialog progressDialog;
    private DBHandler dbHandler;
    private OnClickListenerInterface onClickListenerInterface;

    /**
     * Both fields take the caller's list by reference, so until a non-empty filter is applied the
     * rows shown are the caller's list.
     */
    public DataAdapterRecyclerViewExamenes(ArrayList<Examen> arrayList) {
        mArrayList = arrayList;
        mFilteredList = arrayList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        private TextView tvNombreExamen, tvCodigoExamen, tvFechaExamen, tvResultadoExamen;
        private ImageView ivIconoEstatus, ivIconoActividad;

        public ViewHolder(View itemView) {
            super(itemView);

            tvNombreExamen = itemView.getRootView().findViewById(R.id.tvNombreExamen);
            tvCodigoExamen = itemView.getRootView().findViewById(R.id.tvCodigoExamen);
            tvFechaExamen = itemView.getRootView().findViewById(R.id.tvFechaExamen);
            tvResultadoExamen = itemView.getRootView().findViewById(R.id.tvResultadoExamen);
            ivIconoEstatus = itemView.getRootView().findViewById(R.id.ivIconoEstatus);

            // A tap on the card body reports onFondoClick, while a tap on the status icon reports
            // onMainItemClick.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps that arrive while the row has no adapter position, such as during
                    // removal or a full redraw, are skipped.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION){
                        Log.d("logClicAdapterList", "Position holder fondo: "+position);
                        // The visible position is translated with indexOf on the full list, so if
                        // the filter shows only the fifth exam, a tap on row 0 reports 4; without
                        // a listener this throws NullPointerException.
                        onClickListenerInterface.onFondoClick(mArrayList.indexOf(mFilteredList.get(position)));

                    }
                }
            });

            ivIconoEstatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION){
                        onClickListenerInterface.onMainItemClick(mArrayList.indexOf(mFilteredList.get(position)));
                    }
                }
            });
        }
    }

    /**
     * Must be called before any row can be tapped, because both row listeners and the two
     * forwarding methods call this field directly.
     */
    public void setOnClickListenerInterface(OnClickListenerInterface onClickListenerInterface){
        this.onClickListenerInterface = onClickListenerInterface;
    }

    @Override
    public DataAdapterRecyclerViewExamenes.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Each inflated row replaces the stored view and DBHandler, so both fields hold only the
        // most recently created row's objects.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_row_examen, parent, false);
        dbHandler = new DBHandler(view.getContext());
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DataAdapterRecyclerViewExamenes.ViewHolder viewHolder, int i) {

        // All values come from mFilteredList, so row i is the i-th visible exam, not the i-th of
        // the full list.
        viewHolder.tvNombreExamen.setText(mFilteredList.get(i).getNombreExamen());
        viewHolder.tvCodigoExamen.setText(mFilteredList.get(i).getCodigoExamen());
        // The date set here stays only when the status matches none of the three cases below,
        // because each of those cases overwrites this field with a status text.
        viewHolder.tvFechaExamen.setText(mFilteredList.get(i).getFecha());
        viewHolder.tvResultadoExamen.setText(mFilteredList.get(i).getResultado());

        // Binding happens for every row that scrolls into view, so this static field ends up
        // holding the id of whichever exam was bound last, not necessarily the one tapped.
        MainActivity.idExamen = mFilteredList.get(i).getIdExamen();

        // Status "1" is compared as a string and 3 and 4 as integers. A non-numeric status other
        // than "1" throws NumberFormatException, and status 2 or any other value shows no icon.
        if (mFilteredList.get(i).getEstatus().equals("1")){
            viewHolder.ivIconoEstatus.setImageResource(R.drawable.edit);
            viewHolder.tvFechaExamen.setText("Por resolver");
        } else if (Integer.valueOf(mFilteredList.get(i).getEstatus()).equals(DBconstants.CALIFICADO)){
            viewHolder.ivIconoEstatus.setImageResource(R.drawable.upload);
            viewHolder.tvFechaExamen.setText("Calificado, falta ENVIAR");
        } else if (Integer.valueOf(mFilteredList.get(i).getEstatus()).equals(DBconstants.ENVIADO)){
            viewHolder.ivIconoEstatus.setImageResource(R.drawable.checked);
            viewHolder.tvFechaExamen.setText("ENVIADO");
        } else {
            // Clearing the icon here keeps a recycled row from showing the previous exam's icon.
            viewHolder.ivIconoEstatus.setImageDrawable(null);
        }

        // A null result shows "Sin Calificación", which replaces the text set from getResultado
        // above; otherwise the same result is set a second time.
        if (mFilteredList.get(i).getResultado() == null) {
            viewHolder.tvResultadoExamen.setText("Sin Calificaci\u00f3n");
        } else {
            viewHolder.tvResultadoExamen.setText(mFilteredList.get(i).getResultado());
        }
    }

    // Turns "yyyy-MM-dd" into "dd/Mes/yyyy"
    public String arreglarFecha(String f) {
        String[] fec = f.split("-");

        String mes = null;

        // A leading zero is accepted, so "03" gives 3 and "Marzo"; a non-numeric month throws
        // NumberFormatException, and input with no dash throws ArrayIndexOutOfBoundsException.
        switch (Integer.valueOf(fec[1])) {
            case 1:
                mes = "Enero";
                break;
            case 2:
                mes = "Febrero";
                break;
            case 3:
                mes = "Marzo";
                break;
            case 4:
                mes = "Abril";
                break;
            case 5:
                mes = "Mayo";
                break;
            case 6:
                mes = "Junio";
                break;
            case 7:
                mes = "Julio";
                break;
            case 8:
                mes = "Agosto";
                break;
            case 9:
                mes = "Septiembre";
                break;
            case 10:
                mes = "Octubre";
                break;
            case 11:
                mes = "Noviembre";
                break;
            case 12:
                mes = "Diciembre";
                break;
        }

        // Day and year are copied unchanged, so "yyyy-11-dd" becomes "dd/Noviembre/yyyy"; a month
        // outside 1 to 12 leaves mes null, which prints as "null".
        return fec[2] + "/" + mes + "/" + fec[0];
    }

    @Override
    public int getItemCount() {
        // Counts visible rows, so after a filter with no matches the list shows empty while
        // mArrayList keeps its size.
        return mFilteredList.size();
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on every call, and each one reads mArrayList when filtering runs.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                Log.e("VOILA", "VOILA");
                String charString = charSequence.toString();

                ArrayList<Examen> filteredList;
                // An empty query hands back the full list itself, not a copy, so both fields point
                // at the same object again.
                if (charString.isEmpty()){
                    Log.e("voila", "voila");
                    filteredList = mArrayList;
                }else {
                    Log.e("count", String.valueOf(mArrayList.size()));
                    filteredList = new ArrayList<>();

                    for (Examen examen : mArrayList){
                        // Case-sensitive substring match on the exam name, so "Final" does not
                        // match "final"; a null name throws NullPointerException.
                        if (examen.getNombreExamen().contains(charString)){
                            filteredList.add(examen);
                        }
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The rows shown change only here, on the UI thread, right before every row is
                // redrawn.
                mFilteredList = (ArrayList<Examen>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Forwards an index straight to the stored listener; the row listeners call the stored
     * listener directly and do not go through this method.
     */
    @Override
    public void onFondoClick(int position) {
        onClickListenerInterface.onFondoClick(position);
    }

    @Override
    public void onMainItemClick(int position) {
        onClickListenerInterface.onMainItemClick(position);
    }
}
