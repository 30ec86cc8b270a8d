package dralarel.basics;

/**
* Dralarel exception for programmed abort and exit
*
*/

public class ProgramAbort extends RuntimeException {

private String trace;
private String message;
/**
 * Mode 1 comes from abort, 2 from terminate, 0 only from the probe instance in isAbortException.
 */
private int mode = 0;
final Diagnostics owner;

/**
* Instantiates a new exception and saves the exception text.
* <p>
* This is configured as a run time exception.
*
* @param owner Diagnostics raising the exception
* @param mode Exception mode
* @param text Message text
*/
ProgramAbort (Diagnostics owner,int mode,String text) {
	super (text);
	this.owner = owner;
	this.mode = mode;
	this.message = text;
}

/**
 * The trace holds the full report built by abort or terminate; it is kept apart from the short
 * message.
 */
final void setTrace (String text) {
	trace = text;
}


/**
* Get the exception message text.
*
* @return Message text.
*/
@Override
public String toString () {
	return message;
}

/**
* Get the exception message text.
*
* @return Message text.
*/
@Override
 public String getMessage () {
	// Returns the stored text directly, so getMessage, getLocalizedMessage and toString all give
	// the same string.
	return message;
}

/**
* Get the exception message text.
*
* @return Exception message text
*/
@Override
public String getLocalizedMessage () {
	return message;
}

/**
* Get the exception mode.
*
* @return Exception mode code (1: abort, 2: termination - see {@link Diagnostics} )
*/
public int getMode () {
	return mode;
}

}
