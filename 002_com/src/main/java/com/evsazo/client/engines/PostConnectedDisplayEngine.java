/*
 * Shows a PostConnectedDisplay over the given parent for about 2.5 seconds on its own thread, then
 * disposes of it; an interrupt only ends the wait early, and the dialog is still disposed.
 */
package com.evsazo.client.engines;

import com.evsazo.client.PostConnectedDisplay;

import java.awt.Window;

/**
 * A simple engine that "displays" the "You're now connected" Dialog
 * for a given duration. 
 *
 */
public class PostConnectedDisplayEngine extends Thread
{
	private Window parent;

	public PostConnectedDisplayEngine(Window parent)
	{
		this.parent = parent;
	}
	
	public void run()
	{		
		PostConnectedDisplay postConnectedDisplay = new PostConnectedDisplay(parent);
		postConnectedDisplay.setVisible(true);
		try
        {
	        sleep(2500);
        }
        catch (InterruptedException e)
        {
	        e.printStackTrace();
        }
		postConnectedDisplay.dispose();
	}
}
