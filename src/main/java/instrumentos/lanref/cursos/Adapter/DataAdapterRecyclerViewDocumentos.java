/*
 * Shows a list of Documento records in a RecyclerView, one card per record with its title, local
 * location, date, weight and a status icon, and lets the list be narrowed by a title substring.
 * The adapter keeps the full list and the list currently shown. getFilter computes a narrowed list
 * in performFiltering, and publishResults swaps it in and redraws. Taps on a card or on its status
 * icon are mapped from the shown position back to an index in the full list and passed to the
 * listener given to setOnClickListenerInterface, which has to be set before the first tap.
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
import instrumentos.lanref.cursos.Interfaces.OnClickListenerInterface;
import instrumentos.lanref.cursos.Model.Documento;
import instrumentos.lanref.cursos.R;

import java.util.ArrayList;

/**
 * Besides adapting rows, the class is itself an OnClickListenerInterface whose two methods only
 * forward to the listener stored by setOnClickListenerInterface.
 */
public class DataAdapterRecyclerViewDocumentos extends RecyclerView.Adapter<DataAdapterRecyclerViewDocumentos.ViewHolder> implements Filterable, OnClickListenerInterface {

    /**
     * The full, unfiltered list from the constructor; filtering only reads it, and click indexes
     * always refer to it.
     */
    private ArrayList<Documento> mArrayList;
    /**
     * Holds the rows currently shown. It starts as the same list object as mArrayList; click
     * callbacks get the tapped row's index in mArrayList, whatever the filter shows.
     */
    private ArrayList<Documento> mFilteredList;
    private View view;
    private ProgressDialog progressDialog;
    private DBHandler dbHandler;
    private OnClickListenerInterface onClickListenerInterface;

    /**
     * Both fields keep the caller's list by reference, so with no filter applied the rows shown
     * are exactly the caller's list.
     */
    public DataAdapterRecyclerViewDocumentos(ArrayList<Documento> arrayList) {
        mArrayList = arrayList;
        mFilteredList = arrayList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        private TextView tvTitulo, tvCodigo, tvFecha, tvDescripcion;
        private ImageView ivIconoEstatus, ivIconoActividad;

        public ViewHolder(View itemView) {
            super(itemView);

            tvTitulo = itemView.getRootView().findViewById(R.id.tvTitulo);
            tvCodigo = itemView.getRootView().findViewById(R.id.tvCodigo);
            tvFecha = itemView.getRootView().findViewById(R.id.tvFecha);
            tvDescripcion = itemView.getRootView().findViewById(R.id.tvDescripcion);
            ivIconoEstatus = itemView.getRootView().findViewById(R.id.ivIconoEstatus);

            // A tap anywhere on the card reports onFondoClick; the status icon has its own
            // listener below, which reports onMainItemClick instead.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns NO_POSITION while the row is being removed or the
                    // data is being redrawn, so such taps are ignored.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION){
                        Log.d("logClicAdapterList", "Position holder fondo: "+position);
                        // indexOf returns the first equal element of the full list, so if the
                        // filter shows only the third document, a tap on row 0 reports 2; with no
                        // listener set this throws NullPointerException.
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

    public void setOnClickListenerInterface(OnClickListenerInterface onClickListenerInterface){
        this.onClickListenerInterface = onClickListenerInterface;
    }
    @Override
    public void onFondoClick(int position) {
        onClickListenerInterface.onFondoClick(position);
    }

    @Override
    public void onMainItemClick(int position) {
        onClickListenerInterface.onMainItemClick(position);
    }

    @Override
    public DataAdapterRecyclerViewDocumentos.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Each inflated row creates a new DBHandler from its context and stores it in the field,
        // replacing the previous one.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_row_documento, parent, false);
        dbHandler = new DBHandler(view.getContext());
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DataAdapterRecyclerViewDocumentos.ViewHolder viewHolder, int i) {

        // Every value comes from mFilteredList, so row i is the i-th visible document, not the
        // i-th of the full list.
        viewHolder.tvTitulo.setText(mFilteredList.get(i).getTitulo());
        viewHolder.tvCodigo.setText(mFilteredList.get(i).getUrlUbicacionLocal());
        viewHolder.tvFecha.setText(mFilteredList.get(i).getFecha());
        viewHolder.tvDescripcion.setText(mFilteredList.get(i).getPeso());

        // Status "1" shows the download icon and "2" the checked icon; any other status sets no
        // icon, and a null status throws NullPointerException.
        if (mFilteredList.get(i).getEstatus().equals("1")){
            viewHolder.ivIconoEstatus.setImageResource(R.drawable.download);
        }else if (mFilteredList.get(i).getEstatus().equals("2")){
            viewHolder.ivIconoEstatus.setImageResource(R.drawable.checked);
        }



    }

    // Turns "yyyy-MM-dd" into "dd/Mes/yyyy"
    public String arreglarFecha(String f) {
        String[] fec = f.split("-");

        String mes = null;

        // Integer.valueOf accepts a leading zero, so the month part "03" gives 3 and "Marzo"; a
        // non-numeric month throws NumberFormatException and a string with no dash throws
        // ArrayIndexOutOfBoundsException.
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

        // Day and year are copied unchanged, so "yyyy-03-dd" becomes "dd/Marzo/yyyy"; a month
        // outside 1 to 12 leaves mes null and prints as "null".
        return fec[2] + "/" + mes + "/" + fec[0];
    }

    @Override
    public int getItemCount() {
        // Counts visible rows only, so a filter with no matches shows an empty list while
        // mArrayList keeps its size.
        return mFilteredList.size();
    }

    @Override
    public Filter getFilter() {
        // Each call builds a new Filter, and each Filter reads mArrayList at the time it filters.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                Log.e("VOILA", "VOILA");
                String charString = charSequence.toString();

                ArrayList<Documento> filteredList;
                // An empty query restores the full list itself rather than a copy, so
                // mFilteredList and mArrayList become the same object again.
                if (charString.isEmpty()){
                    Log.e("voila", "voila");
                    filteredList = mArrayList;
                }else {
                    Log.e("count", String.valueOf(mArrayList.size()));
                    filteredList = new ArrayList<>();

                    for (Documento documento : mArrayList){
                        // Matching is a case-sensitive substring test on the title, so "Guia" does
                        // not match "guia"; a null title throws NullPointerException.
                        if (documento.getTitulo().contains(charString)){
                            filteredList.add(documento);
                        }
                    }
                }

                // Only publishResults, on the UI thread, changes the rows shown.
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // notifyDataSetChanged redraws every row because the new list can differ from the
                // old one in size and order.
                mFilteredList = (ArrayList<Documento>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
