package instrumentos.lanref.cursos.Services;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import instrumentos.lanref.cursos.Fragments.LoginFragment;
import instrumentos.lanref.cursos.MainActivity;
import instrumentos.lanref.cursos.R;
import instrumentos.lanref.cursos.utilities.Utilerias;

import java.util.ArrayList;

/**
 * Holds the logged-in user's data in the private preference file "preferencesAppCursos"; every
 * instance shares that file.
 */
public class SessionManager {

    // Shared Preferences
    SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context context;
    private android.app.FragmentTransaction transaccionFragmento;
    private MainActivity activity = null;

    // Shared pref mode
    private static final int PRIVATE_MODE = 0;

    // Sharedpref file name
    private static final String PREF_NAME = "preferencesAppCursos";

    // All Shared Preferences Keys
    private static final String IS_LOGIN = "isLoggedIn";
    public static final String KEY_IDUSUARIO = "idusuario";
    public static final String KEY_NOMBRES = "nombres";
    public static final String KEY_PASSWD = "passwd";
    public static final String KEY_USUARIO = "usuario";
    public static final String KEY_APELLIDOS = "apellidos";
    public static final String KEY_ESTATUS = "estatus";
    public static final String KEY_CURSO = "curso";

    // Constructor
    public SessionManager(Context context){
        this.context = context;
        pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * Overwrites any earlier session. commit() writes synchronously, so the values are stored
     * before this returns.
     */
    public void createLoginSession(String idusuario, String  curso, String nombres, String apellidos, String usuario, String passwd, String estatus){

        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);

        editor.putString(KEY_IDUSUARIO, idusuario);

        editor.putString(KEY_CURSO, curso);

        editor.putString(KEY_NOMBRES, nombres);
        editor.putString(KEY_APELLIDOS, apellidos);
        editor.putString(KEY_USUARIO, usuario);
        // Only a salted SHA-256 digest of the password is kept ("salt:digest"), never the password
        String sal = Utilerias.cadenaAleatoria(16);
        // The salt is 16 characters from cadenaAleatoria and the digest is 64 hex characters, so
        // the stored value is 16 + 1 + 64 = 81 characters. To compare a password, split at the
        // first colon and hash salt plus input the same way.
        editor.putString(KEY_PASSWD, sal + ":" + new Utilerias().getCifrado(sal + passwd, "SHA-256"));
        editor.putString(KEY_ESTATUS, estatus);

        // commit changes
        editor.commit();
    }

    public void checkLogin() {
        // Check login status
        if (!(this.isLoggedIn())) {
            // This only works when the context is a MainActivity; otherwise getContextMainActivity
            // returns null and this line throws NullPointerException.
            transaccionFragmento = this.getContextMainActivity().getFragmentManager().beginTransaction(); transaccionFragmento.replace(R.id.main_fragmento, new LoginFragment());
            transaccionFragmento.commit();
        }

    }

    /**
     * Returns null when the context is not a MainActivity; the failed cast is only logged.
     */
    public MainActivity getContextMainActivity(){
        try
        {
            activity = (MainActivity) context;
        }
        catch(java.lang.ClassCastException e)
        {
            // El contexto no corresponde a MainActivty
            Log.e("Exception Instance", "No se puedo encontrar la referencia");
        }
        return activity;
    }

    /**
     * Get stored session data
     * @return ArrayList with user data: idusuario, nombres, passwd (its salted digest), usuario, apellidos, estatus, curso
     * */
    public ArrayList<String> getUserDetails(){

        ArrayList<String> respuesta = new ArrayList<>();

        // The list order is fixed and differs from the parameter order of createLoginSession. Each
        // entry is null when no session has been stored.
        respuesta.add(pref.getString(KEY_IDUSUARIO, null));

        respuesta.add(pref.getString(KEY_NOMBRES, null));
        respuesta.add(pref.getString(KEY_PASSWD, null));
        respuesta.add(pref.getString(KEY_USUARIO, null));
        respuesta.add(pref.getString(KEY_APELLIDOS, null));
        respuesta.add(pref.getString(KEY_ESTATUS, null));
        respuesta.add(pref.getString(KEY_CURSO, null));

        return respuesta;
    }

    /**
     * Clear session details
     * */
    public void logoutUser(){

        // Clearing all user data from Shared Preferences
        editor.clear();
        // clear() removes every key in the file, IS_LOGIN included, so isLoggedIn returns false
        // afterwards.
        editor.commit();
    }

    /**
     * Quick check for login
     * **/
    // Get Login State
    public boolean isLoggedIn(){
        // Returns false when nothing has been stored yet.
        return pref.getBoolean(IS_LOGIN, false);
    }

}
