package dralarel.basics;

/**
* Utility class for debugging and program control
*
*/
public class Diagnostics {


protected String source;
protected String component = "undefined";
private boolean traceEnabled = true;

private static boolean debugging = false;
private static Callback errorListener = null;
private static boolean handlerInstalled = false;
private static Thread.UncaughtExceptionHandler previousHandler;
private static TextFile logFile = null;
private static TextFile traceFile = null;
private static TextFile abortFile = null;
private static boolean traceOpened = false;
private static boolean aborting = false;
private static DateValue clock = null;

/**
* Constructor without component name.
*/
public Diagnostics () {
    this.component = "Undefined";
    traceEnabled = true;
}

/**
* Constructor with component name.
* <p>
* Component name used as comment in trace file.
*
* @param name Component name
*/
public Diagnostics (String name) {
    this.component = name;
    traceEnabled = true;
}

/**
* Constructor with component name and flag for immediate enable.
* <p>
* Component name used as comment in trace file.
* <p>
* Immediate activation as specified in the enabled argument.
*
* @param name Component name
* @param enabled Immediate activation (overall debugging has to be enabled)
*/
public Diagnostics (String name,boolean enabled) {
    this.component = name;
    this.traceEnabled = enabled;
}
	
	/**
	* Register uncaught exception handler.
	* <p>
	* The previous default handler is saved and replaced by a handler
	* for the given task.
	*
	* @param task Registered task
	*/

public synchronized void installExceptionHandler (final Task task) {
    // The previous default handler is stored statically, so a second call overwrites the saved one
    // with the handler from the first call.
    previousHandler = Thread.currentThread().getDefaultUncaughtExceptionHandler();
    ExceptionHandler eh = new ExceptionHandler (task);
    handlerInstalled = true;
    Thread.setDefaultUncaughtExceptionHandler (eh);
}

/**
* Open files for logging, tracing and abort information.
* <p>
* Program name is used as file name base. Three file names constructed to
* specify trace file, abort file and log file.
* <p>
* This method can be called several times; each call replaces the files.
*
* @param name Program name
*/
public synchronized void openFiles (String name) {
    String base = name;
    traceFile = new TextFile (base + "_Trace.txt");
    logFile = new TextFile (base + "_Log.txt");
    abortFile = new TextFile (base + "_Abort.txt");
}

/**
* Switch on all debugging.
* <p>
* The trace file is rewritten with the next trace message.
*/
public synchronized void enable () {
    debugging = true;
    // Resetting this flag makes the next debug() call rewrite the trace file instead of appending
    // to it.
    traceOpened = false;
}

/**
* Switch off all debugging.
*/
public synchronized void disable () {
    debugging = false;
}

/**
* Return debugging status.
*/
public synchronized boolean isDebugging () {
    return debugging;
}

/**
* Return the clock supplied for tracing.
*
* @return external clock (debugging only) - else null
*/
DateValue getClock () {
    // The clock is exposed only while debugging; in normal runs callers always get null.
    return (debugging ? clock : null);
}

/**
* Print trace message if debugging is activated.
* <p>
* Debugging is determined by isDebugging().
*
* @param text Message text
*/
public void debug (String text) {
    // The trace is written only when debugging is on globally, this instance's trace flag is set,
    // and openFiles has run; otherwise the call does nothing.
    if (debugging && traceEnabled && traceFile != null) {
        DateValue now = new DateValue ();
        String message = now.getTimestamp() + " : Debug " + component + ": " + text + "\n";
        boolean ok;
        // The first message after enable() truncates the trace file, later messages append; the
        // flag is static, so this is shared by all instances.
        if (!traceOpened)
            {ok = traceFile.openWrite(); traceOpened = true;}
            else
            ok = traceFile.openAppend();
        try {
            // A failed open is turned into a FileException, so open and write errors both end in
            // the same dialog instead of being thrown to the caller.
            if (!ok) throw new FileException (traceFile,0,traceFile.getError());
            try {
                traceFile.write (message);
            }
            finally {
                // The file is closed after every message, so each line reaches disk even if the
                // program dies right afterwards.
                traceFile.close ();
            }
        }
        catch (FileException e) {
            String m = "Debug " + component + " Trace file access:\n" + e.getMessage();
            MessageDialog dialog = new MessageDialog (
			Messages.get(Messages.ERROR_DIALOG_KIND),null,"Debug Output",m,null,errorListener);
        }
    }
}

/**
* Print trace message. Only executed if debugging is activated.
* <p>
* Synchronization ensures unique access resulting in non-overlapping messages
* written to the file.
* <p>
* Debugging is determined by isDebugging().
*
* @param text Message text
*/
public void traceDebug (String text) {
    synchronized (Diagnostics.class) {
        debug (text);
    }
}

/**
* Log message.
* <p>
* Writes a log message. Unlike trace messages used for debugging,
* log messages are always written.
* <p>
* Synchronization ensures unique access resulting in non-overlapping messages
* written to the file.
*
* @param text Message text
*/
public void log (String text) {
    synchronized (Diagnostics.class) {
    // Logging does nothing until openFiles has created the log file; a failed open also drops the
    // message without error.
    if (logFile == null) return;
    DateValue now = new DateValue ();
    String message = now.getTimestamp() + " : " + text + "\n";
    if (logFile.openAppend()) {
        try {
            logFile.write (message);
        }
        finally {
            logFile.close ();
        }
    }
    }
}


/**
* Abort program.
* <p>
* Execute controlled program (thread) abortion printing a message.
* <p>
* Produces stack dump, write to log and the abort file, and throws exception.
* Execution terminates with this call.
*
* @param text Message text
*/
public void abort (String text) {
    DateValue now = new DateValue ();
    // The flag is static and is never cleared, so it stays set for the rest of the process.
    aborting = true;
    String message01 = "Controlled program abortion in " + component + "\nReason: " + text;
    // The message carried by the exception names the abort file path only when files were opened.
    if (abortFile != null) message01 += "\nStack trace at " + abortFile.getPath();
    ProgramAbort e = new ProgramAbort (this,1,message01);
    // The stack trace is captured here, inside abort, so the dump begins with this method and its
    // caller.
    e.fillInStackTrace();
    StackTraceElement [] trace = e.getStackTrace();
    String message = "Controlled program abortion at " +
                now.getTimestamp() + "\n" + "Class: " + component + "\nReason: " + text + "\n\n";
    for (int i = 0; i < trace.length; i++) {
        StackTraceElement element = trace[i];
        message += "File: " + element.getFileName() +
                    " Line: " + element.getLineNumber() + "\n";
        message += "    " + element.getClassName() +
                    " / " + element.getMethodName() + "\n";
    }
    message += "\n*************** End of stack trace ***************";
    // Set when the abort file is missing, cannot be opened or fails to close, so the exception
    // text notes that the dump was not saved.
    boolean abort = false;
    try {
        log (message01);
        if (abortFile != null && abortFile.openWrite()) {
            try {
                abortFile.write (message);
            }
            finally {
                abortFile.close();
            }
        }
        else {
            abort = true;
            if (abortFile != null) abortFile.close();
        }
    }
    catch (Exception ex) {
        // close() reports FileException without declaring it
        if (!(ex instanceof FileException)) throw ex;
        abort = true;
    }
    if (abort) message += "\nTrace log could not be writen";
    e.setTrace (message);
    // Always throws, so code after an abort() call never runs.
    throw e;
}

/**
* Terminate program.
* <p>
* Normal termination without stack trace.
*
* @param text Termination reason
*/
public void terminate (String text) {
    aborting = true;
    String message =
        "Termination: " +
        (text == null ? "Undefined" : text);
    ProgramAbort e = new ProgramAbort (this,2,message);
    e.setTrace(message);
    // Traces the source field, not the termination text.
    debug(source);
    throw e;
}

/**
* Register new error listener
*
* @param listener Callback used for error messages
*/
public void setErrorListener (Callback listener) {
    errorListener = listener;
}

/**
* Check if program is being aborted with exception.
* <p>
* Determine if an exception is an abort exception
* thrown by the abort mechanism.
*
* @param t Any Throwable object
* @return true: this is an abort exception - false: it's not
*/
public boolean isAbortException (Throwable t) {
    final String name = t.getClass().getName();
    // Comparing class names means only exactly ProgramAbort matches; subclasses of ProgramAbort
    // are not recognized.
    ProgramAbort dummy = new ProgramAbort (this,0,"");
    return dummy.getClass().getName().equals (name);
}
}
