/*
 * Declares access to the character set an object's text uses.
 */
package de.welberen.draco.common.feature;

import java.nio.charset.Charset;

public interface EncodingFeature {

    public Charset getCharset();

}
