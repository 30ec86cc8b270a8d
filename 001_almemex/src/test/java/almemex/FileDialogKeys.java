package almemex;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;

/**
 * Run in its own process (the tests run the program with a headless AWT): pastes a path into the
 * file dialog, which covers the middle of the screen, and presses Enter. Without a window
 * manager the keyboard focus stays on the main window, so a short window takes it first and hands
 * it back to the window under the pointer, the dialog, when it closes.
 */
public class FileDialogKeys {

    public static void main(String[] args) throws Exception {
        Robot robot = new Robot();
        robot.setAutoDelay(15);
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Frame grab = new Frame();
        grab.setBounds(screen.width - 20, screen.height - 20, 10, 10);
        grab.setVisible(true);
        robot.delay(500);
        grab.dispose();
        robot.delay(300);
        robot.mouseMove(screen.width / 2, screen.height / 2);
        robot.delay(500);
        press(robot, KeyEvent.VK_CONTROL, KeyEvent.VK_L);
        press(robot, KeyEvent.VK_CONTROL, KeyEvent.VK_A);
        // pasted, not typed: the dialog's completion would mix into typed text
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(args[0]), null);
        robot.delay(200);
        press(robot, KeyEvent.VK_CONTROL, KeyEvent.VK_V);
        robot.delay(500);
        robot.keyPress(KeyEvent.VK_ENTER);
        robot.keyRelease(KeyEvent.VK_ENTER);
        robot.delay(300);
        System.exit(0);
    }

    private static void press(Robot robot, int modifier, int key) {
        robot.keyPress(modifier);
        robot.keyPress(key);
        robot.keyRelease(key);
        robot.keyRelease(modifier);
    }
}
