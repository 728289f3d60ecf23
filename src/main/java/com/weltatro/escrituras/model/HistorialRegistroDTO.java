/*
 * One generated deed in the history: when, from which template, for which client and where it was
 * written, with the values used (null for a CSV batch). The history table reads the first four
 * through their getters.
 */
package com.weltatro.escrituras.model;

import java.util.Map;

/**
 * Registro de una escritura generada.
 */
public class HistorialRegistroDTO {

    private String id;
    private String fechaHora;
    private String nombrePlantilla;
    private String clientePrincipal;
    private String rutaArchivoGenerado;
    private Map<String, String> variables;

    public HistorialRegistroDTO() {
    }

    public HistorialRegistroDTO(String id, String fechaHora, String nombrePlantilla, String clientePrincipal,
                                String rutaArchivoGenerado, Map<String, String> variables) {
        this.id = id;
        this.fechaHora = fechaHora;
        this.nombrePlantilla = nombrePlantilla;
        this.clientePrincipal = clientePrincipal;
        this.rutaArchivoGenerado = rutaArchivoGenerado;
        this.variables = variables;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getFechaHora() { return fechaHora; }
    public void setFechaHora(String fechaHora) { this.fechaHora = fechaHora; }

    public String getNombrePlantilla() { return nombrePlantilla; }
    public void setNombrePlantilla(String nombrePlantilla) { this.nombrePlantilla = nombrePlantilla; }

    public String getClientePrincipal() { return clientePrincipal; }
    public void setClientePrincipal(String clientePrincipal) { this.clientePrincipal = clientePrincipal; }

    public String getRutaArchivoGenerado() { return rutaArchivoGenerado; }
    public void setRutaArchivoGenerado(String rutaArchivoGenerado) { this.rutaArchivoGenerado = rutaArchivoGenerado; }

    public Map<String, String> getVariables() { return variables; }
    public void setVariables(Map<String, String> variables) { this.variables = variables; }
}
