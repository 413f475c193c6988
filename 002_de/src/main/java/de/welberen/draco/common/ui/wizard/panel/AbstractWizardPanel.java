package de.welberen.draco.common.ui.wizard.panel;

import de.welberen.draco.common.feature.Nameable;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import org.openide.WizardDescriptor;
import org.openide.util.HelpCtx;
import org.openide.util.Parameters;

/**
 * Implement some methods of {@code WizardDescriptor.Panel} where is no use for them.
 */
public abstract class AbstractWizardPanel<C extends Component> implements WizardDescriptor.Panel<WizardDescriptor>, Nameable {

    /**
     * Created on the first getComponent() call and then reused; getName() also creates it.
     */
    private C component = null;

    @Override
    public String getName() {
        return getComponent().getName();
    }

    @Override
    public C getComponent() {
        // createComponent() runs at most once per panel. A null result is rejected by
        // Parameters.notNull and never cached.
        if (null == component) {
            component = createComponent();
            Parameters.notNull("component", component);
        }
        return component;
    }

    protected abstract C createComponent();

    @Override
    public HelpCtx getHelp() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    public void readSettings(WizardDescriptor data) {
    } // Intentionally unimplemented.

    @Override
    public void storeSettings(WizardDescriptor data) {
    } // Intentionally unimplemented.

    /**
     * Never invalid. Always valid.
     * 
     * @return true
     */
    @Override
    public boolean isValid() {
        return true;
    }

    /**
     * Panel that reports changes through ChangeListeners, so the wizard re-evaluates isValid() and
     * its buttons.
     */
    public static abstract class Active<C extends Component> extends AbstractWizardPanel<C> {

        private EventListenerList listenerList = null;

        protected final void fireChangeEvent() {
            // Listeners are notified while the lock on this panel is held. getListeners returns an
            // array copy, so listeners may remove themselves during the loop.
            synchronized (this) {
                // With no listeners registered, no event object is created.
                if (null != listenerList) {
                    final ChangeEvent ce = new ChangeEvent(this);
                    for (final ChangeListener changeListener : listenerList.getListeners(ChangeListener.class)) {
                        changeListener.stateChanged(ce);
                    }
                }
            }
        }

        @Override
        public final void addChangeListener(final ChangeListener cl) {
            synchronized (this) {
                // Null listeners are ignored.
                if (null != cl) {
                    if (null == listenerList) {
                        listenerList = new EventListenerList();
                    }
                    listenerList.add(ChangeListener.class, cl);
                }
            }
        }

        @Override
        public final void removeChangeListener(final ChangeListener cl) {
            synchronized (this) {
                if (null != cl && null != listenerList) {
                    listenerList.remove(ChangeListener.class, cl);
                }

                // The list is dropped once the last listener is gone. A later add recreates it.
                if (null != listenerList && 0 == listenerList.getListenerCount()) {
                    listenerList = null;
                }
            }
        }

        /**
         * Any property change fires a change event, whatever the property name or its values.
         */
        static protected final class SelfRethrowPropertyChangeListener implements PropertyChangeListener {

            private final AbstractWizardPanel.Active wizardPanel;

            /**
             * Creates an {@link PropertyChangeListener} that forward {@link PropertyChangeEvent}s to the all
             * {@link ChangeListener}s (that are registered to the given wizard panel) via
             * {@link AbstractWizardPanel.Active#fireChangeEvent()}.
             * 
             * @param wizardPanel The configurable wizard panel that could/should be notified on changed settings.
             */
            public SelfRethrowPropertyChangeListener(final AbstractWizardPanel.Active wizardPanel) {
                this.wizardPanel = wizardPanel;
            }

            /**
             * This method gets called when a bound property is changed.
             * 
             * @param event A PropertyChangeEvent object describing the event source and the property that has changed.
             */
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                wizardPanel.fireChangeEvent();
            }
        }
    }

    /**
     * Never sends change events, so the wizard is never asked to re-check this panel. Suits panels
     * whose validity is fixed.
     */
    public static abstract class Passive<C extends Component> extends AbstractWizardPanel<C> {

        @Override
        public final void addChangeListener(final ChangeListener listener) {
        } // Intentionally unimplemented.

        @Override
        public final void removeChangeListener(final ChangeListener listener) {
        } // Intentionally unimplemented.
    }
}
