/*
 * One template of the catalogue: its id, name, category, the path of its .docx file and the
 * variables extracted from it. Jackson reads it back through the no-argument constructor and the
 * setters.
 */
package com.weltatro.escrituras.model;

import java.util.Set;

/**
 * Plantilla de escritura registrada en el catálogo.
 */
public class PlantillaDTO {

    private String id;
    private String nombre;
    private String categoria;
    private String rutaArchivo;
    private Set<String> variables;

    public PlantillaDTO() {
    }

    public PlantillaDTO(String id, String nombre, String categoria, String rutaArchivo, Set<String> variables) {
        this.id = id;
        this.nombre = nombre;
        this.categoria = categoria;
        this.rutaArchivo = rutaArchivo;
        this.variables = variables;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getNombre() { return nombre; }
    public void setNombre(String nombre) { this.nombre = nombre; }

    public String getCategoria() { return categoria; }
    public void setCategoria(String categoria) { this.categoria = categoria; }

    public String getRutaArchivo() { return rutaArchivo; }
    public void setRutaArchivo(String rutaArchivo) { this.rutaArchivo = rutaArchivo; }

    public Set<String> getVariables() { return variables; }
    public void setVariables(Set<String> variables) { this.variables = variables; }
}
