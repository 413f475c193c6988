/*
 * Assembles the layout editor view: an EditorPanel in a scroll pane at the center and an
 * ItemsSelectionPanel on the west, both bound to the same LayoutData reference. updateComponent
 * rebuilds the editor's Screens from the layout's ScreenData list. The inner listener mirrors
 * screens added to or deleted from the editor back into that list. removeNotify tears the view
 * down only after setRemovable(true).
 */
package de.welberen.draco.tera.control.web.layouteditor;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.object.view.ObjectView;
import de.welberen.draco.components.designer.DefaultScrollPane;
import de.welberen.draco.tera.datamodel.datacontainer.web.control.LayoutData;
import de.welberen.draco.tera.datamodel.datacontainer.web.control.ScreenData;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;

public class LayoutEditorPanel extends JPanel implements ObjectView<LayoutData> {

	private final ObjectReference<LayoutData> objectReference;
	private final LookupModifiable lookupModifiable;
	/**
	 * Stored and reported through the ObjectView methods; nothing else in this class reads it.
	 */
	private boolean forceDisabled = false;
    private boolean removable;
    
	private EditorPanel editorPanel;
	
	private EditorListener editorListener;

	private final ItemsSelectionPanel itemSelectionPanel;
	
	public LayoutEditorPanel(LookupModifiable lookupModifiable, ObjectReference<LayoutData> objectReference) {
		super(new BorderLayout());

		this.lookupModifiable = lookupModifiable;
		this.objectReference = objectReference;

		DefaultScrollPane scrollPane = new DefaultScrollPane(editorPanel = new EditorPanel(lookupModifiable, objectReference));
        add(scrollPane, BorderLayout.CENTER);

		add(itemSelectionPanel = new ItemsSelectionPanel(lookupModifiable, objectReference), BorderLayout.WEST);

        editorPanel.addPropertyChangeListener(editorListener = new EditorListener());
	}
	
	public void setRemovable(boolean removable) {
	    this.removable = removable;
	}
    
    @Override
    public void removeNotify() {
        // When not removable the call is ignored completely, including the super call, so the view
        // can be detached and reattached with its editor intact; after a removable teardown
        // editorPanel is null and updateComponent must not be called.
        if (removable) {
            super.removeNotify();

            editorPanel.removeAll();
            editorPanel.removePropertyChangeListener(editorListener);
            editorPanel = null;
            editorListener = null;
            itemSelectionPanel.removeAll();
            LayoutEditorPanel.this.removeAll();
        }
    }
	
    @Override
    public ObjectReference<LayoutData> getObjectReference() {
        return objectReference;
    }

    @Override
    public Component getComponent() {
        return this;
    }

    @Override
    public void updateComponent() {
    	// Clears existing draw objects first so repeated updates don't duplicate screens; a null
    	// layout leaves the editor empty.
    	editorPanel.deleteObjects();
    	
    	if (getObjectReference().getObject() != null) {
    		for (ScreenData screenData : getObjectReference().getObject().getScreenDatas()) {
    			// The builder marks each screen as new and sizes screens whose X and Y are both -1
    			// from their ratio.
    			Screen screen = new Screen.Builder(lookupModifiable, screenData).build();
    			editorPanel.addDrawObject(screen);
    		}
    	}   	
    }

    @Override
    public void setForceDisabled(boolean forceDisabled) {
        this.forceDisabled = forceDisabled;
    }

    @Override
    public boolean isForceDisabled() {
        return forceDisabled;
    }
    
    private final class EditorListener implements PropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			
			if ("BasicEditorPanel.Add".equals(evt.getPropertyName())) {
				
				if (evt.getNewValue() instanceof Screen) {
					
					Screen screen = (Screen)evt.getNewValue();
					// The layout's threshold is switched to the local UI changes level only around
					// the add, so only this add runs under that threshold and the previous one
					// stays in effect afterwards.
					Threshold oldThreshold = getObjectReference().getObject().getThreshold();
					getObjectReference().getObject().setThreshold(LayoutData.THRESHOLD_UI_LOCAL_CHANGES);
					getObjectReference().getObject().addScreenData(screen.getData().getData());
					getObjectReference().getObject().setThreshold(oldThreshold);
				}
				
				
			} else if ("BasicEditorPanel.Delete".equals(evt.getPropertyName())) {
				
				// Deletions take the removed Screen from the event's old value and use the same
				// threshold swap.
				if (evt.getOldValue() instanceof Screen) {
					
					Screen screen = (Screen)evt.getOldValue();
					Threshold oldThreshold = getObjectReference().getObject().getThreshold();
					getObjectReference().getObject().setThreshold(LayoutData.THRESHOLD_UI_LOCAL_CHANGES);
					getObjectReference().getObject().removeScreenData(screen.getData().getData());
					getObjectReference().getObject().setThreshold(oldThreshold);
				}
				
			}
		}
    }
	
	
}
