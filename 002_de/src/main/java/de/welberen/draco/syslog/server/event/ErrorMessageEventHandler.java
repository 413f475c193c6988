/*
 * Reacts to syslog events with severity below 4, that is 0 to 3. When the system property
 * default.syslog.acousticnotification is "1", each such event beeps. The first such event also
 * adds a TabBlinkProvider to the lookup so a tab can blink. The active flag stops the provider
 * from being added again until deaktivateBlinking removes it and clears the flag.
 */
package de.welberen.draco.syslog.server.event;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.server.event.ServerEvent;
import de.welberen.draco.common.server.event.ServerEventHandler;
import de.welberen.draco.components.TabBlinkProvider;

import java.awt.Toolkit;

public class ErrorMessageEventHandler implements ServerEventHandler {

    private LookupModifiable lookupModifiable;
    private boolean active = false;
    private final TabBlinkProvider provider = new TabBlinkProvider() {

        @Override
        public boolean isEnabled() {
            return true;
        }
    };

    @Override
    public void event(ServerEvent event) {
        if (event instanceof SyslogServerEvent) {
            SyslogServerEvent slsEvent = (SyslogServerEvent) event;
            if (slsEvent.getSeverity() < 4 && "1".equals(System.getProperty("default.syslog.acousticnotification"))) {
                Toolkit.getDefaultToolkit().beep();
            }
            // For example, a severity 3 event sets active, and later severity 2 events still beep
            // but do not add the provider again.
            if (active == false) {
                if (slsEvent.getSeverity() < 4) {
                    activateBlinking();
                }
            }
        }
    }

    public void setLookupModifiable(LookupModifiable lookupModifiable) {
        this.lookupModifiable = lookupModifiable;
    }

    private void activateBlinking() {
        active = true;
        if (lookupModifiable != null) {
            lookupModifiable.addLookupItem(provider);
        }
    }

    /**
     * Without a LookupModifiable nothing is removed and active stays set.
     */
    public void deaktivateBlinking() {
        if (provider != null && lookupModifiable != null) {
            lookupModifiable.removeLookupItem(provider);
            active = false;
        }
    }

}
