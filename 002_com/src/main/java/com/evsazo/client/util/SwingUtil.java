/*
 * Small Swing helpers shared by the windows of the client.
 */
package com.evsazo.client.util;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

public class SwingUtil {

    /** The container and every component below it, depth first. */
    public static List<Component> getAllComponants(Container container) {
        List<Component> components = new ArrayList<Component>();
        components.add(container);
        for (Component component : container.getComponents()) {
            if (component instanceof Container) {
                components.addAll(getAllComponants((Container) component));
            } else {
                components.add(component);
            }
        }
        return components;
    }
}
