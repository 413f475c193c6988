/*
 * Builds a scrollable list of external libraries, each row showing the library name and a
 * hyperlink that is titled with its license and points to a license file on disk. The constructor
 * reads a folder name from the given ResourceBundle, loads "externalLibraries.json" from that
 * folder on the classpath, and parses each JSON entry into a JsonWrapper held in a static map
 * sorted by name. Rows are then added to a GridBagLayout panel in map order. If no map was ever
 * loaded, a single localized label is shown instead.
 */
package de.welberen.draco.components.miscpanels.info;

import de.welberen.draco.components.ComponentFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jdesktop.swingx.JXHyperlink;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.openide.util.Exceptions;
import org.openide.util.Utilities;

public class JPanelExternalLibrariesPanel extends JPanel {

    /**
     * The Logger for this class.
     */
    private static final System.Logger LOG = System.getLogger(JPanelExternalLibrariesPanel.class.getName());
    final Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 12);

    /**
     * Shared by every instance and replaced by each successful parse. It stays null only while no
     * JSON object has been read, and a failed load leaves any earlier map in place.
     */
    private static Map<String, JsonWrapper> externalLibraries;

    private final String externalLibraryPathString;

    public JPanelExternalLibrariesPanel(ResourceBundle bundle) {
        // The "License" value names both the classpath folder holding the JSON index and the
        // folder under src that holds the license files.
        externalLibraryPathString = bundle.getString("License");
        initExternalLibraries();

        // Library list.
        JPanel liblist = new JPanel();
        liblist.setLayout(new GridBagLayout());
        liblist.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 5));

        // Fill the library list with data from the license .json file.
        if (null != externalLibraries) {
            // Row indexes start at 1 because of the pre-increment.
            int i = 0;
            for (Entry<String, JsonWrapper> libraryItem : externalLibraries.entrySet()) {
                addLibraryRow(liblist, libraryItem, ++i);
            }
        } else {
            liblist.add(new JLabel(Bundle.JPanelExternalLibrariesPanel_nolicenses_title()));
        }

        // Place list on a scroll pane.
        JScrollPane scrollPane = new JScrollPane(liblist);
        scrollPane.setPreferredSize(new Dimension(390, 270));

        // Add list to this panel.
        add(scrollPane, BorderLayout.CENTER);
    }

    private void addLibraryRow(JPanel liblist, Entry<String, JsonWrapper> libraryItem, int rownum) {
        // Library name.
        JLabel name = new JLabel(libraryItem.getKey());
        name.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        liblist.add(name, ComponentFactory.createFormGridBagConstraint(0, rownum, 0d));

        // Licence link.
        JXHyperlink license = new JXHyperlink();
        license.setFocusable(false);
        license.setName("license");
        license.setFont(font);

        // Resolves against the working directory, not the classpath; for example, user.dir
        // "/opt/app", folder "licenses" and filename "mit.txt" give
        // "/opt/app/src/licenses/mit.txt".
        String licensePathString = String.format("%s/src/%s/%s",System.getProperty("user.dir"), externalLibraryPathString, libraryItem.getValue().getFilename());
        license.setURI(Utilities.toURI(new File(licensePathString)));
        license.setText(libraryItem.getValue().getLicense());
        license.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        // Column 2 keeps the link on the same row as the name in column 0.
        liblist.add(license, ComponentFactory.createFormGridBagConstraint(2, rownum, 0d));
    }

    private void initExternalLibraries() {
        JSONParser parser = new JSONParser();

        // The path is relative to the class loader's root, so it has no leading slash; "licenses"
        // becomes "licenses/externalLibraries.json".
        String jsonPathString = String.format("%s/externalLibraries.json", externalLibraryPathString);

        // A missing resource yields null and is skipped without a message. Read errors are logged,
        // and the nested try blocks close the reader and stream in reverse order.
        try (InputStream is = JPanelExternalLibrariesPanel.class.getClassLoader().getResourceAsStream(jsonPathString)) {
            if (null != is) {
                try (InputStreamReader isr = new InputStreamReader(is)) {
                    try (BufferedReader br = new BufferedReader(isr)) {
                        // The whole resource is joined into one string because JSONParser.parse is
                        // given text here, not a stream.
                        final String result = br.lines().collect(Collectors.joining("\n"));
                        try {
                            Object obj = parser.parse(result);
                            // Only a top-level JSON object is accepted; an array or a scalar
                            // leaves the map untouched.
                            if (obj instanceof JSONObject) {
                                parse((JSONObject) obj);
                            }
                        } catch (ParseException ex) {
                            Exceptions.printStackTrace(ex);
                        }
                    }
                }
            }
        } catch (IOException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
        }
    }

    private void parse(JSONObject json) {
        // Top-level values that are not objects are ignored. Each kept object must have "license"
        // and "filename" members, which are read via toString.
        final Map<String, JsonWrapper> libraries = new HashMap();
        for (Iterator<String> iter = json.keySet().iterator(); iter.hasNext();) {
            final String key = iter.next();
            Object obj = json.get(key);
            if (obj instanceof JSONObject) {
                if (!libraries.containsKey(key)) {
                    JsonWrapper jsonWrapper = new JsonWrapper(((JSONObject) obj).get("license").toString(), ((JSONObject) obj).get("filename").toString());
                    libraries.put(key, jsonWrapper);
                }
            }
        }
        // Copying into a TreeMap sorts libraries by name, so rows appear alphabetically; the
        // unmodifiable wrapper blocks later changes.
        externalLibraries = Collections.unmodifiableMap(new TreeMap<>(libraries));
    }

    /**
     * Immutable pair of the license text and the license file name for one library.
     */
    public static final class JsonWrapper {

        private final String license;
        private final String filename;

        public JsonWrapper(String license, String filename) {
            this.license = license;
            this.filename = filename;
        }

        public String getLicense() {
            return license;
        }

        public String getFilename() {
            return filename;
        }
    }

}
