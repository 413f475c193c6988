/*
 * Scene node widget for one Vertex. It picks an icon from the vertex's version name and, for some
 * versions, from its maximum port count. It labels the widget with the vertex name plus a master
 * marker, and switches between a selection border and an empty border when the selection state
 * changes. Icon and label are set only in the constructor; getNode lets JPanelGridView read the
 * vertex for the property sheet and the connect action.
 */
package de.welberen.draco.tera.common.view.grid;

import de.welberen.draco.tera.datamodel.TeraConstants;

import java.awt.Color;
import java.awt.Font;

import org.netbeans.api.visual.border.Border;
import org.netbeans.api.visual.border.BorderFactory;
import org.netbeans.api.visual.model.ObjectState;
import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.general.IconNodeWidget;
import org.openide.util.ImageUtilities;

/**
 * Represents one K480 in the net.
 */
public class MatrixNodeWidget extends IconNodeWidget {

    private static final System.Logger LOG = System.getLogger(MatrixNodeWidget.class.getName());

    /**
     * Static borders shared by every widget instance.
     */
    private static final Border SELECTION_BORDER = new SelectionBorder(7, Color.DARK_GRAY);
    private static final Border DEFAULT_BORDER = BorderFactory.createEmptyBorder(7);

    final private Vertex node;

    public MatrixNodeWidget(Scene scene, final Vertex node) {
        super(scene);
        this.node = node;
        
        if (node.getVersionName() != null) {
            TeraConstants.TeraVersion teraVersion;
            try {
                // The name is upper-cased to match an enum constant, so "matx048c" maps to
                // MATX048C. An unknown name is logged and treated as MATX048C, which then picks
                // its image from the port count.
                teraVersion = TeraConstants.TeraVersion.valueOf(node.getVersionName().toUpperCase());
            } catch (IllegalArgumentException ex) {
                LOG.log(System.Logger.Level.ERROR, "", ex);
                teraVersion = TeraConstants.TeraVersion.MATX048C;
            }
            switch (teraVersion) {
                case MATL576:
                    setImage(ImageUtilities.loadImage("de/welberen/draco/tera/common/view/grid/resources/K480-576.png"));
                    break;
                case MATX576M:
                case MATX576S:
                case MATL576M:
                case MATL576S:
                    setImage(ImageUtilities.loadImage("de/welberen/draco/tera/common/view/grid/resources/K480-576MS.png"));
                    break;
                case MATX288:
                case MATL288:
                    setImage(ImageUtilities.loadImage("de/welberen/draco/tera/common/view/grid/resources/K480-288.png"));
                    break;
                case MATX160:
                case MATL160:
                    setImage(ImageUtilities.loadImage("de/welberen/draco/tera/common/view/grid/resources/K480-160.png"));
                    break;
                case MATX080:
                case MATL080:
                    setImage(ImageUtilities.loadImage("de/welberen/draco/tera/common/view/grid/resources/K480-80.png"));
                    break;
                case MATX048:
                case MATL048:
                    setImage(ImageUtilities.loadImage("de/welberen/draco/tera/common/view/grid/resources/K480-48.png"));
                    break;
                // For the following versions the image depends on the number of ports
                case MATL160C:
                    // Port counts that are not listed, including the full size of the series, fall
                    // to the default image: 144 ports gives the C144 image, and 100 ports gives
                    // the C160 image.
                    switch(node.getMaxPorts()) {
                        case 120:
                            setImage(ImageUtilities.loadImage("de/welberen/draco/tera/common/view/grid/resources/K480-C120.png"));
                            break;
                        case 128:
                            setImage(ImageUtilities.loadImage("de/welberen/draco/tera/common/view/grid/resources/K480-C128.png"));
                            break;
                        case 144:
                            setImage(ImageUtilities.loadImage("de/welberen/draco/tera/common/view/grid/resources/K480-C144.png"));
                            break;
                        default:
                            setImage(ImageUtilities.loadImage("de/welberen/draco/tera/common/view/grid/resources/K480-C160.png"));
                            break;
                    }
                    break;
                case MATL080C:
                    switch(node.getMaxPorts()) {
                        case 48:
                            setImage(ImageUtilities.loadImage("de/welberen/draco/tera/common/view/grid/resources/K480-C48.png"));
                            break;
                        case 64:
                            setImage(ImageUtilities.loadImage("de/welberen/draco/tera/common/view/grid/resources/K480-C64.png"));
                            break;
                        default:
                            setImage(ImageUtilities.loadImage("de/welberen/draco/tera/common/view/grid/resources/K480-C80.png"));
                            break;
                    }
                    break;
                case MATL040C:
                    switch(node.getMaxPorts()) {
                        case 16:
                            setImage(ImageUtilities.loadImage("de/welberen/draco/tera/common/view/grid/resources/K480-C16.png"));
                            break;
                        case 24:
                            setImage(ImageUtilities.loadImage("de/welberen/draco/tera/common/view/grid/resources/K480-C24.png"));
                            break;
                        default:
                            setImage(ImageUtilities.loadImage("de/welberen/draco/tera/common/view/grid/resources/K480-C40.png"));
                            break;
                    }
                    break;
                case MATX080C:
                    // This series has only one special size: 64 ports uses the 64C image, and
                    // every other count uses the 80C image.
                    switch(node.getMaxPorts()) {
                        case 64:
                            setImage(ImageUtilities.loadImage("de/welberen/draco/tera/common/view/grid/resources/K480-64C.png"));
                            break;
                        default:
                            setImage(ImageUtilities.loadImage("de/welberen/draco/tera/common/view/grid/resources/K480-80C.png"));
                            break;
                    }
                    break;
                case MATX048C:
                    switch(node.getMaxPorts()) {
                        case 16:
                            setImage(ImageUtilities.loadImage("de/welberen/draco/tera/common/view/grid/resources/K480-16C.png"));
                            break;
                        case 32:
                            setImage(ImageUtilities.loadImage("de/welberen/draco/tera/common/view/grid/resources/K480-32C.png"));
                            break;
                        default:
                            setImage(ImageUtilities.loadImage("de/welberen/draco/tera/common/view/grid/resources/K480-48C.png"));
                            break;
                    }
                    break;
                case MATX008C:
                case MATL008C:
                    setImage(ImageUtilities.loadImage("de/welberen/draco/tera/common/view/grid/resources/K480-08C.png"));
                    break;
                case MATLX64:
                    setImage(ImageUtilities.loadImage("de/welberen/draco/tera/common/view/grid/resources/K480-0.png"));
                    break;
                default:
                    // Versions without their own case get the same image as a full-size MATX048C.
                    setImage(ImageUtilities.loadImage("de/welberen/draco/tera/common/view/grid/resources/K480-48C.png"));
                    break;
            }
        } else {
            // Without a version name, a placeholder image named in the bundle is used and no
            // port-based choice is made.
            setImage(ImageUtilities.loadImage(Bundle.MatrixNodeWidget_notavailable_image()));
        }

        setCheckClipping(true);
        getLabelWidget().setFont(getLabelWidget().getFont().deriveFont(12f));
        // The label is the name, two spaces, and then the master text or nothing, so a non-master
        // named "n1" is labelled "n1  " with trailing spaces.
        setLabel(node.getName() + "  " + (node.isMaster() ? Bundle.MatrixNodeWidget_master() : ""));
        if (node.isMaster()) {
            // The bold font is derived from the 12-point font already set, so the label keeps both
            // changes.
            getLabelWidget().setFont(getLabelWidget().getFont().deriveFont(Font.BOLD));
        }
    }

    public Vertex getNode() {
        return node;
    }

    @Override
    public void notifyStateChanged(ObjectState previousState, ObjectState newState) {
        // The border is recomputed from the selected flag on every state change, so state changes
        // other than selection leave the border as it is.
        setBorder(newState.isSelected() ? SELECTION_BORDER : DEFAULT_BORDER);
    }

}
