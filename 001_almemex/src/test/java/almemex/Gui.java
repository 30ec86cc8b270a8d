package almemex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Labeled;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Drives the running program for the tests: finds nodes in its windows, clicks them, answers its
 * message boxes and types a path into the file dialogs.
 */
final class Gui {

    private static boolean started;

    private Gui() {
    }

    /** Starts the program once per test run, as the README's start does, with the given home. */
    static synchronized void start(Path home, String... args) {
        if (started) {
            return;
        }
        started = true;
        System.setProperty("user.home", home.toString());
        Thread thread = new Thread(() -> Launcher.main(args), "program");
        thread.setDaemon(true);
        thread.start();
        waitFor("main window", () -> find(n -> n instanceof Labeled && "Profile importieren".equals(((Labeled) n).getText())).isPresent());
    }

    static <T> T fx(Callable<T> call) {
        if (Platform.isFxApplicationThread()) {
            try {
                return call.call();
            } catch (Exception ex) {
                throw new AssertionError(ex);
            }
        }
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(call.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        try {
            return result.get(30, TimeUnit.SECONDS);
        } catch (Exception ex) {
            throw new AssertionError(ex);
        }
    }

    static void waitFor(String what, Supplier<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            try {
                if (fx(condition::get)) {
                    return;
                }
            } catch (IllegalStateException notStarted) {
                // the toolkit is still starting
            }
            sleep(200);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    /** All nodes of all showing windows that match. Call on the FX thread. */
    static List<Node> all(Predicate<Node> test) {
        List<Node> nodes = new java.util.ArrayList<>();
        for (Window window : Window.getWindows()) {
            if (window.isShowing() && window.getScene() != null) {
                collect(window.getScene().getRoot(), test, nodes);
            }
        }
        return nodes;
    }

    static Optional<Node> find(Predicate<Node> test) {
        return all(test).stream().findFirst();
    }

    private static void collect(Node node, Predicate<Node> test, List<Node> nodes) {
        if (test.test(node)) {
            nodes.add(node);
        }
        if (node instanceof Parent) {
            for (Node child : ((Parent) node).getChildrenUnmodifiable()) {
                collect(child, test, nodes);
            }
        }
    }

    /** Texts of all labels and texts in showing windows. Call on the FX thread. */
    static String shownTextNow() {
        return all(n -> n instanceof Labeled || n instanceof javafx.scene.text.Text).stream()
                .map(n -> n instanceof Labeled ? ((Labeled) n).getText() : ((javafx.scene.text.Text) n).getText())
                .collect(Collectors.joining("|"));
    }

    /** Clicks the node that the lookup finds once it is there (the lookup runs on the FX thread). */
    static void clickNode(Supplier<Node> lookup) {
        waitFor("node", () -> {
            try {
                return lookup.get() != null;
            } catch (RuntimeException missing) {
                return false;
            }
        });
        Platform.runLater(() -> click(lookup.get()));
        sleep(300);
    }

    /** Hides the window, other than the main window, that shows the control with this text. */
    static void closeWindowOf(String text) {
        Predicate<Node> inDialog = n -> n instanceof Labeled && text.equals(((Labeled) n).getText())
                && !RTConstants.mainWindowTitle.equals(((Stage) n.getScene().getWindow()).getTitle());
        waitFor("window of " + text, () -> find(inDialog).isPresent());
        fx(() -> {
            find(inDialog).get().getScene().getWindow().hide();
            return null;
        });
    }

    /** Clicks the shown control with this text as the mouse would: action, then click event. */
    static void click(String text) {
        waitFor("control " + text, () -> find(n -> n instanceof Labeled && text.equals(((Labeled) n).getText()) && !n.isDisabled()).isPresent());
        Platform.runLater(() -> click(find(n -> n instanceof Labeled && text.equals(((Labeled) n).getText())).get()));
        sleep(300);
    }

    static void click(Node node) {
        if (node instanceof ButtonBase) {
            ((ButtonBase) node).fire();
        }
        Event.fireEvent(node, new MouseEvent(MouseEvent.MOUSE_CLICKED, 1, 1, 1, 1, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, true, false, true, null));
    }

    /** Waits for a message box and presses its button ("OK", "Abbrechen", "Ja", "Nein"). */
    static void answer(String button) {
        waitFor("message box", () -> find(n -> ("messageBox" + button).equals(n.getId())).isPresent());
        fx(() -> {
            ((Button) find(n -> ("messageBox" + button).equals(n.getId())).get()).fire();
            return null;
        });
    }

    /** Types an absolute path into the shown file dialog until the check holds. */
    static void typeIntoFileDialog(Path file, Supplier<Boolean> done) {
        long end = System.currentTimeMillis() + 40000;
        while (System.currentTimeMillis() < end) {
            sleep(2000);
            if (done.get()) {
                return;
            }
            try {
                Process keys = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                        "-cp", System.getProperty("java.class.path"), FileDialogKeys.class.getName(), file.toString())
                        .inheritIO().start();
                keys.waitFor(20, TimeUnit.SECONDS);
            } catch (Exception ex) {
                throw new AssertionError(ex);
            }
            long wait = System.currentTimeMillis() + 5000;
            while (System.currentTimeMillis() < wait) {
                if (done.get()) {
                    return;
                }
                sleep(200);
            }
        }
        throw new AssertionError("file dialog did not take " + file);
    }

}
