/*
 * A person of the local store: the identification number (cédula), kept plain because it names the
 * file, and the full name, kept encrypted with EnigmaReload.
 */
package com.weltatro.escrituras.model;

/**
 * Datos locales de un compareciente.
 */
public class PersonaDTO {

    private String identificacion;
    private String nombreCompleto;

    public PersonaDTO() {
    }

    public PersonaDTO(String identificacion, String nombreCompleto) {
        this.identificacion = identificacion;
        this.nombreCompleto = nombreCompleto;
    }

    public String getIdentificacion() { return identificacion; }
    public void setIdentificacion(String identificacion) { this.identificacion = identificacion; }

    /** Nombre completo encriptado con EnigmaReload. */
    public String getNombreCompleto() { return nombreCompleto; }
    public void setNombreCompleto(String nombreCompleto) { this.nombreCompleto = nombreCompleto; }
}
