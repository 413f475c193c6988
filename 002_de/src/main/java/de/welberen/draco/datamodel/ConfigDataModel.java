package de.welberen.draco.datamodel;

import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.datamodel.exception.ConfigException;

import java.beans.PropertyChangeListener;
import java.nio.charset.Charset;
import java.util.Collection;

/**
 * Interface für die Zugriffsobjekte für die Konfigurationsdaten.
 *
 */
public interface ConfigDataModel {

    /**
     * Property name for use with the property-name filters of addPropertyChangeListener.
     */
    public static final String PROPERTY_UNSUPPORTEDFIRMWARE = "ConfigDataModel.UnsupportedFirmware";

    /**
     * Charset used for text in the configuration data.
     */
    public Charset getCharset();

    /**
     * Registriert ein neues PropertyChangeListener-Objekt genau dann, wenn dieses Listener-Objekt noch nicht registriert war.
     *
     * @param listener Das zu registrierende Listener-Objekt
     */
    void addPropertyChangeListener(PropertyChangeListener listener);

    /**
     * Registriert ein neues PropertyChangeListener-Objekt für die betreffenden Properties genau dann, wenn dieses Listener-Objekt noch nicht registriert war.
     * Hier können die verwendeten Properties angegeben werden, andere Properties werden gefiltert.
     *
     * @param listener Das zu registrierende Listener-Objekt
     */
    void addPropertyChangeListener(String[] propertyNames, PropertyChangeListener listener);

    /**
     * Registriert ein neues PropertyChangeListener-Objekt für die betreffenden Properties genau dann, wenn dieses Listener-Objekt noch nicht registriert war.
     * Hier können die verwendeten Properties angegeben werden, andere Properties werden gefiltert.
     *
     * @param listener Das zu registrierende Listener-Objekt
     */
    void addPropertyChangeListener(Collection<String> propertyNames, PropertyChangeListener listener);

    /**
     * Registriert ein neues PropertyChangeListener-Objekt für eine bestimmte Property genau dann, wenn dieses Listener-Objekt noch nicht registriert war
     *
     * @param listener Das zu registrierende Listener-Objekt
     */
    void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);

    /**
     * Entfernt ein PropertyChangeListener-Objekt dieser Klasse. Nur wenn dieses Listener-Objekt vorhanden war wird dieses entfernt.
     *
     * @param listener Das zu entfernende PropertyChangeListener-Objekt
     */
    void removePropertyChangeListener(PropertyChangeListener listener);

    /**
     * Entfernt ein PropertyChangeListener-Objekt dieser Klasse. Nur wenn dieses Listener-Objekt vorhanden war wird dieses entfernt.
     *
     * @param listener Das zu entfernende PropertyChangeListener-Objekt
     */
    void removePropertyChangeListener(String[] propertyNames, PropertyChangeListener listener);

    /**
     * Entfernt ein PropertyChangeListener-Objekt dieser Klasse. Nur wenn dieses Listener-Objekt vorhanden war wird dieses entfernt.
     *
     * @param listener Das zu entfernende PropertyChangeListener-Objekt
     */
    void removePropertyChangeListener(Collection<String> propertyNames, PropertyChangeListener listener);

    /**
     * Entfernt ein PropertyChangeListener-Objekt dieser Klasse. Nur wenn dieses Listener-Objekt vorhanden war wird dieses entfernt.
     *
     * @param listener Das zu entfernende PropertyChangeListener-Objekt
     */
    void removePropertyChangeListener(String propertyName, PropertyChangeListener listener);

    /**
     * Die Konfigurationsdaten werden aus der angegebenen Konfigurationsdatei geladen.
     *
     * @param file Der Filename der Konfigurationsdatei
     * @throws de.welberen.draco.datamodel.exception.ConfigException Das Laden der Datendatei hat einen Fehler erzeugt
     */
    void readFile(String file) throws ConfigException;

    /**
     * Die Konfigurationsdaten werden vom DracoNET abgeholt.
     *
     * @param host     Hostname oder IP-Adresse des DracoNET
     * @param path     Verzeichnis der Datei auf dem DracoNET
     * @param fileName Name der Konfigurationsdatei
     * @throws de.welberen.draco.datamodel.exception.ConfigException Das Laden der Konfigurationsdaten hat einen Fehler erzeugt
     */
    void readServerFile(String host, String path, String fileName, boolean readAll)
            throws ConfigException;

    /**
     * Die aktuellen Konfigurationsdaten werden in die Konfigurationsdatei geschrieben.
     *
     * @param file Der Filename der Konfigurationsdatei
     * @throws de.welberen.draco.datamodel.exception.ConfigException Das Schreiben der Datendatei hat einen Fehler erzeugt
     */
    void writeFile(String file) throws ConfigException;

    /**
     * Die aktuellen Konfigurationsdaten werden auf das DracoNET gespeichert.
     *
     * @param host     Hostname oder IP-Adresse des DracoNET
     * @param path     Verzeichnis der Datei auf dem DracoNET
     * @param fileName Name der Konfigurationsdatei
     * @throws de.welberen.draco.datamodel.exception.ConfigException Das Speichern auf dem Server hat einen Fehler erzeugt
     */
    void writeServerFile(String host, String path, String fileName)
            throws ConfigException;

    /**
     * Threshold object used by the UI.
     */
    Threshold getUIThreshold();

    /**
     * Resets the data held by this model.
     */
    void clear();
}
