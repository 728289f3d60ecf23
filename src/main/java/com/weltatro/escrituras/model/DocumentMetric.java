/*
 * One recorded generation for the metrics: the template name, when it happened
 * ("yyyy-MM-dd HH:mm:ss"), how many documents were written and whether it was a CSV batch.
 */
package com.weltatro.escrituras.model;

/**
 * Métrica de una generación de documentos.
 */
public class DocumentMetric {

    private String plantilla;
    private String fechaHora;
    private int cantidadDocumentos;
    private boolean esLote;

    public DocumentMetric() {
    }

    public DocumentMetric(String plantilla, String fechaHora, int cantidadDocumentos, boolean esLote) {
        this.plantilla = plantilla;
        this.fechaHora = fechaHora;
        this.cantidadDocumentos = cantidadDocumentos;
        this.esLote = esLote;
    }

    public String getPlantilla() { return plantilla; }
    public void setPlantilla(String plantilla) { this.plantilla = plantilla; }

    public String getFechaHora() { return fechaHora; }
    public void setFechaHora(String fechaHora) { this.fechaHora = fechaHora; }

    public int getCantidadDocumentos() { return cantidadDocumentos; }
    public void setCantidadDocumentos(int cantidadDocumentos) { this.cantidadDocumentos = cantidadDocumentos; }

    public boolean isEsLote() { return esLote; }
    public void setEsLote(boolean esLote) { this.esLote = esLote; }
}
