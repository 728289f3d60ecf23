/*
 * Builds a dashboard panel with a header, three figure cards and two charts, all filled from a
 * MetricsService. The constructor lays out the nodes, with the create methods storing the value
 * labels and charts in fields, and only afterwards calls refrescarMetricas. The refresh button
 * calls the same method. It recomputes the card figures from the full metric list and rebuilds
 * both chart data sets from the service's per-month and per-template totals. Because those fields
 * are set by the create methods, refrescarMetricas must not run before they have been called.
 */
package com.weltatro.escrituras.ui;

import com.weltatro.escrituras.model.DocumentMetric;
import com.weltatro.escrituras.service.MetricsService;

import java.util.List;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.PieChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

/**
 * Vista principal de métricas que integra JavaFX Charts y KPIs de rendimiento.
 */
public class MetricsView extends VBox {

    private final MetricsService metricsService;
    
    /**
     * These labels are assigned in createKpiCards rather than directly in the constructor, and
     * refrescarMetricas rewrites their text on every refresh.
     */
    private Label lblTotalDocsVal;
    private Label lblLotesVal;
    private Label lblTiempoAhorradoVal;
    
    private LineChart<String, Number> lineChart;
    private PieChart pieChart;

    public MetricsView(MetricsService metricsService) {
        this.metricsService = metricsService;
        
        setSpacing(20);
        setPadding(new Insets(20));

        // 1. Cabecera
        HBox header = new HBox(15);
        header.setAlignment(Pos.CENTER_LEFT);
        Label title = new Label("📊 Panel de Métricas y Rendimiento Notarial");
        title.setStyle("-fx-font-size: 20px; -fx-font-weight: bold; -fx-text-fill: black;");
        
        Region spacer = new Region();
        // The growing spacer takes the free width, pushing the refresh button to the right edge of
        // the header.
        HBox.setHgrow(spacer, Priority.ALWAYS);
        
        Button btnRefresh = new Button("🔄 Actualizar Datos");
        btnRefresh.setStyle("-fx-background-color: #2563eb; -fx-text-fill: white; -fx-font-weight: bold; -fx-padding: 8 15; -fx-background-radius: 6;");
        // Button handlers run on the JavaFX application thread, so the service reads inside
        // refrescarMetricas happen there too.
        btnRefresh.setOnAction(e -> refrescarMetricas());
        
        header.getChildren().addAll(title, spacer, btnRefresh);

        // 2. Fila de Tarjetas (KPI Cards)
        HBox kpiContainer = createKpiCards();

        // 3. Sección de Gráficos
        HBox chartsContainer = new HBox(20);
        chartsContainer.setAlignment(Pos.CENTER);
        
        VBox lineBox = createLineChartBox();
        VBox pieBox = createPieChartBox();
        
        HBox.setHgrow(lineBox, Priority.ALWAYS);
        HBox.setHgrow(pieBox, Priority.ALWAYS);
        
        chartsContainer.getChildren().addAll(lineBox, pieBox);

        getChildren().addAll(header, kpiContainer, chartsContainer);
        
        // Carga de datos inicial
        refrescarMetricas();
    }

    private HBox createKpiCards() {
        HBox box = new HBox(15);
        
        // This placeholder text shows only until the first refresh at the end of the constructor.
        lblTotalDocsVal = new Label("0");
        lblLotesVal = new Label("0");
        lblTiempoAhorradoVal = new Label("0 hrs");
        
        box.getChildren().addAll(
            createCard("Total Documentos Generados", lblTotalDocsVal, "#2563eb"),
            createCard("Lotes CSV Procesados", lblLotesVal, "#10b981"),
            createCard("Tiempo Estimado Ahorrado", lblTiempoAhorradoVal, "#f59e0b")
        );
        
        return box;
    }

    /**
     * Styles the label it is given and places it in the card, so the caller keeps the same
     * reference for later text updates.
     */
    private VBox createCard(String title, Label valueLabel, String accentColor) {
        VBox card = new VBox(5);
        card.setPadding(new Insets(15));
        // Border widths are listed as top, right, bottom, left, so only a 4px stripe on the left
        // shows in the accent color.
        card.setStyle(String.format(
            "-fx-background-color: #1e293b; " +
            "-fx-background-radius: 8px; " +
            "-fx-border-color: %s; " +
            "-fx-border-width: 0 0 0 4px; " +
            "-fx-border-radius: 8px;",
            accentColor
        ));
        // Lets each card grow to share the extra width of the KPI row.
        HBox.setHgrow(card, Priority.ALWAYS);
        
        Label lblTitle = new Label(title);
        lblTitle.setStyle("-fx-font-size: 12px; -fx-text-fill: #94a3b8;");
        
        valueLabel.setStyle("-fx-font-size: 22px; -fx-font-weight: bold; -fx-text-fill: white;");
        
        card.getChildren().addAll(lblTitle, valueLabel);
        return card;
    }

    private VBox createLineChartBox() {
        CategoryAxis xAxis = new CategoryAxis();
        xAxis.setLabel("Período");
        NumberAxis yAxis = new NumberAxis();
        yAxis.setLabel("Documentos");
        
        // Points are placed on the category axis in the order they are added, so the line follows
        // the iteration order of the map returned by obtenerTotalesPorMes.
        lineChart = new LineChart<>(xAxis, yAxis);
        lineChart.setTitle("Evolución de Generación");
        lineChart.setLegendVisible(true);
        
        VBox card = new VBox(lineChart);
        card.setPadding(new Insets(10));
        card.setStyle("-fx-background-color: white; -fx-background-radius: 8px;");
        return card;
    }

    private VBox createPieChartBox() {
        pieChart = new PieChart();
        pieChart.setTitle("Distribución por Plantilla");
        
        VBox card = new VBox(pieChart);
        card.setPadding(new Insets(10));
        card.setStyle("-fx-background-color: white; -fx-background-radius: 8px;");
        return card;
    }

    public void refrescarMetricas() {
        List<DocumentMetric> todas = metricsService.obtenerTodas();
        
        // Calcular KPIs
        int totalDocs = todas.stream().mapToInt(DocumentMetric::getCantidadDocumentos).sum();
        // Counts the entries flagged as batches, however many documents each one holds.
        long totalLotes = todas.stream().filter(DocumentMetric::isEsLote).count();
        
        // Estimación de tiempo ahorrado: ~0.41 horas por documento
        double horasAhorradas = (totalDocs * 0.41);
        
        // The %,d format inserts the default locale's grouping separator, for example 12345 as
        // 12,345 in English locales.
        lblTotalDocsVal.setText(String.format("%,d", totalDocs));
        lblLotesVal.setText(String.format("%,d", totalLotes));
        lblTiempoAhorradoVal.setText(String.format("~%.1f hrs", horasAhorradas));

        // Refrescar Gráfico de Líneas
        lineChart.getData().clear();
        XYChart.Series<String, Number> series = new XYChart.Series<>();
        series.setName("Documentos");
        Map<String, Integer> porMes = metricsService.obtenerTotalesPorMes();
        for (Map.Entry<String, Integer> entry : porMes.entrySet()) {
            series.getData().add(new XYChart.Data<>(entry.getKey(), entry.getValue()));
        }
        lineChart.getData().add(series);

        // Refrescar Gráfico de Pastel
        ObservableList<PieChart.Data> pieData = FXCollections.observableArrayList();
        Map<String, Integer> porPlantilla = metricsService.obtenerDistribucionPorPlantilla();
        for (Map.Entry<String, Integer> entry : porPlantilla.entrySet()) {
            pieData.add(new PieChart.Data(entry.getKey(), entry.getValue()));
        }
        // setData swaps in the whole new list, so the old slices disappear without an explicit
        // clear.
        pieChart.setData(pieData);
    }
}
