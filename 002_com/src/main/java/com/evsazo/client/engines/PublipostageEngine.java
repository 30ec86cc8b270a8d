/*
 * Progress contract: callers poll current against maximum, reading a note, return code, error
 * message and exception.
 */
package com.evsazo.client.engines;

/**
 * The interface that a Publipostage Engine must implement for progression tracking.
 */
public interface PublipostageEngine
{	
	public int getCurrent();
	
	public int getMaximum();
	
	public String getNote();
	
	public int getReturnCode();
	
	public String getErrorMessage();

	public Exception getException();
}
