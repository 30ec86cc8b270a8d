package almemex;

import com.sun.javafx.application.LauncherImpl;

/**
 * Starts the program from the class path the way the java launcher starts a main class that
 * extends Application: the toolkit first, then AlmeMex is loaded and its main runs (AlmeMex builds
 * controls while its class loads, which needs the running toolkit).
 */
public class Launcher {

    public static void main(String[] args) {
        LauncherImpl.launchApplication("almemex.AlmeMex", LauncherImpl.LAUNCH_MODE_CLASS, args);
    }
}
