/*
 * Shows the login form, checks that user and password are filled in and that the device reports an
 * active network, then sends the credentials in a postLogin background task. The server replies
 * with one comma-separated line, and onPostExecute turns it into a session through SessionManager
 * and swaps this fragment for MenuFragment. Any other reply shows an alert dialog. The task reads
 * this fragment's btnLogin and sessionManager, so it relies on onCreateView having run first.
 * While the form is visible, onResume hides the support action bar and onStop shows it again.
 */
package instrumentos.lanref.cursos.Fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import instrumentos.lanref.cursos.DB.DBHandler;
import instrumentos.lanref.cursos.R;
import instrumentos.lanref.cursos.Services.SessionManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class LoginFragment extends Fragment {

    private Button btnLogin;
    private TextInputEditText actvUser;
    private TextInputEditText actvPassword;
    /**
     * Only assigned on a successful login, when it carries the replacement by MenuFragment.
     */
    private FragmentTransaction transaccionFragmento;
    private DBHandler dbHandler;
    /**
     * Filled from the stored session when the view is created, before any login in this screen.
     */
    private ArrayList<String> sessionData;
    private SessionManager sessionManager;
    private ArrayList<String> aUsuarios;
    private View rootView;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.login_fragment, container,false);
        actvUser=rootView.findViewById(R.id.actvUser);
        actvPassword=rootView.findViewById(R.id.actvPasswd);
        btnLogin=rootView.findViewById(R.id.btnLogin);
        dbHandler = new DBHandler(getActivity());
        sessionManager=new SessionManager(getActivity());
        sessionData=sessionManager.getUserDetails();
        aUsuarios=new ArrayList<>();

        aUsuarios.add("USUARIO.EJEMPLO.01");
        aUsuarios.add("USUARIO.EJEMPLO.02");
        aUsuarios.add("USUARIO.EJEMPLO.03");
        aUsuarios.add("USUARIO.EJEMPLO.04");
        aUsuarios.add("USUARIO.EJEMPLO.05");
        aUsuarios.add("USUARIO.EJEMPLO.06");
        aUsuarios.add("USUARIO.EJEMPLO.07");
        aUsuarios.add("USUARIO.EJEMPLO.08");
        aUsuarios.add("USUARIO.EJEMPLO.09");
        aUsuarios.add("USUARIO.EJEMPLO.10");
        aUsuarios.add("USUARIO.EJEMPLO.11");
        aUsuarios.add("USUARIO.EJEMPLO.12");
        aUsuarios.add("USUARIO.EJEMPLO.13");
        aUsuarios.add("USUARIO.EJEMPLO.14");
        aUsuarios.add("USUARIO.EJEMPLO.15");
        aUsuarios.add("USUARIO.EJEMPLO.16");
        aUsuarios.add("USUARIO.EJEMPLO.17");
        aUsuarios.add("USUARIO.EJEMPLO.18");
        aUsuarios.add("USUARIO.EJEMPLO.19");
        aUsuarios.add("USUARIO.EJEMPLO.20");
        aUsuarios.add("USUARIO.EJEMPLO.21");
        aUsuarios.add("USUARIO.EJEMPLO.22");
        aUsuarios.add("USUARIO.EJEMPLO.23");
        aUsuarios.add("USUARIO.EJEMPLO.24");
        aUsuarios.add("USUARIO.EJEMPLO.25");
        aUsuarios.add("USUARIO.EJEMPLO.26");
        aUsuarios.add("USUARIO.EJEMPLO.27");
        aUsuarios.add("USUARIO.EJEMPLO.28");
        aUsuarios.add("USUARIO.EJEMPLO.29");
        aUsuarios.add("USUARIO.EJEMPLO.30");
        aUsuarios.add("USUARIO.EJEMPLO.31");
        aUsuarios.add("USUARIO.EJEMPLO.32");
        aUsuarios.add("USUARIO.EJEMPLO.33");
        aUsuarios.add("USUARIO.EJEMPLO.34");
        aUsuarios.add("USUARIO.EJEMPLO.35");
        aUsuarios.add("USUARIO.EJEMPLO.36");
        aUsuarios.add("USUARIO.EJEMPLO.37");
        aUsuarios.add("USUARIO.EJEMPLO.38");
        aUsuarios.add("USUARIO.EJEMPLO.39");
        aUsuarios.add("USUARIO.EJEMPLO.40");
        aUsuarios.add("USUARIO.EJEMPLO.41");
        aUsuarios.add("USUARIO.EJEMPLO.42");
        aUsuarios.add("USUARIO.EJEMPLO.43");
        aUsuarios.add("USUARIO.EJEMPLO.44");
        aUsuarios.add("USUARIO.EJEMPLO.45");
        aUsuarios.add("USUARIO.EJEMPLO.46");
        aUsuarios.add("USUARIO.EJEMPLO.47");
        aUsuarios.add("USUARIO.EJEMPLO.48");
        aUsuarios.add("USUARIO.EJEMPLO.49");
        aUsuarios.add("USUARIO.EJEMPLO.50");
        aUsuarios.add("USUARIO.EJEMPLO.51");
        aUsuarios.add("USUARIO.EJEMPLO.52");




        aUsuarios.add("demo1");
        aUsuarios.add("demo2");
        aUsuarios.add("demo3");
        aUsuarios.add("demo4");
        aUsuarios.add("demo5");
        aUsuarios.add("demo6");
        aUsuarios.add("veracruz1");
        aUsuarios.add("veracruz2");
        aUsuarios.add("veracruz3");
        aUsuarios.add("veracruz4");
        aUsuarios.add("veracruz5");
        aUsuarios.add("veracruz6");
        aUsuarios.add("veracruz7");
        aUsuarios.add("veracruz8");
        aUsuarios.add("veracruz9");
        aUsuarios.add("veracruz10");
        aUsuarios.add("veracruz11");
        aUsuarios.add("veracruz12");
        aUsuarios.add("veracruz13");
        aUsuarios.add("veracruz14");
        aUsuarios.add("veracruz15");
        aUsuarios.add("veracruz16");
        aUsuarios.add("veracruz17");
        aUsuarios.add("veracruz18");
        aUsuarios.add("veracruz19");
        aUsuarios.add("veracruz20");


        addButtonListeners();

        return rootView;
    }


    /**
     * The checks run in order and stop at the first failure: an empty user only marks the user
     * field, and the password and network are checked only after that. Both values are trimmed, so
     * "  " counts as empty and " ana " is sent as "ana". The task starts only when all three
     * checks pass, with the trimmed values.
     */
    private void addButtonListeners(){
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                String user=actvUser.getText().toString().trim();
                String password=actvPassword.getText().toString().trim();
                if(user.isEmpty()){
                    actvUser.setError("Favor de ingresar un usuario valido");
                }else if(password.isEmpty()){
                    actvPassword.setError("Favor de ingresar una contraseña");
                }else if(!getInternetConnection()){
                    showMessage("No cuenta con conexión a internet");
                }else{
                    new postLogin(getActivity(), user, password).execute();

                }
            }
        });
    }

    /**
     * Returns true only when there is an active network that reports both connected and available;
     * with no active network (for example, airplane mode) the info is null and the result is
     * false. It checks only the device's own state, so an unreachable server still passes here and
     * fails later in doInBackground.
     */
    public boolean getInternetConnection(){
        NetworkInfo net=((ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (net == null) {
            return false;
        }

        if (!net.isConnected()) {
            return false;
        }

        if (!net.isAvailable()) {
            return false;
        }

        return true;
    }

    /**
     * Builds a dialog whose single OK button dismisses it. It uses getActivity(), so it must run
     * while the fragment is attached, which is why onPostExecute checks isAdded() before calling
     * it.
     */
    public void showMessage(String message){
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }


    /**
     * Started with execute() and no arguments, so the user and password come through the
     * constructor and the varargs of doInBackground are ignored.
     */
    public class postLogin extends AsyncTask<String, Void, String> {
        private final String urlPath="https://login.example/appExamen/loginepidemos_1.php";
        /**
         * The host activity at the time the task was created; doInBackground casts it to Activity,
         * so callers must pass an Activity.
         */
        private final Context context;
        private String user;
        private String password;


        public postLogin(Context c, String user, String password) {
            this.context = c;
            this.user = user;
            this.password = password;

        }


        /**
         * Runs on the UI thread with the value returned by doInBackground, so it may touch views
         * and the fragment manager.
         */
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);

            System.out.println("RESPONSE"+result);
            // The user may have left the screen, or rotated it, while the request ran: nothing
            // shown here is on screen any more.
            if (!isAdded()) {
                return;
            }
            if (result == null) {
                btnLogin.setEnabled(true);
                showMessage("No se pudo obtener la información del servidor");
                return;
            }
            // An exact, case-sensitive match on the server's not-registered reply; any other text,
            // including the empty string, is split and parsed.
            if(!result.equals("usuario no registrado")){

                // la respuesta trae los datos de la sesión separados por comas
                String[] datos=result.split(",");

                System.out.println("RESPONSE"+result);
                // Seven fields are needed for the session. For example, "a,b,c,d,e,f,g" gives 7
                // fields passed in order, and anything after the seventh is ignored. "a,b" gives 2
                // and shows "Usuario no existente". split drops trailing empty strings, so
                // "a,b,c,d,e,f," yields only 6 and is rejected.
                if(datos.length>=7){
                    sessionManager.createLoginSession(datos[0],datos[1],datos[2],datos[3],datos[4],datos[5],datos[6]);
                    // This uses the host activity at the moment the task ends; the fragment is
                    // still attached, as checked above.
                    transaccionFragmento=getActivity().getFragmentManager().beginTransaction();
                    // The transaction is not added to the back stack, so pressing back from the
                    // menu does not bring the login form back.
                    transaccionFragmento.replace(R.id.main_fragmento, new MenuFragment());
                    transaccionFragmento.commit();
                }else{
                    btnLogin.setEnabled(true);
                    showMessage("Usuario no existente");
                }

            }else{
                btnLogin.setEnabled(true);
                showMessage("Usuario no existente");

            }

        }

        protected String doInBackground(String... arg0) {
            // On a MalformedURLException or IOException (no connection, an error status) null is
            // returned; an empty reply splits into a single element and falls into the "Usuario no
            // existente" branch.
            String response = "";
            HttpURLConnection conn = null;
            try
            {
                URL url = new URL(urlPath);
                conn = (HttpURLConnection) url.openConnection();
                // URL-encoding keeps separators in the values from breaking the form body. For
                // example, a password "a b&c" becomes "a+b%26c", so the '&' does not start a new
                // parameter.
                String postParameter = "UN="+URLEncoder.encode(user, "UTF-8")+"&PW="+URLEncoder.encode(password, "UTF-8");
                // The method and the output flag must be set before getOutputStream() opens the
                // connection, or they can no longer be changed.
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setDoInput(true);
                // writeBytes writes only the low byte of each char. That is enough here because
                // the encoded body contains only ASCII characters.
                DataOutputStream wr = new DataOutputStream( conn.getOutputStream());
                wr.writeBytes(postParameter);
                wr.flush();
                wr.close();
                // Reading the status code completes the request, and the response body is read
                // after it.
                int responseCode=conn.getResponseCode();
                System.out.println("STEP 2");
                StringBuilder log = new StringBuilder("Request URL " + url);
                log.append(System.getProperty("line.separator") +
                        "Request Parameters " + postParameter);
                log.append(System.getProperty("line.separator") +
                        "Response Code " + responseCode);
                log.append(System.getProperty("line.separator") +
                        "Type " + "POST");
                BufferedReader br=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                StringBuilder builderString1 = new StringBuilder();
                System.out.println("output=="+br.toString());
                // readLine strips line terminators, so a reply that spans several lines is joined
                // without separators. For example, "a,b" and "c" on two lines become "a,bc" before
                // it is split.
                while ((line=br.readLine()) != null) {
                    builderString1.append(line);
                }
                br.close();
                response=builderString1.toString();
                log.append(System.getProperty("line.separator") +"Response " + System.getProperty("line.separator") + System.getProperty("line.separator") +
                        builderString1.toString());




                // Only writes a log line on the UI thread and does not touch the session or the
                // views.
                // The activity given to the task: getActivity() is null once the fragment has left it.
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("FINAL STEP");

                    }
                });
                return response;
            }
            catch(MalformedURLException e)
            {
                e.printStackTrace();
                response = null;
            }
            catch(IOException e)
            {
                e.printStackTrace();
                response = null;
            }
            finally
            {
                // The finally block also runs after the return inside the try, so the connection
                // is released on success as well as on failure.
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return response;
        }

    }

    /**
     * The cast requires the host to be an AppCompatActivity with a support action bar set.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity)getActivity()).getSupportActionBar().hide();
    }

    /**
     * Restoring the bar here means the screens shown after login, such as the menu, get it back.
     */
    @Override
    public void onStop() {
        super.onStop();
        ((AppCompatActivity)getActivity()).getSupportActionBar().show();
    }
}
