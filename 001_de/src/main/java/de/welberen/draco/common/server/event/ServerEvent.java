/*
 * Base for a received server message. The constructor stores the raw bytes, the used length, the
 * sender address and the character set, then calls the subclass's parse.
 */
package de.welberen.draco.common.server.event;

import de.welberen.draco.common.server.ServerCharSet;

import java.net.InetAddress;

public abstract class ServerEvent implements ServerCharSet {
  
  private String charset;
  private InetAddress inetAddress;
  private byte[] rawBytes;
  private int rawLength = -1;
  
  public ServerEvent(byte[] rawBytes, int rawLength, InetAddress inetAddress, String charset) {
    initialize(rawBytes, rawLength, inetAddress, charset);
    // parse runs inside this constructor, before subclass field initializers execute, so it can
    // rely only on what initialize stored.
    parse();
  }
  
  protected void initialize(byte[] rawBytes, int rawLength, InetAddress inetAddress, String charset) {
    this.rawBytes = rawBytes;
    this.rawLength = rawLength;
    this.inetAddress = inetAddress;
    this.charset = charset;
  }

  public InetAddress getInetAddress() {
    return inetAddress;
  }

  public byte[] getRawBytes() {
    return rawBytes;
  }

  public int getRawLength() {
    return rawLength;
  }

  protected abstract void parse();

  @Override
  public String getCharSet() {
    return this.charset;
  }

  @Override
  public void setCharSet(String charSet) {
    this.charset = charSet;
  }
}
