/*
 * Configures an event receiver: the RequestProcessor that runs event work, the charset for
 * decoding payloads, the map from header keys to event handlers, and whether events are enabled.
 */
package de.welberen.draco.tera.datamodel.communication.nextgen;

import de.welberen.draco.datamodel.utils.Communicatable;
import de.welberen.draco.tera.datamodel.communication.nio.BytesKey;

import java.nio.charset.Charset;
import java.util.Map;

import org.openide.util.RequestProcessor;

public interface EventController {

    void setRequestProcessor(RequestProcessor rp);

    void setCharset(Charset charset);

    void setEventsMap(Map<BytesKey, Communicatable> eventsMap);

    void setEventsEnabled(boolean enable);

}
