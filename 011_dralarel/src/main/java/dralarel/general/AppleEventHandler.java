package dralarel.general;

import com.apple.eawt.AboutHandler;
import com.apple.eawt.AppEvent;
import com.apple.eawt.PreferencesHandler;
import com.apple.eawt.QuitHandler;
import com.apple.eawt.QuitResponse;

import dralarel.basics.ActionTarget;

//----------------------------------------------------------------------------------------------------------------------
/**
 * Event handler for Apple application events for about box, quit and settings
 */

class AppleEventHandler implements AboutHandler, PreferencesHandler, QuitHandler {

    /** target for the dispatched actions */
    ActionTarget dialogs;
    
    /** owner holding the quit response for delayed quit */
    final MacAppHandler owner;
    
//----------------------------------------------------------------------------
/**
 * Construct apple event handler
 */
    AppleEventHandler(MacAppHandler handler, ActionTarget actionHandler) {
        // The owner is kept so the quit response can be reached through it while the exit action
        // runs.
        owner = handler;
        dialogs = actionHandler;
        }

//----------------------------------------------------------------------------
/*
 * Handler for About menu item
 * @see com.apple.eawt.AboutHandler#handleAbout(com.apple.eawt.AppEvent.AboutEvent)
 */
    @Override
	public void handleAbout(AppEvent.AboutEvent e) {
		dialogs.dispatch(14, "about", null, null);
		}

//-----------------------------------------------------------------------------
/*
 * Handle OS X quit request (command-Q or the application menu)
 * @see com.apple.eawt.QuitHandler#handleQuitRequestWith(com.apple.eawt.AppEvent.QuitEvent, com.apple.eawt.QuitResponse)
 */
    @Override
	public void handleQuitRequestWith(AppEvent.QuitEvent e, QuitResponse response) {
		// The response is parked on the owner until the exit action performs the quit with it or
		// the owner's cancelPendingQuit cancels it.
		owner.quitResponse = response;
		dialogs.dispatch(1, "exit", response, null);
		}

//-----------------------------------------------------------------------------
/*
 * Handle OS X preferences request (cmd+,)
 * @see com.apple.eawt.PreferencesHandler#handlePreferences(com.apple.eawt.AppEvent.PreferencesEvent)
 */
    @Override
	public void handlePreferences(AppEvent.PreferencesEvent event) {
		dialogs.dispatch(28, "opt", null, null);
		}
    }
