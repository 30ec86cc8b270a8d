package dralarel.general;

import java.io.File;
import java.text.DateFormat;
import java.text.NumberFormat;

import dralarel.basics.Messages;
import dralarel.basics.AppMode;
import dralarel.basics.Callback;
import dralarel.basics.CsvException;
import dralarel.basics.CsvTokenizer;
import dralarel.basics.DialogListener;
import dralarel.basics.FileException;
import dralarel.basics.Formats;
import dralarel.basics.Task;
import dralarel.basics.TextFile;

/**
 * A stored object that keeps its files in a user data directory
 * and remembers the layout of its windows.
 */
abstract public class ProjectWorkspace extends SettingsBase {

	/**
	 * Standard directory for backup files etc which are visible to the user.
	 */
	String directory;

	/** Saved window positions and sizes */

	public WindowBounds[] entries;
	
	/**
	 * Common methods to be implemented by all objects of this category.
	 */

	abstract protected void showIntro(Task callback);
	abstract protected void readSection(TextFile tfile, int sectionNumber)
		throws FileException, CsvException;
	abstract protected void writeSection(TextFile tfile);
	abstract public String getName();

	/***
		Common methods follow.
	***/

	public ProjectWorkspace(boolean needHome, Callback mc) {
		// The superclass must run first: fileName is read below and is prefixed with the resolved
		// directory, so it becomes absolute.
		super(needHome);
		note = resolveDirectory();
		directory = note;
		fileName = note + File.separatorChar + fileName;
		// Twenty slots are always created, so entries[i] is never null; the read loop relies on
		// this and would overflow for a count above twenty.
		entries = new WindowBounds[20];
		for (int i=0; i<entries.length; i++) {
			entries[i] = new WindowBounds(this);
		}
	}
	
	private String resolveDirectory() {

		// The directory is taken from IKPDIR if that is set.
		// Otherwise it is "Kippsware" in a platform-dependent
		// location below "user.home".
		// Where "user.home" is null as well, an error is logged.

		String note, envName = "IKPDIR";
		note = System.getenv(envName);
		if (note == null) {
			String userHome = System.getProperty("user.home");
			if (userHome != null) {
				if (AppMode.getPlatform() == 2) {
					note = userHome + "\\AppData\\Roaming\\Kippsware";
				} else {
					if (AppMode.getPlatform() == 4) {
						note = userHome + "/Documents/Kippsware";
					} else {
						note = userHome + "/Data/Kippsware";
					}
				}
			}
		}
		if (note == null) {
			log.log(Messages.get(Messages.DIRECTORY_NOT_SET, envName));
		}
		// With neither IKPDIR nor user.home set, note is null here and this constructor call
		// throws.
		File directory = new File(note);
		// An existing plain file of that name is also treated as missing, and a failed mkdirs is
		// only logged, so the path is returned regardless.
		if ((!directory.exists() || directory.isFile()) && !directory.mkdirs()) {
			log.log(Messages.get(Messages.DIRECTORY_NOT_CREATED, note));
		}
		return note;
	}

	/**
	 * Runs the set-up wizard to configure the directories.
	 */

	@Override
	protected void onSetupComplete(Task task) {
		SetupWizard wizard = new SetupWizard(this, task);
		wizard.start(0);
	}

	@Override
	/**
	 * Reads the workspace section, then the class-specific data.
	 */

	protected void readExtra(TextFile tfile, int sectionNumber, int version)
		throws FileException, CsvException {
		NumberFormat numbers = Formats.numberFormat();
		DateFormat dates = Formats.dateFormat();
		int sectionLevel;
		// Files at version 12 carry no level line and are read as level 1, so only the two
		// directory lines follow.
		if (version == 12) {
			sectionLevel = 1;
		} else {
			String line = tfile.readLine();
			CsvTokenizer csv = new CsvTokenizer(line, 1, "§", numbers, dates);
			sectionLevel = csv.readInt();
		}
		note = tfile.readLine();
		directory = tfile.readLine();
		String actual = directory + File.separatorChar + getBaseName();
		log.openFiles(actual);
		// Level 2 adds the window bounds line; level 3 also adds state and mode for each window.
		if (sectionLevel > 1) {
			String line = tfile.readLine();
			CsvTokenizer csv = new CsvTokenizer(line, 1, "§", numbers, dates);
			int n = csv.readInt();
			// The count comes from the file and indexes entries directly; it must not exceed the
			// twenty slots created in the constructor.
			for (int i=0; i<n; i++) {
				WindowBounds wi = entries[i];
				wi.x = csv.readInt();
				wi.y = csv.readInt();
				wi.width = csv.readInt();
				wi.height = csv.readInt();
				if (sectionLevel > 2) {
					wi.state = csv.readInt();
					wi.mode = csv.readInt();
				}
			}
		}
		readSection(tfile, 3);
	}

	@Override
	/**
	 * Writes the workspace section, then the class-specific data.
	 */

	protected void writeExtra(TextFile tfile) {
		String sep = " § ";
		// Always written as level 3, so every field that readExtra can read at level 3 must be
		// written here in the same order.
		tfile.write(3L + sep + "\n");
		tfile.write(note + "\n");
		tfile.write(directory + "\n");

		String line = entries.length + sep;
		for (int i=0; i<entries.length; i++) {
			line = line +
				entries[i].x + sep +
				entries[i].y + sep +
				entries[i].width + sep +
				entries[i].height + sep +
				entries[i].state + sep +
				entries[i].mode + sep;

		}
		tfile.write(line + "\n");

		// This is the writing step for the class-specific data that readSection
		// reads back as section 3.
		writeSection(tfile);
	}

	// Base class defaults for the directory functions

	public String getDirectory(Callback mc) {
		return directory;
	}

	public String getDirectoryFor(Callback mc, DialogListener parent) {
		return directory;
	}

}
