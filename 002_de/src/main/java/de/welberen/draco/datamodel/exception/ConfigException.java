/*
 * Checked exception that carries an integer error code, in this package drawn from the CfgError
 * constants, alongside the usual message and cause.
 */
package de.welberen.draco.datamodel.exception;

public class ConfigException extends java.lang.Exception {

  private final int errorCode;

  public ConfigException(final int code, final String message, final Throwable cause) {
    super(message, cause);
    this.errorCode = code;
  }

  public ConfigException(final int code, final Throwable cause) {
    // The cause must not be null, because its message is read before delegating.
    this(code, cause.getMessage(), cause);
  }

  public ConfigException(final int code, final String message) {
    this(code, message, null);
  }

  public ConfigException(final int code) {
    this(code, null, null);
  }

  public int getError() {
    return this.errorCode;
  }

}
