/*
 * Drives the deed generator tab. A .docx template is chosen by file dialog or received from the
 * catalogue, its ${VARIABLE} names are extracted by DocumentProcessor, and a labelled TextField is
 * built in a grid for each one. Fields for CEDULA_ variables look up a local person when they lose
 * focus and let AutoFillService fill related fields. Generation either reads every field into a
 * map and writes one document, or writes one document per CSV row into a folder; both paths record
 * history and metrics entries. archivoPlantillaSeleccionada and mapaCamposUI carry state between
 * these steps.
 */
package com.weltatro.escrituras.controller;

import com.weltatro.escrituras.model.HistorialRegistroDTO;
import com.weltatro.escrituras.model.PersonaDTO;
import com.weltatro.escrituras.model.PlantillaDTO;
import com.weltatro.escrituras.service.AutoFillService;
import com.weltatro.escrituras.service.DocumentProcessor;
import com.weltatro.escrituras.service.HistorialRepository;
import com.weltatro.escrituras.service.LocalPersonaRepository;
import com.weltatro.escrituras.service.MetricsService;
import com.weltatro.escrituras.util.CsvReaderUtil;
import com.weltatro.escrituras.util.EnigmaReload;

import java.io.File;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Window;

/**
 * Controlador de la interfaz gráfica principal.
 * Gestiona el formulario dinámico de variables, el autocompletado de datos locales por cédula,
 * la generación manual de la escritura de Word y la generación masiva automatizada por CSV.
 */
public class TemplateManagerController {

    @FXML private Button btnSeleccionarPlantilla;
    @FXML private GridPane gridCamposDinamicos;
    @FXML private Label lblEstado;
    @FXML private Button btnGenerarEscritura;

    // Almacena las etiquetas de variable y sus campos de entrada TextField en la UI
    private final Map<String, TextField> mapaCamposUI = new HashMap<>();

    // Servicios y Repositorios
    private final LocalPersonaRepository personaRepository = new LocalPersonaRepository();
    private final DocumentProcessor documentProcessor = new DocumentProcessor();
	private final HistorialRepository historialRepository = new HistorialRepository();
	
    /**
     * Used by both generation paths. It is set only when a file is picked or a catalogue entry's
     * file exists, and it is never cleared.
     */
    private File archivoPlantillaSeleccionada;
    private PlantillaDTO plantillaActual;

	// Descifra los datos personales almacenados localmente
	private EnigmaReload enigma = new EnigmaReload(8746578493L);

    // Métricas

	private MetricsService metricsService = new MetricsService();
    
    @FXML
    public void initialize() {
        // Stays disabled until a template with at least one variable is loaded.
        btnGenerarEscritura.setDisable(true);
    }

    /**
     * Paso 1: El usuario selecciona una plantilla de escritura (.docx).
     * El sistema lee el archivo Word, identifica variables y genera la interfaz dinámica.
     */
    @FXML
    private void handleCargarPlantilla() {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Seleccionar Plantilla de Escritura (.docx)");
        fileChooser.getExtensionFilters().add(
                new FileChooser.ExtensionFilter("Documentos de Word (*.docx)", "*.docx")
        );

        // Owning the dialog by the button's window requires the button to already be in a shown
        // scene.
        File archivoSeleccionado = fileChooser.showOpenDialog(btnSeleccionarPlantilla.getScene().getWindow());

        if (archivoSeleccionado != null) {
            // The file is kept even when it has no variables, so the CSV handler can still use it.
            archivoPlantillaSeleccionada = archivoSeleccionado;
            lblEstado.setText("📄 Plantilla cargada: " + archivoSeleccionado.getName());

            // Extraer las variables con formato ${VARIABLE} del documento Word
            Set<String> variables = documentProcessor.extraerVariables(archivoSeleccionado);

            // A template without variables leaves the previous fields in the grid but disables
            // generation.
            if (variables.isEmpty()) {
                lblEstado.setText("⚠️ No se encontraron variables con formato ${VARIABLE} en la plantilla.");
                btnGenerarEscritura.setDisable(true);
            } else {
                cargarCamposDinamicos(variables);
                btnGenerarEscritura.setDisable(false);
            }
        }
    }

    /**
     * Carga automáticamente una plantilla seleccionada desde el catálogo.
     */
    public void cargarPlantillaDTO(PlantillaDTO plantilla) {
        if (plantilla == null) return;

        this.plantillaActual = plantilla;
        // If the path is null or the file no longer exists, the fields, the button and the status
        // label are left as they were; only plantillaActual changes.
        if (plantilla.getRutaArchivo() != null) {
            File archivoDocx = new File(plantilla.getRutaArchivo());
            if (archivoDocx.exists()) {
                this.archivoPlantillaSeleccionada = archivoDocx;
                
                // Extraer las variables del archivo .docx
                Set<String> variables = documentProcessor.extraerVariables(archivoDocx);
                if (variables.isEmpty()) {
                    lblEstado.setText("⚠️ No se encontraron variables con formato ${VARIABLE} en la plantilla.");
                    btnGenerarEscritura.setDisable(true);
                } else {
                    cargarCamposDinamicos(variables);
                    btnGenerarEscritura.setDisable(false);
                }
            }
        }
    }

    /**
     * Paso 2: Renderiza los campos de entrada basándose en la lista de variables detectadas.
     */
    public void cargarCamposDinamicos(Set<String> variables) {
        // Clearing both the grid and the map first keeps them in step: each row's TextField is the
        // one stored under its variable name. Fields of the previous template, along with their
        // listeners, are dropped.
        gridCamposDinamicos.getChildren().clear();
        mapaCamposUI.clear();

        // Rows follow the iteration order of the given set.
        int row = 0;
        for (String var : variables) {
            Label label = new Label(var + ":");
            label.getStyleClass().add("label-field-name");

            TextField textField = new TextField();
            // For example, NOMBRE_COMPRADOR gets the prompt "Ingrese nombre comprador".
            textField.setPromptText("Ingrese " + var.toLowerCase().replace("_", " "));
            textField.getStyleClass().add("text-field");

            gridCamposDinamicos.add(label, 0, row);
            gridCamposDinamicos.add(textField, 1, row);

            // Guardar el campo para leer sus valores durante la generación
            mapaCamposUI.put(var, textField);

            // Inyectar los eventos de autocompletado con la base local para todas las cédulas
            if (var.startsWith("CEDULA_")) {
                // The role is the variable name with CEDULA_ removed, so CEDULA_VENDEDOR gives
                // VENDEDOR; replace removes every occurrence of CEDULA_, not only the leading one.
                String rol = var.replace("CEDULA_", "");
                configurarAutoCompletadoCedula(textField, rol);
            }

            row++;
        }
    }

    /**
     * Escucha cuando el usuario teclea una cédula.
     * Al perder el foco, busca en el repositorio local y llena las variables correspondientes.
     */
    private void configurarAutoCompletadoCedula(TextField campoCedula, String rol) {
        // Reacts only when focus is lost and the text is not blank, so typing triggers no lookups.
        // On a hit, AutoFillService receives the role, the person and the whole field map to fill
        // the matching fields; on a miss, only the status label changes.
        campoCedula.focusedProperty().addListener((obs, oldVal, newVal) -> {
            if (!newVal) {
                String cedula = campoCedula.getText();
                if (cedula != null && !cedula.isBlank()) {
                    Optional<PersonaDTO> optPersona = personaRepository.buscarPorIdentificacion(cedula);
                    if (optPersona.isPresent()) {
                        PersonaDTO persona = optPersona.get();
                        // Delegar el llenado de variables a nuestro servicio de Auto-Fill
                        AutoFillService.autoCompletarPorRol(rol, persona, mapaCamposUI);
                        lblEstado.setText("✅ Datos cargados automáticamente para " + rol + ": " + enigma.getDesencriptado(persona.getNombreCompleto()));
                    } else {
                        lblEstado.setText("ℹ️ Cédula " + cedula + " no registrada localmente. Ingrese datos manualmente.");
                    }
                }
            }
        });
    }

    /**
     * Paso 3: Recoge los textos introducidos y genera el documento final de Word.
     */
    @FXML
    private void handleGenerarEscritura() {
        // Without a template, an error alert is shown and no save dialog opens.
        if (archivoPlantillaSeleccionada == null) {
            mostrarAlerta(Alert.AlertType.ERROR, "Error", "No hay ninguna plantilla seleccionada.");
            return;
        }

        // Recopilar todos los valores ingresados en los TextFields de la interfaz
        Map<String, String> valoresVariables = new HashMap<>();
        // Every field is copied under its variable name, and empty fields are included as empty
        // strings.
        for (Map.Entry<String, TextField> entry : mapaCamposUI.entrySet()) {
            valoresVariables.put(entry.getKey(), entry.getValue().getText());
        }

        // Solicitar dónde guardar el nuevo documento generado
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Guardar Escritura Generada");
        fileChooser.setInitialFileName("Escritura_Generada.docx");
        fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Documentos de Word (*.docx)", "*.docx"));

        // Cancelling returns null, and nothing is generated or recorded.
        File archivoDestino = fileChooser.showSaveDialog(btnGenerarEscritura.getScene().getWindow());

        if (archivoDestino != null) {
            // Invocar el procesador de Word
            boolean exito = documentProcessor.procesarYGuardar(archivoPlantillaSeleccionada, archivoDestino, valoresVariables);
            
            // History and metrics are recorded only when the processor reports success; a failure
            // shows an error alert and records nothing.
            if (exito) {
                // REGISTRAR EN EL HISTORIAL!
                registrarEnHistorial(archivoDestino, valoresVariables);
                
                metricsService.registrarGeneracion(
                	    archivoPlantillaSeleccionada.getName(), // Usamos el nombre de la plantilla como identificador
                	    1,                                      // Generamos 1 documento a la vez
                	    false                                   // false = Generación manual
                	);
                mostrarAlerta(Alert.AlertType.INFORMATION, "Escritura Generada", "El documento se ha generado exitosamente en:\n" + archivoDestino.getAbsolutePath());
                lblEstado.setText("✅ Escritura generada y registrada en el historial.");
            } else {
                mostrarAlerta(Alert.AlertType.ERROR, "Error", "Ocurrió un fallo al generar el documento Word.");
            }
        }
    }

    /**
     * Registra de forma silenciosa el evento de generación en el historial local de ejecuciones.
     * Extrae automáticamente al cliente principal basándose en las variables con prefijo 'NOMBRE_'.
     */
    private void registrarEnHistorial(File archivoDestino, Map<String, String> valoresVariables) {
        // Any exception here is caught and only logged, so the caller still goes on to metrics and
        // reports success.
        try {
            // 1. Obtener la fecha y hora actual formateada
            String fechaActual = LocalDateTime.now()
                    .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));

            // 2. Buscar el nombre del cliente principal en las variables usadas (para la tabla visual)
            String clientePrincipal = "Cargado por CSV";
            // The client stays "Cargado por CSV" when no map is passed, as the CSV path does.
            // Otherwise the first non-blank NOMBRE_ value is used; with several such variables,
            // which one comes first depends on the HashMap's iteration order, not on the form
            // order. With none, the text is "Cliente No Especificado".
            if (valoresVariables != null) {
                clientePrincipal = valoresVariables.entrySet().stream()
                        .filter(e -> e.getKey().startsWith("NOMBRE_") && e.getValue() != null && !e.getValue().isBlank())
                        .map(Map.Entry::getValue)
                        .findFirst()
                        .orElse("Cliente No Especificado");
            }

            // 3. Crear el objeto DTO con el registro generado
            HistorialRegistroDTO registro = new HistorialRegistroDTO(
                    UUID.randomUUID().toString(),
                    fechaActual,
                    archivoPlantillaSeleccionada.getName(),
                    clientePrincipal,
                    archivoDestino.getAbsolutePath(),
                    valoresVariables
            );

            // 4. Persistir en el historial
            historialRepository.registrarEscritura(registro);
            
        } catch (Exception e) {
            System.err.println("❌ Fallo al registrar el evento en el historial: " + e.getMessage());
        }
    }

    /**
     * Paso Adicional: Handler para ejecutar la generación masiva de documentos a partir de un CSV.
     */
    @FXML
    public void handleGeneracionMasivaCsv() {
        // Taken from the template button's scene, so the dialogs below are owned by the main
        // window; the button must be in a shown scene.
        Window ventana = btnSeleccionarPlantilla.getScene().getWindow();

        // Sin plantilla seleccionada no se puede generar nada
        if (archivoPlantillaSeleccionada == null) {
            mostrarAlerta(Alert.AlertType.WARNING, "Plantilla no seleccionada", "Por favor, seleccione primero un archivo de plantilla base .docx.");
            return;
        }

        // 3. Abrir el selector de archivos para localizar y elegir el CSV de datos
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Seleccionar Archivo CSV con Datos");
        fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Archivos CSV", "*.csv"));
        File archivoCsv = fileChooser.showOpenDialog(ventana);
        // Each dialog can be cancelled, and cancelling returns quietly without reading or writing
        // anything.
        if (archivoCsv == null) {
            return; // El usuario canceló el proceso
        }

        // 4. Abrir el selector de carpetas para definir la ubicación de destino de los documentos masivos
        DirectoryChooser directoryChooser = new DirectoryChooser();
        directoryChooser.setTitle("Seleccionar Carpeta de Destino para los Documentos");
        File carpetaSalida = directoryChooser.showDialog(ventana);
        if (carpetaSalida == null) {
            return; // El usuario canceló el proceso
        }

        try {
            // 5. Leer los registros desde el CSV
            List<Map<String, String>> registros = CsvReaderUtil.leerCsvComoRegistros(archivoCsv);
            
            // With no records, nothing is generated and no history or metrics entry is written.
            if (registros.isEmpty()) {
                mostrarAlerta(Alert.AlertType.WARNING, "CSV Vacío", "El archivo CSV seleccionado no contiene registros o está mal formateado.");
                return;
            }

            // 6. Invocar el procesador de documentos para generar cada documento .docx
            // Returns how many documents were written, which can be fewer than the records; with
            // 10 rows and 8 written, the alert reads "8 de 10".
            int totalGenerados = documentProcessor.procesarLotesCsv(
                    archivoPlantillaSeleccionada,
                    carpetaSalida,
                    registros,
                    "Escritura"
            );
            
            // 7. Registrar la operación exitosa en el historial local de la aplicación
            registrarEnHistorial(carpetaSalida, null);
            
            // Metrics record the written count, not the row count, flagged as a CSV batch. The
            // history entry written just above stores the output folder's path as its file path.
            metricsService.registrarGeneracion(
            	    archivoPlantillaSeleccionada.getName(), // Identificador o ruta de la plantilla original
            	    totalGenerados,                         // Cantidad total de documentos individuales generados
            	    true                                    // true = Generación masiva CSV
            	);

            // 8. Notificar el éxito mostrando la cantidad de documentos procesados y el directorio de salida
            mostrarAlerta(Alert.AlertType.INFORMATION, "Generación Masiva Exitosa", 
                    "Se han generado exitosamente " + totalGenerados + " de " + registros.size() + " documentos.\n" +
                    "Guardados en: " + carpetaSalida.getAbsolutePath());

        } catch (Exception e) {
            // Errors from reading or processing the CSV end here: the stack trace is printed and
            // the exception message is shown in an error alert.
            e.printStackTrace();
            mostrarAlerta(Alert.AlertType.ERROR, "Error en Generación Masiva", 
                    "Ocurrió un error al procesar el archivo CSV: " + e.getMessage());
        }
    }

    /**
     * showAndWait blocks until the user closes the alert.
     */
    private void mostrarAlerta(Alert.AlertType tipo, String titulo, String mensaje) {
        Alert alert = new Alert(tipo);
        alert.setTitle(titulo);
        alert.setHeaderText(null);
        alert.setContentText(mensaje);
        alert.showAndWait();
    }
}
