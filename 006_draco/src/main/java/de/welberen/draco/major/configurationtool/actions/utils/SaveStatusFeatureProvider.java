/*
 * Creates a status-save feature for lookups that contain a MajorSwitchDataModel. The Save instance
 * passes the device name from the system data to its base class. AbstractSaveStatusFeature then
 * calls saveImpl, which writes the switch configuration, matrix and firmware, plus a settings text
 * file, into the directory of the chosen target. It then hands each of these four files to zipFile
 * in turn.
 */
package de.welberen.draco.major.configurationtool.actions.utils;

import de.welberen.draco.common.action.filechooser.TxtExtension;
import de.welberen.draco.common.feature.FeatureProvider;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.token.Token;
import de.welberen.draco.common.token.TokenProvider;
import de.welberen.draco.components.feature.impl.AbstractSaveStatusFeature;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgError;
import de.welberen.draco.major.configurationtool.ConfigurationToolToken;
import de.welberen.draco.major.datamodel.MajorSwitchDataModel;

import java.io.FileWriter;
import java.io.IOException;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = FeatureProvider.class)
public class SaveStatusFeatureProvider implements FeatureProvider, TokenProvider {

    @Override
    public Object getFeature(final LookupModifiable lookupModifiable) {
        final MajorSwitchDataModel switchDataModel = lookupModifiable.getLookup().lookup(MajorSwitchDataModel.class);
        if (null == switchDataModel) {
            return null;
        }
        return new Save(lookupModifiable, switchDataModel);
    }

    @Override
    public Token getToken() {
        return ConfigurationToolToken.SWITCH_CONFIGURATION;
    }

    private static final class Save extends AbstractSaveStatusFeature {

        private final MajorSwitchDataModel switchDataModel;

        private Save(final LookupModifiable lookupModifiable, final MajorSwitchDataModel switchDataModel) {
            // The device name is read during construction, so every getter in this chain must
            // return a non-null value when the feature is created.
            super(lookupModifiable, switchDataModel.getConfigData().getSysConfigData().getSystemData().getDeviceName());
            this.switchDataModel = switchDataModel;
        }

        @Override
        protected void saveImpl() throws IOException {
            try {
                // Backslashes become slashes so that one lastIndexOf finds the directory for
                // either path style. For example, C:\out\status.zip becomes C:/out/status.zip, the
                // last slash is at index 6, and the directory is C:/out/.
                final String zipFile = getFileName().replace('\\', '/');
                final int lastindex = zipFile.lastIndexOf('/');
                // With no slash, lastIndexOf yields -1 and the directory is empty, so the files
                // are written relative to the working directory.
                final String directory = zipFile.substring(0, lastindex + 1);
                // The base names are fixed, so each save overwrites files of the same name left in
                // that directory.
                final String configFile = directory + "switch_config." + Utils.MajorExtension.SYS.getExtension();
                final String matrixFile = directory + "switch_matrix." + Utils.MajorExtension.DMX.getExtension();
                final String firmwareFile = directory + "switch_firmware." + Utils.MajorExtension.DFW.getExtension();

                switchDataModel.writeFile(configFile);
                switchDataModel.getSwitchMatrixData().saveMatrix(matrixFile);
                switchDataModel.getFirmwareData().saveFirmware(firmwareFile);

                final String toolversionFile = directory + "settings." + TxtExtension.TXT.getExtension();
                // The settings file records the toolversion property and several Java and OS
                // system properties; any property that is unset is written as the text null by
                // string concatenation.
                final FileWriter writer = new FileWriter(toolversionFile);
                writer.write("tool.verion=" + System.getProperty("toolversion"));
                writer.write("\njava.class.path=" + System.getProperty("java.class.path"));
                writer.write("\njava.home=" + System.getProperty("java.home"));
                writer.write("\njava.vendor=" + System.getProperty("java.vendor"));
                writer.write("\njava.vendor.url=" + System.getProperty("java.vendor.url"));
                writer.write("\njava.version=" + System.getProperty("java.version"));
                writer.write("\nos.arch=" + System.getProperty("os.arch"));
                writer.write("\nos.name=" + System.getProperty("os.name"));
                writer.write("\nos.version=" + System.getProperty("os.version"));
                writer.close();

                // Zipping starts only after all four files are written and the writer is closed,
                // so each file is complete when it is added.
                zipFile(configFile);
                zipFile(matrixFile);
                zipFile(firmwareFile);
                zipFile(toolversionFile);

            } catch (ConfigException ce) {
                CfgError.showError(getFileName(), ce);
            }
        }
    }
}
