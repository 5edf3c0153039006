/*
 * Holds one document's data as text fields that are filled through setters and read through
 * getters, and has no logic of its own. codigoDocumento and descripcion can be set but have no
 * getter in this class.
 */
package instrumentos.lanref.cursos.Model;

public class Documento {

    private String idDocumento;
    private String codigoDocumento;
    private String titulo;
    private String descripcion;
    private String urlDescarga;
    private String urlUbicacionLocal;
    private String fecha;
    private String estatus;
    /**
     * Like every other field, peso is plain text, so its unit and format come entirely from
     * whoever sets it.
     */
    private String peso;

    public String getIdDocumento() {
        return idDocumento;
    }

    public void setIdDocumento(String idDocumento) {
        this.idDocumento = idDocumento;
    }

    public void setCodigoDocumento(String codigoDocumento) {
        this.codigoDocumento = codigoDocumento;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getUrlDescarga() {
        return urlDescarga;
    }

    public void setUrlDescarga(String urlDescarga) {
        this.urlDescarga = urlDescarga;
    }

    public String getUrlUbicacionLocal() {
        return urlUbicacionLocal;
    }

    public void setUrlUbicacionLocal(String urlUbicacionLocal) {
        this.urlUbicacionLocal = urlUbicacionLocal;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getEstatus() {
        return estatus;
    }

    public void setEstatus(String estatus) {
        this.estatus = estatus;
    }

    public String getPeso() {
        return peso;
    }

    public void setPeso(String peso) {
        this.peso = peso;
    }
}
