/*
 * Shows a static about screen by inflating the layout, finding its WebView and filling it with a
 * fixed HTML string of centered headings and credit paragraphs.
 */
package instrumentos.lanref.cursos.Fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import instrumentos.lanref.cursos.R;

public class AcercaDeFragment extends Fragment
{
    private WebView wvInfo;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself, and attaching it here as well would give it two parents.
        View root = inflater.inflate(R.layout.fragment_acerca_de,container,false);
        wvInfo = root.findViewById(R.id.wvInfo);
        loadInfo(wvInfo);
        return root;
    }

    private void loadInfo(WebView wvInfo) {

        // Accented letters are written as HTML entities or Java unicode escapes, so the markup
        // does not depend on the source file encoding.
        String mainContent =   "<h3 style=\"text-align: center;\"><span style=\"color: #3366ff;\"><em><strong>App-Epidemos 3.0</strong></em></span></h3>\n" +
                "<p></p>\n" +
                "<p style=\"text-align: justify;\"><strong>App-Epidemos 3.0</strong> es una app desarrollada con el propo\u00f3sito de mejorar el aprendizaje de las personas. La app cuenta con m&oacute;dulos para revisar documentos en PDF y realizar ex&aacute;menes de conocimientos </p>\n" +
                "<p></p>\n<p></p>\n" +
                "<h4 style=\"text-align: center;\"><span style=\"color: #008000;\"><strong>Idea y conceptualizaci&oacute;n</strong></span></h4>\n" +
                "<p style=\"text-align: center;\">Dr. Tomas Rivas Olmedo</p>\n" +
                "<p style=\"text-align: center;\">Ing. Lucia Prado Ferrer</p>\n" +
                "<h3 style=\"text-align: center;\"></h3>\n" +
                "<p></p>\n" +
                "<h4 style=\"text-align: center;\"><span style=\"color: #008000;\"><strong>Desarrollo y soporte</strong></span></h4>\n" +
                "<p style=\"text-align: center;\">Ing. Andres Lozano Quiroga</p>\n" +
                "<p style=\"text-align: center;\">M.C Paula Mendoza Ibarra</p>\n";

        // A null base URL and null history URL load the string as a plain HTML document read as
        // UTF-8. loadData would need characters such as '#' in the color styles to be
        // percent-escaped, and loadDataWithBaseURL does not.
        wvInfo.loadDataWithBaseURL(null,mainContent,"text/html","utf-8",null);
    }
}
