/*
 * Shows the menu screen reached after login. When its view is created it calls
 * SessionManager.checkLogin and then reads the stored user details, and it adds the main options
 * menu with the download action made visible.
 */
package instrumentos.lanref.cursos.Fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import instrumentos.lanref.cursos.R;
import instrumentos.lanref.cursos.Services.SessionManager;

import java.util.ArrayList;

public class MenuFragment extends Fragment {

    private SessionManager sessionManager;
    View viewRoot;
    private ArrayList<String> sessionData;

    public MenuFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        viewRoot=inflater.inflate(R.layout.fragment_menu, container, false);
        sessionManager=new SessionManager(getActivity());
        // Called before the details are read, so the check happens first each time the view is
        // created.
        sessionManager.checkLogin();
        sessionData=sessionManager.getUserDetails();
        return viewRoot;
    }

    /**
     * The nav_home branch does nothing, so every item only closes the drawer found in this
     * fragment's view and is reported as handled.
     */
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.nav_home) {

        }
        DrawerLayout drawer = viewRoot.findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu); // inflando el menu de opciones
        MenuItem itemDownload = menu.findItem(R.id.action_download);
        // Forces the download action to be shown whatever visibility the menu resource declares.
        itemDownload.setVisible(true);
    }
}
