/*
 * Callback contract for two kinds of click, each reported only by the int position of the item
 * clicked.
 */
package instrumentos.lanref.cursos.Interfaces;

public interface OnClickListenerInterface {

    void onMainItemClick(int posicion);
    void onFondoClick(int posicion);
}
