/*
 * Starts tab blinking when a syslog event with severity below 4 arrives, by adding a provider to
 * the lookup. The active flag keeps the provider from being added again until deaktivateBlinking
 * removes it.
 */
package de.welberen.draco.syslog.server.event;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.server.event.ServerEvent;
import de.welberen.draco.common.server.event.ServerEventHandler;
import de.welberen.draco.components.TabBlinkProvider;

public class ErrorMessageEventHandler implements ServerEventHandler {

    private LookupModifiable lookupModifiable;
    private boolean active = false;
    private TabBlinkProvider provider = new TabBlinkProvider() {
        @Override public boolean isEnabled() { return true; }
    };

    @Override
    public void event(ServerEvent event) {
        if (event instanceof SyslogServerEvent) {
            final SyslogServerEvent slsEvent = (SyslogServerEvent) event;
            // Severities 3 (error) down to 0 (emergency) start the blinking. So does -1, the
            // severity of an event whose priority was not parsed.
            if (!active && slsEvent.getSeverity() < 4) {
                activateBlinking();
            }
        }
    }

    public void setLookupModifiable(LookupModifiable lookupModifiable) {
        this.lookupModifiable = lookupModifiable;
    }

    private void activateBlinking() {
        // active is set even when no lookup is set.
        active = true;
        if (lookupModifiable != null) {
            lookupModifiable.addLookupItem(provider);
        }
    }

    public void deaktivateBlinking() {
        if (provider != null && lookupModifiable != null) {
            lookupModifiable.removeLookupItem(provider);
            active = false;
        }
    }
}
