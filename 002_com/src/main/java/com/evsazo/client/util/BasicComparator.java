/*
 * Sorts table cells: numbers by value, anything else by its text, ignoring case.
 */
package com.evsazo.client.util;

import java.util.Comparator;

@SuppressWarnings("rawtypes")
public class BasicComparator implements Comparator {

    public int compare(Object o1, Object o2) {
        if (o1 instanceof Number && o2 instanceof Number) {
            return Double.compare(((Number) o1).doubleValue(), ((Number) o2).doubleValue());
        }
        return String.valueOf(o1).compareToIgnoreCase(String.valueOf(o2));
    }
}
