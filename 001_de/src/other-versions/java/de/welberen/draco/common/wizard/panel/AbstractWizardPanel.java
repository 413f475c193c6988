/*
 * Base for NetBeans wizard panels that build their Swing component lazily on the first
 * getComponent call. By default a panel offers no help, transfers no settings and is always valid.
 * The panel's name is read from the component, so getName also triggers creation. Two nested
 * variants split change-listener handling: Passive ignores registration, while Active keeps a
 * lazily created listener list under the instance lock that subclasses notify through
 * fireChangeEvent. SelfRethrowPropertyChangeListener turns any property change into such a
 * notification.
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

public abstract class AbstractWizardPanel<C extends Component> implements WizardDescriptor.Panel<WizardDescriptor>, Nameable {
    
    /**
     * Cached result of createComponent; null until the first getComponent call.
     */
    private C component = null;
    
    @Override
    public String getName() {
        return getComponent().getName();
    }
    
    @Override
    public C getComponent() {
        if (null == component) {
            component = createComponent();
            // If createComponent returns null, Parameters.notNull throws, and the field stays
            // null, so the next call invokes createComponent again.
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
     * For panels whose validity never changes: registration is a final no-op, so no listener is
     * ever notified.
     */
    public static abstract class Passive<C extends Component>
    extends AbstractWizardPanel<C> {
        @Override
        public final void addChangeListener(ChangeListener listener) {
        }

        @Override
        public final void removeChangeListener(ChangeListener listener) {
        }
    }
    
    public static abstract class Active<C extends Component>
    extends AbstractWizardPanel<C> {

        /**
         * Null while no listener is registered; the first add creates it, and a removal that
         * leaves it empty drops it again, so fireChangeEvent then does nothing.
         */
        private EventListenerList listenerList = null; 
        
        protected final void fireChangeEvent() {
            // Listeners run while the panel's lock is held, the same lock that add and remove
            // take.
            synchronized (this) {
                if (null != listenerList) {
                    ChangeEvent ce = new ChangeEvent(this);
                    for (ChangeListener changeListener : listenerList.getListeners(ChangeListener.class)) {
                        changeListener.stateChanged(ce);
                    }
                }
            }
        }
        
        @Override
        public final void addChangeListener(ChangeListener cl) {
            synchronized (this) {
                // A null listener is ignored and does not create the list.
                if (null != cl) {
                    if (null == listenerList) {
                        listenerList = new EventListenerList();
                    }
                    listenerList.add(ChangeListener.class, cl);
                }
            }
        }
        
        @Override
        public final void removeChangeListener(ChangeListener cl) {
            synchronized (this) {
                if (null != cl && null != listenerList) {
                    listenerList.remove(ChangeListener.class, cl);
                }
                // Checked after every removal attempt, so an empty list never stays allocated.
                if (null != listenerList && 0 == listenerList.getListenerCount()) {
                    listenerList = null;
                }
            }
        }
        
        /**
         * Register on any bean property so that each property change re-fires stateChanged to the
         * panel's listeners, which can then query isValid again.
         */
        protected final static class SelfRethrowPropertyChangeListener
        implements PropertyChangeListener {
            
            private Active wizardPanel;
            
            public SelfRethrowPropertyChangeListener(Active wizardPanel) {
                this.wizardPanel = wizardPanel;
            }
            
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                wizardPanel.fireChangeEvent();
            }
            
        }
        
    }
}
