package dralarel.general;

import com.apple.eawt.Application;
import com.apple.eawt.QuitResponse;

import java.net.URL;

import javax.swing.ImageIcon;

import dralarel.basics.ActionTarget;

/**
  * Mac application event handler setup.
*/
public class MacAppHandler {
  // Quit response object saved for cancelling a pending quit.
  QuitResponse quitResponse;

/** Constructor for single-document implementation.
  * @param f Applet frame, for menu access after Mac root menu selection
  * @param path Resource path to add program icon
*/
  public MacAppHandler(ActionTarget f, String path) {
    // Null means no quit is pending, so cancelPendingQuit does nothing.
    quitResponse = null;
    Application mac_app = Application.getApplication();
    AppleEventHandler handler = new AppleEventHandler(this, f);
    mac_app.setQuitHandler(handler);
    mac_app.setAboutHandler(handler);
    mac_app.setPreferencesHandler(handler);

    ClassLoader cldr = this.getClass().getClassLoader();
    // The resource is looked up through the class loader, so the path is relative to the classpath
    // root.
    URL iconResURL=cldr.getResource(path);
    ImageIcon logo = new ImageIcon(iconResURL);
    mac_app.setDockIconImage(logo.getImage());
  }

/** Cancel a pending quit request, if any.
*/
  public void cancelPendingQuit() {
    if (quitResponse != null) {
      // Cleared after cancelling so the same response is never cancelled twice.
      quitResponse.cancelQuit();
      quitResponse = null; }
  }

}
