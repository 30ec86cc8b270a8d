package dralarel.geld;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import dralarel.basics.AppMode;
import dralarel.basics.Diagnostics;
import dralarel.general.LicenceManager;

/**
 * Program startup code goes here. It evaluates the program's startup
 * parameters, sets up the main session and starts the login process.
 * 
 */
public class IKgeldStart implements Runnable
{

	/**
	 * The logger for the startup.
	 */
	private Diagnostics log = new Diagnostics("IKGeld start");

	/**
	 * A flag whether we are in debug mode.
	 */
	private static boolean debug;

	/**
	 * The macOS application handler; not set by this class.
	 */
	dralarel.general.MacAppHandler macHandler = null;

	/**
	 * The resource path of the dock icon.
	 */
	String dockIcon = "dralarel/geld/images/Icon_Geld.png";

	/**
	 * This starts the application. A first argument "debug" switches on debug
	 * mode.
	 * 
	 */
	public static void main(String[] arguments)
	{
		// Platform code 4 selects the macOS-specific settings. The application name is set before
		// any AWT use.
		if(AppMode.getPlatform() == 4)
			System.setProperty("apple.awt.application.name", "IK-Geld");

		debug = false;

		// Only the first argument is checked, and the match ignores case.
		if((arguments.length > 0) && arguments[0].equalsIgnoreCase("debug"))
			debug = true;

		// Run the program start code on the event dispatch thread.
		SwingUtilities.invokeLater(new IKgeldStart());
	}

	/**
	 * This method does the rest of the startup code.
	 */
	public void run()
	{
		Registry.program = null;

		// Set the look and feel for the platform.
		try
		{
			if(dralarel.basics.AppMode.getPlatform() == 4)
			{
				System.setProperty("apple.laf.useScreenMenuBar", "true");
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			}
			else
			{
				UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
			}
		}
		catch(Exception ex)
		{
			// A look-and-feel failure ends the program with exit code 9.
			System.exit(9);
		}

		LedgerMenu session = new LedgerMenu(null);
		// Create and attach the action listener which handles the key actions.
		MenuActionHandler mainLoop = new MenuActionHandler(this, session);
		mainLoop.setListener(session.defaultDialog);

		// Outside debug mode, errors are reported through the action listener.
		if(!debug)
			log.installExceptionHandler(mainLoop);

		Registry.program = new MoneyManagerProgram(debug);
		Registry.factory = new LicenceManager(Registry.program, session, session.defaultDialog);
		log.setErrorListener(session.defaultDialog);

		Registry.helpTexts = new HelpTexts();

		// Configure the data provider to use and do the actual login.
		DefaultsLoader control = new DefaultsLoader(Registry.program, session.defaultDialog);

		// The session is initialised only if confirmSave succeeds. Otherwise startup stops here
		// with the window already created.
		if(control.confirmSave(new StartActionHandler(this, session, session.defaultDialog)))
		{
			DefaultsLoader.dataLoaded = true;
			// Set the dock icon on macOS.
			if(AppMode.getPlatform() == 4)
			{
				new dralarel.general.MacAppHandler(session, dockIcon);
			}

			session.initialise();

			// Let the user set up the data if needed.
			if(Registry.program.isPasswordRequired())
				session.dispatch(9, null, null, session.defaultDialog);
		}
	}
}
