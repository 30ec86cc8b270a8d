/*
 * Builds the agent's desktop window, with a sidebar that switches four card pages: the local
 * printers and their default options, QR-code binding, print history, and settings. It also adds a
 * system tray icon, and it wires an AgentController whose status, job, connection and binding
 * callbacks update those pages. Network, update and file work runs on short-lived named threads,
 * and results return to Swing through SwingUtilities.invokeLater. Job updates are saved to
 * AgentStore and mirrored in an in-memory list that keeps the history table's row order. A set of
 * active job IDs holds back a downloaded update until no print job is running. Closing the window
 * hides it to the tray, so only the tray's exit item or a missing tray ends the process.
 */
package com.evlatra.agent.ui;

import com.evlatra.agent.config.AgentConfig;
import com.evlatra.agent.config.AutostartManager;
import com.evlatra.agent.config.KeepAwake;
import com.evlatra.agent.print.PrinterManager;
import com.evlatra.agent.storage.AgentStore;
import com.evlatra.agent.transport.AgentController;
import com.evlatra.agent.update.AutoUpdateService;
import com.evlatra.common.model.JobStatus;
import com.evlatra.common.model.PrintOptions;
import com.evlatra.common.model.PrinterInfo;
import com.evlatra.common.protocol.PrintJobMessage;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.AWTException;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.MouseInfo;
import java.awt.RenderingHints;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * Main agent window. Field initialisers run before the constructor body, so config, printerManager
 * and autoUpdateService already exist when the constructor opens the store and creates the
 * controller.
 */
public class AgentFrame extends JFrame {
  private static final Color SIDEBAR_BG = new Color(0xf7f8fa);
  private static final Color CONTENT_BG = new Color(0xf5f7fb);
  private static final Color CARD_BG = Color.WHITE;
  private static final Color LINE = new Color(0xe5e9f0);
  private static final Color ACCENT = new Color(0x2563eb);
  private static final Color TEXT = new Color(0x1f2937);
  private static final Color TEXT_SUB = new Color(0x6b7280);
  private static final Color GREEN = new Color(0x059669);
  private static final Color RED = new Color(0xdc2626);

  /**
   * Page keys do double duty: each is the CardLayout name its page is added under and the key of
   * its sidebar button in navButtons. A key used in only one of those places would leave a page
   * that cannot be shown or a button that shows nothing.
   */
  private static final String PAGE_OVERVIEW = "overview";
  private static final String PAGE_BINDING = "binding";
  private static final String PAGE_HISTORY = "history";
  private static final String PAGE_SETTINGS = "settings";

  /**
   * One AgentConfig instance is shared by the controller, the update service's server URL supplier
   * and every settings handler, so a change made through it is seen by all of them.
   */
  private final AgentConfig config = new AgentConfig();
  private final PrinterManager printerManager = new PrinterManager();
  /**
   * Assigned in the constructor after the store is opened, because the controller needs the status
   * callback and the listeners set right after it.
   */
  private final AgentController controller;
  private final AgentStore store;
  private final ObjectMapper jsonMapper = new ObjectMapper();

  // ------- chrome -------
  private final JPanel navPanel = new JPanel();
  /**
   * Insertion order is sidebar order, so selectNav walks the buttons top to bottom and currentPage
   * returns the first selected key.
   */
  private final Map<String, JToggleButton> navButtons = new LinkedHashMap<>();
  private final CardLayout cards = new CardLayout();
  private final JPanel contentCards = new JPanel(cards);
  /**
   * Shared status line: updateStatus and setConnected both write to it, so the newest call wins.
   */
  private final JLabel navStatusLabel = new JLabel("尚未连接");
  private final DotLabel navStatusDot = new DotLabel();

  // ------- overview -------
  private final JLabel overviewDeviceLabel = new JLabel("本机设备");
  private final DotLabel overviewStatusDot = new DotLabel();
  private final JLabel overviewStatusText = new JLabel("尚未连接");
  /**
   * All three table models override isCellEditable to return false. The tables only display data,
   * and their rows are rebuilt or patched from code.
   */
  private final DefaultTableModel printerTableModel =
      new DefaultTableModel(new String[] {"打印机", "标识", "系统默认"}, 0) {
        @Override
        public boolean isCellEditable(int row, int column) {
          return false;
        }
      };
  private final JTable printerTable = new JTable(printerTableModel);
  /**
   * Index-aligned with printerTable rows. No row sorter is installed, so a selected view row
   * number can index this list directly.
   */
  private List<PrinterInfo> printers = new ArrayList<>();
  /**
   * Copies run from 1 to 99 in steps of 1, starting at 1.
   */
  private final JSpinner copiesSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 99, 1));
  /**
   * The combo entries must equal the strings stored in PrintOptions. Setting a value that is not
   * in a non-editable JComboBox leaves the previous selection in place.
   */
  private final JComboBox<String> duplexBox =
      new JComboBox<>(new String[] {"SIMPLEX", "LONG_EDGE", "SHORT_EDGE"});
  private final JCheckBox colorBox = new JCheckBox("彩色打印", false);
  private final JComboBox<String> paperBox = new JComboBox<>(new String[] {"A4", "A5", "LETTER"});
  private final JComboBox<String> orientationBox =
      new JComboBox<>(new String[] {"PORTRAIT", "LANDSCAPE"});

  // ------- binding -------
  private final JLabel qrLabel = new JLabel();
  /**
   * Placeholder shown whenever there is no valid bind code. Failure and disconnect restore the
   * same text.
   */
  private final JLabel bindCodeLabel = new JLabel("--------");
  private final JLabel bindCountdownLabel = new JLabel();
  private final JButton refreshQrButton = new JButton("立即刷新");
  private final JLabel bindStatusHint = new JLabel();
  private final DefaultTableModel boundTableModel =
      new DefaultTableModel(new String[] {"昵称", "用户ID", "绑定时间"}, 0) {
        @Override
        public boolean isCellEditable(int row, int column) {
          return false;
        }
      };
  private final JTable boundTable = new JTable(boundTableModel);
  private final JLabel boundCountLabel = new JLabel("已绑定 0 位用户");
  private final JButton deleteBindingButton = new JButton("删除所选绑定");
  /**
   * Mirrors boundTable row by row. deleteSelectedBinding indexes this list with the table's
   * selected row, so showBindings must fill both in the same order.
   */
  private final List<AgentController.AgentBindingInfo> boundUsers = new ArrayList<>();
  private javax.swing.Timer bindCountdownTimer;
  private javax.swing.Timer bindingsPollTimer;
  /**
   * Seconds left for the current bind code. Only the event thread reads or writes it: the
   * countdown timer, showBindCode, the request failure path and setConnected. Zero parks the
   * countdown.
   */
  private int countdownSeconds;
  /**
   * Null means no usable code is on screen. setConnected checks this to decide whether a reconnect
   * must request a fresh code.
   */
  private volatile String currentBindCode;
  /**
   * Holds the binding ID while its removal request runs. The ID is added before the worker starts
   * and removed in the worker's finally block.
   */
  private final java.util.Set<Long> deletingBindings = java.util.concurrent.ConcurrentHashMap.newKeySet();

  // ------- history -------
  private final DefaultTableModel historyTableModel =
      new DefaultTableModel(new String[] {"时间", "文件", "打印机", "状态", "说明"}, 0) {
        @Override
        public boolean isCellEditable(int row, int column) {
          return false;
        }
      };
  private final JTable historyTable = new JTable(historyTableModel);
  /**
   * Two views of the same rows: historyRows finds a row by job ID, and historyRowList keeps the
   * table's visual order so a selected index maps straight to its row.
   */
  private final Map<String, AgentStore.HistoryRow> historyRows = new LinkedHashMap<>();
  private final List<AgentStore.HistoryRow> historyRowList = new ArrayList<>();

  // ------- settings -------
  private ToggleSwitch autostartSwitch;
  private ToggleSwitch keepAwakeSwitch;
  private ToggleSwitch autoUpdateSwitch;
  private JLabel autostartStateLabel;
  private JLabel keepAwakeStateLabel;
  private JLabel autoUpdateStateLabel;
  private JLabel jobsPathLabel;
  private JLabel versionLabel;
  private JLabel updateStateLabel;
  private JButton checkUpdateButton;
  private Spinner updateSpinner;
  // 最近获悉的新版本号（无论是否已下完）：版本展示处常亮红点提示
  private volatile String latestVersionHint;

  // ------- 自动更新：仅在"无打印任务"时静默安装 -------
  private final java.util.Set<String> activeJobIds = java.util.concurrent.ConcurrentHashMap.newKeySet();
  /**
   * Non-null once an installer has been downloaded. It stays set after a failed install, so a
   * later idle moment can try again.
   */
  private volatile AutoUpdateService.UpdateReady pendingUpdate;
  /**
   * Set before the install timer starts so repeated scheduling calls and job-finished triggers
   * return early instead of launching the installer twice.
   */
  private volatile boolean updateInstalling;
  /**
   * Repeating 20-second timer that exists only while a pending update waits for jobs to finish. It
   * is created once and then cleared when the agent becomes idle.
   */
  private javax.swing.Timer installRetryTimer;

  /**
   * The server URL is passed as a supplier, so every check reads the current config value rather
   * than the one from construction time.
   */
  private final AutoUpdateService autoUpdateService =
      new AutoUpdateService(() -> config.serverUrl(), versionString(), this::onUpdateReady);

  // ------- tray / state -------
  private java.awt.TrayIcon trayIcon;
  private java.awt.Image trayImageConnected;
  private java.awt.Image trayImageDisconnected;

  /**
   * Used only for rows inserted live by onJobUpdate. Those rows show hours, minutes and seconds,
   * while rows reloaded from the store go through shortTime and show month, day, hours and
   * minutes.
   */
  private static final java.time.format.DateTimeFormatter TIME_FORMAT =
      java.time.format.DateTimeFormatter.ofPattern("HH:mm:ss");

  public AgentFrame() {
    super("Cloud Print Agent v" + versionString() + " - 云打印代理");
    // The store is opened first because openStore may need to show a warning dialog and fall back
    // to a temporary database before anything else uses it.
    this.store = openStore();
    this.controller = new AgentController(config, printerManager, this::updateStatus);
    // All four listeners are registered here, before controller.start later in the constructor, so
    // no early event arrives with no handler.
    controller.setJobListener(this::onJobUpdate);
    controller.setHandledJobLookup(this::lookupHandledJob);
    controller.setConnectionListener(this::onConnectionChange);
    controller.setBindingListener(this::onBindingChanged);

    // 点 × 默认缩小到托盘，不退出
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(
        new WindowAdapter() {
          @Override
          public void windowClosing(WindowEvent e) {
            minimizeToTray();
          }
        });

    setIconImages(createAppIcons());
    setSize(1080, 760);
    setMinimumSize(new Dimension(920, 660));
    setLocationRelativeTo(null);
    setLayout(new BorderLayout());
    add(buildSidebar(), BorderLayout.WEST);
    add(contentCards, BorderLayout.CENTER);
    contentCards.setBackground(CONTENT_BG);

    // Every page must be added before selectNav, because cards.show needs the named card to exist.
    contentCards.add(buildOverviewPage(), PAGE_OVERVIEW);
    contentCards.add(buildBindingPage(), PAGE_BINDING);
    contentCards.add(buildHistoryPage(), PAGE_HISTORY);
    contentCards.add(buildSettingsPage(), PAGE_SETTINGS);
    selectNav(PAGE_OVERVIEW);

    // The order of these calls matters. initUpdateUi needs versionLabel from the settings page,
    // migrateLegacyFileNames reads the store, and installTray must run before the controller can
    // report a connection, since setConnected swaps the tray image.
    initUpdateUi();
    refreshPrinters();
    reloadHistory();
    migrateLegacyFileNames();
    installTray();
    installBindingTimers();
    // Autostart is registered again on every launch when enabled, on its own thread so the window
    // is not held up.
    if (config.autostartEnabled()) {
      new Thread(AutostartManager::ensureRegistered, "agent-autostart").start();
    }
    autoUpdateService.setEnabled(config.autoUpdateEnabled());

    // A registered device connects and starts the bind-code countdown at once. An unregistered one
    // opens the settings page and registers in the background, and that path starts the bind-code
    // loop itself on success.
    if (config.registered()) {
      controller.start();
      startBindCodeLoop();
      refreshBindingsAsync(false);
    } else {
      // 尚未注册：按本机 MAC 自动接入
      selectNav(PAGE_SETTINGS);
      updateStatus("正在按本机 MAC 自动接入服务端…");
      autoRegisterAsync();
    }
  }

  // ================= 自动更新：仅空闲时静默安装 =================

  private void onUpdateReady(AutoUpdateService.UpdateReady update) {
    SwingUtilities.invokeLater(
        () -> {
          // 记到红色指示器；有任务在跑时只提示、不急着安装
          markUpdateReady(update);
          updateStatus("发现新版本 v" + update.version() + "，已静默下载完成");
          scheduleInstallWhenIdle();
        });
  }

  /** 刷新版本展示，并在后台清理已下载的安装包残留。 */
  private void initUpdateUi() {
    // Installer leftovers are cleaned only when a real manifest version is known. A "dev" build
    // has no version to compare against, so cleanup is skipped.
    refreshVersionLabel();
    String current = versionString();
    if (!"dev".equals(current)) {
      new Thread(() -> AutoUpdateService.cleanupDownloaded(current), "agent-update-cleanup").start();
    }
  }

  /** 版本展示：发现新版本时在当前版本号右侧加一个红色圆点和新版本号。 */
  private void refreshVersionLabel() {
    // This can be called before versionRow has created the label, and then it has nothing to
    // update.
    if (versionLabel == null) {
      return;
    }
    // A hint from a check that is still downloading beats the ready update's version. When neither
    // exists, only the current version is shown.
    String hint = latestVersionHint;
    if (hint == null) {
      AutoUpdateService.UpdateReady ready = pendingUpdate;
      hint = ready == null ? null : ready.version();
    }
    String text = "EvlaTra-Agent v" + versionString();
    if (hint != null) {
      // 常亮红色圆点 + "新版本 vX" 表示有更新
      text +=
          "&nbsp;&nbsp;<span style='color:#e5484d;font-weight:bold'>● 新版本 v"
              + hint
              + "</span>";
    }
    // The html wrapper is what makes JLabel render the coloured span and the non-breaking spaces
    // instead of printing them as text.
    versionLabel.setText("<html>" + text + "</html>");
  }

  /** 记下最新版本号并高亮提示（即便安装包还没下完也要让用户看到）。 */
  private void showNewVersionHint(String version) {
    // The field is volatile and written on the event thread, so a later refresh from any caller
    // sees the newest version.
    this.latestVersionHint = version;
    refreshVersionLabel();
  }

  /** 安装包下完后：记下待安装的更新，版本处显示红点提示，更新区显示已下载完成。 */
  private void markUpdateReady(AutoUpdateService.UpdateReady update) {
    // pendingUpdate is set before the label refresh, so refreshVersionLabel and
    // scheduleInstallWhenIdle both see the ready update.
    this.pendingUpdate = update;
    this.latestVersionHint = update.version();
    refreshVersionLabel();
    setUpdateState("新版本 v" + update.version() + " 已下载完成");
  }

  /** 设置"版本与更新"卡片的状态文案。 */
  private void setUpdateState(String text) {
    if (updateStateLabel != null) {
      // A null text becomes an empty string so the label clears instead of showing "null".
      updateStateLabel.setText(text == null ? "" : text);
    }
  }

  /** 切换更新区的"忙碌"态：转圈指示器 + 按钮禁用。 */
  private void setUpdateBusy(boolean busy) {
    // The spinner's timer runs only while it is visible, and the check button is disabled at the
    // same time so a second check cannot start over a running one.
    if (updateSpinner != null) {
      updateSpinner.setVisible(busy);
      if (busy) {
        updateSpinner.startSpin();
      } else {
        updateSpinner.stopSpin();
      }
    }
    if (checkUpdateButton != null) {
      checkUpdateButton.setEnabled(!busy);
    }
  }

  /** 下载进度文案：已下载 xx.x MB，有总大小时带百分比。 */
  private static String downloadText(long downloaded, long total) {
    // Percentage uses integer maths, capped at 100. For example, 5,242,880 of 10,485,760 bytes
    // gives 50%, shown as 5.0 MB of 10.0 MB. When the total is unknown (zero or less), only the
    // downloaded size is shown.
    String done = formatMb(downloaded);
    if (total > 0) {
      int percent = (int) Math.min(100, downloaded * 100 / total);
      return "正在下载 " + percent + "%（" + done + " / " + formatMb(total) + "）";
    }
    return "正在下载 " + done + "…";
  }

  private static String formatMb(long bytes) {
    // Locale.ROOT keeps a dot as the decimal separator whatever the system locale. For example,
    // 1,572,864 bytes gives 1.5 MB.
    return String.format(java.util.Locale.ROOT, "%.1f MB", bytes / 1024.0 / 1024.0);
  }

  /** 仅在没有进行中的打印任务时安装并重启；若有任务则等完成后自动安装（不打断用户）。 */
  private void scheduleInstallWhenIdle() {
    // Nothing to do if no installer is ready or an install is already starting, which makes this
    // safe to call from the retry timer, onJobUpdate and the check flows.
    if (pendingUpdate == null || updateInstalling) {
      return;
    }
    // With jobs still active, only one retry timer is created. Each of its 20-second ticks calls
    // this method again until the set is empty.
    if (!activeJobIds.isEmpty()) {
      // 有任务进行中：不安装，用定时器定期重试
      setUpdateState("有打印任务进行中，完成后再自动安装");
      if (installRetryTimer == null) {
        installRetryTimer = new javax.swing.Timer(20000, e -> scheduleInstallWhenIdle());
        installRetryTimer.start();
      }
      return;
    }
    // Once idle, the retry timer is stopped and dropped so it cannot schedule a second install.
    if (installRetryTimer != null) {
      installRetryTimer.stop();
      installRetryTimer = null;
    }
    // 没有进行中的任务：短暂延迟后静默安装重启
    javax.swing.Timer delay =
        new javax.swing.Timer(
            3000,
            e -> installPendingUpdate());
    delay.setRepeats(false);
    delay.start();
  }

  private void installPendingUpdate() {
    // The volatile field is read once into a local, so the installer path used below cannot change
    // halfway through.
    AutoUpdateService.UpdateReady update = pendingUpdate;
    if (update == null || updateInstalling) {
      return;
    }
    // The flag is raised before any delay, so every other path into scheduleInstallWhenIdle
    // returns early from this point on.
    updateInstalling = true;
    setUpdateBusy(true);
    setUpdateState("正在安装 v" + update.version() + "，程序将自动重启…");
    updateStatus("正在自动安装 v" + update.version() + "，程序将重启完成更新");
    // 短暂延迟后再启动安装器并退出
    javax.swing.Timer starter =
        new javax.swing.Timer(
            1200,
            e -> {
              try {
                AutoUpdateService.installAndRestart(update.installer());
                // dispose runs the overridden shutdown, which stops the controller and closes the
                // store, before the JVM exits for the installer.
                dispose();
                System.exit(0);
              } catch (java.io.IOException ex) {
                // On failure the flag is cleared but pendingUpdate is kept, so onJobUpdate or a
                // manual check can trigger another attempt.
                updateInstalling = false;
                setUpdateState("自动安装失败：" + ex.getMessage());
                updateStatus("自动安装失败：" + ex.getMessage() + "，可到下载中心手动安装");
                setUpdateBusy(false);
                if (checkUpdateButton != null) {
                  checkUpdateButton.setEnabled(true);
                }
              }
            });
    starter.setRepeats(false);
    starter.start();
  }

  /** "检查更新"按钮：手动检查；发现新版本则下载并在无任务时安装，否则给出提示。 */
  private void checkUpdatesManually() {
    // The button is created only by versionRow, so without the settings page there is nothing to
    // check from.
    if (checkUpdateButton == null) {
      return;
    }
    setUpdateBusy(true);
    setUpdateState("正在检查更新…");
    updateStatus("正在检查新版本…");
    // checkNow blocks on this worker thread. Each progress callback wraps its UI work in
    // invokeLater because it runs on the calling thread, not on Swing's.
    new Thread(
            () -> {
              AutoUpdateService.CheckResult result =
                  autoUpdateService.checkNow(
                      new AutoUpdateService.ProgressListener() {
                        @Override
                        public void onChecking() {
                          SwingUtilities.invokeLater(() -> setUpdateState("正在检查更新…"));
                        }

                        @Override
                        public void onLatestFound(String version) {
                          // 后续还要下载安装包，先把"发现新版本"点出来
                          SwingUtilities.invokeLater(
                              () -> {
                                showNewVersionHint(version);
                                setUpdateState("发现新版本 v" + version + "，准备下载…");
                                updateStatus("发现新版本 v" + version + "，正在静默下载…");
                              });
                        }

                        @Override
                        public void onDownloadProgress(long downloaded, long total) {
                          SwingUtilities.invokeLater(
                              () -> setUpdateState(downloadText(downloaded, total)));
                        }
                      });
              SwingUtilities.invokeLater(
                  () -> {
                    setUpdateBusy(false);
                    // A manual check schedules the install whether or not the auto-update switch
                    // is on. Still, the install waits for active jobs to finish like an automatic
                    // one.
                    if (result.hasUpdate()) {
                      markUpdateReady(result.update());
                      updateStatus("新版本 v" + result.update().version() + " 已下载完成，准备自动安装");
                      // 立即尝试安装；若有任务在跑，等完成后自动安装
                      scheduleInstallWhenIdle();
                    } else {
                      setUpdateState(result.message());
                      updateStatus(result.message());
                    }
                  });
            },
            "agent-check-update")
        .start();
  }

  /**
   * If the configured database cannot be opened, the user is warned and a database in the system
   * temp directory is used instead. If that fails too, the original exception is rethrown, so the
   * error describes the primary store.
   */
  private AgentStore openStore() {
    try {
      return new AgentStore(config.storeFile());
    } catch (RuntimeException e) {
      JOptionPane.showMessageDialog(
          this, "本地数据库初始化失败：" + e.getMessage(), "云打印代理", JOptionPane.WARNING_MESSAGE);
      try {
        return new AgentStore(Path.of(System.getProperty("java.io.tmpdir"),
            "cloud-print-agent-fallback.db"));
      } catch (RuntimeException ignored) {
        throw e;
      }
    }
  }

  // ================= sidebar =================

  private JPanel buildSidebar() {
    // Fixed 210-pixel-wide column with a one-pixel line on its right edge separating it from the
    // content.
    JPanel sidebar = new JPanel(new BorderLayout());
    sidebar.setPreferredSize(new Dimension(210, 0));
    sidebar.setBackground(SIDEBAR_BG);
    sidebar.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, LINE));

    JPanel brand = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 16));
    brand.setBackground(SIDEBAR_BG);
    // The logo label paints the same app icon as the window icons, at 26 pixels.
    JLabel logo =
        new JLabel() {
          @Override
          protected void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D) g.create();
            paintAppIcon(g2, 26);
            g2.dispose();
          }
        };
    logo.setPreferredSize(new Dimension(26, 26));
    JLabel brandText = new JLabel("云打印代理");
    brandText.setFont(font(Font.BOLD, 15));
    brand.add(logo);
    brand.add(brandText);
    sidebar.add(brand, BorderLayout.NORTH);

    navPanel.setLayout(new BoxLayout(navPanel, BoxLayout.Y_AXIS));
    navPanel.setBackground(SIDEBAR_BG);
    navPanel.setBorder(BorderFactory.createEmptyBorder(8, 10, 0, 10));
    // The order of these calls sets both the on-screen order of the buttons and the iteration
    // order of navButtons.
    addNavButton(PAGE_OVERVIEW, "我的设备");
    navPanel.add(Box.createVerticalStrut(4));
    addNavButton(PAGE_BINDING, "绑定管理");
    navPanel.add(Box.createVerticalStrut(4));
    addNavButton(PAGE_HISTORY, "打印历史");
    navPanel.add(Box.createVerticalStrut(4));
    addNavButton(PAGE_SETTINGS, "设置");

    JPanel navWrap = new JPanel(new BorderLayout());
    navWrap.setOpaque(false);
    navWrap.add(navPanel, BorderLayout.NORTH);
    sidebar.add(navWrap, BorderLayout.CENTER);

    JPanel bottom = new JPanel(new BorderLayout());
    bottom.setBackground(SIDEBAR_BG);
    bottom.setBorder(BorderFactory.createEmptyBorder(8, 16, 16, 16));
    JPanel statusRow = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 6));
    statusRow.setBackground(SIDEBAR_BG);
    navStatusDot.set(RED);
    statusRow.add(navStatusDot);
    navStatusLabel.setFont(font(Font.PLAIN, 12));
    navStatusLabel.setForeground(TEXT_SUB);
    statusRow.add(navStatusLabel);
    bottom.add(statusRow, BorderLayout.CENTER);
    sidebar.add(bottom, BorderLayout.SOUTH);
    return sidebar;
  }

  private void addNavButton(String page, String text) {
    JToggleButton button = navButton(page, text);
    navButtons.put(page, button);
    navPanel.add(button);
  }

  /**
   * A selected button draws a 4-by-24-pixel accent bar at its left edge, centred vertically. Its
   * content fill is switched on only for the selected button, in selectNav.
   */
  private JToggleButton navButton(String page, String text) {
    JToggleButton button =
        new JToggleButton(text) {
          @Override
          protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            if (isSelected()) {
              g.setColor(ACCENT);
              g.fillRoundRect(0, getHeight() / 2 - 12, 4, 24, 4, 4);
            }
          }
        };
    button.setHorizontalAlignment(SwingConstants.LEFT);
    button.setAlignmentX(JButton.LEFT_ALIGNMENT);
    button.setMaximumSize(new Dimension(Integer.MAX_VALUE, 40));
    button.setFont(font(Font.BOLD, 14));
    button.setFocusPainted(false);
    button.setBorder(BorderFactory.createEmptyBorder(8, 18, 8, 10));
    button.setBorderPainted(false);
    button.setContentAreaFilled(false);
    button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    // Clicking toggles the button's own state first. selectNav then forces this button back to
    // selected and the others off, so the buttons behave as a group without a ButtonGroup.
    button.addActionListener(event -> selectNav(page));
    return button;
  }

  /**
   * Restyles every button so exactly the button for page is selected, then shows that card.
   */
  private void selectNav(String page) {
    for (Map.Entry<String, JToggleButton> entry : navButtons.entrySet()) {
      entry.getValue().setSelected(entry.getKey().equals(page));
      entry.getValue().setContentAreaFilled(entry.getValue().isSelected());
      entry.getValue().setBackground(entry.getValue().isSelected() ? new Color(0xe8effd) : SIDEBAR_BG);
      entry.getValue().setForeground(entry.getValue().isSelected() ? ACCENT : TEXT);
      if (entry.getValue().isSelected()) {
        entry.getValue().setFont(font(Font.BOLD, 14));
      } else {
        entry.getValue().setFont(font(Font.PLAIN, 14));
      }
    }
    cards.show(contentCards, page);
    // Each visit to the binding page on a registered device requests a new bind code and reloads
    // the user list, which also restarts the countdown.
    if (PAGE_BINDING.equals(page) && config.registered()) {
      startBindCodeLoop();
      refreshBindingsAsync(false);
    }
  }

  // ================= overview =================

  private JPanel buildOverviewPage() {
    JPanel page = pageContainer("我的设备", "本机打印机与连接状态");

    JPanel deviceCard = card(new BorderLayout(16, 8));
    JPanel deviceLeft = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 8));
    deviceLeft.setOpaque(false);
    overviewDeviceLabel.setFont(font(Font.BOLD, 17));
    deviceLeft.add(overviewDeviceLabel);
    deviceLeft.add(tagLabel("本机", new Color(0xe8f0fe), ACCENT));
    // Neutral colour until the controller first reports a connection change.
    overviewStatusDot.set(GRAY());
    deviceLeft.add(overviewStatusDot);
    overviewStatusText.setFont(font(Font.PLAIN, 13));
    overviewStatusText.setForeground(TEXT_SUB);
    deviceLeft.add(overviewStatusText);
    deviceCard.add(deviceLeft, BorderLayout.NORTH);
    addToPage(page, deviceCard);

    JPanel printerCard = card(new BorderLayout(8, 8));
    printerCard.add(sectionHeaderStatic("本机打印机"), BorderLayout.NORTH);
    printerTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    printerTable.setRowHeight(26);
    printerTable.getTableHeader().setFont(font(Font.PLAIN, 12));
    // Adjusting events are skipped so the option controls load once per settled selection. The
    // row-0 selection made by refreshPrinters also passes through here.
    printerTable.getSelectionModel().addListSelectionListener(
        event -> {
          if (!event.getValueIsAdjusting()) {
            loadSelectedOptions();
          }
        });
    installPrinterPopup();
    printerCard.add(new JScrollPane(printerTable), BorderLayout.CENTER);
    JPanel optionsRow = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 6));
    optionsRow.setOpaque(false);
    optionsRow.add(new JLabel("份数"));
    optionsRow.add(copiesSpinner);
    optionsRow.add(new JLabel("双面"));
    optionsRow.add(duplexBox);
    optionsRow.add(colorBox);
    optionsRow.add(new JLabel("纸张"));
    optionsRow.add(paperBox);
    optionsRow.add(new JLabel("方向"));
    optionsRow.add(orientationBox);
    JButton saveOptions = new JButton("保存默认设置");
    saveOptions.addActionListener(event -> saveOptions());
    optionsRow.add(saveOptions);
    JButton testPrint = new JButton("打印测试页");
    // The button is handed to printTest so it can be disabled while the test page is submitted.
    testPrint.addActionListener(event -> printTest(testPrint));
    optionsRow.add(testPrint);
    printerCard.add(optionsRow, BorderLayout.SOUTH);
    addToPage(page, printerCard);

    return page;
  }

  // ================= binding =================

  private JPanel buildBindingPage() {
    JPanel page = pageContainer("绑定管理", "生成二维码供小程序扫码绑定，60 秒自动刷新");

    // 二维码卡片
    JPanel qrCard = card(new BorderLayout(24, 8));
    qrCard.setBorder(
        BorderFactory.createCompoundBorder(
            BorderFactory.createLineBorder(LINE), BorderFactory.createEmptyBorder(18, 20, 18, 20)));
    // The label is 230 pixels against the 220-pixel QR image, leaving a small white frame around
    // the code.
    qrLabel.setPreferredSize(new Dimension(230, 230));
    qrLabel.setHorizontalAlignment(SwingConstants.CENTER);
    qrLabel.setVerticalAlignment(SwingConstants.CENTER);
    qrLabel.setOpaque(true);
    qrLabel.setBackground(Color.WHITE);
    qrLabel.setIcon(offlineQrIcon());
    JPanel qrWrap = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 8));
    qrWrap.setOpaque(false);
    qrWrap.add(qrLabel);
    qrCard.add(qrWrap, BorderLayout.WEST);

    JPanel qrRight = new JPanel();
    qrRight.setOpaque(false);
    qrRight.setLayout(new BoxLayout(qrRight, BoxLayout.Y_AXIS));
    JLabel title = new JLabel("扫码绑定打印机");
    title.setFont(font(Font.BOLD, 17));
    title.setAlignmentX(JLabel.LEFT_ALIGNMENT);
    qrRight.add(title);
    qrRight.add(Box.createVerticalStrut(6));
    for (String line :
        new String[] {
          "1. 打开小程序 → 打印机页 → 「扫码绑定打印机」",
          "2. 扫描左侧二维码，确认后即可绑定本设备",
          "3. 绑定后即可在小程序选择本设备的打印机打印"
        }) {
      JLabel hint = new JLabel(line);
      hint.setFont(font(Font.PLAIN, 13));
      hint.setForeground(TEXT_SUB);
      hint.setAlignmentX(JLabel.LEFT_ALIGNMENT);
      qrRight.add(hint);
    }
    qrRight.add(Box.createVerticalStrut(10));
    JPanel codeRow = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 4));
    codeRow.setOpaque(false);
    codeRow.setAlignmentX(JPanel.LEFT_ALIGNMENT);
    codeRow.add(new JLabel("绑定码"));
    bindCodeLabel.setFont(font(Font.BOLD, 22));
    bindCodeLabel.setForeground(ACCENT);
    codeRow.add(bindCodeLabel);
    bindCountdownLabel.setFont(font(Font.PLAIN, 12));
    bindCountdownLabel.setForeground(TEXT_SUB);
    codeRow.add(bindCountdownLabel);
    refreshQrButton.addActionListener(event -> requestBindCode());
    codeRow.add(refreshQrButton);
    qrRight.add(codeRow);
    bindStatusHint.setFont(font(Font.PLAIN, 12));
    bindStatusHint.setForeground(RED);
    bindStatusHint.setAlignmentX(JLabel.LEFT_ALIGNMENT);
    qrRight.add(bindStatusHint);
    qrCard.add(qrRight, BorderLayout.CENTER);
    addToPage(page, qrCard);

    // 已绑定用户
    JPanel usersCard = card(new BorderLayout(8, 8));
    // The header is built with the shared label, so later setText calls from showBindings change
    // the header text in place.
    usersCard.add(sectionHeaderDynamic(boundCountLabel, "刷新", event -> refreshBindingsAsync(true)), BorderLayout.NORTH);
    boundTable.setRowHeight(26);
    boundTable.getTableHeader().setFont(font(Font.PLAIN, 12));
    usersCard.add(new JScrollPane(boundTable), BorderLayout.CENTER);
    JPanel usersActions = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 6));
    usersActions.setOpaque(false);
    deleteBindingButton.addActionListener(event -> deleteSelectedBinding());
    usersActions.add(deleteBindingButton);
    JLabel note = new JLabel("删除后该用户将无法使用本设备的打印机，可重新扫码绑定。");
    note.setFont(font(Font.PLAIN, 12));
    note.setForeground(TEXT_SUB);
    usersActions.add(note);
    usersCard.add(usersActions, BorderLayout.SOUTH);
    addToPage(page, usersCard);

    return page;
  }

  /** 倒计时（到 0 时自动重新生成绑定码）+ 用户列表轮询。 */
  private void installBindingTimers() {
    // Ticks once a second. The countdown only runs while positive: above 10 it shows a plain
    // countdown, from 10 down to 1 a red warning, and at 0 the code is cleared and a new one is
    // requested. A failed request sets the count to 10, so it retries ten seconds later.
    bindCountdownTimer =
        new javax.swing.Timer(
            1000,
            event -> {
              if (countdownSeconds > 0) {
                countdownSeconds--;
                if (countdownSeconds > 10) {
                  bindCountdownLabel.setText(countdownSeconds + " 秒后自动刷新");
                  bindCountdownLabel.setForeground(TEXT_SUB);
                } else if (countdownSeconds > 0) {
                  bindCountdownLabel.setText("⚠ 仅剩 " + countdownSeconds + " 秒，请尽快扫码");
                  bindCountdownLabel.setForeground(RED);
                }
                if (countdownSeconds == 0) {
                  bindCountdownLabel.setText("二维码已过期，正在自动刷新…");
                  bindStatusHint.setText("上一个绑定码已过期作废（绑定码 60 秒有效），已自动生成新码");
                  currentBindCode = null;
                  requestBindCode();
                }
              }
            });
    bindCountdownTimer.start();
    // Every 60 seconds a registered device reloads its binding list quietly. Failures are not
    // shown because the refresh is not manual.
    bindingsPollTimer =
        new javax.swing.Timer(
            60000,
            event -> {
              if (config.registered()) {
                refreshBindingsAsync(false);
              }
            });
    bindingsPollTimer.start();
  }

  /**
   * Returns the key of the first selected nav button, or the overview key when none is selected.
   */
  private String currentPage() {
    for (Map.Entry<String, JToggleButton> entry : navButtons.entrySet()) {
      if (entry.getValue().isSelected()) {
        return entry.getKey();
      }
    }
    return PAGE_OVERVIEW;
  }

  /**
   * Only a registered device requests a bind code here.
   */
  private void startBindCodeLoop() {
    if (config.registered()) {
      requestBindCode();
    }
  }

  /**
   * An unregistered device gets a hint instead of a request. Otherwise the refresh button is
   * disabled until the worker finishes, and the finally block re-enables it on the event thread
   * whether the request succeeded or failed.
   */
  private void requestBindCode() {
    if (!config.registered()) {
      bindStatusHint.setText("设备尚未接入服务端，请先在「设置」完成首次接入");
      return;
    }
    refreshQrButton.setEnabled(false);
    new Thread(
            () -> {
              try {
                AgentController.BindCodeInfo info = controller.createBindCode();
                SwingUtilities.invokeLater(() -> showBindCode(info));
              } catch (Exception e) {
                // On failure the offline placeholder returns, the code is cleared, and the count
                // is set to 10 so the countdown timer retries on its own.
                SwingUtilities.invokeLater(
                    () -> {
                      qrLabel.setIcon(offlineQrIcon());
                      bindCodeLabel.setText("--------");
                      currentBindCode = null;
                      bindStatusHint.setText("生成绑定码失败：" + e.getMessage());
                      bindCountdownLabel.setText("");
                      countdownSeconds = 10;
                    });
              } finally {
                SwingUtilities.invokeLater(() -> refreshQrButton.setEnabled(true));
              }
            },
            "agent-bindcode")
        .start();
  }

  /**
   * Stores the code first so setConnected sees a valid one, then restarts the countdown and
   * renders the 220-pixel QR image.
   */
  private void showBindCode(AgentController.BindCodeInfo info) {
    currentBindCode = info.code();
    bindStatusHint.setText("");
    bindCodeLabel.setText(info.code());
    // The TTL is clamped to at least 5 seconds before the int cast. For example, a TTL of 0 shows
    // a 5-second countdown, while 60 shows 60.
    countdownSeconds = (int) Math.max(5, info.ttlSeconds());
    qrLabel.setIcon(new ImageIcon(createQrImage(bindQrContent(info.code()), 220)));
  }

  /** 二维码载荷：小程序扫码后解析此地址即可绑定。 */
  private String bindQrContent(String code) {
    // Payload format is a evlatra bind URI with v=1, the server URL without its trailing slash,
    // and the code. The values are concatenated as they are.
    return "evlatra://bind?v=1"
        + "&server="
        + config.stripTrailingSlash(config.serverUrl())
        + "&code="
        + code;
  }

  /**
   * Asks ZXing for a matrix of exactly size by size pixels with a one-module quiet zone. Each
   * matrix bit is then copied into an RGB image, with set bits drawn dark and clear bits white.
   */
  private BufferedImage createQrImage(String content, int size) {
    try {
      BitMatrix matrix =
          new QRCodeWriter()
              .encode(content, BarcodeFormat.QR_CODE, size, size, Map.of(EncodeHintType.MARGIN, 1));
      BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
      for (int x = 0; x < size; x++) {
        for (int y = 0; y < size; y++) {
          image.setRGB(x, y, matrix.get(x, y) ? 0x1f2937 : 0xffffff);
        }
      }
      return image;
    } catch (Exception e) {
      BufferedImage fallback = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
      Graphics2D g = fallback.createGraphics();
      g.setColor(Color.WHITE);
      g.fillRect(0, 0, size, size);
      g.setColor(RED);
      g.drawString("二维码生成失败", 20, size / 2);
      g.dispose();
      return fallback;
    }
  }

  /** 服务未连接时的占位二维码（定位角样式）。 */
  private ImageIcon offlineQrIcon() {
    // Draws a fake QR pattern: a frame, three finder-style corners, and 90 random squares of 5 to
    // 8 pixels inside a 30-pixel margin. Squares that would sit on a corner are skipped.
    int size = 220;
    BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setColor(Color.WHITE);
    g.fillRect(0, 0, size, size);
    g.setColor(new Color(0xd1d5db));
    g.setStroke(new BasicStroke(3));
    g.drawRect(20, 20, size - 40, size - 40);
    int[][] corners = {{38, 38}, {size - 38, 38}, {38, size - 38}};
    for (int[] c : corners) {
      g.drawRect(c[0] - 14, c[1] - 14, 28, 28);
      g.fillRect(c[0] - 5, c[1] - 5, 10, 10);
    }
    // A fixed seed makes the placeholder pattern the same on every call.
    java.util.Random random = new java.util.Random(7);
    for (int i = 0; i < 90; i++) {
      int x = 30 + random.nextInt(size - 60);
      int y = 30 + random.nextInt(size - 60);
      if (nearCorner(x, y, corners)) {
        continue;
      }
      int cell = 5 + random.nextInt(4);
      g.fillRect(x, y, cell, cell);
    }
    g.setColor(new Color(0x9ca3af));
    g.setFont(font(Font.BOLD, 13));
    String text = "等待连接服务端";
    // The text is centred horizontally using the current font's measured width.
    g.drawString(text, (size - g.getFontMetrics().stringWidth(text)) / 2, size / 2 + 4);
    g.dispose();
    return new ImageIcon(image);
  }

  /**
   * True when the point is less than 22 pixels from a corner centre on both axes, so squares stay
   * out of a 44-by-44 box around each finder mark.
   */
  private boolean nearCorner(int x, int y, int[][] corners) {
    for (int[] c : corners) {
      if (Math.abs(x - c[0]) < 22 && Math.abs(y - c[1]) < 22) {
        return true;
      }
    }
    return false;
  }

  /**
   * The manual flag only controls whether a failure is shown. Timer and event-driven refreshes
   * fail silently and leave the old list in place.
   */
  private void refreshBindingsAsync(boolean manual) {
    if (!config.registered()) {
      bindStatusHint.setText("设备尚未接入服务端，绑定后才能在此展示用户");
      return;
    }
    new Thread(
            () -> {
              try {
                List<AgentController.AgentBindingInfo> list = controller.fetchBindings();
                SwingUtilities.invokeLater(() -> showBindings(list));
              } catch (Exception e) {
                if (manual) {
                  SwingUtilities.invokeLater(() -> bindStatusHint.setText("查询绑定用户失败：" + e.getMessage()));
                }
              }
            },
            "agent-bindings")
        .start();
  }

  /** 绑定有变化时由控制器推送：刷新列表，新绑定时弹托盘提示。 */
  private void onBindingChanged(Map<String, Object> event) {
    // The controller pushes a map with action and nickname keys. A blank or missing nickname gives
    // an empty name part, and the list is reloaded for every action, including unknown ones.
    SwingUtilities.invokeLater(
        () -> {
          String action = String.valueOf(event.getOrDefault("action", ""));
          Object nickname = event.get("nickname");
          // For a nickname such as Ann, the name part is 「Ann」 in corner brackets; otherwise it is
          // empty.
          String who = (nickname == null || String.valueOf(nickname).isBlank()) ? "" : "「" + nickname + "」";
          if ("BOUND".equals(action)) {
            updateStatus("新用户绑定成功" + who);
            showTrayBalloon("绑定成功", "用户" + who + "已绑定本设备，现在可以使用本机打印机了");
          } else if ("UNBOUND".equals(action)) {
            updateStatus("绑定已删除" + who);
          }
          refreshBindingsAsync(false);
        });
  }

  /**
   * No-op without a tray icon. Runtime errors from the platform's notification call are swallowed
   * so a failed balloon does not break the binding flow.
   */
  private void showTrayBalloon(String title, String text) {
    if (trayIcon == null) {
      return;
    }
    try {
      trayIcon.displayMessage(title, text, java.awt.TrayIcon.MessageType.INFO);
    } catch (RuntimeException ignored) {
    }
  }

  /**
   * Rebuilds boundUsers and the table in the same order, then overwrites the store's local copy
   * with the same list. The delete button stays enabled only while at least one binding exists.
   */
  private void showBindings(List<AgentController.AgentBindingInfo> list) {
    boundUsers.clear();
    boundUsers.addAll(list);
    List<AgentStore.BoundUser> local = new ArrayList<>();
    boundTableModel.setRowCount(0);
    for (AgentController.AgentBindingInfo info : list) {
      boundTableModel.addRow(new Object[] {info.nickname(), info.userId(), info.boundAt()});
      local.add(new AgentStore.BoundUser(info.userId(), info.nickname(), info.boundAt()));
    }
    store.replaceBoundUsers(local);
    boundCountLabel.setText("已绑定 " + list.size() + " 位用户");
    deleteBindingButton.setEnabled(!list.isEmpty());
  }

  /**
   * The table row indexes boundUsers directly because no sorter reorders the view. The bounds
   * check also covers a list that changed after the selection was made.
   */
  private void deleteSelectedBinding() {
    int row = boundTable.getSelectedRow();
    if (row < 0 || row >= boundUsers.size()) {
      updateStatus("请先选择要删除的绑定");
      return;
    }
    AgentController.AgentBindingInfo info = boundUsers.get(row);
    int confirm =
        JOptionPane.showConfirmDialog(
            this,
            "确定删除用户「" + info.nickname() + "」的绑定吗？删除后其将无法使用本设备的打印机。",
            "删除绑定",
            JOptionPane.OK_CANCEL_OPTION);
    if (confirm != JOptionPane.OK_OPTION) {
      return;
    }
    // The button stays disabled during the request. On success the refreshed list re-enables it
    // when bindings remain, and on failure it is re-enabled directly.
    deleteBindingButton.setEnabled(false);
    deletingBindings.add(info.bindingId());
    new Thread(
            () -> {
              try {
                controller.removeBinding(info.bindingId());
                SwingUtilities.invokeLater(
                    () -> {
                      updateStatus("已删除绑定：" + info.nickname());
                      refreshBindingsAsync(false);
                    });
              } catch (Exception e) {
                SwingUtilities.invokeLater(
                    () -> {
                      updateStatus("删除绑定失败：" + e.getMessage());
                      deleteBindingButton.setEnabled(true);
                    });
              } finally {
                deletingBindings.remove(info.bindingId());
              }
            },
            "agent-unbind")
        .start();
  }

  // ================= history =================

  private JPanel buildHistoryPage() {
    // The subtitle is blank, so pageContainer adds only the title.
    JPanel page = pageContainer("打印历史", "");
    JPanel historyCard = card(new BorderLayout(8, 8));
    historyCard.add(sectionHeaderDynamic(new JLabel("打印历史"), "刷新", event -> reloadHistory()), BorderLayout.NORTH);
    historyTable.setRowHeight(26);
    historyTable.getTableHeader().setFont(font(Font.PLAIN, 12));
    historyTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    historyCard.add(new JScrollPane(historyTable), BorderLayout.CENTER);
    JPanel actions = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 6));
    actions.setOpaque(false);
    JButton clear = new JButton("清除历史");
    // Clearing is confirmed first because it also deletes the local job folders, as
    // clearHistoryAndFiles does.
    clear.addActionListener(
        event -> {
          int confirm =
              JOptionPane.showConfirmDialog(
                  this,
                  "确定清除全部打印历史吗？本地保存的打印文件也会同步删除，且不可恢复。",
                  "清除历史",
                  JOptionPane.OK_CANCEL_OPTION);
          if (confirm != JOptionPane.OK_OPTION) {
            return;
          }
          clearHistoryAndFiles();
        });
    actions.add(clear);
    JLabel note = new JLabel("右键任务可重打印、打开所在文件夹或删除；清除历史会同步删除本地打印文件。");
    note.setFont(font(Font.PLAIN, 12));
    note.setForeground(TEXT_SUB);
    actions.add(note);
    historyCard.add(actions, BorderLayout.SOUTH);
    installHistoryPopup();
    addToPage(page, historyCard);
    return page;
  }

  private void installHistoryPopup() {
    JPopupMenu popup = new JPopupMenu();
    JMenuItem reprint = new JMenuItem("重打印");
    reprint.addActionListener(event -> reprintHistorySelection());
    JMenuItem openFolder = new JMenuItem("打开文件所在的文件夹");
    openFolder.addActionListener(event -> openHistoryFolder());
    JMenuItem delete = new JMenuItem("删除");
    delete.addActionListener(event -> deleteHistorySelection());
    popup.add(reprint);
    popup.add(openFolder);
    popup.addSeparator();
    popup.add(delete);
    // The popup is checked on both press and release because platforms differ in which event is
    // the popup trigger. The clicked row is selected first so the menu actions act on it.
    historyTable.addMouseListener(
        new MouseAdapter() {
          @Override
          public void mousePressed(MouseEvent e) { maybeShow(e, popup); }

          @Override
          public void mouseReleased(MouseEvent e) { maybeShow(e, popup); }

          private void maybeShow(MouseEvent e, JPopupMenu menu) {
            if (!e.isPopupTrigger()) {
              return;
            }
            int row = historyTable.rowAtPoint(e.getPoint());
            if (row < 0) {
              return;
            }
            historyTable.setRowSelectionInterval(row, row);
            menu.show(historyTable, e.getX(), e.getY());
          }
        });
  }

  /**
   * Rebuilds all three views from up to 500 stored rows. Each row goes to index 0, so the final
   * order is the reverse of the store's. For example, store order A, B, C ends as C, B, A in both
   * the table and historyRowList.
   */
  private void reloadHistory() {
    historyTableModel.setRowCount(0);
    historyRows.clear();
    historyRowList.clear();
    for (AgentStore.HistoryRow row : store.history(500)) {
      historyRows.put(row.jobId(), row);
      // 与表格同序：表格每行插在最前，列表也插在最前
      historyRowList.add(0, row);
      historyTableModel.insertRow(
          0,
          new Object[] {
            shortTime(row.createdAt()), row.fileName(), row.printer(), row.status(), row.message()
          });
    }
  }

  /**
   * Reduces a timestamp of the form year-month-day hours:minutes:seconds to month-day
   * hours:minutes. Text in any other form is shown as it is, and null gives "-" after the parse
   * throws.
   */
  private String shortTime(String iso) {
    try {
      java.time.LocalDateTime time =
          java.time.LocalDateTime.parse(iso, java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
      return time.format(java.time.format.DateTimeFormatter.ofPattern("MM-dd HH:mm"));
    } catch (Exception e) {
      return iso == null ? "-" : iso;
    }
  }

  /**
   * Keeps at most the first 8 characters. For example, abcdef123456 becomes abcdef12, and null
   * becomes "-".
   */
  private String shortId(String jobId) {
    return jobId == null ? "-" : jobId.substring(0, Math.min(8, jobId.length()));
  }

  /**
   * The view row is converted to a model row before indexing, then checked against the list's
   * bounds. That keeps a stale or out-of-range selection from throwing.
   */
  private AgentStore.HistoryRow selectedHistoryRow() {
    int viewRow = historyTable.getSelectedRow();
    if (viewRow < 0) {
      return null;
    }
    int row = historyTable.convertRowIndexToModel(viewRow);
    if (row < 0 || row >= historyRowList.size()) {
      return null;
    }
    return historyRowList.get(row);
  }

  private void reprintHistorySelection() {
    AgentStore.HistoryRow selected = selectedHistoryRow();
    if (selected == null) {
      updateStatus("请先选择一条打印历史");
      return;
    }
    // The payload is the job JSON that onJobUpdate stored through controller.serializeJob. It is
    // parsed back and handed to controller.reprint.
    String payload = selected.payload();
    if (payload == null || payload.isBlank()) {
      updateStatus("该任务缺少原始信息（旧数据或已被清理），无法重打印");
      return;
    }
    try {
      PrintJobMessage job = controller.parseJob(payload);
      controller.reprint(job);
      updateStatus("已提交重打印：" + job.fileName());
    } catch (IOException e) {
      updateStatus("重打印失败：" + e.getMessage());
    }
  }

  private void openHistoryFolder() {
    AgentStore.HistoryRow selected = selectedHistoryRow();
    if (selected == null) {
      updateStatus("请先选择一条打印历史");
      return;
    }
    // Each job's files sit in a folder named after its job ID under the current jobs directory.
    Path dir = config.jobsDirectory().resolve(selected.jobId());
    if (!Files.isDirectory(dir)) {
      updateStatus("该任务的本地文件已不存在");
      return;
    }
    openFolder(dir);
  }

  private void deleteHistorySelection() {
    AgentStore.HistoryRow selected = selectedHistoryRow();
    if (selected == null) {
      updateStatus("请先选择一条打印历史");
      return;
    }
    int confirm =
        JOptionPane.showConfirmDialog(
            this,
            "确定删除这条打印历史吗？对应的本地文件也会一并删除。",
            "删除打印历史",
            JOptionPane.OK_CANCEL_OPTION);
    if (confirm != JOptionPane.OK_OPTION) {
      return;
    }
    // The store, the job folder and both in-memory views are updated together. The same index is
    // removed from historyRowList and the table model so they stay aligned.
    store.deleteHistory(selected.jobId());
    deleteJobDirectory(selected.jobId());
    historyRows.remove(selected.jobId());
    // indexOf compares with equals. If nothing matches, the table is left unchanged while the
    // store row and folder are already gone.
    int index = historyRowList.indexOf(selected);
    if (index >= 0) {
      historyRowList.remove(index);
      historyTableModel.removeRow(index);
    }
    updateStatus("已删除打印历史及本地文件：" + selected.fileName());
  }

  /**
   * Deletes every subdirectory of the jobs root, whether or not it appears in history, but leaves
   * loose files at the top level. A listing error is reported, yet the stored history is cleared
   * anyway.
   */
  private void clearHistoryAndFiles() {
    Path jobsRoot = config.jobsDirectory();
    if (Files.isDirectory(jobsRoot)) {
      try (Stream<Path> stream = Files.list(jobsRoot)) {
        for (Path dir : stream.filter(Files::isDirectory).toList()) {
          deleteDirectory(dir);
        }
      } catch (IOException e) {
        updateStatus("清理本地打印文件失败：" + e.getMessage());
      }
    }
    store.clearHistory();
    reloadHistory();
    updateStatus("打印历史及本地打印文件已清除");
  }

  /** 同步删除任务对应的本地文件夹（jobsDirectory/<jobId>）。 */
  private void deleteJobDirectory(String jobId) {
    // The ID must consist of letters, digits, dots, underscores or hyphens before it is used as a
    // path segment.
    if (jobId == null || !jobId.matches("[A-Za-z0-9._-]+")) {
      return;
    }
    // Both paths are normalised, and the target must still lie under the root. For example, the ID
    // ".." passes the pattern but normalises to the parent of the root and is refused.
    Path jobsRoot = config.jobsDirectory().toAbsolutePath().normalize();
    Path dir = jobsRoot.resolve(jobId).normalize();
    if (!dir.startsWith(jobsRoot)) {
      return;
    }
    deleteDirectory(dir);
  }

  /**
   * Files are deleted as they are visited and each directory after its contents. The first
   * IOException ends the walk and is swallowed, which can leave a partly deleted folder.
   */
  private void deleteDirectory(Path dir) {
    try {
      Files.walkFileTree(
          dir,
          new SimpleFileVisitor<>() {
            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs)
                throws IOException {
              Files.deleteIfExists(file);
              return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult postVisitDirectory(Path directory, IOException exc)
                throws IOException {
              Files.deleteIfExists(directory);
              return FileVisitResult.CONTINUE;
            }
          });
    } catch (IOException ignored) {
    }
  }

  /**
   * Uses Desktop's open action where it is supported and otherwise starts explorer.exe. If the
   * first attempt throws, explorer.exe is tried once more, and only if that also fails is the
   * first error shown.
   */
  private void openFolder(Path dir) {
    try {
      if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
        Desktop.getDesktop().open(dir.toFile());
      } else {
        new ProcessBuilder("explorer.exe", dir.toString()).start();
      }
    } catch (Exception e) {
      try {
        new ProcessBuilder("explorer.exe", dir.toString()).start();
      } catch (Exception ignored) {
        updateStatus("打开文件夹失败：" + e.getMessage());
      }
    }
  }

  // ================= settings =================

  private JPanel buildSettingsPage() {
    JPanel page = pageContainer("设置", "常规偏好与连接设置");
    JPanel generalCard = card(new BorderLayout());
    JPanel rows = new JPanel();
    rows.setOpaque(false);
    rows.setLayout(new BoxLayout(rows, BoxLayout.Y_AXIS));
    autostartSwitch = new ToggleSwitch(config.autostartEnabled());
    // The preference is saved at once, while the system registration runs on a worker thread. A
    // failure is reported only when enabling, and the switch keeps its new position either way.
    autostartSwitch.onChange(
        () -> {
          boolean on = autostartSwitch.isSelected();
          config.setAutostartEnabled(on);
          // 放后台线程设置自启，避免阻塞 UI
          new Thread(
                  () -> {
                    boolean ok = AutostartManager.setEnabled(on);
                    SwingUtilities.invokeLater(
                        () -> {
                          syncToggleLabels();
                          if (!ok && on) {
                            updateStatus("开机自启设置失败：可能不是安装版或系统策略限制");
                          }
                        });
                  },
                  "agent-autostart-toggle")
              .start();
        });
    rows.add(settingRow("power", "开机自动启动", "登录 Windows 后自动运行云打印代理", autostartSwitch));
    keepAwakeSwitch = new ToggleSwitch(config.keepAwakeEnabled());
    // Keep-awake is applied synchronously on the event thread, unlike autostart.
    keepAwakeSwitch.onChange(
        () -> {
          boolean on = keepAwakeSwitch.isSelected();
          config.setKeepAwakeEnabled(on);
          KeepAwake.setEnabled(on);
          syncToggleLabels();
          updateStatus(on ? "已开启防休眠：电脑不会因空闲休眠" : "已关闭防休眠");
        });
    rows.add(settingDivider());
    rows.add(settingRow("moon", "防止电脑休眠", "休眠会导致电脑无法接收打印任务（强烈推荐开启）", keepAwakeSwitch));
    autoUpdateSwitch = new ToggleSwitch(config.autoUpdateEnabled());
    // Changing the switch only enables or disables the background service. Manual checks still
    // work when it is off.
    autoUpdateSwitch.onChange(
        () -> {
          boolean on = autoUpdateSwitch.isSelected();
          config.setAutoUpdateEnabled(on);
          autoUpdateService.setEnabled(on);
          syncToggleLabels();
          updateStatus(on ? "已开启自动更新：发现新版本会静默下载并自动安装" : "已关闭自动更新，可随时点「检查更新」手动升级");
        });
    rows.add(settingDivider());
    rows.add(settingRow("refresh", "自动更新", "发现新版本后静默下载并自动安装（有打印任务时延后），也可手动检查", autoUpdateSwitch));
    rows.add(settingDivider());
    rows.add(jobsPathRow());
    rows.add(settingDivider());
    rows.add(versionRow());
    generalCard.add(rows, BorderLayout.CENTER);
    addToPage(page, generalCard);
    // State labels are filled after every row has been built, because settingRow assigns them one
    // by one.
    syncToggleLabels();
    return page;
  }

  /**
   * The toggle is compared by identity with the three switch fields to decide which state label it
   * owns. Each switch must therefore be assigned to its field before its row is built.
   */
  private JPanel settingRow(String iconType, String title, String subtitle, ToggleSwitch toggle) {
    JPanel row = new JPanel(new BorderLayout(12, 0));
    row.setOpaque(false);
    row.setBorder(BorderFactory.createEmptyBorder(12, 2, 12, 2));
    row.setMaximumSize(new Dimension(Integer.MAX_VALUE, 68));
    JPanel left = new JPanel(new BorderLayout(12, 0));
    left.setOpaque(false);
    left.add(iconBubble(iconType), BorderLayout.WEST);
    left.add(settingText(title, subtitle, null), BorderLayout.CENTER);
    row.add(left, BorderLayout.CENTER);

    JPanel right = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 0));
    right.setOpaque(false);
    JLabel state = new JLabel();
    state.setFont(font(Font.PLAIN, 12));
    state.setForeground(TEXT_SUB);
    right.add(state);
    right.add(toggle);
    row.add(right, BorderLayout.EAST);
    if (toggle == autostartSwitch) {
      autostartStateLabel = state;
    } else if (toggle == keepAwakeSwitch) {
      keepAwakeStateLabel = state;
    } else if (toggle == autoUpdateSwitch) {
      autoUpdateStateLabel = state;
    }
    return row;
  }

  /**
   * Shows the current jobs directory, with buttons to change it or open it.
   */
  private JPanel jobsPathRow() {
    JPanel row = new JPanel(new BorderLayout(12, 0));
    row.setOpaque(false);
    row.setBorder(BorderFactory.createEmptyBorder(12, 2, 12, 2));
    row.setMaximumSize(new Dimension(Integer.MAX_VALUE, 72));
    JPanel left = new JPanel(new BorderLayout(12, 0));
    left.setOpaque(false);
    left.add(iconBubble("folder"), BorderLayout.WEST);
    jobsPathLabel = new JLabel();
    jobsPathLabel.setFont(font(Font.PLAIN, 12));
    jobsPathLabel.setForeground(TEXT_SUB);
    left.add(settingText("打印文件存储路径", null, jobsPathLabel), BorderLayout.CENTER);
    row.add(left, BorderLayout.CENTER);
    JPanel right = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 0));
    right.setOpaque(false);
    JButton change = new JButton("更改");
    change.addActionListener(event -> chooseJobsDirectory());
    JButton open = new JButton("打开");
    open.addActionListener(event -> openJobsDirectory());
    right.add(change);
    right.add(open);
    row.add(right, BorderLayout.EAST);
    updateJobsPathLabel();
    return row;
  }

  /**
   * Creates the version label, spinner, state label and check button that the update helpers write
   * to. It refreshes the label once at the end.
   */
  private JPanel versionRow() {
    JPanel row = new JPanel(new BorderLayout(12, 0));
    row.setOpaque(false);
    row.setBorder(BorderFactory.createEmptyBorder(12, 2, 12, 2));
    row.setMaximumSize(new Dimension(Integer.MAX_VALUE, 72));
    JPanel left = new JPanel(new BorderLayout(12, 0));
    left.setOpaque(false);
    left.add(iconBubble("refresh"), BorderLayout.WEST);
    versionLabel = new JLabel();
    versionLabel.setFont(font(Font.PLAIN, 12));
    versionLabel.setForeground(TEXT_SUB);
    left.add(settingText("当前版本", null, versionLabel), BorderLayout.CENTER);
    row.add(left, BorderLayout.CENTER);
    JPanel right = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 0));
    right.setOpaque(false);
    updateSpinner = new Spinner(new Color(0x2f6fed));
    updateSpinner.setVisible(false);
    right.add(updateSpinner);
    updateStateLabel = new JLabel();
    updateStateLabel.setFont(font(Font.PLAIN, 12));
    updateStateLabel.setForeground(TEXT_SUB);
    right.add(updateStateLabel);
    checkUpdateButton = new JButton("检查更新");
    checkUpdateButton.addActionListener(event -> checkUpdatesManually());
    right.add(checkUpdateButton);
    row.add(right, BorderLayout.EAST);
    refreshVersionLabel();
    return row;
  }

  /** 轻量转圈指示器：忙碌时插在更新状态旁，表示正在检查/下载。 */
  private static final class Spinner extends JComponent {
    private static final int SEGMENTS = 12;
    private int angle;
    private final Color color;
    private final javax.swing.Timer timer;

    Spinner(Color color) {
      this.color = color;
      setOpaque(false);
      Dimension size = new Dimension(16, 16);
      setPreferredSize(size);
      setMinimumSize(size);
      setMaximumSize(size);
      // Advances 30 degrees (360 / 12) every 70 ms, so one full turn takes 840 ms. The timer is
      // created stopped.
      this.timer = new javax.swing.Timer(70, e -> {
        angle = (angle + 360 / SEGMENTS) % 360;
        repaint();
      });
    }

    void startSpin() {
      if (!timer.isRunning()) {
        timer.start();
      }
    }

    void stopSpin() {
      timer.stop();
    }

    @Override
    protected void paintComponent(Graphics g) {
      Graphics2D g2 = (Graphics2D) g.create();
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g2.setStroke(new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
      // For the 16-pixel size, size is 14, so spokes run from radius 3 to radius 7 around the
      // centre.
      int size = Math.min(getWidth(), getHeight()) - 2;
      int cx = getWidth() / 2;
      int cy = getHeight() / 2;
      int inner = size / 2 - 4;
      int outer = size / 2;
      for (int i = 0; i < SEGMENTS; i++) {
        // 拖尾效果：用递增的透明度依次勾出不同亮度的辐条
        int alpha = 40 + (i * 200 / (SEGMENTS - 1));
        g2.setColor(
            new Color(
                color.getRed(), color.getGreen(), color.getBlue(), Math.min(255, alpha)));
        // Each spoke sits 30 degrees past the previous one, offset by the current angle, so the
        // brightest spoke moves with the timer.
        double rad = Math.toRadians((angle + i * (360 / SEGMENTS)) % 360);
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);
        g2.drawLine(
            cx + (int) Math.round(cos * inner),
            cy + (int) Math.round(sin * inner),
            cx + (int) Math.round(cos * outer),
            cy + (int) Math.round(sin * outer));
      }
      g2.dispose();
    }
  }

  /**
   * Stacks a title with an optional grey subtitle and an optional caller-owned label. The caller
   * keeps the label so it can update the text later.
   */
  private JPanel settingText(String title, String subtitle, JLabel extra) {
    JPanel box = new JPanel();
    box.setOpaque(false);
    box.setLayout(new BoxLayout(box, BoxLayout.Y_AXIS));
    JLabel titleLabel = new JLabel(title);
    titleLabel.setFont(font(Font.PLAIN, 14));
    titleLabel.setForeground(TEXT);
    titleLabel.setAlignmentX(JLabel.LEFT_ALIGNMENT);
    box.add(titleLabel);
    if (subtitle != null) {
      JLabel sub = new JLabel(subtitle);
      sub.setFont(font(Font.PLAIN, 12));
      sub.setForeground(TEXT_SUB);
      sub.setAlignmentX(JLabel.LEFT_ALIGNMENT);
      box.add(Box.createVerticalStrut(2));
      box.add(sub);
    }
    if (extra != null) {
      extra.setAlignmentX(JLabel.LEFT_ALIGNMENT);
      box.add(Box.createVerticalStrut(2));
      box.add(extra);
    }
    return box;
  }

  /**
   * One-pixel line whose maximum height is 1, so the vertical BoxLayout never stretches it.
   */
  private JComponent settingDivider() {
    JPanel line = new JPanel();
    line.setOpaque(false);
    line.setLayout(new BoxLayout(line, BoxLayout.Y_AXIS));
    JPanel bar = new JPanel();
    bar.setBackground(LINE);
    bar.setMaximumSize(new Dimension(Integer.MAX_VALUE, 1));
    bar.setPreferredSize(new Dimension(1, 1));
    line.add(bar);
    line.setMaximumSize(new Dimension(Integer.MAX_VALUE, 1));
    return line;
  }

  /**
   * Draws a small glyph on a rounded 36-pixel tile. Any type other than power, moon or refresh,
   * including folder, falls through to the default shape.
   */
  private JComponent iconBubble(String type) {
    JComponent bubble =
        new JComponent() {
          @Override
          protected void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(new Color(0xf2f4f8));
            g2.fillRoundRect(0, 0, getWidth(), getHeight(), 10, 10);
            g2.setColor(new Color(0x4b5563));
            g2.setStroke(new BasicStroke(1.6f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            int cx = getWidth() / 2;
            int cy = getHeight() / 2;
            switch (type) {
              case "power" -> {
                g2.drawOval(cx - 6, cy - 6, 12, 12);
                g2.drawLine(cx, cy - 10, cx, cy - 2);
              }
              case "moon" -> g2.drawArc(cx - 8, cy - 8, 16, 16, 60, 250);
              case "refresh" -> {
                g2.drawArc(cx - 7, cy - 7, 14, 14, 40, 280);
                g2.drawLine(cx + 5, cy - 8, cx + 8, cy - 5);
                g2.drawLine(cx + 8, cy - 5, cx + 4, cy - 5);
              }
              default -> {
                g2.drawRect(cx - 8, cy - 5, 16, 11);
                g2.drawLine(cx - 8, cy - 5, cx - 5, cy - 8);
                g2.drawLine(cx - 5, cy - 8, cx - 1, cy - 8);
                g2.drawLine(cx - 1, cy - 8, cx + 1, cy - 5);
              }
            }
            g2.dispose();
          }
        };
    bubble.setPreferredSize(new Dimension(36, 36));
    bubble.setMinimumSize(new Dimension(36, 36));
    bubble.setMaximumSize(new Dimension(36, 36));
    return bubble;
  }

  /**
   * Each label is null-checked because this can run while the settings rows are still being built.
   */
  private void syncToggleLabels() {
    if (autostartStateLabel != null) {
      autostartStateLabel.setText(autostartSwitch.isSelected() ? "开" : "关");
    }
    if (keepAwakeStateLabel != null) {
      keepAwakeStateLabel.setText(keepAwakeSwitch.isSelected() ? "开" : "关");
    }
    if (autoUpdateStateLabel != null) {
      autoUpdateStateLabel.setText(autoUpdateSwitch.isSelected() ? "开" : "关");
    }
  }

  private void updateJobsPathLabel() {
    if (jobsPathLabel != null) {
      jobsPathLabel.setText(config.jobsDirectory().toString());
    }
  }

  /**
   * Both paths are normalised so choosing the current folder does nothing. The target is created
   * before the config changes, so a failed creation leaves the setting as it was.
   */
  private void chooseJobsDirectory() {
    JFileChooser chooser = new JFileChooser();
    chooser.setDialogTitle("选择打印文件存储目录");
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    chooser.setSelectedFile(config.jobsDirectory().toFile());
    if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
      return;
    }
    Path target = chooser.getSelectedFile().toPath().toAbsolutePath().normalize();
    Path current = config.jobsDirectory().toAbsolutePath().normalize();
    if (target.equals(current)) {
      return;
    }
    try {
      Files.createDirectories(target);
    } catch (IOException e) {
      JOptionPane.showMessageDialog(this, "无法创建目录：" + e.getMessage());
      return;
    }
    // The config points at the new folder before migration starts, so new jobs go there while
    // older ones are still being moved.
    config.setJobsDirectory(target);
    updateJobsPathLabel();
    new Thread(() -> migrateJobs(current, target), "agent-jobs-migrate").start();
    updateStatus("存储路径已更新，正在迁移历史文件…");
  }

  /**
   * Moves each top-level entry of the old folder into the new one by name. Entries whose name
   * already exists at the target are skipped and not counted, and each failed move adds to the
   * failure count. An error listing the old folder ends the migration silently.
   */
  private void migrateJobs(Path from, Path to) {
    int moved = 0;
    int failed = 0;
    if (Files.isDirectory(from)) {
      try (Stream<Path> stream = Files.list(from)) {
        for (Path item : (Iterable<Path>) stream::iterator) {
          Path dest = to.resolve(item.getFileName().toString());
          try {
            if (Files.exists(dest)) {
              continue;
            }
            try {
              Files.move(item, dest);
            } catch (java.nio.file.DirectoryNotEmptyException notEmpty) {
              // A non-empty folder cannot be moved to another drive directly: copy it, then delete it.
              copyTree(item, dest);
              deleteDirectory(item);
            }
            moved++;
          } catch (IOException e) {
            failed++;
          }
        }
      } catch (IOException ignored) {
      }
    }
    // Effectively final copies, because the lambda cannot capture the counters changed in the
    // loop.
    int movedCount = moved;
    int failedCount = failed;
    SwingUtilities.invokeLater(
        () ->
            updateStatus(
                "存储路径迁移完成：移动 "
                    + movedCount
                    + " 项"
                    + (failedCount > 0 ? "，失败 " + failedCount + " 项" : "")));
  }

  /** Copies a file or a whole folder tree to target, parents before children. */
  private static void copyTree(Path source, Path target) throws IOException {
    try (Stream<Path> paths = Files.walk(source)) {
      for (Path path : (Iterable<Path>) paths::iterator) {
        Files.copy(path, target.resolve(source.relativize(path).toString()),
            java.nio.file.StandardCopyOption.COPY_ATTRIBUTES);
      }
    }
  }

  /**
   * The directory is created first so opening works even before any job has been saved.
   */
  private void openJobsDirectory() {
    try {
      Path dir = config.jobsDirectory();
      Files.createDirectories(dir);
      Desktop.getDesktop().open(dir.toFile());
    } catch (Exception e) {
      updateStatus("打开目录失败：" + e.getMessage());
    }
  }

  /** 未注册时按本机 MAC 自动向服务端注册。 */
  private void autoRegisterAsync() {
    // On success the bind-code loop and binding list start just as in the registered startup path.
    // On failure the settings page is shown and the user is asked to restart.
    updateStatus("正在按本机 MAC 自动接入服务端…");
    new Thread(
            () -> {
              try {
                controller.autoRegister(config.serverUrl());
                SwingUtilities.invokeLater(
                    () -> {
                      updateStatus("设备已自动接入：" + config.agentId());
                      startBindCodeLoop();
                      refreshBindingsAsync(false);
                    });
              } catch (Exception ex) {
                SwingUtilities.invokeLater(
                    () -> {
                      selectNav(PAGE_SETTINGS);
                      updateStatus(
                          "自动接入失败：" + ex.getMessage() + "，请检查网络后重启程序重试");
                    });
              }
            },
            "agent-auto-register")
        .start();
  }

  // ================= printers / options =================

  private void refreshPrinters() {
    // Reloads printers and rebuilds the table in the same index order. The key column shows the
    // first 12 characters and an ellipsis, and the default column is yes only when the default
    // capability is Boolean.TRUE. Selecting row 0 loads that printer's saved options.
    printers = printerManager.listPrinters();
    printerTableModel.setRowCount(0);
    for (PrinterInfo printer : printers) {
      printerTableModel.addRow(new Object[] {
          printer.name(),
          printer.externalKey().substring(0, 12) + "…",
          Boolean.TRUE.equals(printer.capabilities().get("default")) ? "是" : "否"
      });
    }
    if (!printers.isEmpty()) {
      printerTable.setRowSelectionInterval(0, 0);
    }
    overviewDeviceLabel.setText(config.deviceName());
  }

  private PrinterInfo selectedPrinter() {
    int row = printerTable.getSelectedRow();
    if (row < 0 || row >= printers.size()) {
      return null;
    }
    return printers.get(row);
  }

  /**
   * Same popup-trigger handling as the history table: the row under the cursor is selected first,
   * so the action applies to it.
   */
  private void installPrinterPopup() {
    JPopupMenu popup = new JPopupMenu();
    JMenuItem setDefault = new JMenuItem("设为默认打印机");
    setDefault.addActionListener(event -> setDefaultPrinterAsync());
    popup.add(setDefault);
    printerTable.addMouseListener(
        new MouseAdapter() {
          @Override
          public void mousePressed(MouseEvent e) { maybeShow(e, popup); }

          @Override
          public void mouseReleased(MouseEvent e) { maybeShow(e, popup); }

          private void maybeShow(MouseEvent e, JPopupMenu menu) {
            if (!e.isPopupTrigger()) {
              return;
            }
            int row = printerTable.rowAtPoint(e.getPoint());
            if (row < 0) {
              return;
            }
            printerTable.setRowSelectionInterval(row, row);
            menu.show(printerTable, e.getX(), e.getY());
          }
        });
  }

  /** 设为系统默认打印机：在后台线程执行，成功后刷新列表。 */
  private void setDefaultPrinterAsync() {
    PrinterInfo printer = selectedPrinter();
    if (printer == null) {
      updateStatus("请先选择打印机");
      return;
    }
    new Thread(
            () -> {
              boolean ok = printerManager.setDefaultPrinter(printer.name());
              SwingUtilities.invokeLater(
                  () -> {
                    if (ok) {
                      refreshPrinters();
                      updateStatus("已设为默认打印机：" + printer.name());
                    } else {
                      updateStatus("设置默认打印机失败：请检查系统权限或打印机状态");
                    }
                  });
            },
            "agent-set-default-printer")
        .start();
  }

  /**
   * Options are stored per printer external key, so two printers with the same display name keep
   * separate defaults.
   */
  private void loadSelectedOptions() {
    PrinterInfo printer = selectedPrinter();
    if (printer == null) {
      return;
    }
    PrintOptions options = config.optionsFor(printer.externalKey());
    copiesSpinner.setValue(options.copies());
    duplexBox.setSelectedItem(options.duplex());
    colorBox.setSelected(options.color());
    paperBox.setSelectedItem(options.paperSize());
    orientationBox.setSelectedItem(options.orientation());
  }

  private void saveOptions() {
    PrinterInfo printer = selectedPrinter();
    if (printer == null) {
      updateStatus("请先选择打印机");
      return;
    }
    config.saveOptions(printer.externalKey(), currentOptions());
    updateStatus("已保存 " + printer.name() + " 的默认设置");
  }

  /**
   * The spinner model holds Integer values and the combos hold Strings, which is why these casts
   * hold.
   */
  private PrintOptions currentOptions() {
    return new PrintOptions(
        (Integer) copiesSpinner.getValue(),
        (String) duplexBox.getSelectedItem(),
        colorBox.isSelected(),
        (String) paperBox.getSelectedItem(),
        (String) orientationBox.getSelectedItem());
  }

  /**
   * Calling updateStatus from the worker thread is fine because it posts to the event thread
   * itself. Only the button re-enable needs its own invokeLater.
   */
  private void printTest(JButton button) {
    PrinterInfo printer = selectedPrinter();
    if (printer == null) {
      updateStatus("请先选择打印机");
      return;
    }
    button.setEnabled(false);
    new Thread(
            () -> {
              try {
                printerManager.printTestPage(printer.externalKey(), printer.name(), currentOptions());
                updateStatus("测试页已提交到 " + printer.name());
              } catch (Exception ex) {
                updateStatus("测试打印失败：" + ex.getMessage());
              } finally {
                SwingUtilities.invokeLater(() -> button.setEnabled(true));
              }
            },
            "printer-test")
        .start();
  }

  // ================= job events / status =================

  private void onJobUpdate(PrintJobMessage job, AgentController.JobStatusUpdate update) {
    // 维护在途任务集合：自动更新只在空闲时安装，任务终态从集合移除
    if (update.status() != null) {
      if (update.status().isTerminal()) {
        activeJobIds.remove(job.jobId());
      } else {
        activeJobIds.add(job.jobId());
      }
      if (activeJobIds.isEmpty() && pendingUpdate != null && !updateInstalling) {
        SwingUtilities.invokeLater(this::scheduleInstallWhenIdle);
      }
    }
    // The full job is serialised and saved with each status change, and that payload is what
    // reprintHistorySelection later parses.
    String payload = controller.serializeJob(job);
    store.recordJob(
        job.jobId(),
        job.fileName(),
        job.printerName(),
        update.status().name(),
        update.message(),
        payload);
    SwingUtilities.invokeLater(
        () -> {
          AgentStore.HistoryRow row =
              new AgentStore.HistoryRow(
                  job.jobId(),
                  java.time.LocalDateTime.now().format(
                      java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")),
                  job.fileName(),
                  job.printerName(),
                  update.status().name(),
                  update.message(),
                  payload);
          // put returns the row it replaced. A known job is updated in place, and an unknown job
          // becomes a new top row in both the list and the table.
          AgentStore.HistoryRow previous = historyRows.put(job.jobId(), row);
          if (previous != null) {
            int index = historyRowList.indexOf(previous);
            // The table keeps the same row order as historyRowList, so the same index locates the
            // table row whose status and message are updated.
            if (index >= 0) {
              historyRowList.set(index, row);
              historyTableModel.setValueAt(update.status().name(), index, 3);
              historyTableModel.setValueAt(update.message(), index, 4);
            }
          } else {
            historyRowList.add(0, row);
            historyTableModel.insertRow(
                0,
                new Object[]{
                  LocalDateTime.now().format(TIME_FORMAT),
                  job.fileName(),
                  job.printerName(),
                  update.status().name(),
                  update.message()
                });
          }
        });
  }

  /** 查询本地已处理到终态的任务；未处理或状态异常时返回 null。 */
  private AgentController.JobStatusUpdate lookupHandledJob(String jobId) {
    AgentStore.HistoryRow row = store.job(jobId);
    if (row == null || row.status() == null) {
      return null;
    }
    try {
      JobStatus status = JobStatus.valueOf(row.status());
      if (status == JobStatus.SUCCEEDED || status == JobStatus.FAILED
          || status == JobStatus.CANCELLED) {
        String message = row.message() == null || row.message().isBlank() ? "已处理" : row.message();
        return new AgentController.JobStatusUpdate(status, message);
      }
    } catch (IllegalArgumentException ignored) {
      // 状态值异常：当作未处理
    }
    return null;
  }

  /** 把旧版以 source.* 命名的历史文件，按原始文件名重命名。 */
  private void migrateLegacyFileNames() {
    Path root = config.jobsDirectory();
    if (!Files.isDirectory(root)) {
      return;
    }
    int renamed = 0;
    for (AgentStore.HistoryRow row : store.history(1000)) {
      if (row.fileName() == null || row.fileName().isBlank()) {
        continue;
      }
      Path directory = root.resolve(row.jobId());
      if (!Files.isDirectory(directory)) {
        continue;
      }
      try (Stream<Path> stream = Files.list(directory)) {
        List<Path> files = stream.filter(Files::isRegularFile).toList();
        if (files.size() != 1) {
          continue;
        }
        Path legacy = files.get(0);
        // 只迁移旧版残留的 source.<后缀>，不碰其它文件
        if (!legacy.getFileName().toString().matches("source(\\.[A-Za-z0-9]+)?")) {
          continue;
        }
        Path target = directory.resolve(AgentController.localFileName(row.fileName()));
        if (Files.exists(target)) {
          continue;
        }
        Files.move(legacy, target);
        renamed++;
      } catch (IOException ignored) {
      }
    }
    if (renamed > 0) {
      updateStatus("已按原始文件名整理 " + renamed + " 个历史任务");
    }
  }

  /**
   * Callable from any thread because it always posts to the event thread. The label shows at most
   * 24 characters, while the tooltip keeps the full message.
   */
  private void updateStatus(String message) {
    SwingUtilities.invokeLater(
        () -> {
          navStatusLabel.setText(ellipsize(message, 24));
          navStatusLabel.setToolTipText(message);
        });
  }

  /**
   * For text longer than max, the first max - 1 characters plus "…" are kept. For example, a
   * 30-character text with max 24 yields 23 characters and the ellipsis.
   */
  private static String ellipsize(String text, int max) {
    if (text == null) {
      return "";
    }
    return text.length() <= max ? text : text.substring(0, max - 1) + "…";
  }

  private void onConnectionChange(boolean up) {
    SwingUtilities.invokeLater(() -> setConnected(up));
  }

  /**
   * Overwrites whatever updateStatus last wrote to the sidebar label, and swaps the tray image
   * when a tray exists.
   */
  private void setConnected(boolean up) {
    navStatusDot.set(up ? GREEN : RED);
    String text = up ? "已连接" : "未连接";
    navStatusLabel.setText(text);
    overviewStatusDot.set(up ? GREEN : RED);
    overviewStatusText.setText(text);
    if (trayIcon != null) {
      trayIcon.setImage(up ? trayImageConnected : trayImageDisconnected);
    }
    // After a reconnect the binding list is reloaded. A new bind code is requested only when none
    // is valid, so a code still counting down stays on screen.
    if (up && config.registered()) {
      // 重连后立刻刷新用户列表，没有绑定码时重新生成
      refreshBindingsAsync(false);
      if (currentBindCode == null) {
        requestBindCode();
      }
    } else if (!up && config.registered()) {
      // 断连时擦掉二维码/绑定码，避免用户扫到暂不可用的旧码
      qrLabel.setIcon(offlineQrIcon());
      bindCodeLabel.setText("--------");
      currentBindCode = null;
      countdownSeconds = 0;
      bindCountdownLabel.setText("");
      bindStatusHint.setText("设备与服务器连接中断，二维码暂不可用，恢复后自动刷新");
    }
  }

  /** 圆点状态标记。 */
  private static final class DotLabel extends JComponent {
    private Color color = RED;

    void set(Color color) {
      this.color = color;
      repaint();
    }

    @Override
    public Dimension getPreferredSize() {
      return new Dimension(10, 10);
    }

    @Override
    protected void paintComponent(Graphics g) {
      g.setColor(color);
      g.fillOval(0, 0, 10, 10);
    }
  }

  private static Color GRAY() {
    return new Color(0x9ca3af);
  }

  // ================= ui helpers =================

  private static Font font(int style, int size) {
    return new Font("Microsoft YaHei", style, size);
  }

  /**
   * Vertical page with a large title and, when the subtitle is not blank, a smaller subtitle,
   * followed by a 16-pixel gap before the first card.
   */
  private JPanel pageContainer(String title, String subtitle) {
    JPanel page = new JPanel();
    page.setOpaque(false);
    page.setLayout(new BoxLayout(page, BoxLayout.Y_AXIS));
    page.setBorder(BorderFactory.createEmptyBorder(24, 32, 24, 32));
    JLabel titleLabel = new JLabel(title);
    titleLabel.setFont(font(Font.BOLD, 24));
    titleLabel.setForeground(TEXT);
    titleLabel.setAlignmentX(JLabel.LEFT_ALIGNMENT);
    JLabel subtitleLabel = new JLabel(subtitle);
    subtitleLabel.setFont(font(Font.PLAIN, 13));
    subtitleLabel.setForeground(TEXT_SUB);
    subtitleLabel.setAlignmentX(JLabel.LEFT_ALIGNMENT);
    page.add(titleLabel);
    if (subtitle != null && !subtitle.isBlank()) {
      page.add(Box.createVerticalStrut(4));
      page.add(subtitleLabel);
    }
    page.add(Box.createVerticalStrut(16));
    return page;
  }

  /**
   * An unbounded maximum size lets the page's BoxLayout stretch each card to fill the width and
   * the remaining height.
   */
  private JPanel card(LayoutManager layout) {
    JPanel card = new JPanel(layout);
    card.setBackground(CARD_BG);
    card.setBorder(
        BorderFactory.createCompoundBorder(
            BorderFactory.createLineBorder(LINE), BorderFactory.createEmptyBorder(14, 16, 14, 16)));
    card.setAlignmentX(JPanel.LEFT_ALIGNMENT);
    card.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
    return card;
  }

  private void addToPage(JPanel page, JComponent component) {
    component.setAlignmentX(JComponent.LEFT_ALIGNMENT);
    page.add(component);
  }

  /**
   * Builds a header with a new bold title label on the left and one button on the right.
   */
  private JPanel sectionHeader(String title, String buttonText, ActionListener action) {
    JPanel header = new JPanel(new BorderLayout());
    header.setOpaque(false);
    JLabel label = new JLabel(title);
    label.setFont(font(Font.BOLD, 15));
    header.add(label, BorderLayout.WEST);
    JButton button = new JButton(buttonText);
    button.addActionListener(action);
    JPanel right = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
    right.setOpaque(false);
    right.add(button);
    header.add(right, BorderLayout.EAST);
    return header;
  }

  /** 标题文本要动态更新（如"已绑定 N 位用户"）时用这个。 */
  private JPanel sectionHeaderDynamic(JLabel title, String buttonText, ActionListener action) {
    title.setFont(font(Font.BOLD, 15));
    JPanel header = new JPanel(new BorderLayout());
    header.setOpaque(false);
    header.add(title, BorderLayout.WEST);
    JButton button = new JButton(buttonText);
    button.addActionListener(action);
    JPanel right = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
    right.setOpaque(false);
    right.add(button);
    header.add(right, BorderLayout.EAST);
    return header;
  }

  private JPanel sectionHeaderStatic(String title) {
    JPanel header = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    header.setOpaque(false);
    JLabel label = new JLabel(title);
    label.setFont(font(Font.BOLD, 15));
    header.add(label);
    return header;
  }

  private JLabel tagLabel(String text, Color bg, Color fg) {
    JLabel label = new JLabel(text);
    label.setOpaque(true);
    label.setBackground(bg);
    label.setForeground(fg);
    label.setFont(font(Font.PLAIN, 12));
    label.setBorder(BorderFactory.createEmptyBorder(2, 8, 2, 8));
    return label;
  }

  // ================= system tray =================

  /** 安装系统托盘图标；不支持托盘或添加失败时，关窗即释放窗口。 */
  private void installTray() {
    if (!java.awt.SystemTray.isSupported()) {
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      return;
    }
    // 预生成已连接/未连接两套图标（状态点：绿=已连接，红=未连接）
    trayImageConnected = createTrayImage(true);
    trayImageDisconnected = createTrayImage(false);
    // The icon starts with the disconnected image until the first setConnected call.
    trayIcon = new java.awt.TrayIcon(trayImageDisconnected, "云打印代理 - 未连接");
    trayIcon.setImageAutoSize(true);
    trayIcon.addActionListener(event -> restoreFromTray());
    // 托盘右键菜单用 Swing 的 JPopupMenu；左键单击恢复主界面
    JPopupMenu menu = buildTrayMenu();
    // A release that is a popup trigger opens the Swing menu, and a plain single left click
    // restores the window.
    trayIcon.addMouseListener(
        new MouseAdapter() {
          @Override
          public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger()) {
              showTrayMenu(menu);
            } else if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1) {
              restoreFromTray();
            }
          }
        });
    try {
      java.awt.SystemTray.getSystemTray().add(trayIcon);
    } catch (AWTException e) {
      trayIcon = null;
      // If adding the icon fails, trayIcon is set to null so every tray-dependent path treats the
      // tray as absent.
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }
  }

  /**
   * 托盘右键菜单：JPopupMenu 需要挂在窗口上显示，所以先建一个无边框、尺寸为 0 的锚点 Dialog
   * 定位到光标处，菜单贴着它弹出；锚点失焦或菜单隐藏时收起菜单并释放锚点。
   */
  private void showTrayMenu(JPopupMenu menu) {
    // A new zero-size undecorated dialog is created for each showing and used as the popup's
    // parent at the cursor. The menu is hidden when the dialog loses focus, and the dialog is
    // disposed when the menu hides.
    java.awt.Point cursor = MouseInfo.getPointerInfo().getLocation();
    JDialog anchor = new JDialog((java.awt.Frame) null);
    anchor.setUndecorated(true);
    anchor.setSize(0, 0);
    java.awt.Dimension size = menu.getPreferredSize();
    // 菜单向上弹出：锚点放在光标上方，保证菜单底边贴在光标处（屏幕够高时）
    int menuY = cursor.y - size.height > 0 ? cursor.y - size.height : cursor.y;
    anchor.setLocation(cursor.x, menuY);
    anchor.addWindowFocusListener(
        new WindowAdapter() {
          @Override
          public void windowLostFocus(WindowEvent e) {
            menu.setVisible(false); // 锚点失焦时收起菜单
          }
        });
    menu.addPropertyChangeListener(
        "visible", // 菜单隐藏时顺手销毁锚点窗口（每次弹出新建一个，不复用）
        new java.beans.PropertyChangeListener() {
          @Override
          public void propertyChange(java.beans.PropertyChangeEvent event) {
            if (Boolean.FALSE.equals(event.getNewValue())) {
              anchor.dispose();
              menu.removePropertyChangeListener("visible", this);
            }
          }
        });
    anchor.setVisible(true);
    menu.show(anchor, 0, 0);
  }

  private JPopupMenu buildTrayMenu() {
    Font menuFont = new Font("Dialog", Font.PLAIN, 13);
    JPopupMenu menu = new JPopupMenu();
    JMenuItem open = new JMenuItem("打开主界面");
    open.setFont(menuFont);
    open.addActionListener(event -> restoreFromTray());
    JMenuItem reconnect = new JMenuItem("重新连接");
    reconnect.setFont(menuFont);
    // Reconnect goes straight to the controller. The connection callback then updates the dot, the
    // labels and the tray image.
    reconnect.addActionListener(event -> controller.reconnect());
    JMenuItem exit = new JMenuItem("退出");
    exit.setFont(menuFont);
    exit.addActionListener(event -> exitApplication());
    menu.add(open);
    menu.add(reconnect);
    menu.addSeparator();
    menu.add(exit);
    compactMenu(menu);
    return menu;
  }

  /** 收紧托盘菜单的边框和菜单项内边距。 */
  private void compactMenu(JPopupMenu menu) {
    // Only items that are JMenuItem get the tighter margin; separators are skipped.
    menu.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
    for (Component c : menu.getComponents()) {
      if (c instanceof JMenuItem item) {
        item.setMargin(new java.awt.Insets(4, 10, 4, 10));
      }
    }
  }

  /**
   * Without a tray icon there would be no way to bring the window back, so closing exits instead
   * of hiding.
   */
  private void minimizeToTray() {
    if (trayIcon == null) {
      exitApplication();
      return;
    }
    setVisible(false);
  }

  private void restoreFromTray() {
    setVisible(true);
    // Setting NORMAL also undoes an iconified window before it is brought to the front.
    setState(Frame.NORMAL);
    toFront();
  }

  /**
   * The controller is stopped and the store closed before the tray icon is removed, then the
   * window is disposed and the JVM exits.
   */
  private void exitApplication() {
    controller.shutdown();
    store.close();
    if (trayIcon != null) {
      java.awt.SystemTray.getSystemTray().remove(trayIcon);
    }
    dispose();
    System.exit(0);
  }

  /** 多尺寸的任务栏/窗口图标。 */
  private static java.util.List<java.awt.Image> createAppIcons() {
    java.util.List<java.awt.Image> icons = new java.util.ArrayList<>();
    for (int size : new int[] {16, 24, 32, 48, 64}) {
      BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = image.createGraphics();
      paintAppIcon(g, size);
      g.dispose();
      icons.add(image);
    }
    return icons;
  }

  /** 版本号读清单 Implementation-Version；读不到时为 dev。 */
  static String versionString() {
    String v = AgentFrame.class.getPackage() != null
        ? AgentFrame.class.getPackage().getImplementationVersion() : null;
    return v != null ? v : "dev";
  }

  /**
   * Volatile cache of the bundled brand image. While the resource is missing it stays null and the
   * lookup is repeated on every call. Two threads may both load it, and the last write is kept.
   */
  private static volatile BufferedImage brandIcon;   // 品牌图标缓存（/icons/brand.png）；缺资源时为 null

  private static BufferedImage brandIcon() {
    BufferedImage img = brandIcon;
    if (img == null) {
      try (InputStream in = AgentFrame.class.getResourceAsStream("/icons/brand.png")) {
        if (in != null) {
          img = ImageIO.read(in);
          brandIcon = img;
        }
      } catch (IOException ignored) {
      }
    }
    return img;
  }

  /**
   * 优先把品牌图标缩放到画布；缺资源时退回程序化绘制：
   * #2563eb→#4f8cff 渐变圆角方、白色机身与上下纸张、#3a78f0 出纸缝和指示灯。
   */
  private static void paintAppIcon(Graphics2D g, int size) {
    BufferedImage brand = brandIcon();
    if (brand != null) {
      g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
      g.drawImage(brand, 0, 0, size, size, null);
      return;
    }
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    float radius = size * 10f / 34f;
    g.setPaint(
        new java.awt.GradientPaint(
            0, 0, new Color(0x2563eb), size, size, new Color(0x4f8cff)));
    g.fillRoundRect(0, 0, size, size, (int) (radius * 2), (int) (radius * 2));
    g.setColor(Color.WHITE);
    float s = size / 34f;
    g.fillRoundRect((int) (6 * s), (int) (14 * s), (int) (22 * s), (int) (10 * s),
        (int) (3 * s), (int) (3 * s));
    g.fillRect((int) (10 * s), (int) (8 * s), (int) (14 * s), (int) (5 * s));       // 上纸
    g.fillRect((int) (10 * s), (int) (24 * s), (int) (14 * s), (int) (4 * s));      // 下纸
    g.setColor(new Color(0x3a78f0));   // #3a78f0 出纸缝
    // Max(1, ...) keeps the slot and the light at least one pixel in size on the smallest icons,
    // where the scaled value would truncate to 0.
    g.fillRect((int) (9 * s), (int) (18 * s), (int) (16 * s), Math.max(1, (int) (1.6 * s)));
    g.fillOval((int) (23.5 * s), (int) (15.5 * s), Math.max(1, (int) (2 * s)),
        Math.max(1, (int) (2 * s)));                                                // 指示灯 #3a78f0
  }

  /**
   * 托盘图标与主窗口同一个应用图标，右下角叠状态点：
   * 绿 = 已连接、红 = 未连接。多尺寸的 MultiResolutionImage 供系统按 DPI 取最佳。
   */
  private static Image createTrayImage(boolean connected) {
    // Each size gets a white ring and a coloured dot in the bottom-right corner. For example, size
    // 16 gives dot max(6, 6) = 6 and ring 1, and size 32 gives dot 12 and ring 2. The ring disc is
    // dot + 2 × ring wide, so the dot sits inside it.
    int[] sizes = {16, 20, 24, 32, 40, 48, 64};
    BufferedImage[] variants = new BufferedImage[sizes.length];
    for (int i = 0; i < sizes.length; i++) {
      int size = sizes[i];
      BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = image.createGraphics();
      paintAppIcon(g, size);
      // 右下角状态灯：白色底盘 + 实心点
      int dot = Math.max(6, (int) Math.round(size * 0.38));
      int ring = Math.max(1, (int) Math.round(size * 0.06));
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g.setColor(Color.WHITE);
      g.fillOval(size - dot - ring, size - dot - ring, dot + ring * 2, dot + ring * 2);
      g.setColor(connected ? new Color(0x22c55e) : new Color(0xef4444));   // 绿/红状态灯
      g.fillOval(size - dot, size - dot, dot, dot);
      g.dispose();
      variants[i] = image;
    }
    // A multi-resolution image lets the tray choose the variant that best fits its DPI.
    return new java.awt.image.BaseMultiResolutionImage(variants);
  }

  @Override
  public void dispose() {
    controller.shutdown();
    store.close();
    super.dispose();
  }
}
