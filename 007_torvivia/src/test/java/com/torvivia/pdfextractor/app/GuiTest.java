package com.torvivia.pdfextractor.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Worker.State;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Labeled;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableCell;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import com.sun.javafx.scene.input.DragboardHelper;
import com.sun.javafx.tk.Toolkit;
import com.sun.net.httpserver.HttpServer;

import unnamed.Licensing;
import unnamed.Settings;
import unnamed.TaskRunner;
import webserver.WebServer;

/**
 * Jobs 1, 3, 4 and 5: the program started without arguments, as its main does, and driven
 * through its window and menus. The web stand-in answers the update check and refuses
 * activations; a fake browser (a desktop entry for http links) records the pages opened.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GuiTest {

	@TempDir
	static Path dir;
	private static HttpServer server;
	private static String base;

	@BeforeAll
	static void start() throws Exception {
		server = WebServer.start(0, "1.1");
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		System.setProperty("pdfextractor.server", base);
		System.setProperty("pdfextractor.cliDir", dir.resolve("bin").toString());
		fakeBrowser();
		sessionBus();
		Settings.PREFERENCES.clear();
		new Thread(() -> PDFExtractor.main(new String[0]), "launcher").start();
		waitFor(() -> window("PDF text extraction") != null);
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	/** Job 5: not activated, the nag screen shows at start; a code is refused by the licence server. */
	@Test
	@Order(1)
	void licenceIsRefused() throws Exception {
		waitFor(() -> window("Not activated") != null);
		assertTrue(text(window("Not activated")).contains("this reminder shows at every start"));
		fx(() -> { ((Stage) window("Not activated")).close(); return null; });
		assertFalse(Licensing.isActivated());

		menu("enterCodeMenu");
		waitFor(() -> window("Activation") != null);
		fx(() -> {
			DialogPane pane = (DialogPane) window("Activation").getScene().getRoot();
			((TextInputControl) pane.lookup(".text-field")).setText("ABCD-1234");
			((Button) pane.lookupButton(ButtonType.OK)).fire();
			return null;
		});
		waitFor(() -> window("Activation") != null && text(window("Activation")).contains("refused"));
		assertTrue(text(window("Activation")).contains("The licence code 'ABCD-1234' was refused"));
		fx(() -> { ((Stage) window("Activation")).close(); return null; });
		assertFalse(Licensing.isActivated());
		assertTrue(fx(() -> item("enterCodeMenu").isVisible() && !item("removeLicenseMenu").isVisible()));
	}

	/** Job 1: files dropped on the window are extracted into the preset folder; the states show. */
	@Test
	@Order(2)
	void extractsDroppedFiles() throws Exception {
		File[] pdfs = TestPdfs.make(dir);
		Path out = dir.resolve("out");
		Settings.PREFERENCES.putInt("destinationType", 2);
		Settings.PREFERENCES.put("destinationPath", out.toString());
		fx(() -> {
			Dragboard board = DragboardHelper.createDragboard(Toolkit.getToolkit().createLocalClipboard());
			ClipboardContent content = new ClipboardContent();
			content.putFiles(List.of(pdfs));
			board.setContent(content);
			window("PDF text extraction").getScene().getRoot().fireEvent(new DragEvent(DragEvent.DRAG_DROPPED, board,
					10, 10, 10, 10, TransferMode.COPY, null, null, null));
			return null;
		});
		List<Service<?>> services = TaskRunner.runner.get();
		waitFor(() -> fx(() -> services.size() == 4 && services.stream().allMatch(s -> s.getState() == State.SUCCEEDED
				|| s.getState() == State.FAILED)));
		assertEquals("Hello plain world", Files.readString(out.resolve("plain.txt")).trim());
		assertTrue(window("Activity").isShowing());
		waitFor(() -> fx(() -> stateCell(services.get(2)).getText().equals("Failed: the owner password forbids it")));
		assertEquals("Failed: protected by DRM", fx(() -> stateCell(services.get(3)).getText()));

		// the encrypted file asks for its password in its row
		fx(() -> {
			TableCell<?, ?> cell = stateCell(services.get(1));
			((TextField) cell.getGraphic().lookup(".text-field")).setText("user");
			((Button) cell.getGraphic().lookup(".button")).fire();
			return null;
		});
		waitFor(() -> fx(() -> services.get(1).getState() == State.SUCCEEDED));
		assertEquals("Hello secret world", Files.readString(out.resolve("user.txt")).trim());
	}

	/** Job 3: the preferences window stores the destination and the update switch. */
	@Test
	@Order(3)
	void preferencesAreStored() throws Exception {
		Settings.PREFERENCES.putInt("destinationType", 0);
		menu("preferencesMenu");
		waitFor(() -> window("Preferences") != null);
		fx(() -> {
			Parent root = window("Preferences").getScene().getRoot();
			assertTrue(((RadioButton) root.lookup("#sameFolder")).isSelected());
			((RadioButton) root.lookup("#askFolder")).fire();
			((CheckBox) root.lookup("#checkUpdates")).fire();
			return null;
		});
		assertEquals(1, Settings.PREFERENCES.getInt("destinationType", -1));
		assertFalse(Settings.PREFERENCES.getBoolean("checkUpdates", true));
		Settings.PREFERENCES.putInt("destinationType", 2);
	}

	/** Job 4: about, help page, update check and the command line install. */
	@Test
	@Order(4)
	void aboutHelpUpdatesAndInstall() throws Exception {
		menu("aboutMenu");
		waitFor(() -> window("About PDF text extraction") != null);
		assertTrue(text(window("About PDF text extraction")).contains("Version 1.0"));
		assertTrue(fx(() -> ((TextInputControl) window("About PDF text extraction").getScene().getRoot().lookup("#aboutCredits"))
				.getText().contains("PDFBox")));

		menu("checkUpdatesMenu");
		waitFor(() -> window("Check for updates") != null);
		assertTrue(text(window("Check for updates")).contains("Version 1.1 is available; this is version 1.0."));

		menu("helpMenu");
		Path opened = dir.resolve("opened.txt");
		waitFor(() -> Files.exists(opened));
		assertEquals(base + "/en/support", Files.readString(opened).trim());

		menu("installCLIMenu");
		Path script = dir.resolve("bin/pdfextractor");
		waitFor(() -> Files.isExecutable(script));
		Process process = new ProcessBuilder(script.toString(), "-h").redirectErrorStream(true).start();
		String usage = new String(process.getInputStream().readAllBytes());
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		assertTrue(usage.contains("pdfextractor [options...] files..."), usage);
	}

	/** Job 4: a command line install that cannot write its folder says so. */
	@Test
	@Order(5)
	void failedInstallIsReported() throws Exception {
		Path blocker = Files.writeString(dir.resolve("blocker"), "a file, not a folder");
		System.setProperty("pdfextractor.cliDir", blocker.resolve("bin").toString());
		menu("installCLIMenu");
		waitFor(() -> window("Error") != null);
		assertTrue(text(window("Error")).contains("blocker"));
		fx(() -> { ((Stage) window("Error")).close(); return null; });
	}

	// ---- helpers

	/** A desktop entry that takes http links and writes them to opened.txt. */
	private static void fakeBrowser() throws Exception {
		Path data = Paths.get(System.getenv("XDG_DATA_HOME"), "applications");
		Path config = Paths.get(System.getenv("XDG_CONFIG_HOME"));
		Files.createDirectories(data);
		Files.createDirectories(config);
		Path script = dir.resolve("browser.sh");
		Files.writeString(script, "#!/bin/sh\necho \"$1\" > " + dir.resolve("opened.txt") + "\n");
		script.toFile().setExecutable(true);
		Files.writeString(data.resolve("testbrowser.desktop"), "[Desktop Entry]\nType=Application\nName=Test browser\n"
				+ "Exec=" + script + " %u\nMimeType=x-scheme-handler/http;\n");
		Files.writeString(config.resolve("mimeapps.list"), "[Default Applications]\nx-scheme-handler/http=testbrowser.desktop\n");
	}

	/**
	 * A session bus of its own, at the address that the build gives: through it gvfs tells the
	 * JDK that http links can be opened. It ends after this JVM (GLib ends a program whose bus
	 * goes away).
	 */
	private static void sessionBus() throws Exception {
		String address = System.getenv("DBUS_SESSION_BUS_ADDRESS");
		Path socket = Paths.get(address.substring("unix:path=".length()));
		Files.deleteIfExists(socket);
		new ProcessBuilder("sh", "-c", "dbus-daemon --session --nofork --address=\"$1\" & while kill -0 "
				+ ProcessHandle.current().pid() + " 2>/dev/null; do sleep 1; done; kill $!", "sh", address)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		waitFor(() -> Files.exists(socket));
	}

	private static void menu(String id) throws Exception {
		MenuItem item = fx(() -> item(id));
		Platform.runLater(item::fire);
	}

	private static MenuItem item(String id) {
		MenuBar bar = (MenuBar) window("PDF text extraction").getScene().getRoot().lookup(".menu-bar");
		for (Menu menu : bar.getMenus()) {
			for (MenuItem item : menu.getItems()) {
				if (id.equals(item.getId())) {
					return item;
				}
			}
		}
		throw new AssertionError("no menu item " + id);
	}

	private static Window window(String title) {
		Optional<Window> found = Window.getWindows().stream()
				.filter(w -> w instanceof Stage && title.equals(((Stage) w).getTitle()) && w.isShowing()).findFirst();
		return found.orElse(null);
	}

	/** The texts of the labels and dialog content of a window. */
	private static String text(Window window) {
		try {
			return fx(() -> {
				Parent root = window.getScene().getRoot();
				String texts = root.lookupAll(".label").stream().filter(n -> n instanceof Labeled)
						.map(n -> ((Labeled) n).getText()).collect(Collectors.joining("\n"));
				return root instanceof DialogPane ? texts + "\n" + ((DialogPane) root).getContentText() : texts;
			});
		} catch (Exception e) {
			return "";
		}
	}

	private static TableCell<?, ?> stateCell(Service<?> service) {
		for (Node node : window("Activity").getScene().getRoot().lookupAll(".table-cell")) {
			TableCell<?, ?> cell = (TableCell<?, ?>) node;
			if (cell.getTableRow() != null && cell.getTableRow().getItem() == service
					&& cell.getTableColumn().getText().equals("State")) {
				return cell;
			}
		}
		throw new AssertionError("no state cell");
	}

	private static <T> T fx(Callable<T> call) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(call.call());
			} catch (Throwable e) {
				result.completeExceptionally(e);
			}
		});
		return result.get(20, TimeUnit.SECONDS);
	}

	private interface Check {
		boolean ok() throws Exception;
	}

	private static void waitFor(Check check) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			try {
				if (check.ok()) {
					return;
				}
			} catch (AssertionError | Exception e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(100);
		}
	}
}
