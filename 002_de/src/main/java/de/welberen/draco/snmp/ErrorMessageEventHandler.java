/*
 * Reacts to incoming SNMP entries of status ERROR: it beeps when the system property
 * default.snmp.acousticnotification is "1", and starts tab blinking once by adding a blink
 * provider to the lookup given through setLookupModifiable. The active flag stops repeated adds
 * while blinking, and deaktivateBlinking removes the provider so the next error can start it
 * again.
 */
package de.welberen.draco.snmp;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.TabBlinkProvider;
import de.welberen.draco.snmp.data.SnmpData;

import java.awt.Toolkit;

final class ErrorMessageEventHandler {
    
    private LookupModifiable lookupModifiable;
    private boolean active = false;

    public void addMessage(SnmpData data) {
        if (data.getStatus().equals(SnmpData.Status.ERROR)
                && "1".equals(System.getProperty("default.snmp.acousticnotification"))) {
            Toolkit.getDefaultToolkit().beep();
        }
        if (active == false && data.getStatus().equals(SnmpData.Status.ERROR)) {
            this.activateBlinking();
        }
    }

    public void setLookupModifiable(LookupModifiable lookupModifiable) {
        this.lookupModifiable = lookupModifiable;
    }
    
    /**
     * The flag is set before the null check, so an error that arrives with no lookup set does not
     * blink, and later errors do not retry.
     */
    private void activateBlinking() {
        active = true;
        if (lookupModifiable != null) {
            lookupModifiable.addLookupItem(provider);
        }
    }
    
    /**
     * The flag is only cleared when a lookup is set, so without one later errors still do not
     * trigger blinking.
     */
    public void deaktivateBlinking() {
        if (provider != null && lookupModifiable != null) {
            lookupModifiable.removeLookupItem(provider);
            active = false;
        }
    }
    
    /**
     * The provider is a single instance, so the item removed is the same object that
     * activateBlinking added.
     */
    private final TabBlinkProvider provider = new TabBlinkProvider() {

        @Override
        public boolean isEnabled() {
            return true;
        }
    };
}
