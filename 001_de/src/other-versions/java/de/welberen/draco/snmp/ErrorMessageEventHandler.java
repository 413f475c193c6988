/*
 * Reacts to each received trap whose status is ERROR: it can beep, and it starts tab blinking by
 * putting a blink provider into the panel's lookup. Clearing removes the provider again.
 * setLookupModifiable has to be called before the first error for the provider to reach a lookup.
 */
package de.welberen.draco.snmp;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.TabBlinkProvider;
import de.welberen.draco.snmp.data.SnmpData;

import java.awt.Toolkit;

final class ErrorMessageEventHandler {
    
    private LookupModifiable lookupModifiable;
    /**
     * True while blinking counts as started, so a run of errors adds the provider only once.
     */
    private boolean active;
    private final TabBlinkProvider provider;
    
    public ErrorMessageEventHandler() {
        active = false;
        // A single provider instance is kept so that the very same object can later be removed
        // from the lookup.
        provider = new TabBlinkProvider() {
            @Override
            public boolean isEnabled() {
                return true;
            }
        };
    }
    
    public void addMessage(SnmpData data) {
        if (data.getStatus().equals(SnmpData.Status.ERROR)) {
            // Beeps only when the system property is exactly "1"; any other value, or no value,
            // stays silent.
            if ("1".equals(System.getProperty("default.snmp.acousticnotification"))) {
                Toolkit.getDefaultToolkit().beep();
            }
        }
        if (!active && data.getStatus().equals(SnmpData.Status.ERROR)) {
            activateBlinking();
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
    
    public void deaktivateBlinking() {
        if (provider != null && lookupModifiable != null) {
            lookupModifiable.removeLookupItem(provider);
            // The flag is reset only after a removal, which lets the next error start blinking
            // again.
            active = false;
        }
    }
    
}
