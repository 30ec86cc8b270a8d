/*
 * Stand-in for hidapi's ClassPathLibraryLoader. The simulated device (SimulatedDevice) needs no
 * native library, so loading always succeeds. Put this module ahead of the real hidapi jar on the
 * class path.
 */
package com.codeminders.hidapi;

public class ClassPathLibraryLoader {

    public static boolean loadNativeHIDLibrary() {
        return true;
    }
}
