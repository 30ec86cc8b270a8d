/*
 * Checks the server for a newer installer and, if the user agrees, downloads it into the home
 * directory with a progress monitor. The constructor does all the work. It asks ServerCaller for
 * the latest installer file name, using a different remote method on Windows than elsewhere. It
 * takes the version between "Setup_" and ".exe", compares it with the local Version segment by
 * segment, then asks whether to install, reports being up to date, or reports an error. When
 * silent, every message is suppressed except the install prompt. Accepting builds the file and URL
 * and calls launch, which starts DownloaderEngine plus a 50 ms Swing Timer that creates a
 * DownloaderEngineListener on each tick.
 */
package com.evsazo.client;

import com.selroto.utilx.Debug;
import com.selroto.utilx.http.DownloaderEngine;
import com.selroto.utilx.http.ErrorManager;
import com.selroto.utilx.http.HttpProxyParameters;
import com.selroto.utilx.http.HttpTransfer;
import com.selroto.utilx.http.HttpTransferOne;
import com.selroto.utilx.http.caller.api.ServerCaller;
import com.evsazo.client.engines.DownloaderEngineListener;
import com.evsazo.client.parms.ClientParms;
import com.evsazo.client.util.JOptionPaneCustom;
import com.evsazo.client.util.JOptionPaneHtml;
import com.evsazo.client.util.UserPreferencesManager;
import com.evsazo.client.version.Version;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.ConnectException;
import java.text.MessageFormat;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;
import javax.swing.Timer;
import javax.swing.UIManager;

import org.apache.commons.lang.StringUtils;
import org.jdesktop.swingx.util.OS;

public class PostDownloadInstaller {
	protected boolean DEBUG = Debug.isSet(this);

	public static final String CR_LF = System.getProperty("line.separator");

	/**
	 * m_file and m_url are set only after the file name passes validation in the constructor, and
	 * launch reads them.
	 */
	private File m_file = null;
	private String m_url = null;

	private JFrame jframe = null;

	private DownloaderEngine downloaderEngine = null;
	private Timer downloaderEngineMonitor;
	
	private ProgressMonitor progressDialog = null;
	private ErrorManager errorMan = null;
	
	/**
	 * Set by isNewVersionAvailable and used for the prompt text, the dialog title and the
	 * installer file name.
	 */
	private String m_serverVersion = null;

	private boolean silent = false;
	
	/**
	 * MessageFormat pattern in which {0} becomes the server version in three places. MessageFormat
	 * treats a plain apostrophe as a quote character, which would stop {0} from being replaced;
	 * the text uses a backtick instead.
	 */
	private String newVersionAskInstall = "<font face=\"Arial\" size=5>Une nouvelle version de Simplify Post est disponible : {0}." + "<br>"
			+ "Il est fortement recommandé d`installer les nouvelles versions de Simplify Post." 
			+ "<br><br>"
			+ "<a href=\"" + ClientParms.getUrlHost() + "/whats_new_fr" + "\">" + 
						"Nouveautés de Simplify Post {0}" + "</a>" 
			+ "<br>"
			+ "<br>"
			+ "Voulez-vous installer la version {0} ?" + "<br>";

	/**
	 * These accessors delegate to errorMan. It is created in the constructor before
	 * isNewVersionAvailable runs, so it is set once construction finishes.
	 */
	public boolean isOperationOk() {
		return this.errorMan.isOperationOk();
	}

	public String getErrorCode() {
		return this.errorMan.getErrorCode();
	}

	public Exception getException() {
		return this.errorMan.getException();
	}

	public String getErrorLabel() {
		return this.errorMan.getErrorLabel();
	}

	public String getStackTrace() {
		return this.errorMan.getStackTrace();
	}

	/**
	 * constructor
	 * 
	 * @param jframe
	 * @param silent
	 */
	public PostDownloadInstaller(JFrame jframe, boolean silent) {
		this.jframe = jframe;
		this.silent = silent;
		
		// With no caller frame, a new frame with the logo icon is created to own the dialogs; this
		// code never shows it.
		if (jframe == null) {
			this.jframe = new JFrame();
			this.jframe.setIconImage(PostUploaderMain.createImageIcon(ClientParms.ICON_LOGO).getImage());
		}

		this.errorMan = new ErrorManager();

		// Tests the parameter, not the field, so the wait cursor is used only on a frame the
		// caller supplied, and only when not silent. The reset below follows the same rule.
		if (jframe != null) {
			if (! silent) {
				this.jframe.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			}
		}
		
		boolean isNew = isNewVersionAvailable();

		if (jframe != null) {
			this.jframe.setCursor(Cursor.getDefaultCursor());
		}
		
		// On failure, a ConnectException gets the offline message and any other exception gets the
		// exception dialog. The method then returns without looking at isNew.
		if (! isOperationOk()) {
			String errorMessage = "Impossible de télécharger la nouvelle version de Simplify Post.";
			if (! silent) {
				if (this.errorMan.getException() instanceof ConnectException) {
					JOptionPane.showMessageDialog(jframe,
							"Vous n'êtes pas connecté à Internet !");
				} else {
					JOptionPaneCustom.showException(this.jframe, this.errorMan.getException(), errorMessage);
				}
			}
			
			return;
		}
		
		if (isNew) {
			String message = newVersionAskInstall;
			MessageFormat messageFormat = new MessageFormat(message);
			Object[] version = { m_serverVersion };
			
			int result = JOptionPaneHtml.showConfirmDialog(this.jframe, messageFormat.format(version), "Simplify Post " + m_serverVersion, JOptionPane.YES_NO_OPTION);
			
			// OK_OPTION has the same value as YES_OPTION, so this branch runs on a Yes answer.
			if (result == JOptionPane.OK_OPTION) {
				String userDirectory = System.getProperty("user.home");
				String fileName = "EvsaZo_Setup_" + m_serverVersion + ".exe";
				File file = new File(userDirectory + File.separatorChar + fileName);
				// Rejects versions that would move the file out of the home directory. For
				// example, a version "../x" makes getName return only "x.exe", which differs from
				// fileName. isDirectChild also compares canonical paths.
				if (!new File(fileName).getName().equals(fileName)
						|| !isDirectChild(file, new File(userDirectory))) {
					debug("invalid installer file name: " + fileName);
					return;
				}
				m_file = file;
				m_url = ClientParms.getUrlHost() + "/" + "installer" + "/" + fileName ;
				
				
				System.out.println("m_file: " + m_file);
				System.out.println("m_url : " + m_url);
				
				// launch returns once the download and the monitor timer have started; the
				// transfer itself runs in DownloaderEngine.
				launch();
			}			
			
			return;
		}
		
		// Reached only when the check succeeded and the server version was not newer.
		if (! silent) {
			Version version = new Version();
			
			JOptionPaneHtml.showMessageDialog(this.jframe, 
					"Vous avez bien la dernière version de Simplify Post : " + version.toString() +  "<br>" +
					"<br>" + 
					"<center>" + "<a href=\"" + ClientParms.getUrlHost() + "/whats_new_fr" + "\">" + 
							"Nouveautés de Simplify Post " + version.toString() +
							"</a>" + "</center>"
					);
		}
		

	}

	/**
	 * Returns false when nothing came back, including the offline case, or when the name has no
	 * ".exe". For "..._Setup_3.2.exe", m_serverVersion becomes "3.2". The result is true only when
	 * that version is strictly greater than the local one; an equal version leads to the
	 * up-to-date message.
	 */
	private boolean isNewVersionAvailable() {
		String evsaZoInstaller = getLastVersionForDownload();
		if (evsaZoInstaller == null || ! evsaZoInstaller.contains(".exe")) {
			return false;
		}

		m_serverVersion = StringUtils.substringBetween(evsaZoInstaller, "Setup_", ".exe");
		
		Version version = new Version();

		debug("m_serverVersion: " + m_serverVersion + ":");
		debug("version        : " + version + ":");

		if (compareVersions(m_serverVersion, version.toString()) > 0) {
			return true;
		}
		return false;
	}

	private String getLastVersionForDownload() {
		String host = ClientParms.getUrlHost();
		HttpTransfer httpTransfer = new HttpTransferOne();
		httpTransfer.setHttpHost(host);
		
		ServerCaller serverCaller = new ServerCaller();
		
		String evsaZoInstaller = null ;
		// SwingX OS decides which remote method is called: one for Windows, another for other
		// systems.
		if (OS.isWindows()) {
			evsaZoInstaller = serverCaller.call("/do/ServerCallerRecv",
					"com.evsazo.server.invoke.EvsaZoSetupExeInvoke", "getLastVersion");
		}
		else {
			evsaZoInstaller = serverCaller.call("/do/ServerCallerRecv",
					"com.evsazo.server.invoke.EvsaZoSetupExeInvoke", "getLastVersionForMacOrLinux");			
		}
		// A ConnectException returns null, which isNewVersionAvailable treats as "no new version".
		// For other failures a dialog is shown unless silent, and whatever the call returned is
		// still passed on.
		if (!serverCaller.isOperationOk()) {
			if (serverCaller.getException() instanceof ConnectException) {
                // Mode non connecter
				return null;
			}
			
			if (! silent) {
				JOptionPane.showMessageDialog(jframe, "Impossible de récupérer la dernière version de EvsaZo. "
					+ CR_LF + serverCaller.getErrorCode() + " " + serverCaller.getErrorLabel());
			}			
		}

		System.out.println("evsaZoInstaller: " + evsaZoInstaller);
		
		return evsaZoInstaller;
	}
	
	/**
	 * Starts the download of the installer, with a progress monitor.
	 */
	public void launch() {

		// The listener reads downloaderEngine and progressDialog when each tick fires, not when
		// the listener is created. Both are set before the timer starts, so they can be created
		// after it.
		this.downloaderEngineMonitor = new Timer(50, new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				new DownloaderEngineListener(downloaderEngine, downloaderEngineMonitor, progressDialog, jframe);
			}
		});

		        // A range of 0 to 100 lets progress be given as a percentage. The monitor decides
		        // after 100 ms whether to pop up.
		        this.progressDialog = new ProgressMonitor(jframe, null, null, 0, 100);
		this.progressDialog.setMillisToPopup(100);

		HttpProxyParameters httpProxyParameters = new HttpProxyParameters();

		// The proxy address and port are copied only when the proxy preference is on. The user
		// name and password are copied only if proxy authentication is also on.
		if (UserPreferencesManager.getUseSystemProxies()) {
			httpProxyParameters.setHttpProxyAddress(UserPreferencesManager.getProxyAddress());
			httpProxyParameters.setHttpProxyPort(UserPreferencesManager.getProxyPort());
			if (UserPreferencesManager.getUseProxyAuth()) {
				httpProxyParameters.setHttpProxyUsername(UserPreferencesManager.getProxyUsername());
				httpProxyParameters.setHttpProxyPassword(UserPreferencesManager.getProxyPassword());
			}
		}

		HttpTransfer httpTransfer = new HttpTransferOne();
		if (httpProxyParameters.getHttpProxyAddress() != null) {
			httpTransfer.setHttpProxyAddress(httpProxyParameters.getHttpProxyAddress());
			httpTransfer.setHttpProxyPort(httpProxyParameters.getHttpProxyPort());
			if (httpProxyParameters.getHttpProxyUsername() != null) {
				httpTransfer.setHttpProxyUsername(httpProxyParameters.getHttpProxyUsername());
				httpTransfer.setHttpProxyPassword(httpProxyParameters.getHttpProxyPassword());
			}
		}

		int fileSize = 13631488 ; //.exe
		downloaderEngine = new DownloaderEngine(jframe, m_file, fileSize, m_url);

		// The engine starts before the monitor timer, so the first tick already sees a running
		// download.
		downloaderEngine.start();

		downloaderEngineMonitor.start();

	}

	private void debug(String s) {
		if (DEBUG)
			System.out.println(s);
	}

	/**
	 * Canonical paths resolve ".." and links before the comparison. A file with no parent, or an
	 * IOException, gives false and rejects the file.
	 */
	private static boolean isDirectChild(File file, File directory) {
		try {
			File parent = file.getCanonicalFile().getParentFile();
			return parent != null && parent.equals(directory.getCanonicalFile());
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Compares dot-separated segments in order, and a missing segment counts as "0". For example,
	 * "1.10" against "1.9" gives 10 > 9, so the result is positive, where a plain string compare
	 * would put "10" before "9". "2.1" against "2.1.0" gives 0.
	 */
	private static int compareVersions(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String sa = i < pa.length ? pa[i].trim() : "0";
			String sb = i < pb.length ? pb[i].trim() : "0";
			int c;
			// commons-lang isNumeric is true for an empty string, so isNotEmpty is checked too.
			// BigInteger avoids overflow on long segments. Mixed segments fall back to string
			// order, so "2a" sorts after "10".
			if (StringUtils.isNotEmpty(sa) && StringUtils.isNumeric(sa)
					&& StringUtils.isNotEmpty(sb) && StringUtils.isNumeric(sb)) {
				c = new BigInteger(sa).compareTo(new BigInteger(sb));
			} else {
				c = sa.compareTo(sb);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	/**
	 * Uses the Windows look and feel; if it fails to load, the error is printed and the default
	 * stays. Runs a non-silent check with no parent frame.
	 */
	public static void main(String[] args) {

		// Enable decorations for JFrames and JDialogs.
		javax.swing.JFrame.setDefaultLookAndFeelDecorated(true);
		javax.swing.JDialog.setDefaultLookAndFeelDecorated(true);

		// L&F: Windows
		try {
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} catch (Exception ex) {
			System.out.println("Failed loading L&F: ");
			System.out.println(ex);
		}

		new PostDownloadInstaller(null, false);
	}// main()
}
