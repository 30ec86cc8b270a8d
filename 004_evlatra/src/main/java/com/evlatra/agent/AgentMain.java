/*
 * Starts the agent: applies the saved keep-awake switch, takes the system look and feel and opens
 * the main window on the Swing event thread.
 */
package com.evlatra.agent;

import com.evlatra.agent.config.AgentConfig;
import com.evlatra.agent.config.KeepAwake;
import com.evlatra.agent.ui.AgentFrame;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public final class AgentMain {

    private AgentMain() {
    }

    public static void main(String[] args) {
        KeepAwake.setEnabled(new AgentConfig().keepAwakeEnabled());
        SwingUtilities.invokeLater(() -> {
            try {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } catch (Exception ignored) {
                // 取不到系统外观时沿用默认外观。
            }
            new AgentFrame().setVisible(true);
        });
    }
}
