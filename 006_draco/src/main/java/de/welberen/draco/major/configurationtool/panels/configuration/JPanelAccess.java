/*
 * Shows the system access settings as a form with four checkboxes and two numeric fields, and
 * keeps that form and the shared MajorConfigDataModel in step in both directions. initComponent
 * must run first: it looks up the model, subscribes an anonymous listener that pushes model
 * property changes into the form by key, builds the components, registers the panel itself for
 * form edits and ends with reload. reload copies the current AccessData into the form, makes
 * everything read-only for a SwitchDataModel and shows Logout only for some file versions.
 * propertyChange writes each edit back into AccessData, parsing numbers with a fallback of 0 and
 * keeping the Login, UserMatrix and ApMatrix flags consistent with each other.
 */
package de.welberen.draco.major.configurationtool.panels.configuration;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.text.document.NumberLengthLimitationDocument;
import de.welberen.draco.components.ComponentFactory;
import de.welberen.draco.components.ComponentPanel;
import de.welberen.draco.components.DefaultFormPanel;
import de.welberen.draco.components.TextField;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.major.configurationtool.panels.AbstractMajorTaskPanePanel;
import de.welberen.draco.major.datamodel.MajorConfigDataModel;
import de.welberen.draco.major.datamodel.datacontainer.AccessData;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

import javax.swing.JScrollPane;

final class JPanelAccess extends AbstractMajorTaskPanePanel implements PropertyChangeListener {

    /**
     * Identifier handed to the superclass constructor together with the bundle key of the title.
     */
    public final static String NAME = "SYSTEM_ACCESS";

    /**
     * Both fields stay null until initComponent runs, which is why reload checks them first.
     */
    private DefaultFormPanel form;
    private MajorConfigDataModel model;

    public JPanelAccess(final LookupModifiable lookupModifiable) {
        super(NAME, "SysConfigData.AccessData.Title", lookupModifiable);
    }

    @Override
    protected void initComponent() {
        form = new DefaultFormPanel();
        // The lookup result is used without a null check, so a MajorConfigDataModel must already
        // be in the lookup.
        model = getLookupModifiable().getLookup().lookup(MajorConfigDataModel.class);
        // Model-to-form direction: the keys are the same strings the form components are created
        // with, so form.update can find the matching component by name.
        model.addPropertyChangeListener(Arrays.asList(
                "SysConfigData.AccessData.Logout",
                "SysConfigData.AccessData.Timeout",
                "SysConfigData.AccessData.Login",
                "SysConfigData.AccessData.UserMatrix",
                "SysConfigData.AccessData.ApMatrix",
                "SysConfigData.AccessData.AutoApOff"
        ), new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent pce) {
                form.update(pce.getPropertyName(), pce.getNewValue());
            }
        });
        // The bundle key also serves as the component's name inside the form, and it is the
        // property name that arrives in propertyChange.
        form.addComponent(ComponentFactory.createCkbComponent(getBundle(), "SysConfigData.AccessData.Login"));
        form.addComponent(ComponentFactory.createCkbComponent(getBundle(), "SysConfigData.AccessData.UserMatrix"));
        form.addComponent(ComponentFactory.createCkbComponent(getBundle(), "SysConfigData.AccessData.ApMatrix"));

        form.addComponent(ComponentFactory.createSeparator());
        form.addComponent(ComponentFactory.createCkbComponent(getBundle(), "SysConfigData.AccessData.AutoApOff"));

        ComponentPanel<TextField> cpt;
        form.addComponent(cpt = ComponentFactory.createNfComponent(getBundle(), "SysConfigData.AccessData.Timeout", 80));
        // Replaces the field's document with a NumberLengthLimitationDocument built with 3;
        // propertyChange still falls back to 0 for text that is not an integer.
        cpt.getComponent().setDocument(new NumberLengthLimitationDocument(3));
        form.addComponent(cpt = ComponentFactory.createNfComponent(getBundle(), "SysConfigData.AccessData.Logout", 80));
        cpt.getComponent().setDocument(new NumberLengthLimitationDocument(3));

        // Form-to-model direction: user edits reach this panel's propertyChange.
        form.addDataChangeListener(this);
        setContentContainer(new JScrollPane(form));
        // Runs last so every named component exists before values are written into it.
        reload();
    }

    @Override
    public void reload() {
        // Guards against calls before initComponent has set up the form and the model.
        if (model == null || form == null) {
            return;
        }
        // Logout is not filled in here; it is only loaded in the version switch below.
        form.update("SysConfigData.AccessData.Login", model.getConfigData().getSysConfigData().getAccessData().isLogin());
        form.update("SysConfigData.AccessData.UserMatrix", model.getConfigData().getSysConfigData().getAccessData().isUserMatrix());
        form.update("SysConfigData.AccessData.ApMatrix", model.getConfigData().getSysConfigData().getAccessData().isApMatrix());
        form.update("SysConfigData.AccessData.AutoApOff", model.getConfigData().getSysConfigData().getAccessData().isAutoApOff());
        form.update("SysConfigData.AccessData.Timeout", model.getConfigData().getSysConfigData().getAccessData().getTimeout());

        // Components are only ever disabled here, never re-enabled, so a SwitchDataModel gets a
        // read-only view.
        if (model instanceof SwitchDataModel) {
            form.setEnabled("SysConfigData.AccessData.Login", false);
            form.setEnabled("SysConfigData.AccessData.UserMatrix", false);
            form.setEnabled("SysConfigData.AccessData.ApMatrix", false);
            form.setEnabled("SysConfigData.AccessData.AutoApOff", false);
            form.setEnabled("SysConfigData.AccessData.Timeout", false);
            form.setEnabled("SysConfigData.AccessData.Logout", false);
        }

        // Only file versions SYS_33 to SYS_37 load the Logout value and make its field visible;
        // every other version leaves that field untouched.
        switch (model.getConfigData().getFileVersion()) {
            case SYS_33:
            case SYS_34:
            case SYS_35:
            case SYS_36:
            case SYS_37:
                form.update("SysConfigData.AccessData.Logout", model.getConfigData().getSysConfigData().getAccessData().getLogout());
                form.setVisible("SysConfigData.AccessData.Logout", true);
                break;
            default:

        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Fetched on every event, so the write always goes to the AccessData of the current config
        // data.
        final AccessData accessData = model.getConfigData().getSysConfigData().getAccessData();

        final String name = evt.getPropertyName();
        if ("SysConfigData.AccessData.Logout".equals(name)) {
            // Example: text "15" becomes 15; empty text or "abc" throws NumberFormatException,
            // which is swallowed, so 0 is written.
            int logout = 0;
            try {
                logout = Integer.valueOf(evt.getNewValue().toString()).intValue();
            } catch (NumberFormatException nfe) {
            }
            accessData.setLogout(logout);
        } else if ("SysConfigData.AccessData.Timeout".equals(name)) {
            int timeout = 0;
            try {
                timeout = Integer.valueOf(evt.getNewValue().toString()).intValue();
            } catch (NumberFormatException nfe) {
            }
            accessData.setTimeout(timeout);
        } else if ("SysConfigData.AccessData.ApMatrix".equals(name)) {
            // Anything other than Boolean.TRUE, null included, counts as false.
            boolean apMatrix = Boolean.TRUE.equals(evt.getNewValue());
            accessData.setApMatrix(apMatrix);
            // ApMatrix and UserMatrix exclude each other, so switching ApMatrix on clears
            // UserMatrix.
            if (apMatrix) {
                accessData.setUserMatrix(false);
            }
        } else if ("SysConfigData.AccessData.Login".equals(name)) {
            boolean login = Boolean.TRUE.equals(evt.getNewValue());
            accessData.setLogin(login);
            // UserMatrix requires Login, so turning Login off clears UserMatrix as well.
            if (!login) {
                accessData.setUserMatrix(false);
            }
        } else if ("SysConfigData.AccessData.UserMatrix".equals(name)) {
            boolean userMatrix = Boolean.TRUE.equals(evt.getNewValue());
            accessData.setUserMatrix(userMatrix);
            // Example: with Login false and ApMatrix true, checking UserMatrix leaves UserMatrix
            // true, ApMatrix false and Login true.
            if (userMatrix) {
                accessData.setApMatrix(false);
                accessData.setLogin(true);
            }
        } else if ("SysConfigData.AccessData.AutoApOff".equals(name)) {
            accessData.setAutoApOff(Boolean.TRUE.equals(evt.getNewValue()));
        }

    }
}// JPanelAccess
