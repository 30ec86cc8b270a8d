/*
 * Icons shown in the tables of the client.
 */
package com.evsazo.client.util;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class IconManager {

    public static Icon getWordIcon() {
        return new ImageIcon(IconManager.class.getResource("/com/evsazo/client/images/word_16.png"));
    }
}
