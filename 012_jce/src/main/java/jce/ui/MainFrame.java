/*
 * Builds and runs the reader's main window: a toolbar with Journals/Books tabs on top, the article
 * in a WordView on the left, a ScripturePane above a NotesLayer on the right, and a status line
 * with a progress bar at the bottom. Slow work runs in SwingWorkers whose done() methods hand
 * results back on the event thread: loading the Cedict dictionary, parsing PDFs into a Doc,
 * building a BibleIndex, backups and update checks. The shared state is the open Doc, its file
 * docFile and the dirty flag. markDirty restarts a three-second autosave, and setDoc is the one
 * place a study is swapped in or out, closing every dialog tied to the old one. The frame is also
 * the WordView.Listener, so clicks on words, references, links and questions arrive here. start()
 * must be called after construction, and opening a PDF stays disabled until the dictionary has
 * loaded.
 */
package jce.ui;

import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.filechooser.FileSystemView;

import jce.Backup;
import jce.BookList;
import jce.EnglishSenses;
import jce.Library;
import jce.Settings;
import jce.Store;
import jce.dict.Cedict;
import jce.model.BibleIndex;
import jce.model.Doc;
import jce.pdf.BibleParser;
import jce.pdf.BookParser;
import jce.pdf.EnglishParser;
import jce.pdf.JournalParser;

import org.apache.pdfbox.pdmodel.PDDocument;

/** Main window: article text (left), Bible passages and notes (right). */
public class MainFrame extends JFrame implements WordView.Listener {

  /**
   * Used as the window title's suffix and in the About box, so DEV builds are told apart at a
   * glance.
   */
  public static final String NAME =
      jce.Updater.DEV ? "Chinese Journal DEV" : "Northwind Chinese Journal Reader";

  private final WordView articleView = new WordView();
  private final ScripturePane scripture = new ScripturePane();
  private final JLabel status = new JLabel(" ");
  private final JProgressBar progress = new JProgressBar();
  /**
   * Kept as fields because updateButtons and showTabTexts enable, relabel or reselect them after
   * the toolbar is built.
   */
  private JButton openPdf, save, delete, printBtn, bibleBtn, wordsBtn;
  /**
   * Null whenever no My words list is open; the dialog's windowClosed listener and closeWords both
   * reset it, so a non-null value always means a live dialog.
   */
  private WordsDialog wordsBox;
  private JToggleButton threeLine, pinyinBtn;
  private JSplitPane split, rightSplit;
  private JToolBar toolBar;
  /**
   * Filled once from BookList.ALL; the renderer marks books whose Chinese PDF is missing, and the
   * selection is written to Settings on every change.
   */
  private final JComboBox<BookList.Book> bookBox = new JComboBox<>(BookList.ALL.toArray(new BookList.Book[0]));
  private JLabel bookLabel;
  private NotesLayer notes;

  /**
   * Null until start() finishes loading; opening PDFs, joining, splitting, comments and English
   * linking all return early while it is null.
   */
  private Cedict dict;
  private BibleIndex bible;
  /**
   * doc and docFile are null when nothing is open; docFile can also be null with a doc present
   * (testLoad), in which case save() creates a new file.
   */
  private Doc doc;
  private File docFile;
  /**
   * True between an edit (markDirty) and a successful save; setDoc resets it, so callers that mark
   * a freshly opened doc dirty must do so after setDoc.
   */
  private boolean dirty;
  private boolean books = Settings.booksTab(); // which reading kind the toolbar is set up for
  private final JTabbedPane tabs = new JTabbedPane();
  /**
   * Set while switchTab puts the old tab back, so the change event that setSelectedIndex fires is
   * ignored instead of starting a second switch.
   */
  private boolean switching;

  public MainFrame() {
    super(NAME);
    // autoSave is a field initialiser and already exists here, because field initialisers run
    // before the constructor body whatever their place in the file; as a one-shot timer it fires
    // once per quiet period, and markDirty restarts it.
    autoSave.setRepeats(false);
    comments = new ArrayList<>();
    // The window is never closed by Swing itself, so windowClosing can save first; the program
    // exits only when confirmDiscard reports that the study was saved or may be dropped.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      @Override public void windowClosing(WindowEvent e) {
        if (confirmDiscard()) { dispose(); System.exit(0); }
      }
      // The layout is final only once the window is shown, so the dividers can
      // be restored (and the user's next moves saved) from here.
      @Override public void windowOpened(WindowEvent e) {
        // The listeners are attached only after the stored positions are applied, so restoring the
        // dividers does not immediately write them back; saveSplits stores fractions between 0.1
        // and 0.95.
        split.setDividerLocation(Settings.splitMain());
        rightSplit.setDividerLocation(Settings.splitRight());
        split.addPropertyChangeListener("dividerLocation", ev -> saveSplits());
        rightSplit.addPropertyChangeListener("dividerLocation", ev -> saveSplits());
        // Look for a new version a few seconds after the window is up.
        javax.swing.Timer t = new javax.swing.Timer(5000, ev -> checkForUpdate(false));
        t.setRepeats(false);
        t.start();
      }
    });

    setLayout(new java.awt.BorderLayout());
    toolBar = toolbar();
    JPanel north = new JPanel(new java.awt.BorderLayout());
    north.add(toolBar, java.awt.BorderLayout.NORTH);
    // Which kind of reading the window is set up for: journals or books (one at a time).
    // The tabs only switch the mode; their contents are empty, zero-size panels.
    for (String t : new String[] {"Journals", "Books"}) {
      JPanel empty = new JPanel();
      empty.setPreferredSize(new java.awt.Dimension(0, 0));
      tabs.addTab(t, empty);
    }
    tabs.setToolTipTextAt(0, "Study articles from the journals (Articles folder)");
    tabs.setToolTipTextAt(1, "Study lessons from books such as Enjoy Life Forever (Books folder)");
    tabs.setFont(new java.awt.Font(Fonts.ENGLISH, java.awt.Font.BOLD, 13));
    tabs.setSelectedIndex(books ? 1 : 0);
    // Added after the initial setSelectedIndex, so restoring the remembered tab does not run
    // switchTab.
    tabs.addChangeListener(e -> switchTab(tabs.getSelectedIndex() == 1));
    north.add(tabs, java.awt.BorderLayout.CENTER);
    updateBar.setVisible(false); // shown only when a newer version exists and was not skipped
    north.add(updateBar, java.awt.BorderLayout.SOUTH);
    add(north, java.awt.BorderLayout.NORTH);
    setJMenuBar(lookAndFeelMenu());
    articleView.setListener(this);
    articleView.setBaseSize(Settings.fontSize());
    // Must come after toolbar(), because it relabels openPdf and shows or hides bookLabel and
    // bookBox, which the toolbar creates.
    showTabTexts();
    scripture.view().setListener(this);
    scripture.view().setBaseSize(Settings.fontSize());

    JScrollPane left = new JScrollPane(articleView);
    left.setBorder(null);
    left.getVerticalScrollBar().setUnitIncrement(24);
    // The right half splits into the passages and a notes panel, each with its own grip.
    notes = new NotesLayer(() -> { markDirty(); articleView.repaint(); });
    // Every pane has a real minimum size, so a dragged grip can't hide it behind its neighbour.
    java.awt.Dimension small = new java.awt.Dimension(120, 60);
    left.setMinimumSize(small);
    scripture.setMinimumSize(small);
    notes.setMinimumSize(small);
    rightSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, scripture, notes);
    rightSplit.setResizeWeight(0.6); // new space goes to the passages
    rightSplit.setMinimumSize(small);
    split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, rightSplit);
    split.setResizeWeight(0.7); // on resize, keep ~70% on the article side
    for (JSplitPane sp : new JSplitPane[] {split, rightSplit}) {
      sp.setDividerSize(9);
      sp.setContinuousLayout(true);
      sp.setBorder(null);
    }
    add(split, java.awt.BorderLayout.CENTER);

    // The status line expands to fill the width; the progress bar sits at its right.
    JPanel bar = new JPanel(new java.awt.BorderLayout(8, 0));
    bar.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createMatteBorder(1, 0, 0, 0, WordView.RULE),
        BorderFactory.createEmptyBorder(3, 10, 3, 10)));
    status.setFont(new java.awt.Font(Fonts.ENGLISH, java.awt.Font.PLAIN, 12));
    progress.setVisible(false);
    progress.setPreferredSize(new java.awt.Dimension(220, 14));
    bar.add(status, java.awt.BorderLayout.CENTER);
    bar.add(progress, java.awt.BorderLayout.EAST);
    add(bar, java.awt.BorderLayout.SOUTH);

    // At this point doc and dict are both null, so updateButtons disables Open and every button
    // that needs an article until start() and setDoc change that.
    keys();
    fitToScreen();
    updateButtons();
  }

  /**
   * Builds the toolbar and stores the buttons that later change state in fields; the order of the
   * tb.add calls is the on-screen order.
   */
  private JToolBar toolbar() {
    JToolBar tb = new JToolBar();
    tb.setFloatable(false);
    tb.setBorder(BorderFactory.createEmptyBorder(4, 6, 4, 6));
    // The action checks books when clicked, not when built, so the same button opens a book lesson
    // or a journal depending on the current tab.
    openPdf = button("Open Journal PDF",
        "Read an article from a Chinese journal PDF (plain or pinyin edition)",
        e -> { if (books) openBook(); else openJournal(); });
    JButton library = button("Library",
        "See all your saved articles, with their clicked words and notes; open or delete one",
        e -> showLibrary());
    save = button("Save", "Save your marked words and English (Ctrl+S)", e -> save());
    delete = button("Delete", "Close this article and delete its saved file", e -> deleteDoc());
    printBtn = button("Print…",
        "Print the article as shown, with your notes (choose \"Microsoft Print to PDF\" for a PDF)",
        e -> print());
    threeLine = new JToggleButton("3-line: all English");
    threeLine.setToolTipText("Show English above every word. Turn off to show only the words you clicked.");
    // The toggle writes straight into the open Doc, so the 3-line setting is saved with each study
    // and comes back through updateButtons when it is opened.
    threeLine.addActionListener(e -> {
      if (doc == null) return;
      doc.showAll = threeLine.isSelected();
      if (doc.showAll) closeWords(); // the My words list is only for the clicked words
      markDirty(); refreshViews();
    });
    pinyinBtn = new JToggleButton("Pinyin", true);
    pinyinBtn.setToolTipText("Show or hide pinyin");
    pinyinBtn.addActionListener(e -> {
      if (doc == null) return;
      doc.showPinyin = pinyinBtn.isSelected();
      markDirty(); refreshViews();
    });
    wordsBtn = button("My words",
        "List the words you clicked, the most used first, with their pinyin and English",
        e -> showWords());

    JButton downloads = button("Open Downloads",
        "Put a journal or Bible you downloaded into the program's Articles or Bibles folder",
        e -> openDownloads());
    bibleBtn = button("Bible…",
        "See the Bibles in the program's Bibles folder (add one with Open Downloads)",
        e -> showBibles());
    JButton smaller = button("A−", "Smaller text", e -> zoom(-2));
    JButton bigger = button("A+", "Larger text", e -> zoom(2));
    JButton colours = button("Colours…",
        "Choose the colours of the characters, pinyin and English", e -> chooseColours());
    JButton backUp = button("Back up",
        "Copy all your articles, notes, English and Bibles into one backup file (e.g. on a USB stick)",
        e -> backUp());
    JButton restore = button("Restore",
        "Put back your articles, notes, English and Bibles from a backup file",
        e -> restore());

    bookLabel = new JLabel("Book: ");
    bookLabel.setFont(new java.awt.Font(Fonts.ENGLISH, java.awt.Font.PLAIN, 13));
    bookBox.setFont(new java.awt.Font(Fonts.CHINESE, java.awt.Font.PLAIN, 13));
    bookBox.setFocusable(false);
    bookBox.setMaximumSize(new java.awt.Dimension(290, 30));
    bookBox.setToolTipText("The books the program reads. \"Open Book\" opens a lesson of the chosen one.");
    bookBox.setRenderer(new javax.swing.DefaultListCellRenderer() {
      @Override public java.awt.Component getListCellRendererComponent(
          javax.swing.JList<?> l, Object v, int i, boolean sel, boolean f) {
        BookList.Book b = (BookList.Book) v;
        String s = b == null ? "" : b + (b.hasChinese() ? "" : "  (not added yet)");
        return super.getListCellRendererComponent(l, s, i, sel, f);
      }
    });
    // The book remembered from last time, kept when the user changes it.
    String chosen = Settings.book();
    // Matches the stored Chinese PDF name against each book; when nothing matches, the box keeps
    // its first entry.
    for (BookList.Book b : BookList.ALL)
      if (b.chinesePdf.equals(chosen)) bookBox.setSelectedItem(b);
    // Added after the remembered book is selected, so that selection does not write the setting
    // back a second time.
    bookBox.addActionListener(e -> {
      BookList.Book b = (BookList.Book) bookBox.getSelectedItem();
      if (b != null) Settings.setBook(b.chinesePdf);
    });
    tb.add(bookLabel);
    tb.add(bookBox);
    tb.addSeparator(new java.awt.Dimension(8, 0));
    for (JComponent c : new JComponent[] {openPdf, library, save, delete, printBtn}) tb.add(c);
    tb.addSeparator();
    tb.add(threeLine); tb.add(pinyinBtn); tb.add(wordsBtn);
    tb.addSeparator();
    tb.add(downloads); tb.add(bibleBtn);
    tb.addSeparator();
    tb.add(smaller); tb.add(bigger); tb.add(colours);
    tb.addSeparator();
    tb.add(backUp); tb.add(restore);
    if (jce.Updater.DEV) {
      tb.addSeparator();
      tb.add(button("Push",
          "Make a new version: update the desktop program and put it on the website for users",
          e -> new PushDialog(this).setVisible(true)));
    }
    // Buttons do not take keyboard focus, and each gets ToolButtonUI's styling; setLookAndFeel
    // applies that styling again after a theme change replaces the buttons' UI.
    for (java.awt.Component c : tb.getComponents())
      if (c instanceof AbstractButton) { ((AbstractButton) c).setFocusable(false); ToolButtonUI.apply((AbstractButton) c); }
    return tb;
  }

  /** Prints the open article as it is shown, with its notes. */
  private void print() {
    // The page count is computed with the job's default page format, before printing starts, so
    // the status line can give it; printDialog returning false means the user cancelled and
    // nothing is printed.
    if (doc == null) return;
    java.awt.print.PrinterJob job = java.awt.print.PrinterJob.getPrinterJob();
    job.setJobName(doc.title);
    ArticlePrinter ap = new ArticlePrinter(doc);
    job.setPrintable(ap);
    if (!job.printDialog()) return;
    String title = doc.title;
    int pages = ap.pageCount(job.defaultPage());
    status("Printing \"" + title + "\" (" + pages + " pages)…");
    busy(true);
    new SwingWorker<Void, Void>() {
      // job.print() blocks until the job is spooled, so it runs off the event thread; any failure
      // comes back through get() in done().
      @Override protected Void doInBackground() throws Exception { job.print(); return null; }

      @Override protected void done() {
        busy(false);
        try { get(); }
        catch (Exception e) { error("Couldn't print", e); return; }
        status("Sent \"" + title + "\" to the printer (" + pages + " pages).");
      }
    }.execute();
  }

  /** The file of the words the user joined (word TAB pinyin). */
  private File myWordsFile() {
    return Library.myWords();
  }

  /** Brings the user's joined words into the dictionary. */
  private void loadMyWords() {
    // Needs the dictionary, so it is a no-op before start() has loaded it; restore calls it again
    // so restored joins reach the open program. A broken file is skipped silently.
    File f = myWordsFile();
    if (f.isFile() && dict != null) {
      try (java.io.InputStream in = new java.io.FileInputStream(f)) { dict.loadWords(in); }
      catch (Exception ignore) { /* a broken personal list costs no other data */ }
    }
  }

  // ===== Backup / Restore ===============================================

  private void backUp() {
    // Unsaved edits are written first so the archive holds what is on screen.
    if (doc != null && dirty) save(); // write what is on screen before archiving
    JFileChooser fc = new JFileChooser(FileSystemView.getFileSystemView().getDefaultDirectory());
    fc.setDialogTitle("Back up — where should the backup file go? (a USB stick is a good place)");
    fc.setFileFilter(new FileNameExtensionFilter("Backup files (*.zip)", "zip"));
    fc.setSelectedFile(new File(fc.getCurrentDirectory(), Backup.suggestedName()));
    if (fc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) return;
    File zip = fc.getSelectedFile();
    // The .zip ending is added when the user typed a name without it, e.g. "backup" becomes
    // "backup.zip"; an upper-case ".ZIP" is left as it is.
    if (!zip.getName().toLowerCase().endsWith(".zip"))
      zip = new File(zip.getPath() + ".zip");
    // A target under Library.home() is refused by comparing the absolute paths folder by folder.
    if (zip.getAbsoluteFile().toPath().startsWith(Library.home().getAbsoluteFile().toPath())) {
      JOptionPane.showMessageDialog(this,
          "Please put the backup somewhere else (e.g. Documents or a USB stick),\n"
              + "not inside the program's own folder.", "Back up", JOptionPane.WARNING_MESSAGE);
      return;
    }
    if (zip.exists() && JOptionPane.showConfirmDialog(this,
        zip.getName() + " is already there. Replace it?", "Back up",
        JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) return;
    // The backup runs in the background, with its progress shown in the status bar.
    File target = zip;
    status("Backing up to " + target + "…");
    steps(true);
    new SwingWorker<Backup.Result, Integer>() {
      @Override protected Backup.Result doInBackground() throws Exception {
        // Backup.write reports percentages through the callback; publish hands them to process on
        // the event thread, where only the newest value of each batch is shown.
        return Backup.write(Library.home(), target,
            pct -> publish(pct));
      }

      @Override protected void process(List<Integer> c) {
        progress.setValue(c.get(c.size() - 1));
      }

      @Override protected void done() {
        steps(false);
        Backup.Result r;
        try { r = get(); }
        catch (Exception e) { error("Couldn't make the backup", e); return; }
        status("Backed up " + r.studyFiles + " study files to " + target + ".");
        JOptionPane.showMessageDialog(MainFrame.this,
            "Backup made:\n" + target + "\n\n" + r.studyFiles + " study files (with your notes and English), "
                + r.files + " files in all, " + mb(r.bytes) + ".",
            "Back up", JOptionPane.INFORMATION_MESSAGE);
      }
    }.execute();
  }

  /**
   * Order: check that the file is a backup, ask the user, save or drop the open study, close it,
   * then overwrite files in the background.
   */
  private void restore() {
    JFileChooser fc = new JFileChooser(FileSystemView.getFileSystemView().getDefaultDirectory());
    fc.setDialogTitle("Restore — choose the backup file");
    fc.setFileFilter(new FileNameExtensionFilter("Backup files (*.zip)", "zip"));
    if (fc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return;
    File zip = fc.getSelectedFile();
    if (!Backup.isBackup(zip)) {
      JOptionPane.showMessageDialog(this,
          zip.getName() + " isn't a backup made with Back up.\nPlease choose another file.",
          "Restore", JOptionPane.WARNING_MESSAGE);
      return;
    }
    if (JOptionPane.showConfirmDialog(this, "Restore from " + zip.getName() + "?\n\n"
        + "Your articles, study files (with their notes and English), Bibles and words are put back from the backup.\n"
        + "A file with the same name is replaced by the backup's copy; files that aren't in the backup are kept.",
        "Restore", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) return;
    // Saves pending edits before the backup overwrites files, and stops the autosave timer so it
    // cannot write during the restore.
    if (!confirmDiscard()) return;
    File reopen = docFile; // opened again after the restore, if it is still there
    // Closing the study first means no open Doc can be saved over a file the restore just wrote.
    setDoc(null, null);
    status("Restoring from " + zip + "…");
    steps(true);
    new SwingWorker<Backup.Result, Integer>() {
      @Override protected Backup.Result doInBackground() throws Exception {
        return Backup.restore(zip, Library.home(), pct -> publish(pct));
      }
      @Override protected void process(List<Integer> c) { progress.setValue(c.get(c.size() - 1)); }
      @Override protected void done() {
        steps(false);
        Backup.Result r;
        try { r = get(); }
        catch (Exception e) { error("Couldn't restore the backup", e); return; }
        // The files have only been written; bring their contents into the open program.
        loadMyWords();
        if (bible == null) loadBibleAtStart();
        // Reopens the study that was open before the restore if its file still exists, otherwise
        // the tab's remembered last study, otherwise nothing.
        File again = reopen != null && reopen.isFile() ? reopen
            : lastDoc() != null && new File(lastDoc()).isFile() ? new File(lastDoc()) : null;
        if (again != null) openFile(again);
        status("Restored " + r.studyFiles + " study files from " + zip.getName() + ".");
        JOptionPane.showMessageDialog(MainFrame.this, "Restored from " + zip.getName() + ":\n\n"
            + r.studyFiles + " study files (with your notes and English), " + r.files
            + " files in all.\nUse Library to open any of them.", "Restore", JOptionPane.INFORMATION_MESSAGE);
      }
    }.execute();
  }

  /** Shows or hides the percentage bar the background jobs report on,
   *  with a wait cursor while it is shown. */
  private void steps(boolean on) {
    // The determinate 0–100 bar for jobs that report percentages; busy() is the indeterminate
    // variant for jobs that do not. Both reset the cursor when turned off.
    progress.setIndeterminate(false);
    progress.setValue(0);
    progress.setVisible(on);
    setCursor(on ? java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR) : null);
  }

  private static String mb(long bytes) {
    // 1048576 is 1024 × 1024, so 5,242,880 bytes gives "5.0 MB".
    return String.format("%.1f MB", bytes / 1048576.0);
  }

  /** Places the window inside the screen's work area (without the taskbar),
   *  never larger than it, and centred. */
  private void fitToScreen() {
    // Example: a 1920×1080 screen with a 40-pixel taskbar at the bottom gives w = 1920, h = 1040,
    // a 1360×860 window, and placement at (280, 90).
    java.awt.GraphicsConfiguration gc =
        java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment()
            .getDefaultScreenDevice().getDefaultConfiguration();
    java.awt.Rectangle screen = gc.getBounds();
    java.awt.Insets taskbar = java.awt.Toolkit.getDefaultToolkit().getScreenInsets(gc);
    int x = screen.x + taskbar.left;
    int y = screen.y + taskbar.top;
    int w = screen.width - taskbar.left - taskbar.right;
    int h = screen.height - taskbar.top - taskbar.bottom;
    int fw = Math.min(1360, w), fh = Math.min(860, h);
    setBounds(x + (w - fw) / 2, y + (h - fh) / 2, fw, fh);
  }

  /** The "Look and feel" menu with one radio item per installed look and feel
   *  (the choice is remembered), and the Help menu. */
  private JMenuBar lookAndFeelMenu() {
    // The stored choice is either the word DEFAULT or an installed look and feel's class name,
    // which is how each radio item decides whether it starts selected.
    JMenuBar bar = new JMenuBar();
    JMenu menu = new JMenu("LOOK AND FEEL");
    javax.swing.ButtonGroup group = new javax.swing.ButtonGroup();
    String current = Settings.lookAndFeel();
    javax.swing.JRadioButtonMenuItem def = new javax.swing.JRadioButtonMenuItem("DEFAULT");
    def.setSelected(current.equals("DEFAULT"));
    def.addActionListener(e -> setLookAndFeel("DEFAULT"));
    group.add(def);
    menu.add(def);
    for (javax.swing.UIManager.LookAndFeelInfo laf : javax.swing.UIManager.getInstalledLookAndFeels()) {
      String cls = laf.getClassName();
      javax.swing.JRadioButtonMenuItem item =
          new javax.swing.JRadioButtonMenuItem(laf.getName());
      item.setSelected(cls.equals(current));
      item.addActionListener(e -> setLookAndFeel(cls));
      group.add(item);
      menu.add(item);
    }
    bar.add(menu);
    // HELP: the update check, for when the user looks rather than waits.
    JMenu help = new JMenu("HELP");
    JMenuItem check = new JMenuItem("Check for updates…");
    check.addActionListener(e -> checkForUpdate(true));
    JMenuItem about = new JMenuItem("About…");
    about.addActionListener(e -> JOptionPane.showMessageDialog(this,
        MainFrame.NAME + "\nVersion " + jce.Updater.VERSION + "\n\nnorthwind.example",
        "About", JOptionPane.INFORMATION_MESSAGE));
    help.add(check);
    help.add(about);
    bar.add(help);
    return bar;
  }

  // Updates: the program asks the website whether a newer version exists and, on
  // the user's word, downloads and runs its Setup. The window stays usable meanwhile.

  private final JPanel updateBar = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 4));
  /**
   * The newest version found by the last check that reported something newer; showUpdateBar,
   * offerUpdate and downloadUpdate all read it.
   */
  private jce.Updater.Info update;
  /**
   * True from the start of downloadUpdate until its done(); checkForUpdate returns at once while
   * it is set.
   */
  private boolean downloading;

  private void checkForUpdate(boolean asked) {
    if (downloading) return; // never start a second download over the first
    // Automatic checks only where a published version is available, and at most
    // every 20 hours; the user can always ask explicitly.
    if (!asked && (!jce.Updater.released()
        || System.currentTimeMillis() - Settings.lastUpdateCheck() < 20 * 3_600_000L)) return;
    // Only a check the user asked for shows the wait cursor and reports errors; the automatic one
    // stays silent.
    if (asked) busy(true);
    new SwingWorker<jce.Updater.Info, Void>() {
      @Override protected jce.Updater.Info doInBackground() throws Exception {
        return jce.Updater.latest();
      }

      @Override protected void done() {
        if (asked) busy(false);
        jce.Updater.Info i;
        try { i = get(); }
        catch (Exception ex) {
          if (asked) error("Couldn't check for updates (is the internet on?)", ex);
          return;
        }
        // The time is recorded only after a successful answer, so a failed automatic check is
        // retried on the next start.
        Settings.setLastUpdateCheck(System.currentTimeMillis());
        if (!jce.Updater.newer(i.version, jce.Updater.VERSION)) {
          if (asked) JOptionPane.showMessageDialog(MainFrame.this,
              "You have the newest version (" + jce.Updater.VERSION + ").",
              "Check for updates", JOptionPane.INFORMATION_MESSAGE);
          return;
        }
        update = i;
        // An asked check always opens the dialog; an automatic one shows the dismissible bar
        // unless the user skipped exactly this version.
        if (asked || !i.version.equals(Settings.skippedVersion())) {
          if (asked) offerUpdate(); else showUpdateBar(); // the quiet notice, dismissible
        }
      }
    }.execute();
  }

  /**
   * The bar's contents are rebuilt each time, so showing it again, for example after a failed
   * download, does not add a second set of buttons.
   */
  private void showUpdateBar() {
    updateBar.removeAll();
    updateBar.setBackground(new java.awt.Color(0xFFF4C2));
    updateBar.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, new java.awt.Color(0xE0C860)));
    JLabel l = new JLabel("A new version, " + update.version + ", is available.");
    l.setFont(new java.awt.Font(Fonts.ENGLISH, java.awt.Font.BOLD, 13));
    JButton see = new JButton("What's new and install…");
    see.addActionListener(e -> offerUpdate());
    JButton close = new JButton("Not now");
    close.addActionListener(e -> updateBar.setVisible(false));
    updateBar.add(l);
    updateBar.add(see);
    updateBar.add(close);
    updateBar.setVisible(true);
    updateBar.revalidate();
  }

  /**
   * Builds the message from update's notes and size. The dialog's result is 0 to install, 1 for
   * Later, 2 to skip this version, and -1 when the dialog is closed.
   */
  private void offerUpdate() {
    StringBuilder msg = new StringBuilder("Version " + update.version
        + " is available (you have " + jce.Updater.VERSION + ").\n");
    if (!update.notes.isEmpty()) {
      msg.append("\nWhat's new:\n");
      for (String n : update.notes) msg.append("  •  ").append(n).append('\n');
    }
    // The size in MB has no decimals, e.g. 30,000,000 bytes / 1048576 ≈ 28.6, shown as "29 MB".
    msg.append(String.format("%nThe Setup (%.0f MB) is downloaded and started, and this program closes.%n"
        + "Your articles, notes and Bibles are kept.", update.size / 1048576.0));
    Object[] options = {"Download and install", "Later", "Skip this version"};
    int r = JOptionPane.showOptionDialog(this, msg.toString(), "Update available",
        JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
    // Skipping remembers the version so automatic checks stay quiet about it; Later and a closed
    // dialog just return with nothing stored.
    if (r == 2) { Settings.setSkippedVersion(update.version); updateBar.setVisible(false); }
    if (r != 0) return;
    updateBar.setVisible(false);
    downloadUpdate();
  }

  private void downloadUpdate() {
    // Captures the offer in a local, so the worker uses this version even if update is replaced
    // meanwhile.
    jce.Updater.Info i = update;
    downloading = true;
    steps(true);
    status("Downloading version " + i.version + "…");
    new SwingWorker<File, Integer>() {
      @Override protected File doInBackground() throws Exception {
        return jce.Updater.download(i, pct -> publish(pct));
      }

      @Override protected void process(java.util.List<Integer> c) {
        progress.setValue(c.get(c.size() - 1));
      }

      @Override protected void done() {
        steps(false);
        downloading = false;
        File setup;
        try { setup = get(); }
        catch (Exception ex) {
          error("Couldn't download the update", ex);
          // A failed download brings the bar back, so the user can try again without a new check.
          showUpdateBar(); // the offer stays available
          return;
        }
        status("Downloaded version " + i.version + ".");
        // Unsaved work is saved first; if the user chooses to keep an unsavable study open, the
        // Setup stays downloaded but is not started.
        if (!confirmDiscard()) return;
        try {
          jce.Updater.runSetup(setup);
        } catch (Exception ex) {
          error("Couldn't start the Setup (it is in " + setup.getParent() + ")", ex);
          return;
        }
        dispose();
        System.exit(0); // the Setup replaces the files; nothing may hold them open
      }
    }.execute();
  }

  /**
   * The choice is stored before the switch is tried; the component tree is refreshed only when
   * UIManager accepts the new look and feel.
   */
  private void setLookAndFeel(String choice) {
    Settings.setLookAndFeel(choice);
    try {
      javax.swing.UIManager.setLookAndFeel(Settings.lookAndFeelClass());
    } catch (Exception ex) {
      error("Couldn't switch to that look and feel", ex);
      return;
    }
    // invokeLater lets the menu's event finish before every component re-installs
    // its UI; the sentence box is a separate window and is updated separately.
    SwingUtilities.invokeLater(() -> {
      SwingUtilities.updateComponentTreeUI(this);
      if (sentenceBox != null) SwingUtilities.updateComponentTreeUI(sentenceBox);
      for (java.awt.Component c : toolBar.getComponents())
        if (c instanceof AbstractButton) ToolButtonUI.apply((AbstractButton) c);
      invalidate(); validate(); repaint();
    });
  }

  private JButton button(String text, String tip, ActionListener a) {
    JButton b = new JButton(text);
    b.setToolTipText(tip);
    b.addActionListener(a);
    return b;
  }

  /** Lets the user choose the colours the article is drawn in. The swatches
   *  show the current colours and are updated when one is changed. */
  private void chooseColours() {
    java.awt.Color[] c = {WordView.zhInk, WordView.pyInk, WordView.enInk};
    String[] names = {"Characters", "Pinyin", "English"};
    JButton[] swatch = new JButton[3];
    JPanel p = new JPanel(new java.awt.GridLayout(0, 2, 10, 8));
    for (int i = 0; i < 3; i++) {
      final int k = i;
      JLabel l = new JLabel(names[i]);
      l.setFont(new java.awt.Font(Fonts.ENGLISH, java.awt.Font.PLAIN, 14));
      swatch[i] = new JButton("Change…");
      swatch[i].setBackground(c[i]);
      swatch[i].setForeground(contrast(c[i]));
      swatch[i].setContentAreaFilled(false); // the system's button face would hide the colour on some systems
      swatch[i].setOpaque(true);
      swatch[i].setBorder(BorderFactory.createCompoundBorder(
          BorderFactory.createLineBorder(java.awt.Color.GRAY),
          BorderFactory.createEmptyBorder(6, 16, 6, 16)));
      swatch[i].addActionListener(e -> {
        java.awt.Color n = JColorChooser.showDialog(this,
            "Colour of the " + names[k].toLowerCase(), c[k]);
        if (n == null) return;
        c[k] = n;
        swatch[k].setBackground(n);
        swatch[k].setForeground(contrast(n));
      });
      p.add(l); p.add(swatch[i]);
    }
    Object[] options = {"OK", "Default colours", "Cancel"};
    int r = JOptionPane.showOptionDialog(this, p, "Colours",
        JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[0]);
    // Default colours ignores whatever the swatches were changed to and stores the fixed defaults.
    if (r == 1) { // Default wins over the swatches: one click puts it all back
      c[0] = new java.awt.Color(Settings.DEFAULT_ZH);
      c[1] = new java.awt.Color(Settings.DEFAULT_PY);
      c[2] = new java.awt.Color(Settings.DEFAULT_EN);
    } else if (r != JOptionPane.OK_OPTION) return; // Cancel changes nothing
    // getRGB includes the alpha byte; masking with 0xFFFFFF keeps only red, green and blue, e.g.
    // 0xFF1B2422 becomes 0x1B2422.
    Settings.setColors(c[0].getRGB() & 0xFFFFFF, c[1].getRGB() & 0xFFFFFF, c[2].getRGB() & 0xFFFFFF);
    WordView.setColors(c[0], c[1], c[2]);
    refreshViews();
  }

  /**
   * A weighted brightness decides the label colour: pure blue (0,0,255) scores about 28 and gets
   * white text, yellow (255,255,0) about 227 and gets black.
   */
  private static java.awt.Color contrast(java.awt.Color c) {
    return c.getRed() * 0.3 + c.getGreen() * 0.59 + c.getBlue() * 0.11 < 140
        ? java.awt.Color.WHITE : java.awt.Color.BLACK;
  }

  /**
   * WHEN_IN_FOCUSED_WINDOW makes the keys work wherever focus is inside the frame; Ctrl+O opens a
   * book lesson or a journal, like the open button of the selected tab.
   */
  private void keys() {
    getRootPane().registerKeyboardAction(e -> save(), KeyStroke.getKeyStroke(KeyEvent.VK_S,
        InputEvent.CTRL_DOWN_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);
    getRootPane().registerKeyboardAction(e -> { if (books) openBook(); else openJournal(); },
        KeyStroke.getKeyStroke(KeyEvent.VK_O,
        InputEvent.CTRL_DOWN_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);
  }

  /**
   * Called after any change to doc, dict or dirty. The title becomes "• Title — NAME" for an
   * unsaved study, "Title — NAME" once saved, and NAME alone with nothing open.
   */
  private void updateButtons() {
    boolean has = doc != null;
    openPdf.setEnabled(dict != null);
    save.setEnabled(has);
    delete.setEnabled(has);
    printBtn.setEnabled(has);
    threeLine.setEnabled(has);
    pinyinBtn.setEnabled(has);
    threeLine.setSelected(has && doc.showAll);
    pinyinBtn.setSelected(!has || doc.showPinyin);
    updateWords();
    setTitle((dirty ? "• " : "") + (has ? doc.title + " — " : "") + NAME);
  }

  /**
   * Call once after the window exists: it loads the dictionary in the background, then in done()
   * the joined words, the Bible, and finally the study left open last time.
   */
  public void start() {
    status("Loading the dictionary…");
    busy(true);
    new SwingWorker<Cedict, Void>() {
      @Override protected Cedict doInBackground() throws Exception { return Cedict.load(); }

      @Override protected void done() {
        busy(false);
        try { dict = get(); } catch (Exception e) { error("Couldn't load the dictionary", e); return; }
        loadMyWords();
        scripture.setDictionary(dict);
        updateButtons();
        status("Ready.");
        loadBibleAtStart();
        // The study the user left open comes back as soon as the dictionary is ready.
        String last = lastDoc();
        if (last != null && new File(last).isFile()) openFile(new File(last));
      }
    }.execute();
  }

  /** Opens the last Bible used or, when there is none in the Bibles folder,
   *  the first Chinese NWT edition there, and remembers the choice. Silent if
   *  there is none yet; "Open Downloads" → Bible adds one. */
  private void loadBibleAtStart() {
    // A stored Bible is kept only if it exists and sits directly in Library.bibles(); otherwise
    // the first PDF there whose name contains "nwt" and "CHS" is chosen and stored.
    File pdf = Settings.biblePdf();
    // A setting pointing outside the Bibles folder is treated as none.
    if (pdf == null || !pdf.isFile() || !pdf.getParentFile().equals(Library.bibles())) {
      File[] chs = Library.bibles().listFiles(
          (d, n) -> n.toLowerCase().endsWith(".pdf")
              && n.toLowerCase().contains("nwt") && n.toUpperCase().contains("CHS"));
      // listFiles gives no guaranteed order, so with several matching files "first" is whichever
      // the listing returns first.
      pdf = chs != null && chs.length > 0 ? chs[0] : null;
      if (pdf == null) return;
      Settings.setBiblePdf(pdf);
    }
    buildOrLoadBible(pdf);
    // Load the English Bible on a low-priority daemon thread, so it is ready when needed.
    Thread t = new Thread(() -> {
      try { jce.EnglishBible.get(); } catch (Exception ignore) { }
    }, "english-bible");
    t.setDaemon(true);
    t.setPriority(Thread.MIN_PRIORITY);
    t.start();
  }

  /** Where the saved studies for the current tab live. */
  private File studyDir() { return books ? Library.bookStudies() : Library.saved(); }

  /** The study left open for the current tab, remembered in the settings file. */
  private String lastDoc() { return books ? Settings.lastBookDoc() : Settings.lastDoc(); }
  /**
   * Each tab keeps its own remembered study; null clears it.
   */
  private void setLastDoc(File f) {
    if (books) Settings.setLastBookDoc(f); else Settings.setLastDoc(f);
  }

  /** A tab click leaves (or enters) the books. The open study belongs to the tab it was
   *  opened for: it is closed on the way out and the tab's own last study is opened on the way in. */
  private void switchTab(boolean toBooks) {
    // Returns at once when the tab is being restored by this method, or when the click picked the
    // tab already in use.
    if (switching || toBooks == books) return;
    if (!confirmDiscard()) { // unsaved changes keep the old tab
      switching = true;
      tabs.setSelectedIndex(books ? 1 : 0);
      switching = false;
      return;
    }
    // The study belongs to the old tab, so it is closed before books changes; studyDir and lastDoc
    // read books and give the new tab's values from here on.
    setDoc(null, null); // closes any notes / comments
    books = toBooks;
    Settings.setBooksTab(books);
    showTabTexts();
    String last = lastDoc();
    // Before the dictionary has loaded nothing is opened here; start() opens the tab's last study
    // once it has.
    if (dict != null && last != null && new File(last).isFile()) openFile(new File(last));
    status(books ? "Books: open a lesson with \"Open Book\" or \"Library\"."
                 : "Journals: open an article with \"Open Journal PDF\" or \"Library\".");
  }

  /** Shows the book list (Books only) and puts the current tab's wording on the
   *  open button and the empty article view. */
  private void showTabTexts() {
    bookLabel.setVisible(books);
    bookBox.setVisible(books);
    bookBox.repaint();
    openPdf.setText(books ? "Open Book" : "Open Journal PDF");
    openPdf.setToolTipText(books
        ? "Read a lesson of the book chosen in the list (its Chinese PDF must be in the Books folder)"
        : "Read an article from a Chinese journal PDF (plain or pinyin edition)");
    articleView.setEmptyText(books
        ? "Open a lesson of a book (\"Open Book\") or one you saved before (\"Library\").\n\n"
          + "Choose the book in the \"Book\" list. Add it with \"Open Downloads\" → Book: the Chinese PDF first\n"
          + "(e.g. lff_CHS.pdf), then the English (lff_E.pdf).\n"
          + "Click any word to see its English above it. Click a blue scripture to read it on the right."
        : "Open a journal PDF (\"Open Journal PDF\") or one you saved before (\"Library\").\n\n"
          + "Click any word to see its English above it. Click a blue scripture to read it on the right.");
  }

  /** Opens a lesson of the book chosen in the toolbar list. */
  private void openBook() {
    // Needs the dictionary for parsing, and confirmDiscard saves or drops the current study first.
    // The PDF is loaded in the background, the lessons are listed, and the picked one goes to
    // readDoc.
    if (dict == null || !confirmDiscard()) return;
    File pdf = chooseBook();
    if (pdf == null) return;
    status("Reading " + pdf.getName() + "…");
    steps(true);
    new SwingWorker<Object[], Integer>() {
      @Override protected Object[] doInBackground() throws Exception {
        PDDocument d = PDDocument.load(pdf);
        try {
          BookParser p = new BookParser(d, dict, pct -> publish(pct));
          // The document, parser and lessons go back as one Object[]; the PDDocument stays open so
          // the chosen lesson can be parsed from it later.
          return new Object[] {d, p, p.sections()};
        } catch (Exception e) { close(d); throw e; }
      }

      @Override protected void process(List<Integer> done) {
        int pc = done.get(done.size() - 1);
        progress.setValue(pc);
        status("Reading " + pdf.getName() + "… " + pc + "%");
      }

      @Override protected void done() {
        steps(false);
        Object[] r;
        try { r = get(); }
        catch (Exception e) { error("Couldn't read " + pdf.getName(), e); return; }
        PDDocument d = (PDDocument) r[0];
        BookParser p = (BookParser) r[1];
        @SuppressWarnings("unchecked")
        List<BookParser.Section> secs = (List<BookParser.Section>) r[2];
        // Every path that does not hand the document on to readDoc closes it here; readDoc closes
        // it otherwise.
        if (secs.isEmpty()) {
          close(d);
          JOptionPane.showMessageDialog(MainFrame.this,
              "No lessons were found in " + pdf.getName() + ".\n"
                  + "The Books tab reads books laid out like Enjoy Life Forever (lff_CHS.pdf).",
              "Open Book", JOptionPane.WARNING_MESSAGE);
          status("No lessons found.");
          return;
        }
        status("Choose a lesson.");
        BookParser.Section s = chooseSection(secs);
        if (s == null) { close(d); status("Cancelled."); return; }
        // The lambda fits Counted: BookParser.parse receives the progress consumer that readDoc
        // passes in.
        readDoc(d, percent -> p.parse(s, pdf.getName(), percent), "Reading the lesson…");
      }
    }.execute();
  }

  /** The Chinese PDF of the book chosen in the list, or null after explaining how it
   *  has to be added first. */
  private File chooseBook() {
    // Returns the Chinese PDF only when the selected book has one; otherwise it explains what to
    // download and add, and returns null.
    BookList.Book b = (BookList.Book) bookBox.getSelectedItem();
    if (b == null) return null;
    if (b.hasChinese()) return b.chinese();
    JOptionPane.showMessageDialog(this,
        b.title + " (" + b.chineseTitle + ") hasn't been added yet.\n\n"
            + "Download " + b.chinesePdf + " from jw.org, then add it with "
            + "Open Downloads → Book.\n"
            + "(Then " + b.englishPdf + ", for the English of each sentence.)",
        "Open Book", JOptionPane.INFORMATION_MESSAGE);
    return null;
  }

  /** Lists the lessons found and returns the one picked, or null if nothing was. */
  private BookParser.Section chooseSection(List<BookParser.Section> secs) {
    // The renderer shows one page or a range, e.g. page 12 and lastPage 15 give "Page 12–15
    // title", while page 12 alone gives "Page 12    title".
    JList<BookParser.Section> list = new JList<>(secs.toArray(new BookParser.Section[0]));
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    list.setSelectedIndex(0);
    list.setFont(new java.awt.Font(Fonts.CHINESE, java.awt.Font.PLAIN, 16));
    list.setCellRenderer(new DefaultListCellRenderer() {
      @Override public java.awt.Component getListCellRendererComponent(
          JList<?> l, Object v, int i, boolean s, boolean f) {
        BookParser.Section a = (BookParser.Section) v;
        return super.getListCellRendererComponent(l,
            "Page " + a.page + (a.lastPage > a.page ? "–" + a.lastPage : "")
                + "    " + a.fullTitle(), i, s, f);
      }
    });
    JScrollPane sp = new JScrollPane(list);
    sp.setPreferredSize(new java.awt.Dimension(600, 420));
    DragScroll.install(list);
    JPanel p = new JPanel(new java.awt.BorderLayout(0, 8));
    p.add(new JLabel("Which lesson do you want?"), java.awt.BorderLayout.NORTH);
    p.add(sp, java.awt.BorderLayout.CENTER);
    int ok = JOptionPane.showConfirmDialog(this, p, "Choose a lesson",
        JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
    return ok == JOptionPane.OK_OPTION ? list.getSelectedValue() : null;
  }

  /**
   * Uses the indeterminate bar because JournalParser reports no progress while listing articles.
   */
  private void openJournal() {
    if (dict == null || !confirmDiscard()) return;
    File pdf = chooseJournal();
    if (pdf == null) return;
    status("Reading " + pdf.getName() + "…");
    busy(true);
    new SwingWorker<Object[], Void>() {
      @Override protected Object[] doInBackground() throws Exception {
        PDDocument d = PDDocument.load(pdf);
        try {
          JournalParser p = new JournalParser(d, dict);
          return new Object[] {d, p, p.articles()};
        } catch (Exception e) { close(d); throw e; }
      }

      @Override protected void done() {
        busy(false);
        Object[] r;
        try { r = get(); } catch (Exception e) { error("Couldn't read " + pdf.getName(), e); return; }
        PDDocument d = (PDDocument) r[0];
        JournalParser p = (JournalParser) r[1];
        @SuppressWarnings("unchecked")
        List<JournalParser.Article> arts = (List<JournalParser.Article>) r[2];
        // With no articles found, the whole PDF (page 1 to pageCount) is read; with one, its pages
        // are used without asking; with several, the user picks one and Cancel closes the PDF.
        int from = 1, to = p.pageCount();
        if (arts.size() > 1) {
          JournalParser.Article a = chooseArticle(arts);
          if (a == null) { close(d); status("Cancelled."); return; }
          from = a.page; to = a.lastPage;
        } else if (arts.size() == 1) { from = arts.get(0).page; to = arts.get(0).lastPage; }
        parseArticle(d, p, from, to, pdf.getName());
      }
    }.execute();
  }

  /** A Chinese journal edition, not the NWT Bible. */
  static boolean isChineseJournal(File f) {
    // Case is ignored by upper-casing: "w_chs_x.pdf" counts, "nwt_CHS.pdf" does not (it contains
    // NWT), and "w_E.pdf" does not (no _CHS).
    String n = f.getName().toUpperCase();
    return n.endsWith(".PDF") && n.contains("_CHS") && !n.contains("NWT");
  }

  /** The journals in the Articles folder, with the first Chinese one selected;
   *  English editions stay listed too, but cannot be opened as an article. */
  private File chooseJournal() {
    // English editions stay in the list but are refused on Open, and the dialog comes back until a
    // Chinese journal is chosen or the user cancels.
    File[] pdfs = pdfsIn(Library.articles());
    if (pdfs.length == 0) {
      JOptionPane.showMessageDialog(this,
          "There are no journals yet. Add one with Open Downloads → Journal.", "Open Journal",
          JOptionPane.INFORMATION_MESSAGE);
      return null;
    }
    String[] names = new String[pdfs.length];
    for (int i = 0; i < pdfs.length; i++) names[i] = pdfs[i].getName();
    JList<String> list = new JList<>(names);
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    list.setFont(new java.awt.Font(Fonts.ENGLISH, java.awt.Font.PLAIN, 15));
    for (int i = 0; i < pdfs.length; i++) if (isChineseJournal(pdfs[i])) { list.setSelectedIndex(i); break; }
    JScrollPane sp = new JScrollPane(list);
    // Height grows 26 pixels per file up to 300, e.g. 3 files give 20 + 78 = 98.
    sp.setPreferredSize(new java.awt.Dimension(460, Math.min(300, 20 + pdfs.length * 26)));
    JPanel p = new JPanel(new java.awt.BorderLayout(0, 8));
    p.add(new JLabel("Choose the Chinese journal to open:"), java.awt.BorderLayout.NORTH);
    p.add(sp, java.awt.BorderLayout.CENTER);
    Object[] buttons = {"Open", "Cancel"};
    while (true) {
      int r = JOptionPane.showOptionDialog(this, p, "Open Journal", JOptionPane.DEFAULT_OPTION,
          JOptionPane.PLAIN_MESSAGE, null, buttons, buttons[0]);
      if (r != JOptionPane.OK_OPTION) return null;
      int i = list.getSelectedIndex();
      // Open with nothing selected shows the dialog again.
      if (i < 0) continue;
      if (isChineseJournal(pdfs[i])) return pdfs[i];
      JOptionPane.showMessageDialog(this, pdfs[i].getName() + " is not a Chinese journal.\n"
          + "The English edition stays in the folder for the English sentence box; "
          + "it can't be opened here.", "Not a Chinese journal", JOptionPane.WARNING_MESSAGE);
    }
  }

  /**
   * Lists the articles with their page ranges, first one preselected; returns null on Cancel or
   * when the dialog is closed.
   */
  private JournalParser.Article chooseArticle(List<JournalParser.Article> arts) {
    JList<JournalParser.Article> list =
        new JList<>(arts.toArray(new JournalParser.Article[0]));
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    list.setSelectedIndex(0);
    list.setFont(new java.awt.Font(Fonts.CHINESE, java.awt.Font.PLAIN, 16));
    list.setCellRenderer(new DefaultListCellRenderer() {
      @Override public java.awt.Component getListCellRendererComponent(
          JList<?> l, Object v, int i, boolean s, boolean f) {
        JournalParser.Article a = (JournalParser.Article) v;
        return super.getListCellRendererComponent(l,
            "Page " + a.page + "–" + a.lastPage + "    " + a.title, i, s, f);
      }
    });
    JScrollPane sp = new JScrollPane(list);
    sp.setPreferredSize(new java.awt.Dimension(560, Math.min(320, 40 + arts.size() * 30)));
    JPanel p = new JPanel(new java.awt.BorderLayout(0, 8));
    p.add(new JLabel("This journal has several articles. Which one do you want?"),
        java.awt.BorderLayout.NORTH);
    p.add(sp, java.awt.BorderLayout.CENTER);
    int ok = JOptionPane.showConfirmDialog(this, p, "Choose an article",
        JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
    return ok == JOptionPane.OK_OPTION ? list.getSelectedValue() : null;
  }

  private void parseArticle(PDDocument d, JournalParser p, int from, int to, String name) {
    readDoc(d, () -> p.parse(from, to, name), "Reading the article…");
  }

  /** Runs the article parse in the background, with a status text and a busy
   *  bar, so the window stays responsive. Closes the PDF afterwards. */
  private void readDoc(PDDocument d, java.util.concurrent.Callable<Doc> read, String what) {
    readDoc(d, read, null, what);
  }

  /** As above, but for the book parser, which reports its own progress. */
  private void readDoc(PDDocument d, Counted read, String what) {
    readDoc(d, null, read, what);
  }

  /**
   * Exactly one of read and counted is non-null; counted jobs get the percentage bar, plain ones
   * the indeterminate bar.
   */
  private void readDoc(PDDocument d, java.util.concurrent.Callable<Doc> read, Counted counted,
                       String what) {
    status(what);
    if (counted != null) steps(true); else busy(true);
    new SwingWorker<Doc, Integer>() {
      @Override protected Doc doInBackground() throws Exception {
        return counted != null ? counted.read(pct -> publish(pct)) : read.call();
      }

      @Override protected void process(List<Integer> done) {
        int pc = done.get(done.size() - 1);
        progress.setValue(pc);
        // The trailing "…" is stripped before the percentage is added, e.g. "Reading the lesson…"
        // at 40 becomes "Reading the lesson… 40%".
        status(what.replaceAll("…$", "") + "… " + pc + "%");
      }

      @Override protected void done() {
        if (counted != null) steps(false); else busy(false);
        // The PDF is closed before the result is examined, so it is released whether the parse
        // worked or failed.
        close(d);
        Doc nd;
        try { nd = get(); } catch (Exception e) { error("Couldn't read the article", e); return; }
        // An article that was already read and saved is opened as its saved copy,
        // with the user's work, instead of being read again into a second file.
        File dir = studyDir();
        // A match means the user already studied this article; openFile receives the fresh parse
        // so it can replace an older layout and keep the user's work.
        File old = savedCopyOf(dir, nd);
        if (old != null) {
          openFile(old, nd);
          status("Opened your saved copy of \"" + nd.title + "\" (" + old.getName()
              + "), with your words, English and notes.");
          return;
        }
        // A new study file named from the printed date (if any) and the title, saved at once so
        // later edits and autosaves have a file to go to.
        File f = Store.newFileFor(dir, datePrefix(nd) + nd.title);
        try { Store.save(nd, f); }
        catch (Exception e) { error("Couldn't create the study file in " + dir, e); return; }
        setDoc(nd, f); // opened and saved at once, so words and notes have a file to write to
        // The status names the pinyin source: books always get pinyin added, journals either come
        // from the pinyin edition or have it added to plain characters.
        status("Read \"" + nd.title + "\" (" + ("book".equals(nd.kind) ? "pinyin added"
            : nd.edition.equals("pinyin") ? "pinyin edition" : "characters only, pinyin added")
            + ", " + nd.refs.size() + " scripture references). Saved as " + f.getName());
      }
    }.execute();
  }

  /** The newest saved study in the folder with the same title (spaces ignored), the same
   *  edition and from the same journal; null when there is none. */
  static File savedCopyOf(File dir, Doc nd) {
    // Returns null when the folder is missing, because listFiles returns null then.
    File[] files = dir.listFiles((folder, n) -> n.toLowerCase().endsWith(".jce"));
    if (files == null) return null;
    File best = null;
    for (File f : files) {
      try {
        // peek reads enough of each file to compare; a file that cannot be read is skipped, and of
        // several matches the most recently modified wins.
        Doc d = Store.peek(f);
        if (same(d.title, nd.title) && Objects.equals(d.edition, nd.edition)
            && sameJournal(d, nd))
          if (best == null || f.lastModified() > best.lastModified()) best = f;
      } catch (Exception ignore) { /* one broken study file must not hide the rest */ }
    }
    return best;
  }

  /**
   * Whitespace is removed before comparing, so "创 世 记" equals "创世记"; a null on either side never
   * matches.
   */
  private static boolean same(String a, String b) {
    return a != null && b != null
        && a.replaceAll("\\s+", "").equals(b.replaceAll("\\s+", ""));
  }

  /** The same journal: the same source file, else the same English edition name,
   *  else the same date printed on the article. */
  private static boolean sameJournal(Doc a, Doc b) {
    // Three tests in turn; equalsIgnoreCase gives false for a null argument, so a missing
    // sourceFile on b fails the first test.
    if (a.sourceFile != null && a.sourceFile.equalsIgnoreCase(b.sourceFile)) return true;
    String ma = jce.pdf.EnglishParser.englishNameFor(a.sourceFile);
    String mb = jce.pdf.EnglishParser.englishNameFor(b.sourceFile);
    // Two nulls do not count as a match, since ma must be non-null.
    if (ma != null && ma.equals(mb)) return true;
    String da = datePrefix(a).trim();
    // An article without a date block gives an empty prefix, which never counts as the same
    // journal.
    return !da.isEmpty() && same(da, datePrefix(b));
  }

  /** The text of the article's first date block with a trailing space, or empty when there
   *  is none. Put on the front of a saved file's name. */
  private static String datePrefix(Doc d) {
    for (Doc.Block b : d.blocks)
      if (b.t.equals("date")) return b.text() + " ";
    return "";
  }

  private static void close(PDDocument d) {
    try { d.close(); } catch (Exception ignore) { }
  }

  /**
   * Saves first so the Library lists current data. The first callback opens a study, the second
   * deletes one and tells the dialog whether it worked.
   */
  private void showLibrary() {
    if (doc != null && dirty) save(); // so the Library shows what was just done
    new LibraryDialog(this, studyDir(), books, f -> {
      if (f.equals(docFile)) return; // it is already on screen
      if (confirmDiscard()) openFile(f);
    }, f -> {
      // Deleting the study on screen first stops a pending autosave and closes it, so its file is
      // not open in the window while it is removed.
      if (f.equals(docFile)) { autoSave.stop(); setDoc(null, null); } // closes on screen first
      if (f.exists() && !f.delete()) {
        JOptionPane.showMessageDialog(this, "Couldn't delete " + f
            + ".\nIs it open in another program?", "Delete", JOptionPane.ERROR_MESSAGE);
        return false;
      }
      // A deleted study must not be reopened on the next start.
      if (f.getAbsolutePath().equals(lastDoc())) setLastDoc(null);
      status("Deleted " + f.getName() + ".");
      return true;
    }).setVisible(true);
  }

  private void openFile(File f) { openFile(f, null); }

  /** Opens a study file. A fresh read of the same article, if given, replaces a saved
   *  study of an older layout, keeping the user's words, English, notes and comments. */
  private void openFile(File f, Doc fresh) {
    try {
      Doc d = Store.load(f);
      if (fresh != null && needsRelayout(d, fresh)) {
        // setDoc clears dirty, so the carried-over study is marked dirty afterwards to get the new
        // layout written to the file.
        setDoc(carryOver(d, fresh), f);
        markDirty();
        status("Opened " + f.getName() + " read again from the journal: pictures, boxes and words "
            + "as the journal prints them (your words, English, notes and comments kept).");
        return;
      }
      int fixed = betterGlosses(d);
      setDoc(d, f);
      // Same order reason: markDirty must follow setDoc, which resets dirty.
      if (fixed > 0) markDirty(); // upgraded meanings are saved with the file
      status("Opened " + f.getName() + " — " + d.marked.size() + " marked words.");
      if (fresh == null) relayoutLater(d, f);
      linksLater(d, f);
    } catch (Exception e) {
      error("Couldn't open " + f.getName(), e);
    }
  }

  /** A saved journal article read with a layout older than 3, when a fresh read of the
   *  same edition and pages has layout 3 or later. */
  private static boolean needsRelayout(Doc saved, Doc fresh) {
    return !"book".equals(saved.kind) && saved.layout < 3
        && fresh.layout >= 3
        && saved.edition.equals(fresh.edition)
        && saved.pageFrom == fresh.pageFrom && saved.pageTo == fresh.pageTo;
  }

  /** Reads an old article again in the background, so the window opens at once. */
  private void relayoutLater(Doc saved, File f) {
    // Nothing is done for books, studies of layout 3 or later, studies without a source file, a
    // dictionary not yet loaded, or a source PDF no longer in the Articles folder.
    if ("book".equals(saved.kind) || saved.layout >= 3
        || saved.sourceFile == null || dict == null) return;
    File pdf = new File(Library.articles(), saved.sourceFile);
    if (!pdf.isFile()) return; // can't fix what can't be read; the reading still works
    new SwingWorker<Doc, Void>() {
      @Override protected Doc doInBackground() throws Exception {
        return JournalParser.parseFile(pdf, saved.pageFrom, saved.pageTo, dict);
      }

      @Override protected void done() {
        Doc nd;
        try { nd = get(); } catch (Exception e) { return; }
        // Only fix what is still the open article in its old form.
        if (doc != saved || !needsRelayout(saved, nd)) return;
        // An open sentence box or comment would be closed by the swap.
        if (sentenceBox != null || !comments.isEmpty()) return;
        // The visible area is kept before the swap and scrolled back to afterwards, because setDoc
        // scrolls to the top.
        java.awt.Rectangle seen = articleView.getVisibleRect();
        setDoc(carryOver(saved, nd), f); // closes any open notes / comments
        articleView.scrollRectToVisible(seen); // and the reading stays where the user was
        markDirty();
        status("Read again from the journal: pictures, boxes and words now as the journal prints them "
            + "(your words, English, notes and comments kept).");
      }
    }.execute();
  }

  /** Lifts the user's work onto a fresh parse. */
  private static Doc carryOver(Doc saved, Doc nd) {
    nd.title = saved.title;
    nd.formatVersion = saved.formatVersion;
    nd.marked = saved.marked;
    nd.glossEdits = saved.glossEdits;
    nd.gloss.putAll(saved.gloss);
    nd.notes = saved.notes;
    nd.comments = saved.comments;
    nd.english = saved.english;
    nd.englishSource = saved.englishSource;
    nd.showAll = saved.showAll;
    nd.showPinyin = saved.showPinyin;
    return nd;
  }

  /** A book lesson saved with links older than version 5 is read again from its book
   *  in the background, keeping the user's work. */
  private void linksLater(Doc saved, File f) {
    // Only book lessons with linksVersion below 5, a known source file, a loaded dictionary and
    // the book PDF still present are read again.
    if (!"book".equals(saved.kind) || saved.linksVersion >= 5
        || saved.sourceFile == null || dict == null) return;
    File pdf = new File(Library.books(), saved.sourceFile);
    if (!pdf.isFile()) return; // removed since; the study is simply kept as it is
    new SwingWorker<Doc, Void>() {
      @Override protected Doc doInBackground() throws Exception {
        return BookParser.reread(pdf, saved, dict);
      }

      @Override protected void done() {
        Doc fresh;
        try { fresh = get(); } catch (Exception e) { return; }
        if (fresh == null || doc != saved) return;
        // If saved.linksVersion is still below 5 after the background read, the fresh Doc replaces
        // it as in relayoutLater; otherwise addLinks adds the fresh links to the open study, and n
        // counts them.
        if (saved.linksVersion < 5) {
          // An open sentence box or comment would be closed by the swap.
          if (sentenceBox != null || !comments.isEmpty()) return;
          java.awt.Rectangle seen = articleView.getVisibleRect();
          setDoc(carryOver(saved, fresh), f); // closes any open notes / comments
          articleView.scrollRectToVisible(seen);
          markDirty();
          status("Read again from the book: boxes, pictures and videos now as the book prints them "
              + "(your words, English, notes and comments kept).");
          return;
        }
        int n = BookParser.addLinks(saved, fresh);
        refreshViews();
        markDirty(); // saved back to the study
        if (n > 0) status("Videos and articles this lesson refers to are now links to jw.org (in blue).");
      }
    }.execute();
  }

  /**
   * dirty is cleared only after Store.save succeeds, which lets confirmDiscard tell a failed save
   * apart; a new file name is made only when the study has none yet.
   */
  private void save() {
    if (doc == null) return;
    try {
      if (docFile == null) docFile = Store.newFileFor(studyDir(), datePrefix(doc) + doc.title);
      Store.save(doc, docFile);
      dirty = false;
      setLastDoc(docFile); // the study comes back on the next start
      updateButtons();
      status("Saved " + docFile.getName() + " (" + doc.marked.size() + " marked words).");
    } catch (Exception e) {
      error("Couldn't save", e);
    }
  }

  /** Closes the current article and deletes its file (after confirmation). */
  private void deleteDoc() {
    if (doc == null) return;
    String where = docFile == null ? "(it has not been saved)" : docFile.getAbsolutePath();
    int ok = JOptionPane.showConfirmDialog(this,
        "Are you sure you want to delete \"" + doc.title + "\"?\n\n"
            + "This closes it and permanently deletes its file:\n" + where + "\n\n"
            + "Your marked words and English for this article will be lost.",
        "Delete article?", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
    if (ok != JOptionPane.YES_OPTION) return;
    String name = doc.title;
    if (docFile != null && docFile.exists() && !docFile.delete()) {
      JOptionPane.showMessageDialog(this, "Couldn't delete " + docFile
          + ".\nIs it open in another program?", "Delete", JOptionPane.ERROR_MESSAGE);
      return;
    }
    // A deleted study is forgotten so the next start does not try to reopen it.
    if (docFile != null && docFile.getAbsolutePath().equals(lastDoc())) setLastDoc(null);
    setDoc(null, null);
    status("Deleted \"" + name + "\".");
  }

  /** Saves unsaved edits; if that fails, asks whether to close anyway. Returns false
   *  if the user wants to keep the article open. */
  private boolean confirmDiscard() {
    autoSave.stop();
    if (doc == null || !dirty) return true;
    save();
    if (!dirty) return true; // saved
    int r = JOptionPane.showConfirmDialog(this, "Your changes to \"" + doc.title
        + "\" couldn't be saved.\nClose it anyway and lose them?", "Not saved",
        JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
    return r == JOptionPane.YES_OPTION;
  }

  /** Saves three seconds after the last change. */
  private final Timer autoSave = new Timer(3000, e -> {
    if (dirty) save();
  });

  /**
   * Closes the sentence box, the My words list and the comment dialogs before changing doc,
   * because all of them hold the old Doc. Then it shows d in both views and the notes panel; null
   * closes everything.
   */
  private void setDoc(Doc d, File f) {
    if (sentenceBox != null) { sentenceBox.dispose(); sentenceBox = null; } // discarded, nothing to save
    closeWords(); // closes any My words list
    closeComments(); // comments belong to the article they were opened on
    if (d != null) {
      // The pinyin is passed through Pinyin.names, also for study files saved earlier.
      for (Doc.Block b : d.blocks) for (Doc.Tok t : b.toks) t.p = jce.dict.Pinyin.names(t.p);
      for (Doc.Comment c : d.comments.values()) for (Doc.Tok t : c.toks) t.p = jce.dict.Pinyin.names(t.p);
    }
    doc = d; docFile = f; dirty = false;
    if (f != null) setLastDoc(f); // remembered so the next start reopens it
    articleView.setContent(d, d == null ? null : d.blocks, null);
    articleView.scrollRectToVisible(new java.awt.Rectangle(0, 0, 1, 1));
    scripture.setDoc(d);
    notes.setDoc(d);
    updateButtons();
    // English is linked only for a study with a file, so the headless testLoad (null file) skips
    // it.
    if (d != null && f != null) useEnglish(d);
  }

  /** Links the study to its English edition, when that is in the program's folders,
   *  and applies the senses it uses. */
  private void useEnglish(Doc d) {
    if (dict == null) return;
    if (EnglishSenses.apply(d, dict) > 0) { refreshViews(); markDirty(); }
    boolean book = "book".equals(d.kind);
    // A book is linked once; an article's English is read again until it is of version 3.
    if (book) {
      if (d.englishSource != null && !d.englishSource.isEmpty()) return;
    } else if (!d.english.isEmpty() && "3".equals(d.english.get("_v"))) return;
    String name = book ? BookParser.englishNameFor(d.sourceFile)
        : EnglishParser.englishNameFor(d.sourceFile);
    File en = name == null ? null : new File(book ? Library.books() : Library.articles(), name);
    // A book's English is matched against its Chinese PDF.
    final File zh = book ? new File(Library.books(), d.sourceFile) : null;
    // Stops when no English file name is known, the file is missing, or for a book the Chinese PDF
    // it is matched against is missing.
    if (en == null || !en.isFile() || (book && !zh.isFile())) return;
    new SwingWorker<Object, Void>() {
      @Override protected Object doInBackground() throws Exception {
        // A book gives one English string per block (String[]), an article gives an
        // EnglishParser.Article whose text map replaces d.english.
        return book ? BookParser.englishFor(d, zh, en) : EnglishParser.find(en, d);
      }

      @Override protected void done() {
        Object got;
        try { got = get(); } catch (Exception e) { return; }
        // The window may have moved on, and an open sentence box keeps its own English.
        if (got == null || doc == null || sentenceBox != null) return;
        if (book) {
          String[] s = (String[]) got;
          // The English is used only when the same study is still open and there is exactly one
          // string per block.
          if (doc != d || s.length != d.blocks.size()) return;
          for (int i = 0; i < s.length; i++) d.blocks.get(i).en = s[i];
        } else {
          if (doc != d && doc.english != d.english) return;
          d.english.clear();
          d.english.putAll(((EnglishParser.Article) got).text);
        }
        d.englishSource = en.getName(); // recorded with the study
        doc.englishSource = d.englishSource;
        int n = EnglishSenses.apply(doc, dict);
        refreshViews();
        markDirty();
        if (n > 0) status("English edition " + en.getName() + " linked: " + n
            + " words now show the meaning it uses.");
      }
    }.execute();
  }

  /** Replaces saved meanings the dictionary now has better ones for, except meanings
   *  the user set by hand. Returns how many were changed. */
  private int betterGlosses(Doc d) {
    if (dict == null) return 0;
    int n = 0;
    for (Map.Entry<String, String> e : d.gloss.entrySet()) {
      if (d.glossEdits.containsKey(e.getKey())) continue; // hand-set: wins
      String better = dict.betterGloss(e.getKey(), e.getValue());
      if (better != null) { e.setValue(better); n++; }
    }
    return n;
  }

  /**
   * updateButtons runs only on the first change, to add the title's bullet, while the autosave
   * timer restarts on every change.
   */
  private void markDirty() { if (!dirty) { dirty = true; updateButtons(); } autoSave.restart(); }

  private void refreshViews() { articleView.refresh(); scripture.view().refresh(); updateWords(); }

  /** Keeps the My-words button and its open list in step with the highlights. */
  private void updateWords() {
    // The list makes sense only with marked words and without 3-line mode, where every word shows
    // English anyway; otherwise the button is off and any open list closes.
    boolean on = doc != null && !doc.marked.isEmpty() && !doc.showAll;
    wordsBtn.setEnabled(on);
    if (!on) closeWords();
    else if (wordsBox != null) wordsBox.show(doc);
  }

  /** The list of the clicked words, most used first with pinyin and English.
   *  Opens on demand and then follows the article as marks change. */
  private void showWords() {
    if (doc == null) return;
    if (wordsBox == null) {
      wordsBox = new WordsDialog(this, dict);
      wordsBox.addWindowListener(new java.awt.event.WindowAdapter() {
        @Override public void windowClosed(java.awt.event.WindowEvent e) { wordsBox = null; }
      });
    }
    wordsBox.show(doc);
    wordsBox.setVisible(true);
    wordsBox.toFront();
  }

  /** Closes instead of hiding, so a stale list can never survive the article. */
  private void closeWords() { if (wordsBox != null) { WordsDialog w = wordsBox; wordsBox = null; w.dispose(); } }

  @Override public void wordClicked(String w) {
    if (doc == null) return;
    // Toggles the mark: remove returns false when the word was not marked, and then it is added.
    if (!doc.marked.remove(w)) doc.marked.add(w);
    markDirty();
    refreshViews();
  }

  /** Remembers the divider positions as fractions of the panes. */
  private void saveSplits() {
    // Stores positions as fractions of the usable size, e.g. width 1209 with a 9-pixel divider
    // gives 1200, and location 840 gives 0.7; values are clamped to 0.1–0.95.
    int w = split.getWidth() - split.getDividerSize();
    int h = rightSplit.getHeight() - rightSplit.getDividerSize();
    if (w <= 0 || h <= 0) return;
    Settings.setSplits(
        Math.max(0.1, Math.min(0.95, (double) split.getDividerLocation() / w)),
        Math.max(0.1, Math.min(0.95, (double) rightSplit.getDividerLocation() / h)));
  }

  @Override public void paragraphNote(Doc.Block b) {
    if (doc == null) return;
    // Bring collapsed panes back into view.
    if (split.getDividerLocation() > split.getWidth() - 80) split.setDividerLocation(0.7);
    if (rightSplit.getDividerLocation() > rightSplit.getHeight() - 80)
      rightSplit.setDividerLocation(0.6);
    notes.open(b.n);
  }

  /** The open comment dialogs, one per question. */
  private final java.util.List<CommentDialog> comments;

  /** The open English-sentence box, if any. */
  private SentenceDialog sentenceBox;

  @Override public void questionComment(Doc.Block b) {
    // Blocks without a question key, and clicks before a study or the dictionary is there, are
    // ignored; a dialog already open for the key is brought to the front instead of a second one.
    String key = WordView.questionKey(b);
    if (doc == null || dict == null || key == null) return;
    for (CommentDialog d : comments)
      if (d.key().equals(key)) { d.setVisible(true); d.toFront(); return; }
    StringBuilder q = new StringBuilder();
    for (Doc.Tok t : b.toks) q.append(t.w);
    // The callbacks keep the Doc they were opened for and do nothing once another study is open.
    Doc forDoc = doc;
    // A one-element array so the lambda can update it; the article is redrawn only when the
    // question gains or loses its comment, not on every keystroke.
    boolean[] had = {doc.comments.containsKey(key)};
    CommentDialog d = new CommentDialog(this, doc, key, q.toString(), dict,
        () -> {
          if (doc != forDoc) return;
          markDirty();
          boolean has = doc.comments.containsKey(key);
          if (has != had[0]) { had[0] = has; articleView.refresh(); }
        },
        gone -> {
          comments.remove(gone);
          if (doc == forDoc) articleView.refresh();
        });
    comments.add(d);
    d.setVisible(true);
  }

  /** Closes every open comment dialog. */
  private void closeComments() {
    // Iterates over a copy, so dialogs leaving the list while being disposed do not disturb the
    // loop; the list is cleared afterwards in any case.
    for (CommentDialog d : new java.util.ArrayList<>(comments)) d.dispose();
    comments.clear();
  }

  @Override public void refClicked(int ref) {
    // Indexes outside doc.refs are ignored.
    if (doc == null || ref < 0 || ref >= doc.refs.size()) return;
    scripture.show(doc.refs.get(ref));
    // Show the Bible pane if it has been collapsed.
    if (split.getDividerLocation() > split.getWidth() - 80) split.setDividerLocation(0.7);
  }

  @Override public void linkClicked(String url) {
    // BookParser.jwOrg turns the link into a web address, or null, in which case nothing opens.
    String u = jce.pdf.BookParser.jwOrg(url);
    if (u == null) return;
    try { java.awt.Desktop.getDesktop().browse(new java.net.URI(u)); status("Opened on jw.org: " + u); }
    catch (Exception e) { error("Couldn't open " + u + " in the browser", e); }
  }

  /** Joins a word with the word after it, everywhere in the article, and remembers
   *  the join in the dictionary and the user's word list. */
  @Override public void joinNext(Doc.Tok tok) {
    if (doc == null || dict == null) return;
    // Find the word that follows it in the text.
    Doc.Tok next = null;
    for (Doc.Block b : doc.blocks)
      for (int i = 0; i + 1 < b.toks.size(); i++)
        if (b.toks.get(i) == tok) next = b.toks.get(i + 1);
    if (next == null || !next.word) return;
    String a = tok.w, bw = next.w, joined = a + bw;
    // The syllables run together.
    String py = jce.dict.Pinyin.names(tok.p + next.p.toLowerCase(java.util.Locale.ROOT));
    // Change every place in the text where the two stand side by side.
    int n = 0;
    // Every adjacent pair with the same two words is joined; after a join at i the loop moves on
    // to the token after the joined one, so A B A B gives two joins.
    for (Doc.Block b : doc.blocks)
      for (int i = 0; i + 1 < b.toks.size(); i++) {
        Doc.Tok x = b.toks.get(i), y = b.toks.get(i + 1);
        if (x.word && y.word && x.w.equals(a) && y.w.equals(bw)) {
          Doc.Tok j = new Doc.Tok(joined, jce.dict.Pinyin.names(x.p + y.p.toLowerCase(java.util.Locale.ROOT)), true);
          // The joined token keeps the first reference and link found on either part.
          j.r = x.r >= 0 ? x.r : y.r; j.url = x.url != null ? x.url : y.url;
          b.toks.set(i, j); b.toks.remove(i + 1); n++;
        }
      }
    // The dictionary, the study's gloss, the marks and the word list file all learn the joined
    // word, so it stays joined in later reads.
    dict.addWord(joined, py); // from now on it is one word
    doc.gloss.put(joined, dict.gloss(joined));
    if (doc.marked.contains(a) || doc.marked.contains(bw)) doc.marked.add(joined);
    learnWord(joined, py, true);
    markDirty();
    refreshViews();
    status("Joined " + joined + " (" + n + (n == 1 ? " place" : " places")
        + "). It will be kept as one word from now on.");
  }

  /** Undoes a join: the word becomes single characters again in every place it appears. */
  @Override public void split(Doc.Tok tok) {
    // Single-character tokens cannot be split.
    if (doc == null || dict == null || tok.w.length() < 2) return;
    String w = tok.w;
    java.util.List<String> chars = new java.util.ArrayList<>();
    for (int k = 0; k < w.length(); k++) chars.add(String.valueOf(w.charAt(k)));
    java.util.List<String> pys = dict.pinyinFor(chars);
    int n = 0;
    for (Doc.Block b : doc.blocks) {
      for (int i = 0; i < b.toks.size(); i++) {
        Doc.Tok x = b.toks.get(i);
        if (!x.word || !x.w.equals(w)) continue;
        b.toks.remove(i);
        // Insert the characters, keeping the word's reference and link.
        for (int k = chars.size() - 1; k >= 0; k--) {
          String p = pys.get(k);
          if (k == 0 && !x.p.isEmpty() && Character.isUpperCase(x.p.charAt(0)))
            p = jce.dict.Pinyin.capitalize(p);
          Doc.Tok c = new Doc.Tok(chars.get(k), p, true);
          c.r = x.r; c.url = x.url;
          b.toks.add(i, c);
        }
        // Skips past the inserted characters, e.g. two characters give i += 1, and the loop's i++
        // moves on to the following token.
        i += chars.size() - 1;
        n++;
      }
    }
    // computeIfAbsent keeps glosses the study already has for those characters.
    for (String c : chars) doc.gloss.computeIfAbsent(c, dict::gloss);
    dict.removeWord(w);
    learnWord(w, "", false);
    markDirty();
    refreshViews();
    status("Split " + w + " into single characters (" + n
        + (n == 1 ? " place" : " places") + ").");
  }

  /** Adds a join to (or removes it from) the user's word list (word TAB pinyin),
   *  reading that file and rewriting it whole. */
  private void learnWord(String w, String py, boolean add) {
    File f = myWordsFile();
    try {
      LinkedHashMap<String, String> words = new LinkedHashMap<>();
      if (f.isFile()) {
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
          if (line.startsWith("#") || line.isBlank()) continue;
          String[] kv = line.split("\t");
          if (kv.length >= 2) words.put(kv[0], kv[1]);
        }
      }
      if (add) words.put(w, py); else words.remove(w);
      StringBuilder sb = new StringBuilder(
          "# Words you joined in Chinese Journal Reader (word<TAB>pinyin)\n");
      for (Map.Entry<String, String> e : words.entrySet())
        sb.append(e.getKey()).append('\t').append(e.getValue()).append('\n');
      Files.write(f.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
    } catch (Exception e) {
      // The join still holds for the open article; say the list wasn't updated.
      status("Couldn't save your word list: " + e.getMessage());
    }
  }

  /** Lets the user type the English for a word; an empty or unchanged entry removes the edit. */
  @Override public void editGloss(String w) {
    // Returns null on Cancel. A text equal to the stored gloss, or empty, removes the hand edit;
    // either way the word is marked so its English shows.
    if (doc == null) return;
    Object v = JOptionPane.showInputDialog(this, "English for " + w + ":",
        "Edit English", JOptionPane.PLAIN_MESSAGE, null, null, doc.glossOf(w));
    if (v == null) return;
    String s = v.toString().trim();
    if (!s.isEmpty() && !s.equals(doc.gloss.get(w))) doc.glossEdits.put(w, s);
    else doc.glossEdits.remove(w);
    doc.marked.add(w);
    markDirty();
    refreshViews();
  }

  @Override public boolean canEditWords() { return doc != null; }

  /**
   * Removing the hand edit brings back the stored gloss for the word.
   */
  @Override public void resetGloss(String w) {
    if (doc == null) return;
    doc.glossEdits.remove(w);
    markDirty();
    refreshViews();
  }

  @Override public void sentence(Doc.Block block, Doc.Tok tok) {
    if (doc == null) return;
    // Only one box at a time; its callback applies the English senses again and marks the study
    // dirty after every change.
    if (sentenceBox != null) sentenceBox.dispose();
    sentenceBox = new SentenceDialog(this, doc, block,
        SentenceDialog.sentenceAround(block, tok), dict, () -> {
          int n = EnglishSenses.apply(doc, dict);
          if (n > 0) refreshViews();
          markDirty();
        });
    sentenceBox.setVisible(true);
  }

  private void openDownloads() {
    // The preselected kind follows the open tab; Book goes to its own chooser, and Cancel or a
    // closed dialog (-1) returns.
    Object[] kinds = {"Journal", "Bible", "Book", "Cancel"};
    int k = JOptionPane.showOptionDialog(this, "What did you download?",
        "Open Downloads", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, kinds,
        books ? kinds[2] : kinds[0]); // the default follows the open tab
    if (k == 2) { addBookFromDownloads(); return; }
    if (k != 0 && k != 1) return;
    boolean bibleKind = k == 1;
    JFileChooser fc = new JFileChooser(new File(System.getProperty("user.home"), "Downloads"));
    fc.setDialogTitle(bibleKind ? "Choose the Bible you downloaded (nwt_….pdf)"
                                : "Choose the journal you downloaded (w_….pdf)");
    fc.setFileFilter(new FileNameExtensionFilter("PDF files", "pdf"));
    // The chooser comes back after every wrong pick; the kind is judged only by whether the file
    // name contains "nwt".
    while (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
      File pdf = fc.getSelectedFile();
      boolean nwt = pdf.getName().toLowerCase().contains("nwt");
      if (nwt != bibleKind) {
        JOptionPane.showMessageDialog(this, bibleKind
            ? pdf.getName() + " isn't a Bible: a Bible's file name has \"nwt\" in it "
                + "(for example nwt_CHS.pdf).\nPlease try again."
            : pdf.getName() + " is a Bible, not a journal (its name has \"nwt\" in it).\nPlease try again.",
            "Not a " + (bibleKind ? "Bible" : "journal"), JOptionPane.WARNING_MESSAGE);
        continue;
      }
      File dir = bibleKind ? Library.bibles() : Library.articles();
      File inside;
      try { inside = bibleKind ? Library.addBible(pdf) : Library.addJournal(pdf); }
      catch (Exception e) { error("Couldn't copy " + pdf.getName() + " into " + dir, e); return; }
      status(pdf.getName() + " is now in the "
          + (bibleKind ? "Bibles" : "Articles") + " folder.");
      // A first CHS Bible becomes the one passages are read from.
      if (bibleKind && bible == null && inside.getName().toUpperCase().contains("CHS")) {
        Settings.setBiblePdf(inside);
        buildOrLoadBible(inside);
      }
      return;
    }
  }

  /** Copies a downloaded book PDF into the Books folder. The chooser shows only the
   *  books the program reads; the English file is refused until its Chinese book is there. */
  private void addBookFromDownloads() {
    // The title names the next file to add: all names when no book is chosen, the Chinese PDF
    // while it is missing, otherwise the English PDF.
    BookList.Book want = (BookList.Book) bookBox.getSelectedItem();
    String next = want == null ? BookList.names()
        : !want.hasChinese() ? want.chinesePdf : want.englishPdf;
    JFileChooser fc = new JFileChooser(new File(System.getProperty("user.home"), "Downloads"));
    fc.setDialogTitle("Choose the book you downloaded (" + next + ")");
    fc.setAcceptAllFileFilterUsed(false);
    fc.setFileFilter(new javax.swing.filechooser.FileFilter() {
      // Only folders and files BookList.of recognises are shown; the "all files" option is
      // removed.
      @Override public boolean accept(File f) { return f.isDirectory() || BookList.of(f.getName()) != null; }

      @Override public String getDescription() { return "Books the program reads (" + BookList.names() + ")"; }
    });
    while (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
      File pdf = fc.getSelectedFile();
      BookList.Book b = BookList.of(pdf.getName());
      String why;
      if (b == null)
        why = pdf.getName() + " isn't one of the books this program reads.\n\n"
            + "The books it reads: " + BookList.names() + ".";
      else if (BookList.isEnglish(b, pdf.getName()) && !b.hasChinese())
        why = "Please add the Chinese book first: " + b.chinesePdf + ".\nThen add "
            + b.englishPdf + ".";
      else {
        try { Library.addBook(pdf); }
        catch (Exception e) { error("Couldn't copy " + pdf.getName() + " into " + Library.books(), e); return; }
        status(pdf.getName() + " is now in the Books folder."
            + (books ? " Open a lesson with \"Open Book\"." : " Open it in the Books tab."));
        return;
      }
      JOptionPane.showMessageDialog(this, why + "\nPlease try again.",
          "Not added", JOptionPane.WARNING_MESSAGE);
    }
  }

  private void showBibles() {
    File[] pdfs = pdfsIn(Library.bibles());
    File inUse = Settings.biblePdf();
    String[] names = new String[pdfs.length];
    for (int i = 0; i < pdfs.length; i++)
      names[i] = pdfs[i].getName() + (pdfs[i].equals(inUse) ? "    (used for the scriptures)" : "");
    JPanel p = new JPanel(new java.awt.BorderLayout(0, 8));
    p.add(new JLabel(pdfs.length == 0
        ? "No Bibles yet. Add one with Open Downloads → Bible." : "The Bibles in the program's Bibles folder:"),
        java.awt.BorderLayout.NORTH);
    if (pdfs.length > 0) {
      JList<String> list = new JList<>(names);
      // A selection model that ignores every selection, so the list can only be looked at.
      list.setSelectionModel(new javax.swing.DefaultListSelectionModel() { // a list to look at, not to choose from
        @Override public void setSelectionInterval(int a, int b) { }

        @Override public void addSelectionInterval(int a, int b) { }
      });
      list.setFocusable(false);
      list.setFont(new java.awt.Font(Fonts.ENGLISH, java.awt.Font.PLAIN, 15));
      JScrollPane sp = new JScrollPane(list);
      sp.setPreferredSize(new java.awt.Dimension(460, Math.min(260, 20 + pdfs.length * 26)));
      p.add(sp, java.awt.BorderLayout.CENTER);
    }
    JOptionPane.showMessageDialog(this, p, "Bibles", JOptionPane.PLAIN_MESSAGE);
  }

  private static File[] pdfsIn(File dir) {
    // Returns an empty array for a missing folder; sorting by path gives a stable order for the
    // lists.
    File[] f = dir.listFiles((d, n) -> n.toLowerCase().endsWith(".pdf"));
    if (f == null) return new File[0];
    java.util.Arrays.sort(f);
    return f;
  }

  /** Cache file for a Bible: "<name>.index.gz" in the Bibles folder. */
  private File indexFileFor(File pdf) {
    File dir = Library.bibles();
    dir.mkdirs();
    return new File(dir, pdf.getName().replaceAll("\\.pdf$", "") + ".index.gz");
  }

  /** Loads the Bible's cached index, or parses the PDF and caches it, then makes it
   *  the one the scriptures are read from. */
  private void buildOrLoadBible(File pdf) {
    File idx = indexFileFor(pdf);
    busy(true);
    progress.setIndeterminate(true);
    status("Preparing the Bible…");
    new SwingWorker<BibleIndex, Integer>() {
      // Set in the background before the first page is published; process uses it as the bar's
      // maximum, so the bar counts pages rather than percent.
      int pages = 1;
      @Override protected BibleIndex doInBackground() throws Exception {
        if (idx.isFile()) {
          try { BibleIndex b = BibleIndex.load(idx); if (b.sourceSize == pdf.length() && b.verses.size() > 1000) return b; }
          catch (Exception ignore) { /* rebuild */ }
        }
        // The PDF is opened once just to count pages, then closed by try-with-resources before the
        // parser reads it.
        try (PDDocument d = PDDocument.load(pdf)) { pages = d.getNumberOfPages(); }
        BibleIndex b = BibleParser.parse(pdf, p -> publish(p));
        b.save(idx);
        return b;
      }

      @Override protected void process(List<Integer> chunks) {
        progress.setIndeterminate(false);
        progress.setMaximum(pages);
        progress.setValue(chunks.get(chunks.size() - 1));
        status("Reading the Bible (first time only)… page " + chunks.get(chunks.size() - 1)
            + " of " + pages);
      }

      @Override protected void done() {
        busy(false);
        try { bible = get(); } catch (InterruptedException | java.util.concurrent.ExecutionException e) {
          error("Couldn't read the Bible from " + pdf.getName(), e); return; }
        scripture.setBible(bible);
        status("Bible ready: " + pdf.getName() + " (" + String.format("%,d", bible.verses.size()) + " verses).");
      }
    }.execute();
  }

  private void zoom(int delta) {
    // Clamped to 12–40, e.g. 38 + 2 gives 40 and 40 + 2 stays 40; the size is stored and applied
    // to both views.
    int s = Math.max(12, Math.min(40, Settings.fontSize() + delta));
    Settings.setFontSize(s);
    articleView.setBaseSize(s);
    scripture.view().setBaseSize(s);
  }

  private void status(String s) { status.setText(s); }

  /**
   * The indeterminate bar for jobs without progress; the percentage bar for the others is steps().
   */
  private void busy(boolean b) {
    progress.setVisible(b);
    progress.setIndeterminate(b);
    // A wait cursor for the whole window while busy.
    setCursor(b ? java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR) : null);
  }

  private void error(String what, Exception e) {
    // Exceptions from get() arrive wrapped in ExecutionException; the cause is shown instead, so
    // the dialog names the real problem.
    Throwable t = e instanceof java.util.concurrent.ExecutionException && e.getCause() != null
        ? e.getCause() : e;
    status(what + ".");
    JOptionPane.showMessageDialog(this, what + ":\n" + t, "Problem", JOptionPane.ERROR_MESSAGE);
  }

  // --- Accessors for the self-test mode ----------------------------------

  public WordView articleView() { return articleView; }
  public ScripturePane scripturePane() { return scripture; }

  /** Headless test: load everything synchronously and show a given document. */
  public void testLoad(Cedict dict, BibleIndex bible, Doc d) {
    this.dict = dict;
    this.bible = bible;
    scripture.setDictionary(dict);
    scripture.setBible(bible);
    setDoc(d, null);
  }

  /** Reads a document, reporting how far it is as a percentage. */
  private interface Counted { Doc read(java.util.function.IntConsumer progress) throws Exception; }
}
