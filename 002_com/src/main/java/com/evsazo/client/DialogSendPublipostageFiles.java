/*
 * Shows the PDF files found in the depot directory in a table, lets the user open, edit, or remove
 * entries, and sends the checked files in the background. The constructor first checks that an
 * address block can be extracted from every file. It then reads the signing preference, builds the
 * print preferences panel, and lays the dialog out in initializeSelroTo. createTable rebuilds
 * the table from the files vector each time it is called. When the user sends, actionOk runs an
 * optional signing test. startAll then checks each row's size and status, starts a
 * FileSenderEngine, and starts a 50 ms Swing Timer that hands the engine, the timer, the
 * ProgressMonitor and this dialog to a new FileSenderEngineListener on every tick. A static
 * isRunning flag, set in initializeSelroTo and cleared in close, exposes whether the dialog is
 * active.
 */
package com.evsazo.client;

import com.selroto.utilx.Debug;
import com.evsazo.client.engines.FileFormaterEngine;
import com.evsazo.client.engines.FileSenderEngine;
import com.evsazo.client.engines.FileSenderEngineListener;
import com.evsazo.client.parms.ClientParms;
import com.evsazo.client.util.ButtonResizer;
import com.evsazo.client.util.ClipboardManager;
import com.evsazo.client.util.DepotDirectoryDeleter;
import com.evsazo.client.util.DesktopWrapper;
import com.evsazo.client.util.FileTableClipboardManager;
import com.evsazo.client.util.FlowSendMonitor;
import com.evsazo.client.util.JOptionPaneCustom;
import com.evsazo.client.util.PdfFilenameFilter;
import com.evsazo.client.util.SwingUtil;
import com.evsazo.client.util.TableTransferHandler;
import com.evsazo.client.util.UserPreferencesManager;
import com.evsazo.client.util.WindowSettingMgr;
import com.evsazo.client.util.java6.Java6Wrapper;
import com.evsazo.commons.util.FileUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class DialogSendPublipostageFiles extends javax.swing.JDialog
		implements TableModelListener {

	/**
	 * Platform line separator, used to break lines inside the message dialog texts below.
	 */
	public static final String CR_LF = System.getProperty("line.separator");
	
	/**
	 * Static, so it is shared by every instance; it is set true in initializeSelroTo and false
	 * in close.
	 */
	private static boolean isRunning = false;
	private Window parent = null;
	private ClipboardManager clipboard = null;
	/**
	 * Applied to both the header label and the window title in initializeSelroTo, replacing the
	 * label text set in initComponents.
	 */
	private String title = "Impression des Courriers vers Simplify Post - Publipostage Etape 2/2";
	/**
	 * Recreated on each createTable call and bound to the new JTable, with real file deletion
	 * enabled.
	 */
	private FileTableClipboardManager tableClipboardManager = null;
	/**
	 * Stays null until startAll creates it; the monitor timer reads this field on every tick, so
	 * it sees the current instance.
	 */
	private ProgressMonitor progressDialog;
	/**
	 * Lets the anonymous listeners refer to the dialog, since this inside them means the listener
	 * object.
	 */
	private JDialog thisOne = this;
	/**
	 * PDFs listed once from the depot directory in the constructor; every createTable rebuild
	 * starts again from this vector.
	 */
	private Vector<File> files = null;
	/**
	 * Must exist before initializeSelroTo, which places it in the layout, and before
	 * createTable, which passes it to PdfFileTableCreator.
	 */
	private PrintPreferencesJPanel printPreferencesJPanel = null;
	
	/**
	 * Initial state of the sign checkbox, read from the SIGN_WITH_CPS preference; afterwards the
	 * checkbox itself is read, see isCpsSigned().
	 */
	private boolean isCpsSigned = false;
	
	/**
	 * A new engine is created for each send in startAll.
	 */
	private FileSenderEngine fileSenderEngine;
	/**
	 * Created in initializeSelroTo but started in startAll, after the engine exists.
	 */
	private Timer fileSenderEngineMonitor;
	
	int from = 0;
	int to = 0;
	
	public DialogSendPublipostageFiles(Window parent) {
		this.parent = parent;
		this.initComponents();

		// File.listFiles returns null when the path is not a readable directory, so the depot
		// directory is expected to exist here.
		File depotDir = new File(UserPreferencesManager.getDepotDir());
		files = new Vector<File>(Arrays.asList(depotDir
				.listFiles(new PdfFilenameFilter())));
		
		// Check that the files are well formated 
		for (int i = 0; i < files.size(); i++) {
			try {
				FileFormaterEngine.extractAddress(files.get(i));
			} catch (Exception e) {
				e.printStackTrace();
				JOptionPaneCustom.showException(this, e,
						"Impossible d'extraire le Bloc Adresse : ");
				return;
			}
		}
		// Read before initializeSelroTo, which copies this value into the checkbox.
		isCpsSigned = UserPreferencesManager.getBooleanPreference("SIGN_WITH_CPS");
		
		printPreferencesJPanel = new PrintPreferencesJPanel();
		
		initializeSelroTo();
		
		// Runs on the event thread after the current event. It fills the status label directly
		// because the table model listener only reports later changes.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				createTable();
				DefaultTableModel tableModel = (DefaultTableModel) jTable1.getModel();
				updateFileCount(tableModel);
			}
		});

		// The dialog was made modal in initializeSelroTo, so this call blocks the caller until
		// the dialog is hidden or disposed.
		setVisible(true);
	}
	
	/**
	 * Sums File.length of the path in column 0 of each row; a missing file has length 0. Example:
	 * rows of 3000 and 5000 bytes give a total of 8000, shown as "2 Fichier(s). Total " followed
	 * by FileUtil's formatting of 8000.
	 */
	private void updateFileCount(TableModel tableModel) {
		long totalLength = 0;
		for (int i = 0; i < tableModel.getRowCount(); i++) {
			File file = new File((String) tableModel.getValueAt(i, 0));
			totalLength = totalLength + file.length();
		}
		String updatedStatus = tableModel.getRowCount() + " Fichier(s)" + ". Total "
				+ FileUtil.getCleanFileLengthInKo(totalLength);
		jLabelFilesStatus.setText(updatedStatus);
	}

	public PrintPreferencesJPanel getPrintPreferencesJPanel() {
		return printPreferencesJPanel;
	}
	
	/**
	 * Returns the live checkbox state, not the field read from preferences, so startAll passes
	 * what the user ticked at send time.
	 */
	public boolean isCpsSigned() {
		return jCheckBoxSignPdf.isSelected();
	}

	/***
	 * Initializes the dialog state, listeners and the sender monitor
	 * once the components have been created.
	 */
	public void initializeSelroTo() {
		// Raises the shared flag before any other setup, so isRunning() reports true while the
		// dialog is built.
		setIsRunning(true);

		// Default size; the WindowSettingMgr.load calls below may replace it with saved geometry.
		this.setPreferredSize(new Dimension(611, 814));
		this.setSize(new Dimension(611, 814));

		// A failure to set the window icon is printed and ignored, so the dialog still opens.
		try {
			Java6Wrapper.setIconImage(this, PostUploaderMain.createImageIcon(
					ClientParms.ICON_LOGO).getImage());
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		jLabelLogo.setIcon(PostUploaderMain
				.createImageIcon(ClientParms.ICON_PUBLIPOSTAGE));

		clipboard = new ClipboardManager(jPanelWordFilesMain);
		this.jLabelFilesStatus.setText(" ");
		
		this.jLabelLogoTitle.setText(title);
		this.setTitle(title);
		
		// Both panels are removed and re-added so that the right spacer stays after the new center
		// panel, since the LINE_AXIS BoxLayout lays children out in insertion order.
		this.jPanelPrintPreferences.remove(jPanelPrintPreferencesCenter);
		this.jPanelPrintPreferences.remove(jPanelRight);
		this.jPanelPrintPreferencesCenter = printPreferencesJPanel;
		this.jPanelPrintPreferences.add(jPanelPrintPreferencesCenter);
		this.jPanelPrintPreferences.add(jPanelRight);
		
		jCheckBoxSignPdf.setSelected(this.isCpsSigned);
		
		// Gives the buttons in jPanelButtons a common width.
		ButtonResizer buttonResizer = new ButtonResizer(jPanelButtons);
		buttonResizer.setWidthToMax();

		// Geometry is saved on every move and resize, so the next WindowSettingMgr.load restores
		// the last position and size.
		this.addComponentListener(new java.awt.event.ComponentAdapter() {
			public void componentMoved(java.awt.event.ComponentEvent e) {
				saveSettings();
			}

			public void componentResized(java.awt.event.ComponentEvent e) {
				saveSettings();
			}
		});
		// Closing with the window frame calls close directly, with no confirmation, unlike Escape
		// and the cancel button.
		this.addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent e) {
				close();
			}
		});
		
		// Key listeners attach only to components present now. The JTable instances built later by
		// createTable are new objects that are not in this list.
		keyListenerAdder();

		 WindowSettingMgr.load(this);

		 SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					createTable();
				}
			});			
		 
		 // Launched every 50 ms
		 fileSenderEngineMonitor = new Timer(50 , 
			new ActionListener() {
	        	public void actionPerformed(ActionEvent event) {
	        		new FileSenderEngineListener(
	        				fileSenderEngine, 
	        				fileSenderEngineMonitor, 
	        				progressDialog, 
	        				thisOne);
	            }
	        });
		 
		 // Set modal before the constructor's setVisible, which therefore blocks.
		 this.setModal(true);
		 WindowSettingMgr.load(this);
		 this.setAlwaysOnTop(false);
	}

	/**
	 * This clears the table, re-creates it and populate it with files
	 */
	public void createTable() {
		// Builds a new JTable from the files vector and print preferences, replacing jTable1 and
		// the scroll pane view. Every listener below is attached to that new table.
		PdfFileTableCreator pdfTableCreator = new PdfFileTableCreator(
				files, printPreferencesJPanel);
		jTable1 = pdfTableCreator.create();
		jTable1.requestFocusInWindow();
		jTable1.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		jScrollPane1.setViewportView(jTable1);
		Color tableBackground = null;
		tableBackground = jTable1.getBackground();
		// The viewport background is given the table colour, so the empty area under the last row
		// matches the rows.
		jTable1.getParent().setBackground(tableBackground);

		jTable1.setIntercellSpacing(new Dimension(5, 5));

		tableClipboardManager = new FileTableClipboardManager(this, jTable1);
		tableClipboardManager.setRealDeleteOfFiles(true);

		TableTransferHandler tableTransferHandler = new TableTransferHandler(true);
		jTable1.setDragEnabled(true);
		jTable1.setTransferHandler(tableTransferHandler);
		// Keeps the file count and total size label in step with row insertions, removals and
		// edits.
		jTable1.getModel().addTableModelListener(this);
		jTable1.addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseMoved(MouseEvent e) {
				setCursorTypeOnCell(jTable1, e);
			}
		});
		jTable1.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A double click in column 0 opens the PDF. A click of any count in column 2 opens
				// DialogTextUpdater for the file named in that row's column 0.
				if (e.getClickCount() >= 1) {
					Point p = e.getPoint();
					int row = jTable1.rowAtPoint(p);
					int column = jTable1.columnAtPoint(p);

					if (column == 0 && e.getClickCount() == 2) {
						DefaultTableModel tableModel = (DefaultTableModel) jTable1
								.getModel();
						File file = new File((String) tableModel.getValueAt(
								row, 0));
						System.out.println("File: " + file);
						try {
							// Always-on-top is turned off so the external viewer opened by
							// DesktopWrapper can appear above the dialog.
							thisOne.setAlwaysOnTop(false);
							DesktopWrapper.open(file);
						} catch (Exception ex) {
							// An open failure is reported in a message naming the file and the
							// exception text; the dialog stays as it was.
							JOptionPane.showMessageDialog(thisOne,
									"Impossible de lire le fichier " + file
											+ "\n(" + ex.toString() + ")");
						}
					} else if (column == 2) {
						String fileName = (String)jTable1.getValueAt(row, 0);
						DialogTextUpdater dialogTextUpdater = new DialogTextUpdater(thisOne, new File(fileName));
						// The cancel state is read as soon as the DialogTextUpdater constructor
						// returns; unless the user cancelled, the table is rebuilt and the same
						// row is selected in column 2.
						if (!dialogTextUpdater.isCancelAsked()) {
							createTable();
							jTable1.changeSelection(row, 2, false, false);
						}
					}
				}
			}

			public void mouseExited(MouseEvent e) {
				// Restores the default cursor on the viewport, which is where setCursorTypeOnCell
				// sets the hand cursor.
				Component c = jTable1.getParent();
				c.setCursor(Cursor.getDefaultCursor());
			}

			public void mouseEntered(MouseEvent e) {
				setCursorTypeOnCell(jTable1, e);
			}

			public void mouseMoved(MouseEvent e) {
				setCursorTypeOnCell(jTable1, e);
			}
		});
	}

	/**
	 * If on Column 0, we let the caller know he can open the PDF file
	 * if on column 2, we let him know he can click to edit the error file
	 */
	private void setCursorTypeOnCell(JTable table, MouseEvent e) {
		// Shows a hand cursor on the viewport when the pointer is over a real row in column 0 or 2
		// and that cell holds non-empty text; otherwise the cursor is the default. Example:
		// hovering an empty status cell in column 2 gives the default cursor.
		Point p = e.getPoint();
		int column = table.columnAtPoint(p);
		int row = table.rowAtPoint(p);
		Object value = null;
		// rowAtPoint or columnAtPoint returns -1 outside the cells, and getValueAt then throws;
		// the method returns and leaves the cursor unchanged.
		try {
			value = table.getValueAt(row, column);
		} catch (Exception e1) {
			// let's ignore the buggy mouse
			return;
		}
		boolean isColumnOk = false;
		if (column == 0) {
			isColumnOk = true;
		}
		if (column == 2) {
			isColumnOk = true;
		}
		if (row != -1 && isColumnOk && value != null
				&& value.toString().length() > 0) {
			Component c = table.getParent();
			c.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			table.repaint();
		} else {
			Component c = table.getParent();
			c.setCursor(Cursor.getDefaultCursor());
		}

	}

	/**
	 * @see javax.swing.event.TableModelListener#tableChanged(javax.swing.event.TableModelEvent)
	 */
	public void tableChanged(TableModelEvent e) {
		// Uses the same computation as updateFileCount, rerun on every model event, so its cost
		// grows with the row count and each file's length is read from disk again.
		TableModel tableModel = (TableModel) e.getSource();
		long totalLength = 0;

		for (int i = 0; i < tableModel.getRowCount(); i++) {
			File file = new File((String) tableModel.getValueAt(i, 0));
			totalLength = totalLength + file.length();
		}

		String updatedStatus = tableModel.getRowCount() + " Fichier(s)"
				+ ". Total " + FileUtil.getCleanFileLengthInKo(totalLength);
		jLabelFilesStatus.setText(updatedStatus);
	}

	/**
	 * Deletes the selected rows in the table
	 */
	private void deleteTableRows (ActionEvent e) {
		// Removes the selected rows from the table model and the files vector; the event argument is not used, and
		// the keyboard handler passes null.
		DefaultTableModel tableModel = (DefaultTableModel) jTable1.getModel();
		int selRows[] = jTable1.getSelectedRows();   // plural rather than singular
		List<Integer> listRows = new Vector<Integer>();

		for (int i = 0; i < selRows.length; i++) {
			listRows.add(Integer.valueOf(selRows[i]));
		}

		// go backwards not to jiggle rows
		for (int i = listRows.size() - 1; i >= 0; i--) {
			Integer rowIndex = listRows.get(i);
			// remove from the files vector and the table model
			files.remove(new File((String) tableModel.getValueAt(rowIndex.intValue(), 0)));
			tableModel.removeRow(rowIndex.intValue());
		}

	}
	/**
	 * Shows a confirm dialog to abort the flow of files
	 *
	 */
	private void closeOnEscape() {
		// Any answer other than YES, including closing the confirm box, returns and leaves the
		// dialog open.
		int response = JOptionPane.showConfirmDialog(this,
				"Voulez-vous vraiment annuler l'Impression des Courriers ?",
				"Courriers Mode Flux", JOptionPane.YES_NO_OPTION);
		if(response!=JOptionPane.YES_OPTION){
			return;
		}else{
			close();
		}
	}

	/**
	 * Closes the dialog and cleans up the depot directory and running flags
	 */
	private void close() {
		// Disposes the dialog, deletes through DepotDirectoryDeleter, clears the send-in-progress
		// flag, and resets both this dialog's static flag and the one in
		// DialogSendGroupedFilesStep1.
		dispose();
		DepotDirectoryDeleter.delete();
		FlowSendMonitor.setSendInProgress(false);
		setIsRunning(false);
		DialogSendGroupedFilesStep1.setIsRunning(false);
	}
	/**
	 * Adds a key listener on each component of the dialog
	 */
	private void keyListenerAdder() {
		// Adds the same listener to every component returned by SwingUtil.getAllComponants, so the
		// shortcuts work whichever child has focus.
		List<Component> components = SwingUtil.getAllComponants(this);
		for (int i = 0; i < components.size(); i++) {
			Component comp = components.get(i);
			comp.addKeyListener(new java.awt.event.KeyAdapter() {
				public void keyReleased(java.awt.event.KeyEvent e) {
					this_keyReleased(e);
				}
			});
		}
	}

	/**
	 * Handles the keyboard shortcuts when a key is released
	 */
	private void this_keyReleased(KeyEvent e) {
		// Escape, Delete and F1 are checked independently on key release; each ends up at the same
		// handler as its button or menu counterpart.
		int id = e.getID();
		if (id == KeyEvent.KEY_RELEASED) {
			int keyCode = e.getKeyCode();
			if (keyCode == KeyEvent.VK_ESCAPE) {
				closeOnEscape();
			}
			if (keyCode == KeyEvent.VK_DELETE) {
				deleteTableRows(null);
			}
			if (keyCode == KeyEvent.VK_F1) {
				jButtonHelpActionPerformed(null);
			}
		}
	}

	/**
	 * Checks the files of the table and starts sending them in background.
	 */
	private synchronized void startAll() {
		// Modality is dropped before any check, so it stays dropped even when validation returns
		// early.
		setModal(false);
		
		DefaultTableModel tableModel = (DefaultTableModel) jTable1.getModel();

		// An empty table shows a message and returns; nothing is sent.
		if (tableModel.getRowCount() == 0) {
			JOptionPane
					.showMessageDialog(
							this,
							"Veuillez sélectionner au moins un fichier à envoyer SVP.");
			return;
		}
		List<File> filesToSend = new Vector<File>();
		for (int i = 0; i < tableModel.getRowCount(); i++) {
			File file = new File((String) tableModel.getValueAt(i, 0));
			// The limit is 10 × 1024 × 1024 = 10,485,760 bytes, computed as a long. A file of
			// 10,485,761 bytes is rejected, its row is selected, and the whole send is abandoned.
			if (file.length() > 10L * 1024 * 1024) {
				JOptionPane
						.showMessageDialog(
								this,
								"Nous sommes désolés : le fichier PDF " + file.getName() + CR_LF
										+ "dépasse la taille maximale de " + 10 + " Mo et ne pourra pas être posté."
										+ CR_LF
										+ CR_LF
										+ "Veuillez SVP le supprimer du tableau avant de lancer l'Impression.");
				jTable1.changeSelection(i, 0, false, false);
				return;
			}
			// The status in column 2 must equal "OK", ignoring case; a null or any other text
			// stops the send at the first such row and selects its status cell.
			String status = (String) tableModel.getValueAt(i, 2);
			if (status == null || (status.equalsIgnoreCase("OK") == false)) {
				JOptionPane
						.showMessageDialog(
								this,
								"Le fichier PDF " + file.getName() + " est en erreur." + CR_LF
										+ CR_LF
										+ "Veuillez SVP corriger toutes les fichiers en erreur avant de lancer l'Impression." +
										CR_LF + "(Vous pouvez aussi supprimer du tableau les fichiers en erreur).");
				jTable1.changeSelection(i, 2, false, false);
				return;
			}
			// Files are collected in table order and reach the engine in that order.
			filesToSend.add(file);
		}

		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// The ProgressMonitor uses a 0–100 range; setMillisToPopup(0) lowers its
		// predicted-duration threshold for showing the popup.
		progressDialog = new ProgressMonitor(
				this,
				null,
				null,
				0, 100);
		progressDialog.setMillisToPopup(0);

		// The engine receives the checked files, the print preferences panel, and the checkbox
		// state at this moment.
		fileSenderEngine = new FileSenderEngine(
				filesToSend, 
				printPreferencesJPanel, 
				isCpsSigned());
		
		// The engine is started before the timer, so the first timer tick already sees a non-null
		// engine.
		fileSenderEngine.start();
		
		thisOne = this;
		
		fileSenderEngineMonitor.start();
	}

	/**
	 * Tells if the user can send Signed PDF !
	 */
	private boolean isAbleToCpsSign() {
		// Tests signing by writing a short text into a new temporary file and asking CpsFileSigner
		// to sign it. It returns true on success; otherwise it shows the signer's error message,
		// or the exception's stack trace, and returns false.
		try {
			FileUtil fileUtil = new FileUtil();
			File fileTemp = File.createTempFile("CpsTestSign", null);
			fileTemp.deleteOnExit();
			fileUtil.putTextContent("abcdefghijklmnopqrstuvwxy", fileTemp);
			CpsFileSigner cpsFileSigner = new CpsFileSigner(this, fileTemp);
			if (cpsFileSigner.isSignatureOk()) {
				return true;
			} else {
				// The cursor is reset before the failure message appears.
				this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				String message = "Vos courriers ne peuvent être posté avec une signature numérique." + CR_LF
						+ cpsFileSigner.getErrorMessage();
				JOptionPane.showMessageDialog(this, message);
				return false;
			}
		} catch (Exception e) {
			String message = "Vos courriers ne peuvent être posté avec une signature numérique." + FileUtil.CR_LF + "Raison : " + Debug.GetStackTrace(e);
			JOptionPane.showMessageDialog(this, message);
			return false;
		}
	}
	
	private void actionOk() {
		// The signing test runs only when the sign box is ticked; a failed test returns before
		// startAll, so nothing is sent.
		if (jCheckBoxSignPdf.isSelected()) {
			if (!isAbleToCpsSign()) {
				return;
			}
		}
		startAll();
	}
	
	/**
	 * Cancel follows the same confirmation path as Escape.
	 */
	private void actionCancel() {
		this.closeOnEscape();
	}

	/**
	 * Stores the settings of the JDialog
	 */
	public void saveSettings() {
		 WindowSettingMgr.save(this);
	}

	/**
	 * Builds the fixed layout, stacked vertically in the content pane: header, file table area,
	 * separator, send options, print preferences, and buttons. The table and the print preferences
	 * center panel created here are placeholders replaced by createTable and initializeSelroTo.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents
		jPanelBorderTop = new javax.swing.JPanel();
		jPanel5 = new javax.swing.JPanel();
		jLabelLogo = new javax.swing.JLabel();
		jPanel6 = new javax.swing.JPanel();
		jLabelLogoTitle = new javax.swing.JLabel();
		jPanelWordFiles = new javax.swing.JPanel();
		jPanelWordFilesLeft = new javax.swing.JPanel();
		jPanelWordFilesMain = new javax.swing.JPanel();
		jPanelTablePosponed = new javax.swing.JPanel();
		jPanel7 = new javax.swing.JPanel();
		jScrollPane1 = new javax.swing.JScrollPane();
		jTable1 = new javax.swing.JTable();
		jPanel4 = new javax.swing.JPanel();
		jPanelFilesStatus = new javax.swing.JPanel();
		jPanel8 = new javax.swing.JPanel();
		jPanel10 = new javax.swing.JPanel();
		jLabelFilesStatus = new javax.swing.JLabel();
		jPanel9 = new javax.swing.JPanel();
		jPanelFilesFusion = new javax.swing.JPanel();
		jPanel11 = new javax.swing.JPanel();
		jPanel12 = new javax.swing.JPanel();
		jPanel13 = new javax.swing.JPanel();
		jPanelWordFilesRight = new javax.swing.JPanel();
		jPanelSep2 = new javax.swing.JPanel();
		jPanelSendOptions = new javax.swing.JPanel();
		jPanelLetf2 = new javax.swing.JPanel();
		jPanelSendOptionsCenter = new javax.swing.JPanel();
		jPanel3 = new javax.swing.JPanel();
		jCheckBoxSignPdf = new javax.swing.JCheckBox();
		jLabelImgSign = new javax.swing.JLabel();
		jPanelRight2 = new javax.swing.JPanel();
		jPanelPrintPreferences = new javax.swing.JPanel();
		jPanelLeft = new javax.swing.JPanel();
		jPanelPrintPreferencesCenter = new javax.swing.JPanel();
		jPanelRight = new javax.swing.JPanel();
		jPanelButtons = new javax.swing.JPanel();
		jButtonNext = new javax.swing.JButton();
		jButtonClose = new javax.swing.JButton();
		jButtonHelp = new javax.swing.JButton();
		jPanel1 = new javax.swing.JPanel();

		getContentPane().setLayout(new javax.swing.BoxLayout(getContentPane(), javax.swing.BoxLayout.Y_AXIS));

		jPanelBorderTop.setMaximumSize(new java.awt.Dimension(32767, 68));
		jPanelBorderTop.setMinimumSize(new java.awt.Dimension(409, 68));
		jPanelBorderTop.setPreferredSize(new java.awt.Dimension(404, 68));
		jPanelBorderTop.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

		jPanel5.setMaximumSize(new java.awt.Dimension(1, 32767));
		jPanelBorderTop.add(jPanel5);

		jPanelBorderTop.add(jLabelLogo);

		jPanel6.setPreferredSize(new java.awt.Dimension(5, 5));
		jPanelBorderTop.add(jPanel6);

		jLabelLogoTitle.setFont(new java.awt.Font("Tahoma", 1, 11));
		// Overwritten by the title field in initializeSelroTo.
		jLabelLogoTitle.setText("Impression des Courriers vers Simplify Post - Publipostage étape 2/2");
		jPanelBorderTop.add(jLabelLogoTitle);

		getContentPane().add(jPanelBorderTop);

		jPanelWordFiles.setAlignmentY(0.49397591f);
		jPanelWordFiles.setMaximumSize(new java.awt.Dimension(32807, 65581));
		jPanelWordFiles.setMinimumSize(new java.awt.Dimension(124, 83));
		jPanelWordFiles.setPreferredSize(new java.awt.Dimension(482, 879));
		jPanelWordFiles.setLayout(new javax.swing.BoxLayout(jPanelWordFiles, javax.swing.BoxLayout.LINE_AXIS));

		jPanelWordFilesLeft.setMaximumSize(new java.awt.Dimension(10, 10));
		jPanelWordFiles.add(jPanelWordFilesLeft);

		jPanelWordFilesMain.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Courriers à Formater et  Envoyer", javax.swing.border.TitledBorder.LEADING, javax.swing.border.TitledBorder.DEFAULT_POSITION));
		jPanelWordFilesMain.setMaximumSize(new java.awt.Dimension(32787, 65581));
		jPanelWordFilesMain.setMinimumSize(new java.awt.Dimension(104, 83));
		jPanelWordFilesMain.setPreferredSize(new java.awt.Dimension(462, 879));
		jPanelWordFilesMain.setLayout(new javax.swing.BoxLayout(jPanelWordFilesMain, javax.swing.BoxLayout.Y_AXIS));

		jPanelTablePosponed.setMinimumSize(new java.awt.Dimension(42, 26));
		jPanelTablePosponed.setPreferredSize(new java.awt.Dimension(452, 822));
		jPanelTablePosponed.setMaximumSize(new java.awt.Dimension(32777, 32767));
		jPanelTablePosponed.setLayout(new javax.swing.BoxLayout(jPanelTablePosponed, javax.swing.BoxLayout.LINE_AXIS));

		jPanel7.setPreferredSize(new java.awt.Dimension(5, 10));
		jPanel7.setMaximumSize(new java.awt.Dimension(5, 32767));
		jPanelTablePosponed.add(jPanel7);

		jScrollPane1.setMinimumSize(new java.awt.Dimension(22, 26));
		jScrollPane1.setPreferredSize(new java.awt.Dimension(452, 602));
		// Four empty placeholder rows; createTable replaces this table with one built from the
		// files.
		jTable1.setModel(new javax.swing.table.DefaultTableModel(
			new Object [][] {
				{"", "", ""},
				{"", "", ""},
				{"", "", ""},
				{"", "", ""}
			},
			new String [] {
				"Title 1", "Title 2", "Title 3"
			}
		));
		jScrollPane1.setViewportView(jTable1);

		jPanelTablePosponed.add(jScrollPane1);

		jPanel4.setPreferredSize(new java.awt.Dimension(5, 10));
		jPanel4.setMaximumSize(new java.awt.Dimension(5, 32767));
		jPanelTablePosponed.add(jPanel4);

		jPanelWordFilesMain.add(jPanelTablePosponed);

		jPanelFilesStatus.setMinimumSize(new java.awt.Dimension(94, 24));
		jPanelFilesStatus.setPreferredSize(new java.awt.Dimension(94, 24));
		jPanelFilesStatus.setMaximumSize(new java.awt.Dimension(32767, 24));
		jPanelFilesStatus.setLayout(new javax.swing.BoxLayout(jPanelFilesStatus, javax.swing.BoxLayout.LINE_AXIS));

		jPanel8.setPreferredSize(new java.awt.Dimension(5, 10));
		jPanel8.setMaximumSize(new java.awt.Dimension(5, 32767));
		jPanelFilesStatus.add(jPanel8);

		jPanel10.setBorder(javax.swing.BorderFactory.createEtchedBorder());
		jPanel10.setMinimumSize(new java.awt.Dimension(111, 30));
		jPanel10.setPreferredSize(new java.awt.Dimension(111, 30));
		jPanel10.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.TRAILING));

		jLabelFilesStatus.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
		// Placeholder text; initializeSelroTo blanks it and the file count methods fill it.
		jLabelFilesStatus.setText("jLabelFilesStatus");
		jLabelFilesStatus.setPreferredSize(new java.awt.Dimension(180, 16));
		jPanel10.add(jLabelFilesStatus);

		jPanelFilesStatus.add(jPanel10);

		jPanel9.setPreferredSize(new java.awt.Dimension(5, 10));
		jPanel9.setMaximumSize(new java.awt.Dimension(5, 32767));
		jPanelFilesStatus.add(jPanel9);

		jPanelWordFilesMain.add(jPanelFilesStatus);

		jPanelFilesFusion.setMinimumSize(new java.awt.Dimension(20, 10));
		jPanelFilesFusion.setMaximumSize(new java.awt.Dimension(32777, 32767));
		jPanelFilesFusion.setLayout(new javax.swing.BoxLayout(jPanelFilesFusion, javax.swing.BoxLayout.LINE_AXIS));

		jPanel11.setPreferredSize(new java.awt.Dimension(5, 10));
		jPanel11.setMaximumSize(new java.awt.Dimension(5, 32767));
		jPanelFilesFusion.add(jPanel11);

		jPanel12.setMinimumSize(new java.awt.Dimension(0, 10));
		jPanel12.setPreferredSize(new java.awt.Dimension(0, 10));
		jPanelFilesFusion.add(jPanel12);

		jPanel13.setPreferredSize(new java.awt.Dimension(5, 10));
		jPanel13.setMaximumSize(new java.awt.Dimension(5, 32767));
		jPanelFilesFusion.add(jPanel13);

		jPanelWordFilesMain.add(jPanelFilesFusion);

		jPanelWordFiles.add(jPanelWordFilesMain);

		jPanelWordFilesRight.setMaximumSize(new java.awt.Dimension(10, 10));
		jPanelWordFiles.add(jPanelWordFilesRight);

		getContentPane().add(jPanelWordFiles);

		jPanelSep2.setPreferredSize(new java.awt.Dimension(1000, 5));
		jPanelSep2.setMaximumSize(new java.awt.Dimension(32767, 10));
		getContentPane().add(jPanelSep2);

		jPanelSendOptions.setAlignmentY(0.49122807f);
		jPanelSendOptions.setMaximumSize(new java.awt.Dimension(32803, 96));
		jPanelSendOptions.setMinimumSize(new java.awt.Dimension(210, 57));
		jPanelSendOptions.setPreferredSize(new java.awt.Dimension(310, 56));
		jPanelSendOptions.setLayout(new javax.swing.BoxLayout(jPanelSendOptions, javax.swing.BoxLayout.LINE_AXIS));

		jPanelLetf2.setMaximumSize(new java.awt.Dimension(10, 10));
		jPanelSendOptions.add(jPanelLetf2);

		jPanelSendOptionsCenter.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Options d'Envoi :", javax.swing.border.TitledBorder.LEADING, javax.swing.border.TitledBorder.DEFAULT_POSITION));
		jPanelSendOptionsCenter.setMaximumSize(new java.awt.Dimension(32783, 96));
		jPanelSendOptionsCenter.setMinimumSize(new java.awt.Dimension(190, 57));
		jPanelSendOptionsCenter.setPreferredSize(new java.awt.Dimension(290, 56));
		jPanelSendOptionsCenter.setLayout(new javax.swing.BoxLayout(jPanelSendOptionsCenter, javax.swing.BoxLayout.LINE_AXIS));

		jPanel3.setMaximumSize(new java.awt.Dimension(280, 32767));
		jPanel3.setMinimumSize(new java.awt.Dimension(180, 34));
		jPanel3.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

		jCheckBoxSignPdf.setText("Signer avec la carte CPS");
		jCheckBoxSignPdf.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
		jPanel3.add(jCheckBoxSignPdf);

		jPanel3.add(jLabelImgSign);

		jPanelSendOptionsCenter.add(jPanel3);

		jPanelSendOptions.add(jPanelSendOptionsCenter);

		jPanelRight2.setMaximumSize(new java.awt.Dimension(10, 10));
		jPanelSendOptions.add(jPanelRight2);

		getContentPane().add(jPanelSendOptions);

		jPanelPrintPreferences.setLayout(new javax.swing.BoxLayout(jPanelPrintPreferences, javax.swing.BoxLayout.LINE_AXIS));

		jPanelLeft.setMaximumSize(new java.awt.Dimension(10, 10));
		jPanelPrintPreferences.add(jPanelLeft);

		jPanelPrintPreferencesCenter.setAlignmentY(0.0f);
		jPanelPrintPreferencesCenter.setMaximumSize(new java.awt.Dimension(0, 0));
		jPanelPrintPreferencesCenter.setMinimumSize(new java.awt.Dimension(0, 0));
		jPanelPrintPreferencesCenter.setPreferredSize(new java.awt.Dimension(100, 100));
		jPanelPrintPreferencesCenter.setLayout(new javax.swing.BoxLayout(jPanelPrintPreferencesCenter, javax.swing.BoxLayout.LINE_AXIS));

		jPanelPrintPreferences.add(jPanelPrintPreferencesCenter);

		jPanelRight.setMaximumSize(new java.awt.Dimension(10, 10));
		jPanelPrintPreferences.add(jPanelRight);

		getContentPane().add(jPanelPrintPreferences);

		jPanelButtons.setMinimumSize(new java.awt.Dimension(251, 46));
		jPanelButtons.setPreferredSize(new java.awt.Dimension(244, 46));
		jPanelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.TRAILING, 5, 9));

		jButtonNext.setText("Envoyer");
		jButtonNext.setMaximumSize(new java.awt.Dimension(79, 23));
		jButtonNext.setMinimumSize(new java.awt.Dimension(79, 23));
		jButtonNext.setPreferredSize(new java.awt.Dimension(79, 23));
		// Send leads to actionOk, then the optional signing test, then startAll.
		jButtonNext.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonNextActionPerformed(evt);
			}
		});
		jPanelButtons.add(jButtonNext);

		jButtonClose.setText("Annuler");
		jButtonClose.setMaximumSize(new java.awt.Dimension(78, 23));
		jButtonClose.setMinimumSize(new java.awt.Dimension(78, 23));
		jButtonClose.setPreferredSize(new java.awt.Dimension(78, 23));
		// Cancel leads to actionCancel, then the confirmation in closeOnEscape.
		jButtonClose.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonCloseActionPerformed(evt);
			}
		});
		jPanelButtons.add(jButtonClose);

		jButtonHelp.setText("Aide");
		jButtonHelp.setMaximumSize(new java.awt.Dimension(59, 26));
		jButtonHelp.setMinimumSize(new java.awt.Dimension(59, 26));
		jButtonHelp.setPreferredSize(new java.awt.Dimension(59, 23));
		// Help is also reachable through F1 in this_keyReleased.
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonHelpActionPerformed(evt);
			}
		});
		jPanelButtons.add(jButtonHelp);

		jPanel1.setPreferredSize(new java.awt.Dimension(3, 10));
		jPanelButtons.add(jPanel1);

		getContentPane().add(jPanelButtons);

	}//GEN-END:initComponents

	private void jButtonCloseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCloseActionPerformed
		actionCancel();
	}//GEN-LAST:event_jButtonCloseActionPerformed

	private void jButtonNextActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonNextActionPerformed
		actionOk();
	}//GEN-LAST:event_jButtonNextActionPerformed

	private void jButtonHelpActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonHelpActionPerformed
		// Opens the help page whose name is given here, with this dialog as owner.
		new PostHelp(this, "help_send_grouped_flow_fr.html");
	}//GEN-LAST:event_jButtonHelpActionPerformed

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton jButtonClose;
	private javax.swing.JButton jButtonHelp;
	private javax.swing.JButton jButtonNext;
	private javax.swing.JCheckBox jCheckBoxSignPdf;
	private javax.swing.JLabel jLabelFilesStatus;
	private javax.swing.JLabel jLabelImgSign;
	private javax.swing.JLabel jLabelLogo;
	private javax.swing.JLabel jLabelLogoTitle;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel jPanel10;
	private javax.swing.JPanel jPanel11;
	private javax.swing.JPanel jPanel12;
	private javax.swing.JPanel jPanel13;
	private javax.swing.JPanel jPanel3;
	private javax.swing.JPanel jPanel4;
	private javax.swing.JPanel jPanel5;
	private javax.swing.JPanel jPanel6;
	private javax.swing.JPanel jPanel7;
	private javax.swing.JPanel jPanel8;
	private javax.swing.JPanel jPanel9;
	private javax.swing.JPanel jPanelBorderTop;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JPanel jPanelFilesFusion;
	private javax.swing.JPanel jPanelFilesStatus;
	private javax.swing.JPanel jPanelLeft;
	private javax.swing.JPanel jPanelLetf2;
	private javax.swing.JPanel jPanelPrintPreferences;
	private javax.swing.JPanel jPanelPrintPreferencesCenter;
	private javax.swing.JPanel jPanelRight;
	private javax.swing.JPanel jPanelRight2;
	private javax.swing.JPanel jPanelSendOptions;
	private javax.swing.JPanel jPanelSendOptionsCenter;
	private javax.swing.JPanel jPanelSep2;
	private javax.swing.JPanel jPanelTablePosponed;
	private javax.swing.JPanel jPanelWordFiles;
	private javax.swing.JPanel jPanelWordFilesLeft;
	private javax.swing.JPanel jPanelWordFilesMain;
	private javax.swing.JPanel jPanelWordFilesRight;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JTable jTable1;
	// End of variables declaration//GEN-END:variables

	public static void setIsRunning(boolean isRunning) {
		DialogSendPublipostageFiles.isRunning = isRunning;
	}

	public static boolean isRunning() {
		return isRunning;
	}

	/**
	 * Launches the dialog standalone with a null parent. It first asks for decorated frames and
	 * dialogs, then tries the Windows look and feel.
	 */
	public static void main(String args[]) {
		javax.swing.JFrame.setDefaultLookAndFeelDecorated(true);
		javax.swing.JDialog.setDefaultLookAndFeelDecorated(true);

		try {
			// If this look and feel cannot be loaded, the error is printed and startup continues
			// with the current look and feel.
			javax.swing.UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} catch (Exception ex) {
			System.out.println("Failed loading L&F: ");
			System.out.println(ex);
		}

		// The dialog is built on the event dispatch thread; its constructor blocks there until the
		// modal dialog closes.
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				new DialogSendPublipostageFiles(null);
			}
		});
	}

}
