/*
 * Gets and sets the name of a character set for text.
 */
package de.welberen.draco.common.server;

public interface ServerCharSet {
  
  public String getCharSet();
  
  public void setCharSet(String charSet);
}
