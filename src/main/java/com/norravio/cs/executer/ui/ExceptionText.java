/*
 * Holds the German user-facing texts shown in error dialogs. They cover failures to detect a
 * previous installation, download program files, run the application or pass the consistency
 * check, plus incorrect initialization.
 */
package com.norravio.cs.executer.ui;

public interface ExceptionText {

    String
        DETERMINE_PREVIOUS_INSTALLATION_EXCEPTION_TEXT
        = "Schwerwiegender Fehler beim Ermitteln vorheriger Installation aufgetreten.";
    /**
     * The embedded newline splits this dialog text over two lines.
     */
    String
        INSTALLATION_EXCEPTION_TEXT
        = "Erforderliche Programmdateien der beA Client Security konnten nicht heruntergeladen werden.\nPrüfen Sie den Netzzugang oder versuchen Sie die Client Security später erneut zu starten.";
    String
        EXECUTE_CS_EXCEPTION_TEXT
        = "Ausführung der beA Client Security ist aufgrund eines schwerwiegenden Fehlers gescheitert.";
    String
        CONSISTENCY_CHECK_EXCEPTION_TEXT
        = "Konsistenzprüfung der beA Client Security Installation fehlgeschlagen";

    /**
     * Begins with a space and asks a yes/no question rather than describing an error.
     */
    String
        RESET_INSTALLATION_TEXT
        = " Möchten Sie die Anwendung zurücksetzen?";

    String INCORRECT_INITIALIZED_EXCEPTION_TEXT = "Diese Anwendung wurde nicht korrekt initialisiert.";
}
