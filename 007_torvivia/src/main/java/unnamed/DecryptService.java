package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.concurrent.Worker.State;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.util.PDFTextStripper;

/**
 * Opens one PDF (decrypting it with the password when it is encrypted) and writes its text to
 * a .txt file of the same name. It fails with {@link PasswordRequiredException} when the
 * password does not open the file, with {@link OwnerPasswordException} when the file's
 * permissions forbid extracting its content, and with {@link DRMException} when the file is
 * locked by a security handler other than the standard one. It can be started again with
 * another password.
 */
public class DecryptService extends Service<Void> {

	private final File file;
	private final File destination;
	private final ResourceBundle resources;
	private String password = "";

	public DecryptService(File file, File destination, ResourceBundle resources) {
		this.file = file;
		this.destination = destination;
		this.resources = resources;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	protected Task<Void> createTask() {
		final String pwd = password;
		Task<Void> task = new Task<Void>() {
			{
				updateTitle(file.getName());
			}

			@Override
			protected Void call() throws Exception {
				File out = extract(pwd);
				updateMessage(out.getPath());
				return null;
			}
		};
		Extractor.instance.getTasks().add(task);
		task.stateProperty().addListener((value, oldState, newState) -> {
			if (newState == State.SUCCEEDED || newState == State.FAILED || newState == State.CANCELLED) {
				report(newState, task);
				Extractor.instance.getTasks().remove(task);
			}
		});
		return task;
	}

	private void report(State state, Task<Void> task) {
		if (state == State.SUCCEEDED) {
			System.out.println(MessageFormat.format(resources.getString("message.succeeded"), file, task.getMessage()));
		} else if (state == State.CANCELLED) {
			System.err.println(MessageFormat.format(resources.getString("message.cancelled"), file));
		} else {
			System.err.println(MessageFormat.format(resources.getString("message.failed"), file,
					task.getException().getMessage()));
		}
	}

	private File extract(String pwd) throws Exception {
		PDDocument document;
		try {
			document = PDDocument.loadNonSeq(file, null, pwd);
		} catch (IOException e) {
			throw reason(e);
		}
		try {
			if (!document.getCurrentAccessPermission().canExtractContent()) {
				throw new OwnerPasswordException(resources.getString("error.ownerpassword"));
			}
			String name = file.getName();
			if (name.toLowerCase().endsWith(".pdf")) {
				name = name.substring(0, name.length() - 4);
			}
			File folder = destination != null ? destination : file.getAbsoluteFile().getParentFile();
			folder.mkdirs();
			File out = new File(folder, name + ".txt");
			try (Writer writer = new OutputStreamWriter(new FileOutputStream(out), StandardCharsets.UTF_8)) {
				new PDFTextStripper().writeText(document, writer);
			}
			return out;
		} finally {
			document.close();
		}
	}

	/**
	 * Tells why an encrypted file could not be opened: its security handler, read without
	 * decrypting, is either not the standard one (DRM) or the password did not match.
	 */
	private Exception reason(IOException e) {
		try (PDDocument raw = PDDocument.load(file)) {
			if (raw.isEncrypted()) {
				if (!"Standard".equals(raw.getEncryptionDictionary().getFilter())) {
					return new DRMException(resources.getString("error.drm"));
				}
				return new PasswordRequiredException(resources.getString("error.passwordrequired"));
			}
		} catch (IOException ignored) {
			// not a readable PDF at all: the first error tells it
		}
		return e;
	}
}
