/*
 * Builds an exam screen from database rows and grades it. onCreateView reads the rows for the exam
 * id held in MainActivity's static field and copies their columns into parallel per-question
 * arrays. It then builds one bordered card per question, holding the numbered text, a Glide-loaded
 * image that opens zoomable in a dialog, and either an EditText (type 1) or a RadioGroup of
 * numbered options (type 2). When the exam status is ENVIADO the options are disabled with the
 * received and correct answers colored, and the grading button is hidden. Otherwise the button
 * asks for confirmation and calls evaluarExamen, which walks the cards, parses question and option
 * numbers back out of the shown text, saves each answer through DBHandler, stores the score and
 * turns the button into a way back to the exam list.
 */
package instrumentos.lanref.cursos.Fragments;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import instrumentos.lanref.cursos.DB.DBHandler;
import instrumentos.lanref.cursos.DB.DBconstants;
import instrumentos.lanref.cursos.MainActivity;
import instrumentos.lanref.cursos.R;
import instrumentos.lanref.cursos.Services.SessionManager;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class ExamenFragment extends Fragment
{
    private View viewRoot;
    private LinearLayout llParent;
    private LinearLayout llContainer;
    private ContentValues cv;
    private DBHandler dbHandler;
    /**
     * One row per question. The columns read are 3 type, 4 image path, 5 text, 6 options, 7
     * correct index, 8 justification and 11 received answer.
     */
    private String [][] aContenidoPreguntas;

    //Sesion
    private SessionManager sessionManager;
    private ArrayList<String> sessionData;


    //para guardar los datos extraídos de la BD y posteriormente los datos del examen guardado
    private String [] aPreguntas;
    /**
     * Option texts for each question joined by '|', split when the radio buttons are built.
     */
    private String [] aPosiblesRespuestas;
    /**
     * Zero-based index of the correct option, compared with the button position j and with the
     * parsed option number minus one.
     */
    private String [] aRespuestasCorrectas;
    /**
     * Zero-based index of the previously saved answer, or "N/A" when there is none; it is only
     * read when the exam status is ENVIADO.
     */
    private String [] aRespuestasRecibidas;
    private String [] aTipoPreguntas;
    private String [] aRutasImagen;
    private String [] aJustificacionRespuesta;

    /**
     * Reset before each grading run; it counts the radio questions whose chosen option matches the
     * correct index.
     */
    private int contadorPreguntasCorrectas = 0;
    /**
     * Counts the free-text questions met while grading; this count is subtracted from the question
     * total so those questions stay out of the score's denominator.
     */
    private int contadorEditText = 0;
    /**
     * Recreated in each pass of the question loop, but only the instance from the last pass is
     * added to the layout, and evaluarExamen later relabels that same instance.
     */
    private Button btnCalificar;

    //Manejar cambios por transacciones
    private FragmentTransaction transaccionFragmento;


    //** progress dialog **
    private ProgressDialog progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewRoot = inflater.inflate(R.layout.fragment_examen,container,false);
        llParent = viewRoot.findViewById(R.id.llParent);
        dbHandler = new DBHandler(getActivity());

        // Every array below gets this row count as its length, so index i names the same question
        // in all of them.
        aContenidoPreguntas = dbHandler.getContenidoPreguntasExamen(MainActivity.idExamen);

        aPreguntas = new String[aContenidoPreguntas.length];
        aPosiblesRespuestas = new String[aContenidoPreguntas.length];
        aRespuestasCorrectas = new String [aContenidoPreguntas.length];
        aRespuestasRecibidas = new String [aContenidoPreguntas.length];
        aTipoPreguntas = new String [aContenidoPreguntas.length];
        aRutasImagen = new String [aContenidoPreguntas.length];
        aJustificacionRespuesta  = new String [aContenidoPreguntas.length];

        for (int i = 0; i< aContenidoPreguntas.length; i++)
        {
            aPreguntas[i] = aContenidoPreguntas[i][5];
            aPosiblesRespuestas [i] = aContenidoPreguntas[i][6];
            aRespuestasCorrectas [i] = aContenidoPreguntas[i][7];
            aRespuestasRecibidas[i] = aContenidoPreguntas[i][11];
            aTipoPreguntas [i] = aContenidoPreguntas[i][3];
            aRutasImagen [i] = aContenidoPreguntas[i][4];
            aJustificacionRespuesta [i] = aContenidoPreguntas[i][8];
        }

        ((MainActivity)getActivity()).getSupportActionBar().setTitle("Examen " + MainActivity.idExamen);

        //datos de la sesión del usuario
        sessionManager = new SessionManager(getActivity());
        sessionData = sessionManager.getUserDetails();

        //progress dialog
        progress = new ProgressDialog(getActivity());
        // Required so that onCreateOptionsMenu is called, which is where the download item gets
        // hidden.
        setHasOptionsMenu(true);

        //elementos para el layout del examen generado
        for(int i=0; i< aPreguntas.length;  i++)
        {
            // Runs once per question, so an exam with no questions gets no Calificar button.
            Log.e("I", String.valueOf(i) );
            llContainer = new LinearLayout(viewRoot.getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(20,20,20,20);
            llContainer.setOrientation(LinearLayout.VERTICAL);
            llContainer.setLayoutParams(params);

            GradientDrawable border = new GradientDrawable();
            border.setColor(Color.WHITE);
            // Draws a 2 px dashed black outline with dashes 10 long and gaps 10 wide.
            border.setStroke(2, Color.BLACK, 10, 10);

            // TableLayout.LayoutParams extends LinearLayout.LayoutParams, so these margins work
            // inside the vertical card; the question text and the image share this one instance.
            TableLayout.LayoutParams paramsFill = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
            paramsFill.setMargins(20,20,20,20);

            //para añadir la imagen
            final ImageView imagen = new ImageView(viewRoot.getContext());
            // The maximum sizes only take effect because adjustViewBounds is set to true below.
            imagen.setMaxWidth(100);
            imagen.setMaxHeight(250);
            imagen.setLayoutParams(paramsFill);
            imagen.setAdjustViewBounds(true);
            imagen.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imagen.setClickable(true);

            // Glide loads the path asynchronously and center-crops the result into the view.
            Glide
                    .with(viewRoot.getContext())
                    .load(aRutasImagen[i])
                    .centerCrop()
                    .into(imagen);

            //aplicar una animación
            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1f);
            // The image scales to 1.1 on Y over 2 s and then back again, repeating forever, so it
            // pulses vertically while X stays at 1.
            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1.1f);
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(imagen, pvhX, pvhY);
            animator.setDuration(2000);
            animator.setRepeatCount(ObjectAnimator.INFINITE);
            animator.setRepeatMode(ObjectAnimator.REVERSE);
            animator.start();

            // Effectively final copy of i, so the click listener opens this question's image and
            // not the value i has after the loop.
            final int finalI = i;
            imagen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap creates a new WebView that loads the same path as the card, with
                    // pinch and built-in zoom controls enabled and the page fitted to the view
                    // width.
                    WebView wvImagen = new WebView(getActivity());
                    wvImagen.getSettings().setSupportZoom(true);
                    wvImagen.getSettings().setBuiltInZoomControls(true);
                    wvImagen.getSettings().setLoadWithOverviewMode(true);
                    wvImagen.getSettings().setUseWideViewPort(true);
                    wvImagen.loadUrl(aRutasImagen[finalI]);

                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setTitle("Puedes hacer zoom en la imagen");
                    alert.setView(wvImagen);
                    alert.setNegativeButton("Cerrar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert.show();
                }
            });

            //texto de la pregunta con su número
            TextView tvValor = new TextView(viewRoot.getContext());
            tvValor.setTextSize(20);
            tvValor.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            tvValor.setLayoutParams(paramsFill);
            // The label begins with the 1-based number and ')', for example "3) …"; evaluarExamen
            // splits this prefix off again to get numPregunta.
            tvValor.setText(i+1 + ") " + aPreguntas[i]);
            tvValor.setTypeface(Typeface.DEFAULT_BOLD);

            //añadir los elementos al layout principal
            llContainer.setBackground(border);
            llContainer.addView(tvValor);
            llContainer.addView(imagen);

            // The type column is parsed with Integer.valueOf, so a non-numeric value throws and no
            // view is built. Type 1 is free text prefilled with the stored justification, type 2
            // is multiple choice, and any other value shows only the text and image.
            if (Integer.valueOf(aTipoPreguntas[i]) == 1)
            {
                EditText opcion = new EditText(getActivity());
                opcion.setText(aJustificacionRespuesta[i]);
                llContainer.addView(opcion);
            }
            else if (Integer.valueOf(aTipoPreguntas[i]) == 2)
            {   RadioGroup radioGroup = new RadioGroup(viewRoot.getContext());
                radioGroup.setOrientation(RadioGroup.VERTICAL);

                //separar las posibles respuestas
                String [] posiblesRespuestas = aPosiblesRespuestas[i].split(Pattern.quote("|"));
                //nombrar las posibles respuestas
                for(int j =0;j<posiblesRespuestas.length; j++)
                {
                    RadioButton opcion = new RadioButton(viewRoot.getContext());
                    opcion.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT));
                    // The "n) " prefix is what evaluarExamen parses back, all its digits up to ")".
                    opcion.setText(j+1 + ") " + posiblesRespuestas[j]);

                    // For an already sent exam the options are shown read-only and colored instead
                    // of being selectable.
                    if (MainActivity.idEstatusExamen == DBconstants.ENVIADO)
                    {
                        if(!aRespuestasRecibidas[i].equals("N/A"))
                        {
                            System.out.println("a respuestas recibidas " + aRespuestasRecibidas[i] + " = " + j);
                            // The stored index is zero-based like j, so a stored 0 marks the first
                            // option.
                            if(Integer.valueOf(aRespuestasRecibidas[i]) == j)
                            {
                                opcion.setBackgroundColor(getResources().getColor(R.color.colorRed));
                                opcion.setTextSize(18);
                                opcion.setTextColor(Color.WHITE);
                            }
                        }
                        // This check runs after the received-answer check, so when the student was
                        // right the green color replaces the red on the same button.
                        if(Integer.valueOf(aRespuestasCorrectas[i]) == j)
                        {
                            opcion.setBackgroundColor(getResources().getColor(R.color.colorGreen));
                            opcion.setTextSize(18);
                            opcion.setTextColor(Color.WHITE);
                        }
                        opcion.setEnabled(false);
                        opcion.setTypeface(null, Typeface.BOLD);
                    }
                    radioGroup.addView(opcion);
                }
                llContainer.addView(radioGroup);
            }
            btnCalificar = new Button(viewRoot.getContext());
            btnCalificar.setText("Calificar");
            if (MainActivity.idEstatusExamen == DBconstants.ENVIADO)
            {
                btnCalificar.setVisibility(View.GONE);
            }
            btnCalificar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage("Una vez calificado el examen, no se podrá cambiar la respuesta elegida ¿Desea calificar su examen?");
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "ACEPTAR",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    contadorPreguntasCorrectas=0;
                                    evaluarExamen();
                                }
                            });

                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "CANCELAR",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    alertDialog.dismiss();
                                }
                            });
                    alertDialog.show();
                }
            });
            // Cards are added in question order, which is the order evaluarExamen relies on when
            // it indexes the answer arrays by child position.
            llParent.addView(llContainer);
        }
        if (btnCalificar != null)
            llParent.addView(btnCalificar);
        return viewRoot;
    }

    //Oculta la opción de descarga del menú
    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.main, menu);
        // This screen inflates the shared main menu but hides the download action.
        menu.findItem(R.id.action_download).setVisible(false);
    }
    //para evaluar el examen
    private  void evaluarExamen()
    {
        LinearLayout ll = viewRoot.findViewById(R.id.llParent);
        int children = ll.getChildCount();

        // Child position i is used as the question index into aRespuestasCorrectas, which matches
        // as long as the cards are llParent's first children in question order.
        for (int i=0; i< children; i++)
        {
            View child = ll.getChildAt(i);
            if(child instanceof LinearLayout)
            {
                LinearLayout llPregunta = (LinearLayout) child;
                int childrenInside = llPregunta.getChildCount();
                String numeroDePregunta = null;
                for (int j=0; j<childrenInside;j++)
                {
                    View childInside = llPregunta.getChildAt(j);
                    // An exact class match is needed because EditText and RadioButton are TextView
                    // subclasses and must not be taken for the question label.
                    if(childInside.getClass().equals(TextView.class))
                    {
                        //obtener el número de la pregunta a partir de su texto
                        TextView tvPregunta = (TextView) childInside;
                        // For the label "3) Pregunta" this yields "3"; the label comes before the
                        // answer views in the card, so it is set before they are read.
                        numeroDePregunta =  tvPregunta.getText().toString().trim().split("\\)")[0];
                    }

                    if(childInside  instanceof RadioGroup)
                    {
                        RadioGroup rg = (RadioGroup) childInside;

                        //para recibir por el ID de radiobutton que se cambia entre las opciones dentro del radiogroup
                        int selectedId = rg.getCheckedRadioButtonId();
                        //buscar por id
                        RadioButton radioButton = viewRoot.findViewById(selectedId);
                        // With no option checked (-1) no view is found: the question keeps no
                        // answer ("N/A" when read back) and counts as incorrect.
                        if (radioButton != null)
                        {
                            String strRadioButtonSeleccionado = radioButton.getText().toString();

                            ContentValues cv = new ContentValues();
                            cv.put("idExamen",MainActivity.idExamen);
                            cv.put("nombreCurso",sessionData.get(6));
                            cv.put ("numPregunta",numeroDePregunta);
                            // An option text such as "2) Sí" parses to 2 and is stored as 1, so it
                            // matches the zero-based indexes used for correct answers.
                            cv.put ("respuestaRecibida",Integer.valueOf(strRadioButtonSeleccionado.split("\\)")[0])-1);
                            cv.put ("respuestaRecibidaTexto",strRadioButtonSeleccionado);

                            if ((Integer.valueOf(strRadioButtonSeleccionado.split("\\)")[0])-1) == Integer.valueOf(aRespuestasCorrectas[i]))
                            {
                                radioButton.setBackgroundColor(getResources().getColor(R.color.colorGreen));
                                radioButton.setTextSize(18);
                                radioButton.setTextColor(Color.WHITE);
                                contadorPreguntasCorrectas++;
                                cv.put("correctaIncorrecta","correcta");
                            }
                            else
                            {
                                radioButton.setBackgroundColor(getResources().getColor(R.color.colorRed));
                                radioButton.setTextSize(18);
                                radioButton.setTextColor(Color.WHITE);
                                cv.put("correctaIncorrecta","incorrecta");
                            }
                            //guardar respuesta recibida en la BD
                            dbHandler.saveBDRespuestaRecibida(cv);
                        }

                        // All options are disabled after grading, whether or not one was chosen,
                        // so the answer cannot be changed on screen.
                        for(int radioButtonIndex=0; radioButtonIndex< rg.getChildCount();radioButtonIndex++)
                        {
                            rg.getChildAt(radioButtonIndex).setEnabled(false);
                        }
                    }

                    // A free-text answer has no option index, so -1 is stored, and the trimmed
                    // text goes into both the justification and the answer-text fields; it is
                    // saved but never scored.
                    if(childInside.getClass().equals(EditText.class))
                    {
                        System.out.println("view.getId()" + numeroDePregunta);
                        EditText opcion = (EditText) childInside;

                        ContentValues cv = new ContentValues();
                        cv.put("idExamen",MainActivity.idExamen);
                        cv.put("nombreCurso",sessionData.get(6));
                        cv.put ("numPregunta",numeroDePregunta);
                        cv.put ("justificacionRespuesta",(opcion.getText().toString().trim()));
                        cv.put ("respuestaRecibida",-1);
                        cv.put ("respuestaRecibidaTexto",(opcion.getText().toString().trim()));
                        //guardar respuesta
                        dbHandler.saveBDRespuestaRecibida(cv);
                        contadorEditText++;
                    }
                }
            }
        }
        System.out.println("contadorEditText " + contadorEditText);
        // For example, 10 questions with 2 free-text answers and 6 correct radio answers give
        // "6/8".
        int preguntasEvaluables = aPreguntas.length- contadorEditText;
        String resultado =  contadorPreguntasCorrectas +"/"+preguntasEvaluables;
        showMessage("El resultado es: " + resultado  + " de respuestas correctas");

        // Stores the score with status CALIFICADO, then resets MainActivity's static exam id and
        // status to "" and 0.
        dbHandler.setResultadoExamen(MainActivity.idExamen,resultado,DBconstants.CALIFICADO);
        MainActivity.idExamen = "";
        MainActivity.idEstatusExamen = 0;

        // The same button now leaves the exam by replacing this fragment in main_fragmento with
        // the exam list.
        btnCalificar.setText("Regresar a exámenes");
        btnCalificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                transaccionFragmento = getFragmentManager().beginTransaction();
                transaccionFragmento.replace(R.id.main_fragmento, new ListaDeExamenesFragment());
                transaccionFragmento.commit();
                ((MainActivity)getActivity()).getSupportActionBar().setTitle("Examen");
            }
        });
    }

     //para mostrar un mensaje mediante un alerta
       public void showMessage (String message)
    {
        // Non-cancelable, so the user has to press OK to close the result message.
        final AlertDialog alertDialog = new AlertDialog.Builder(viewRoot.getContext()).create();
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
