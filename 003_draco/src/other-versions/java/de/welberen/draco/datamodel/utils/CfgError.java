/*
 * Integer status codes shared by the configuration readers and writer. The readers throw
 * ConfigException with EOF when input runs out and with ENUM for a negative enumeration value.
 * CfgWriter uses CONNECTION_ERROR for failed writes, and both secure paths use IO for encryption
 * failures.
 */
package de.welberen.draco.datamodel.utils;

/**
 * Error codes.
 */
public interface CfgError {

    static final int IO                 =  1;
    static final int EOF                = -1;
    static final int ENUM               = -2;
    static final int NOT_FOUND          = -3;
    static final int NO_CONNECTION      = -4;
    static final int NO_OPEN            = -5;
    static final int NO_SAVE            = -6;
    static final int CONNECTION_ERROR   = -7;
    static final int DATE_ERROR         = -8;
    static final int TIMEOUT            = -9;
    static final int CONNECT_CLOSE_ERROR = -11;
    static final int USER_ERROR          = -12;

    static final int RESTART_ERROR       = -13;

    static final int NEWER_VERSION       = -15;
    static final int NOT_SUPPORTED       = -16;

    static final int BUSY                = -17;

    static final int OPEN_CLOSE_ERROR    = -101;

    static final int UNKNOWN_ERROR       = -666;

}
