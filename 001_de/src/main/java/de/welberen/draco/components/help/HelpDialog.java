/*
 * Shows a JavaHelp viewer in a dialog and keeps its displayed topic in step with HelpFeature
 * objects found in a lookup. The constructor loads the help set "jhelpset.hs", strips index
 * navigators from the viewer and adds the viewer as the content pane. It then subscribes to the
 * lookup and calls resultChanged once, so the topic matches the lookup from the start. Each later
 * change to the lookup result runs resultChanged again.
 */
package de.welberen.draco.components.help;

import de.welberen.draco.common.feature.HelpFeature;

import java.net.URL;
import java.util.Enumeration;

import javax.help.HelpSet;
import javax.help.JHelp;
import javax.help.JHelpIndexNavigator;
import javax.help.JHelpNavigator;
import javax.swing.ImageIcon;
import javax.swing.JDialog;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

public class HelpDialog extends JDialog implements LookupListener {

    private final Lookup.Result<HelpFeature> helpLookupResult;
    private JHelp helpViewer = null;

    public HelpDialog(final String title, final Lookup lookup) {
        // Icon
        setIconImage(new ImageIcon(getClass().getResource("/de/welberen/draco/components/resources/help.png")).getImage());
        //Überschrift
        setTitle(title);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // JHelpComponent Instanz erzeugen und Hilfe-Set laden
        try {
            // The help set is searched for through the class loader that loaded JDialog. Any
            // exception while locating or loading it is caught below, which leaves helpViewer null
            // so nothing is added to the dialog.
            final ClassLoader cl = JDialog.class.getClassLoader();
            final URL url = HelpSet.findHelpSet(cl, "jhelpset.hs");
            helpViewer = new JHelp(new HelpSet(cl, url));
            // getHelpNavigators may yield null, which is checked before iterating.
            final Enumeration eNavigators = helpViewer.getHelpNavigators();
            if (null != eNavigators) {
                while (eNavigators.hasMoreElements()) {
                    final JHelpNavigator nav = (JHelpNavigator) eNavigators.nextElement();
                    if (nav instanceof JHelpIndexNavigator) {
                        helpViewer.removeHelpNavigator(nav);
                    }
                }
            }

        } catch (Exception e) {
            System.err.println("API Help Set not found");
        }
        setSize(800, 600);
        setLocation(100, 100);

        // JHelpComponent dem Dialog als ContentPanel hinzufügen.
        if (null != helpViewer) {
            getContentPane().add(helpViewer);
        }

        helpLookupResult = lookup.lookupResult(HelpFeature.class);
        helpLookupResult.addLookupListener(this);
        // Passing null applies any HelpFeature already in the lookup before the listener was
        // registered.
        resultChanged(null);
    }

    @Override
    public final void resultChanged(final LookupEvent le) {
        // With several features present, each sets the current ID in turn, so the last instance in
        // the result wins. A failure for one feature is printed and the loop moves on to the next.
        for (final HelpFeature feature : helpLookupResult.allInstances()) {
            try {
                helpViewer.setCurrentID(feature.getID());
            } catch (Exception e) {
                System.out.println("HelpID " + " " + e.getMessage());
            }
        }
    }
}
