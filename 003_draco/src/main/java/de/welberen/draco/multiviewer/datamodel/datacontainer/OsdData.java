/*
 * Holds the on-screen-display settings of a multiviewer configuration: a status bit field carrying
 * three enable flags, a transparency intensity and bias, a source-name timeout and two colours.
 * Each setter stores its value and fires a property change through the shared
 * CustomPropertyChangeSupport. The three flag setters work by rewriting the whole status word. A
 * listener registered in the constructor turns each status change into one change event per flag,
 * so an observer of a single flag does not have to decode bits. writeData and readData move the
 * six values as integers in one fixed order, and rollbackImplImpl replays a recorded property
 * change through the matching setter.
 */
package de.welberen.draco.multiviewer.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.multiviewer.datamodel.ConfigDataManager;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConstants;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OsdData extends AbstractData {

    private static final Logger LOG = Logger.getLogger(OsdData.class.getName());

    public static final String PROPERTY_BASE = "OsdData.";

    public static final String FIELD_STATUS = "Status";
    public static final String PROPERTY_STATUS = PROPERTY_BASE + FIELD_STATUS;
    public static final String PROPERTY_STATUS_OSD_TRANSPARENCY_ENABLED = PROPERTY_STATUS + ".OsdTransparency.Enabled";
    public static final String PROPERTY_STATUS_SOURCENAMES_ENABLED = PROPERTY_STATUS + ".SourceNames.Enabled";
    public static final String PROPERTY_STATUS_ACTIVESOURCEFRAME_ENABLED = PROPERTY_STATUS + ".ActiveSourceFrame.Enabled";

    public static final String FIELD_OSD_TRANSPARENCY_INTENSITY = "OsdTransparency.Intensity";
    public static final String PROPERTY_OSD_TRANSPARENCY_INTENSITY = PROPERTY_BASE + FIELD_OSD_TRANSPARENCY_INTENSITY;
    public static final String FIELD_OSD_TRANSPARENCY_BIAS = "OsdTransparency.OsdBias";
    public static final String PROPERTY_OSD_TRANSPARENCY_BIAS = PROPERTY_BASE + FIELD_OSD_TRANSPARENCY_BIAS;

    public static final String FIELD_SOURCENAMES_TIMEOUT = "SourceNames.Timeout";
    public static final String PROPERTY_SOURCENAMES_TIMEOUT = PROPERTY_BASE + FIELD_SOURCENAMES_TIMEOUT;
    public static final String FIELD_SOURCENAMES_COLOR = "SourceNames.Color";
    public static final String PROPERTY_SOURCENAMES_COLOR = PROPERTY_BASE + FIELD_SOURCENAMES_COLOR;

    public static final String FIELD_ACTIVESOURCEFRAME_COLOR = "ActiveSourceFrame.Color";
    public static final String PROPERTY_ACTIVESOURCEFRAME_COLOR = PROPERTY_BASE + FIELD_ACTIVESOURCEFRAME_COLOR;

    /**
     * Bit field whose bits are the three enable flags; the flag accessors test and rewrite it
     * through Utilities, each with its own MultiviewerConstants mask.
     */
    private int status = 0;
    private int osdTransparencyIntensity;
    private int osdTransparencyBias;
    private int sourceNamesTimeout;
    /**
     * Both colours stay null until initDefaults or readData assigns them; writeData calls getId on
     * both, so they must be set before any write.
     */
    private MultiviewerConstants.BasicColor sourceNamesColor;
    private MultiviewerConstants.BasicColor activeSourceFrameColor;

    public OsdData(final CustomPropertyChangeSupport pcs, final ConfigDataManager configDataManager,
            final String fqn) {
        super(pcs, configDataManager, -1, fqn);
        // Maps each derived flag property name to the status mask it reflects; the listener below
        // walks this map on every status change.
        final Map<String, Integer> statusBitMap = new HashMap<>();
        statusBitMap.put(PROPERTY_STATUS_OSD_TRANSPARENCY_ENABLED, MultiviewerConstants.System.Osd.Status.OSDTRANSPARENCY_ENABLED);
        statusBitMap.put(PROPERTY_STATUS_SOURCENAMES_ENABLED, MultiviewerConstants.System.Osd.Status.SOURCENAMES_ENABLED);
        statusBitMap.put(PROPERTY_STATUS_ACTIVESOURCEFRAME_ENABLED, MultiviewerConstants.System.Osd.Status.ACTIVATESOURCEFRAME_ENABLED);
        // derive change events of the single status bits from status changes
        pcs.addPropertyChangeListener(PROPERTY_STATUS, new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Event values arrive as Objects; getValue turns anything that is not a Number,
                // such as a null old value, into 0, so every flag then reads as cleared.
                final int oldValue = getValue(evt.getOldValue());
                final int newValue = getValue(evt.getNewValue());
                // Example: if the status goes from a value with only the source-names bit set to
                // one with that bit and the transparency bit set, three events are passed on:
                // source names true to true, transparency false to true and active source frame
                // false to false, in HashMap order, which is unspecified.
                for (final Map.Entry<String, Integer> entry : statusBitMap.entrySet()) {
                    firePropertyChange(entry.getKey(),
                            Utilities.areBitsSet(oldValue, entry.getValue()),
                            Utilities.areBitsSet(newValue, entry.getValue()));
                }
            }

            private int getValue(Object object) {
                if (object instanceof Number) {
                    return Number.class.cast(object).intValue();
                }
                return 0;
            }
        });

        initCommitRollback();
    }

    @Override
    public void initDefaults() {
        // the same colours that a stored value which is no colour falls back to
        setSourceNamesColor(MultiviewerConstants.BasicColor.ORANGE);
        setActiveSourceFrameColor(MultiviewerConstants.BasicColor.ORANGE);
    }

    public int getStatus() {
        return status;
    }

    /**
     * Firing PROPERTY_STATUS also triggers the constructor's listener, which fires the three
     * per-flag properties derived from the old and new word.
     */
    public void setStatus(final int status) {
        final int oldValue = this.status;
        this.status = status;
        firePropertyChange(PROPERTY_STATUS, oldValue, this.status);
    }

    public boolean isOsdTransparencyEnabled() {
        return Utilities.areBitsSet(getStatus(), MultiviewerConstants.System.Osd.Status.OSDTRANSPARENCY_ENABLED);
    }

    /**
     * Goes through setStatus with the whole rewritten word, so one flag change yields a
     * PROPERTY_STATUS event plus the derived per-flag events.
     */
    public void setOsdTransparencyEnabled(final boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, MultiviewerConstants.System.Osd.Status.OSDTRANSPARENCY_ENABLED));
    }

    public boolean isSourceNamesEnabled() {
        return Utilities.areBitsSet(getStatus(), MultiviewerConstants.System.Osd.Status.SOURCENAMES_ENABLED);
    }

    public void setSourceNamesEnabled(final boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, MultiviewerConstants.System.Osd.Status.SOURCENAMES_ENABLED));
    }

    public boolean isActiveSourceFrameEnabled() {
        return Utilities.areBitsSet(getStatus(), MultiviewerConstants.System.Osd.Status.ACTIVATESOURCEFRAME_ENABLED);
    }

    public void setActiveSourceFrameEnabled(final boolean enabled) {
        setStatus(Utilities.setBits(getStatus(), enabled, MultiviewerConstants.System.Osd.Status.ACTIVATESOURCEFRAME_ENABLED));
    }

    public int getOsdTransparencyIntensity() {
        return osdTransparencyIntensity;
    }

    public void setOsdTransparencyIntensity(final int osdTransparencyIntensity) {
        final int oldValue = this.osdTransparencyIntensity;
        this.osdTransparencyIntensity = osdTransparencyIntensity;
        firePropertyChange(PROPERTY_OSD_TRANSPARENCY_INTENSITY, oldValue, osdTransparencyIntensity);
    }

    public int getOsdTransparencyBias() {
        return osdTransparencyBias;
    }

    public void setOsdTransparencyBias(final int osdTransparencyBias) {
        final int oldValue = this.osdTransparencyBias;
        this.osdTransparencyBias = osdTransparencyBias;
        firePropertyChange(PROPERTY_OSD_TRANSPARENCY_BIAS, oldValue, osdTransparencyBias);
    }

    public int getSourceNamesTimeout() {
        return sourceNamesTimeout;
    }

    public void setSourceNamesTimeout(final int sourceNamesTimeout) {
        final int oldValue = this.sourceNamesTimeout;
        this.sourceNamesTimeout = sourceNamesTimeout;
        firePropertyChange(PROPERTY_SOURCENAMES_TIMEOUT, oldValue, sourceNamesTimeout);
    }

    public MultiviewerConstants.BasicColor getSourceNamesColor() {
        return sourceNamesColor;
    }

    /**
     *
     * @param sourceNamesColor MultiviewerConstants.BasicColor
     */
    public void setSourceNamesColor(final MultiviewerConstants.BasicColor sourceNamesColor) {
        final MultiviewerConstants.BasicColor oldValue = this.sourceNamesColor;
        this.sourceNamesColor = sourceNamesColor;
        firePropertyChange(PROPERTY_SOURCENAMES_COLOR, oldValue, sourceNamesColor);
    }

    public MultiviewerConstants.BasicColor getActiveSourceFrameColor() {
        return activeSourceFrameColor;
    }

    /**
     *
     * @param activeSourceFrameColor MultiviewerConstants.BasicColor
     */
    public void setActiveSourceFrameColor(final MultiviewerConstants.BasicColor activeSourceFrameColor) {
        final MultiviewerConstants.BasicColor oldValue = this.activeSourceFrameColor;
        this.activeSourceFrameColor = activeSourceFrameColor;
        firePropertyChange(PROPERTY_ACTIVESOURCEFRAME_COLOR, oldValue, activeSourceFrameColor);
    }

    /**
     *
     * @param propertyName String
     * @param indizes int[]
     * @param value Object
     */
    @Override
    protected void rollbackImplImpl(String propertyName, int[] indizes, final Object value) {
        // Dispatches on the property name recorded with the change and restores the value through
        // the normal setter, so the restore fires events of its own. The value must be the boxed
        // type of that property, because the casts throw ClassCastException otherwise. Names not
        // listed here are ignored.
        if (PROPERTY_STATUS.equals(propertyName)) {
            setStatus(Integer.class.cast(value));
        } else if (PROPERTY_STATUS_OSD_TRANSPARENCY_ENABLED.equals(propertyName)) {
            // A per-flag property is rolled back by setting that bit alone, which again passes
            // through setStatus and rewrites the status word.
            setOsdTransparencyEnabled(Boolean.class.cast(value));
        } else if (PROPERTY_OSD_TRANSPARENCY_INTENSITY.equals(propertyName)) {
            setOsdTransparencyIntensity(Integer.class.cast(value));
        } else if (PROPERTY_OSD_TRANSPARENCY_BIAS.equals(propertyName)) {
            setOsdTransparencyBias(Integer.class.cast(value));
        } else if (PROPERTY_STATUS_SOURCENAMES_ENABLED.equals(propertyName)) {
            setSourceNamesEnabled(Boolean.class.cast(value));
        } else if (PROPERTY_SOURCENAMES_TIMEOUT.equals(propertyName)) {
            setSourceNamesTimeout(Integer.class.cast(value));
        } else if (PROPERTY_SOURCENAMES_COLOR.equals(propertyName)) {
            setSourceNamesColor(MultiviewerConstants.BasicColor.class.cast(value));
        } else if (PROPERTY_STATUS_ACTIVESOURCEFRAME_ENABLED.equals(propertyName)) {
            setActiveSourceFrameEnabled(Boolean.class.cast(value));
        } else if (PROPERTY_ACTIVESOURCEFRAME_COLOR.equals(propertyName)) {
            setActiveSourceFrameColor(MultiviewerConstants.BasicColor.class.cast(
                    value));
        }

    }

    /**
     *
     * @param cfgWriter
     * @throws ConfigException
     */
    public void writeData(final CfgWriter cfgWriter) throws ConfigException {
        // The level check runs once and is reused, so the message arrays are only built when FINER
        // logging is on.
        final Level logLevel = Level.FINER;
        final boolean isLoggable = LOG.isLoggable(logLevel);

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_STATUS});
        }
        // Six integers are written in this order: status, intensity, bias, timeout, source-name
        // colour id, active-frame colour id. readData consumes them in the same order, so the two
        // methods must change together.
        cfgWriter.writeInteger(getStatus());

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), PROPERTY_OSD_TRANSPARENCY_INTENSITY});
        }
        cfgWriter.writeInteger(getOsdTransparencyIntensity());

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_OSD_TRANSPARENCY_BIAS});
        }
        cfgWriter.writeInteger(getOsdTransparencyBias());

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_SOURCENAMES_TIMEOUT});
        }
        cfgWriter.writeInteger(getSourceNamesTimeout());

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_SOURCENAMES_COLOR});
        }
        // Colours are stored by their numeric id, not by name, and readData maps the id back with
        // BasicColor.valueOfId.
        cfgWriter.writeInteger(getSourceNamesColor().getId());

        if (isLoggable) {
            LOG.log(logLevel, "writing {0}.{1}", new Object[]{getFqn(), FIELD_ACTIVESOURCEFRAME_COLOR});
        }
        cfgWriter.writeInteger(getActiveSourceFrameColor().getId());

    }

    /**
     *
     * @param cfgReader
     * @throws ConfigException
     */
    public void readData(final CfgReader cfgReader) throws ConfigException {
        final Level logLevel = Level.FINER;
        final boolean isLoggable = LOG.isLoggable(logLevel);

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_STATUS});
        }
        // Each value is read from the stream before the UI check, so the reader stays on the next
        // field even when the value is discarded.
        final int status = cfgReader.readInteger();
        // A property the user has already edited keeps the edited value, and the stored one is
        // dropped.
        if (!isPropertyChangedByUI(PROPERTY_STATUS)) {
            setStatus(status);
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), PROPERTY_OSD_TRANSPARENCY_INTENSITY});
        }
        final int osdTransparencyIntensity = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_OSD_TRANSPARENCY_INTENSITY)) {
            setOsdTransparencyIntensity(osdTransparencyIntensity);
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_OSD_TRANSPARENCY_BIAS});
        }
        final int osdBias = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_OSD_TRANSPARENCY_BIAS)) {
            setOsdTransparencyBias(osdBias);
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_SOURCENAMES_TIMEOUT});
        }
        final int sourceNamesTimeout = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_SOURCENAMES_TIMEOUT)) {
            setSourceNamesTimeout(sourceNamesTimeout);
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_SOURCENAMES_COLOR});
        }
        // An id that BasicColor.valueOfId rejects with IllegalArgumentException is logged and
        // replaced by ORANGE instead of aborting the read, so the last field is still consumed.
        final int sourceNamesColor = cfgReader.readInteger();
        if (!isPropertyChangedByUI(PROPERTY_SOURCENAMES_COLOR)) {
            try {
                setSourceNamesColor(MultiviewerConstants.BasicColor.valueOfId(sourceNamesColor));
            } catch (final IllegalArgumentException ex) {
                LOG.log(Level.SEVERE, "set sourceNameColor to orange", ex);
                setSourceNamesColor(MultiviewerConstants.BasicColor.ORANGE);
            }
        }

        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), FIELD_ACTIVESOURCEFRAME_COLOR});
        }
        final int activeSourceFrameColor = cfgReader.readInteger();
        // Same ORANGE fallback as for the source-name colour when the stored id is not a known
        // colour.
        if (!isPropertyChangedByUI(PROPERTY_ACTIVESOURCEFRAME_COLOR)) {
            try {
                setActiveSourceFrameColor(MultiviewerConstants.BasicColor.valueOfId(activeSourceFrameColor));
            } catch (final IllegalArgumentException ex) {
                LOG.log(Level.SEVERE, "set activeSourceFrameColor to orange", ex);
                setActiveSourceFrameColor(MultiviewerConstants.BasicColor.ORANGE);
            }
        }

    }

}
