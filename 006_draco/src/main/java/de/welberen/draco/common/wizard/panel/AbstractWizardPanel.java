/*
 * Provides the shared base for wizard panels in the NetBeans wizard API. The panel's component is
 * built once, on the first getComponent call, through the subclass's createComponent, and is then
 * reused; getName reads the name from that component, so asking for the name also builds it. The
 * defaults are the standard help context, settings hooks that do nothing, and a panel that always
 * reports itself as valid. The nested Active variant keeps change listeners and can notify them.
 * The nested Passive variant accepts listener calls and discards them.
 */
package de.welberen.draco.common.wizard.panel;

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

public abstract class AbstractWizardPanel<C extends Component>  implements WizardDescriptor.Panel<WizardDescriptor> , Nameable {

    /**
     * Stays null until the first getComponent call and holds the same instance after that.
     */
    private C component = null;

    @Override
    public String getName() {
        // Builds the component if it does not exist yet, so a subclass's createComponent must not
        // call getName.
        return getComponent().getName();
    }

    @Override
    public C getComponent() {
        if (null == component) {
            // The result is stored before the null check; if the check throws, the field remains
            // null and the next call tries createComponent again.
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
    }

    @Override
    public void storeSettings(WizardDescriptor data) {
    }

    @Override
    public boolean isValid() {
        return true;
    }

    /**
     * Base for panels whose validity can change while they are shown; subclasses call
     * fireChangeEvent so the wizard asks isValid again.
     */
    public static abstract class Active<C extends Component> extends AbstractWizardPanel<C> {

        /**
         * Holder for registered change listeners.
         */
        private EventListenerList listenerList = null;

        /**
         * This implementation fires a change event on all registered listeners, notifying the framework that the result
         * ({@link #isValid()} of this panel has changed.
         */
        protected final void fireChangeEvent() {
            // This method, addChangeListener and removeChangeListener all lock on the panel, so
            // the list is not swapped out during delivery; listeners run while the lock is held.
            synchronized (this) {
                if (null != listenerList) {
                    final ChangeEvent event = new ChangeEvent(this);
                    // Works on an array copy of the registered listeners, so the loop goes through
                    // every listener present at that moment.
                    final ChangeListener[] listeners = listenerList.getListeners(ChangeListener.class);
                    for (ChangeListener changeListener : listeners) {
                        changeListener.stateChanged(event);
                    }
                }
            }
        }

        /**
         * Registers a change listener.
         * 
         * @param cl
         *            The new listener.
         */
        @Override
        public final void addChangeListener(final ChangeListener cl) {
            synchronized (this) {
                // A null listener is ignored, and the list is created only when the first real
                // listener arrives.
                if (null != cl) {
                    if (null == listenerList) {
                        listenerList = new EventListenerList();
                    }
                    listenerList.add(ChangeListener.class, cl);
                }
            }
        }

        /**
         * Removes a registered change listener.
         * 
         * @param cl
         *            The listener to be removed.
         */
        @Override
        public final void removeChangeListener(final ChangeListener cl) {
            synchronized (this) {
                if (null != cl && null != listenerList) {
                    listenerList.remove(ChangeListener.class, cl);
                }

                // When the last listener is removed the list is dropped, so fireChangeEvent then
                // builds no event at all.
                if (null != listenerList && 0 == listenerList.getListenerCount()) {
                    listenerList = null;
                }
            }
        }

        /**
         * Implemented to rethrow {@link java.beans.PropertyChangeEvent}s as {@link javax.swing.event.ChangeEvent}s.
         * Note that the source of the event will be the wizard panel, not the original property change event
         * source.
         */
        protected static final class SelfRethrowPropertyChangeListener implements PropertyChangeListener {

            /**
             * Raw type, so this listener can forward to an Active panel with any component type.
             */
            private Active wizardPanel;

            public SelfRethrowPropertyChangeListener(final Active wizardPanel) {
                this.wizardPanel = wizardPanel;
            }

            @Override
            public void propertyChange(final PropertyChangeEvent event) {
                // The incoming event is thrown away, and the new ChangeEvent's source is the
                // panel.
                wizardPanel.fireChangeEvent();
            }

        }

    }

    /**
     * For panels that never notify; because both methods are final, subclasses cannot keep
     * listeners.
     */
    public static abstract class Passive<C extends Component> extends AbstractWizardPanel<C> {

        @Override
        public final void addChangeListener(@SuppressWarnings("unused") ChangeListener listener){
        }

        @Override
        public final void removeChangeListener(@SuppressWarnings("unused") ChangeListener listener){
        }

    }

}
