package de.welberen.draco.datamodel.exception;

/**
 * This exception is thrown, if the reading or writing proccess of
 * a configuration causes an exception.
 *<br>
 * Normally a error code is passed to qualifies the error.
 *<br>
 * The following error codes qualifies a read or write proccess:<br>
 *<table>
 *<tr><td>
 * <table><tr><td>E O F:</td><td>End Of File</td></tr></table>
 *</td><td></td><td></td><td>
 * <table><tr><td>C O N N E C T _ C L O S E _ E R R O R :</td><td>Something went wrong, during connection close</td></tr></table>
 *</td></tr><tr><td>
 * <table><tr><td>E N U M:</td><td>Tyre mismatch while casting Enumeration</td></tr></table>
 *</td><td></td><td></td><td>
 * <table><tr><td>U S E R _ E R R O R :</td><td>User of an application has killed the save/open ui element</td></tr></table>
 *</td></tr><tr><td>
 * <table><tr><td>N O T _ F O U N D:</td><td>Filedescriptor can't read from hard-disk</td></tr></table>
 *</td><td></td><td></td><td>
 * <table><tr><td>R E S T A R T _ E R R O R :</td><td>Something went wrong, while executing a device restart</td></tr></table>
 *</td></tr><tr><td>
 * <table><tr><td>N O _ C O N N E C T I O N:</td><td>No connection is not open or no cable is plugged</td></tr></table>
 *</td><td></td><td></td><td>
 * <table><tr><td>V E R S I O N :</td><td>The signature seems to be wrong, while reading</td></tr></table>
 *</td></tr><tr><td>
 * <table><tr><td>N O _ O P E N:</td><td>The description of the object is locked or not found</td></tr></table>
 * </td><td></td><td></td><td>
 * <table><tr><td>N E W E R _ V E R S I O N :</td><td>This config file seem to be newer, than the tool is</td></tr></table>
 * </td></tr><tr><td>
 * <table><tr><td>N O _ S A V E:</td><td>There is no permission to save the description of the object</td></tr></table>
 * </td><td></td><td></td><td>
 * <table><tr><td>O P E N _ C L O S E _ E R R O R :</td><td>The openFile and closeFile cycle increases the readFile or writeFile proccess dramaticly</td></tr></table>
 * </td></tr><tr><td>
 * <table><tr><td>C O N N E C T I O N _ E R R O R:</td><td>Some problems while reading or writing the config file detected</td></tr></table>
 * </td><td></td><td></td><td>
 * <table><tr><td>N O T _ S U P P O R T E D :</td><td>At least one option, card or feature is not supported by the device</td></tr></table>
 * </td></tr><tr><td>
 * <table><tr><td>D A T E _ E R R O R:</td><td>There is an invalid date inside the readed config file</td></tr></table>
 * </td><td></td><td></td><td>
 * <table><tr><td>B U S Y :</td><td>A Dialog to hide the work is currently shown</td></tr></table>
 * </td></tr><tr><td>
 * <table><tr><td>T I M E O U T:</td><td>There is a time out while reading or writing processing the config file</td></tr></table>
 * </td><td></td><td></td><td>
 * <table><tr><td>U N K N O W N _ E R R O R :</td><td>Anything not within this table while reading or writing</td></tr></table>
 * </td></tr><tr><td>
 * <table><tr><td>I N T E R R U P T:</td><td>There is a thread interruption while waiting for an action</td></tr></table>
 * </td></tr></table>
 *
 */
public class ConfigException extends Exception{
	
    /**
     * Holds one of the CfgError codes. CfgError.showError switches on this value to choose the
     * dialog text, and codes it does not list fall back to the unknown-error message.
     */
    private final int errorCode;

    /**
     * defines an ConfigException object with a given error code, message description and 
     * optional throwable exception
     * @param errorCode the error code from CfgError class
     * @param description the message describing the error
     * @param throwable the throwable object
     *
     */
    public ConfigException(final int errorCode, final String description,
	    final Throwable throwable) {
	// Either argument may be null. The other constructors pass null for whatever they do not
	// receive.
	super(description, throwable);
	this.errorCode = errorCode;
    }

    /**
     * defines an ConfigException object with a given error code and throwable object
     * @param error the error code from CfgError class
     * @param throwable the throwable object
     *
     */
    public ConfigException(final int error, final Throwable throwable) {
	// Description is null, so getMessage() returns null unless a cause is set. CfgError.showError
	// still logs it.
	this(error, null, throwable);
    }

    /**
     * defines an ConfigException object with a given error code, message description
     * @param error the error code from CfgError class
     * @param description the message describing the error
     */
    public ConfigException(final int error, final String description) {
	// No cause is attached. Only the code and the text are available.
	this(error, description, null);
    }

    /**
     * defines an ConfigException object with a given error code
     * @param error the error code from CfgError class
     *
     */
    public ConfigException(final int error) {
	// No message and no cause, so the code alone identifies the error.
	this(error, null, null);
    }
    
    /**
     * This method returns the error code
     * @return the error code
     */
    public int getError(){
    	return errorCode;
    }   
}
