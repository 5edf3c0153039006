/*
 * Turns parallel string arrays into list rows built from R.layout.list_layout. Each row shows four
 * captions that are the same on every row, next to four values taken from the arrays at the row's
 * index. ArrayAdapter sizes the list from dato5, and getView reads dato2 through dato5 at each
 * position, so those arrays must be at least as long as dato5.
 */
package instrumentos.lanref.cursos.Services;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import instrumentos.lanref.cursos.R;

public class CustomList extends ArrayAdapter<String> {

    private String[] dato1;
    private String[] dato2;
    private String[] dato3;
    private String[] dato4;
    private String[] dato5;
    private String[] dato6;
    private String[] dato7;
    private String labelDato1;
    private String labelDato2;
    private String labelDato3;
    private String labelDato4;
    private String action;
    private Activity context;


    public CustomList(Activity context, String[] dato1, String[] dato2, String[] dato3, String[] dato4, String[] dato5, String[] dato6, String[] dato7, String labelDato1, String labelDato2, String labelDato3, String labelDato4, String action) {
        // dato5 is the backing list, so the adapter's count follows its length; with a dato5 of
        // length 3, getView is asked only for positions 0 to 2.
        super(context, R.layout.list_layout, dato5);
        this.dato1 = dato1;
        this.dato2 = dato2;
        this.dato3 = dato3;
        this.dato4 = dato4;
        this.dato5 = dato5;
        this.dato6 = dato6;
        this.dato7 = dato7;
        this.labelDato1 = labelDato1;
        this.labelDato2 = labelDato2;
        this.labelDato3 = labelDato3;
        this.labelDato4 = labelDato4;
        this.action = action;
        this.context = context;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A new row is inflated on every call and convertView is not reused, so no state carries
        // over between rows; with a null parent the attachToRoot flag has no effect.
        View rowView = inflater.inflate(R.layout.list_layout, null, true);

        TextView tvLabelDato1 = rowView.findViewById(R.id.tvLabelDato1);
        TextView tvLabelDato2 = rowView.findViewById(R.id.tvLabelDato2);
        TextView tvLabelDato3 = rowView.findViewById(R.id.tvLabelDato3);
        TextView tvLabelDato4 = rowView.findViewById(R.id.tvLabelDato4);
        tvLabelDato1.setText(labelDato1);
        tvLabelDato2.setText(labelDato2);
        tvLabelDato3.setText(labelDato3);
        tvLabelDato4.setText(labelDato4);


        TextView tvDato1 = rowView.findViewById(R.id.tvDato1);
        TextView tvDato2 = rowView.findViewById(R.id.tvDato2);
        TextView tvDato3 = rowView.findViewById(R.id.tvDato3);
        TextView tvDato4 = rowView.findViewById(R.id.tvDato4);

        // Values are offset by one array: the first caption pairs with dato2[position] and the
        // fourth with dato5[position].
        tvDato1.setText(dato2[position]);
        tvDato2.setText(dato3[position]);
        tvDato3.setText(dato4[position]);
        tvDato4.setText(dato5[position]);

        return rowView;
    }
}
