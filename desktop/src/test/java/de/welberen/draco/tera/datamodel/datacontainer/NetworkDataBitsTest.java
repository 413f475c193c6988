package de.welberen.draco.tera.datamodel.datacontainer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.welberen.draco.tera.datamodel.TeraConfigDataModel;

import org.junit.jupiter.api.Test;

/**
 * The network panel's SSL boxes of the two interfaces: each is its own bit of the stored network
 * bits, the second interface's flag being the first one's shifted up by 16.
 */
class NetworkDataBitsTest {

    @Test
    void sslOfEachInterfaceIsSetAndReadOnItsOwn() {
        final TeraConfigDataModel model = new TeraConfigDataModel();
        model.initDefaults();
        final NetworkData network = model.getConfigData().getSystemConfigData().getNetworkDataPreset1();
        network.setSSL(true);
        network.setSSL2(false);
        assertTrue(network.isSSL());

        network.setSSL(false);
        network.setSSL2(true);
        assertTrue(network.isSSL2());
        assertFalse(network.isSSL());
    }
}
