/*
 * Opens and prints files with the system's programs: the Desktop calls of Java6Wrapper.
 */
package com.evsazo.client.util;

import com.evsazo.client.util.java6.Java6Wrapper;

public class DesktopWrapper extends Java6Wrapper {
}
