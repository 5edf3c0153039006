/*
 * Holds one exam's data as text fields that are filled through setters and read through getters,
 * and has no logic of its own. curso and descripcion can be set but have no getter in this class.
 */
package instrumentos.lanref.cursos.Model;

public class Examen {

    private String idExamen;
    private String curso;
    private String codigoExamen;
    private String nombreExamen;
    private String fecha;
    private String descripcion;
    /**
     * estatus and resultado are text too, so a numeric status constant has to be turned into a
     * String before it is stored here.
     */
    private String estatus;
    private String resultado;

    public String getIdExamen() {
        return idExamen;
    }

    public void setIdExamen(String idExamen) {
        this.idExamen = idExamen;
    }

    public void setCurso(String curso) {
        this.curso = curso;
    }

    public String getCodigoExamen() {
        return codigoExamen;
    }

    public void setCodigoExamen(String codigoExamen) {
        this.codigoExamen = codigoExamen;
    }

    public String getNombreExamen() {
        return nombreExamen;
    }

    public void setNombreExamen(String nombreExamen) {
        this.nombreExamen = nombreExamen;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getEstatus() {
        return estatus;
    }

    public void setEstatus(String estatus) {
        this.estatus = estatus;
    }

    public String getResultado() {
        return resultado;
    }

    public void setResultado(String resultado) {
        this.resultado = resultado;
    }
}
