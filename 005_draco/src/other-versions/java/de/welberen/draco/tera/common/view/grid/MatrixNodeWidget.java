/*
 * Draws one vertex of the grid view as an icon with a label, picking the icon from the vertex's
 * version name and, for some versions, from its maximum port count. The version name is
 * upper-cased and resolved to a TeraVersion. A name that does not resolve is logged and treated as
 * MATX048C, and a vertex with no version name gets the bundle's not-available image. The label
 * shows the vertex name, with a bundle marker and a bold font for a master, and selection changes
 * swap between a selection border and an empty border.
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

public class MatrixNodeWidget extends IconNodeWidget {

    private static final System.Logger LOG = System.getLogger(MatrixNodeWidget.class.getName());

    /**
     * Shared by all widgets; both borders are created with the value 7, and notifyStateChanged
     * switches between them.
     */
    private static final Border SELECTION_BORDER = new SelectionBorder(7, Color.DARK_GRAY);
    private static final Border DEFAULT_BORDER = BorderFactory.createEmptyBorder(7);

    /**
     * Vertex this widget represents, returned by getNode to callers that start from a widget.
     */
    private final Vertex node;

    public MatrixNodeWidget(final Scene scene, final Vertex node) {
        super(scene);
        this.node = node;

        if (node.getVersionName() != null) {
            TeraConstants.TeraVersion teraVersion;
            try {
                // The name is upper-cased before fromString, so lower- and upper-case spellings of
                // a name resolve alike.
                teraVersion = TeraConstants.TeraVersion.fromString(node.getVersionName().toUpperCase());
            } catch (IllegalArgumentException ex) {
                LOG.log(System.Logger.Level.ERROR, "", ex);
                // Fallback for names that do not resolve; it takes the MATX048C branch below, so
                // the image then depends on the port count.
                teraVersion = TeraConstants.TeraVersion.MATX048C;
            }
            // Versions that share a picture share a case group; versions offered with several port
            // counts pick their picture through a nested switch on getMaxPorts.
            switch (teraVersion) {
                case MATL576:
                case MXCPAPP1_576:
                    setImage(ImageUtilities.loadImage("de/welberen/draco/tera/common/view/grid/resources/K480-576.png"));
                    break;
                case MATX576M:
                case MATX576S:
                case MATL576M:
                case MATL576S:
                case MXCPAPP1_576M:
                case MXCPAPP1_576S:
                    setImage(ImageUtilities.loadImage("de/welberen/draco/tera/common/view/grid/resources/K480-576MS.png"));
                    break;
                case MATX288:
                case MATL288:
                case MXCPAPP1_288:
                    setImage(ImageUtilities.loadImage("de/welberen/draco/tera/common/view/grid/resources/K480-288.png"));
                    break;
                case MATX160:
                case MATL160:
                case MXCPAPP1_160:
                    setImage(ImageUtilities.loadImage("de/welberen/draco/tera/common/view/grid/resources/K480-160.png"));
                    break;
                case MATX080:
                case MATL080:
                case MXCPAPP1_080:
                    setImage(ImageUtilities.loadImage("de/welberen/draco/tera/common/view/grid/resources/K480-80.png"));
                    break;
                case MATX048:
                case MATL048:
                case MXCPAPP1_048:
                    setImage(ImageUtilities.loadImage("de/welberen/draco/tera/common/view/grid/resources/K480-48.png"));
                    break;
                case MATL160C:
                case MXCPAPP1_160C:
                    // Counts 120, 128 and 144 get their own images; any other count, for example
                    // 160 or 0, falls to the default.
                    switch (node.getMaxPorts()) {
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
                case MXCPAPP1_080C:
                    // Only 48 and 64 are told apart; a count such as 80 or 56 takes the default
                    // image.
                    switch (node.getMaxPorts()) {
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
                case MXCPAPP1_040C:
                    // Only 16 and 24 are told apart; every other count takes the default image.
                    switch (node.getMaxPorts()) {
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
                    // 64 is the only special count here; 80 and every other count use the default
                    // image.
                    switch (node.getMaxPorts()) {
                        case 64:
                            setImage(ImageUtilities.loadImage("de/welberen/draco/tera/common/view/grid/resources/K480-64C.png"));
                            break;
                        default:
                            setImage(ImageUtilities.loadImage("de/welberen/draco/tera/common/view/grid/resources/K480-80C.png"));
                            break;
                    }
                    break;
                case MATX048C:
                    // 16 and 32 each have their own image; every other count uses the default one,
                    // which is also the image of the outer default case.
                    switch (node.getMaxPorts()) {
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
                case MXCPAPP1_008C:
                    setImage(ImageUtilities.loadImage("de/welberen/draco/tera/common/view/grid/resources/K480-08C.png"));
                    break;
                // Any TeraVersion without a case above gets the same image as the MATX048C
                // default.
                default:
                    setImage(ImageUtilities.loadImage("de/welberen/draco/tera/common/view/grid/resources/K480-48C.png"));
                    break;
            }
        } else {
            // Without a version name, no TeraVersion lookup is tried and the port count is not
            // consulted.
            setImage(ImageUtilities.loadImage(Bundle.MatrixNodeWidget_notavailable_image()));
        }

        setCheckClipping(true);
        // Derives a 12-point font from the label's current font, keeping its family and style.
        getLabelWidget().setFont(getLabelWidget().getFont().deriveFont(12.0f));
        // Two spaces separate the name from the master marker; a non-master label is the name
        // followed by the two spaces and nothing else.
        setLabel(node.getName() + "  " + (node.isMaster() ? Bundle.MatrixNodeWidget_master() : ""));

        if (node.isMaster()) {
            // Bold is derived after the size change, so a master label is bold at 12 points.
            getLabelWidget().setFont(getLabelWidget().getFont().deriveFont(Font.BOLD));
        }
    }

    public Vertex getNode() {
        return node;
    }

    @Override
    public void notifyStateChanged(final ObjectState previousState, final ObjectState newState) {
        // Only selection is checked, so any other state change shows the empty border unless the
        // widget is also selected.
        setBorder(newState.isSelected() ? SELECTION_BORDER : DEFAULT_BORDER);
    }
}
