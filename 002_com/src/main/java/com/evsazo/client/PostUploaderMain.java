/*
 * Runs the main window of a desktop client that logs a user in to a remote server over HTTPS and,
 * once connected, enables the grouped-send, send-monitoring and mail-merge actions and starts
 * three background workers that each receive this frame. The connection state and the chosen print
 * mode live in static flags read through isConnected and isFlowMode, so other classes can query
 * them without a reference to the frame. The constructor must build the components before
 * initializeSelroTo wires listeners, restores window settings and writes the PDF printer's
 * registry output path. Switching the mode radio buttons rewrites that path. actionOk and
 * disconnect are the only transitions between the two states, and each updates buttons, icons,
 * menu labels and the static flag together.
 */
package com.evsazo.client;

import com.selroto.utilx.http.FileUtil;
import com.selroto.utilx.http.HttpProxyParameters;
import com.selroto.utilx.http.Registry;
import com.selroto.utilx.http.caller.api.ServerCaller;
import com.evsazo.client.engines.PostConnectedDisplayEngine;
import com.evsazo.client.parms.ClientParms;
import com.evsazo.client.util.ButtonResizer;
import com.evsazo.client.util.FontManager;
import com.evsazo.client.util.SwingUtil;
import com.evsazo.client.util.SystemInfo;
import com.evsazo.client.util.UserPreferencesManager;
import com.evsazo.client.util.WindowSettingMgr;
import com.evsazo.client.util.java6.Java6Wrapper;
import com.evsazo.client.version.Version;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Calendar;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.apache.commons.lang.SystemUtils;
import org.jdesktop.swingx.util.OS;

import service.simplify.api.util.ApiUtil;

/**
 * The frame is both the login form and the launcher for every other window. Each dialog or worker
 * is built with this frame as its argument. For the About, system info, send monitoring and PDF
 * directory windows, the frame keeps at most one referenced instance by disposing the previous one
 * before creating the next. The option dialogs and send dialogs are created fresh on every request
 * and are not tracked.
 */
public class PostUploaderMain extends javax.swing.JFrame {

    /**
     * Read from the JVM's line.separator property, so it is a carriage return plus line feed on
     * Windows and a single line feed elsewhere. It is used inside option-pane messages to put the
     * advice about changing the advanced options on its own line.
     */
    public static String CR_LF = System.getProperty("line.separator");

    /**
     * Static, so one flag is shared by all code in the process and read through isConnected(). It
     * becomes true only when the server replies exactly "OK" in actionOk. It becomes false in
     * disconnect and in actionOk's catch block, which every login exception reaches.
     */
    private static boolean IS_CONNECTED = false;
    /**
     * True while flow mode is the accepted print mode. Only the two radio-button handlers change
     * it, and other code reads it through isFlowMode(). It starts false, which matches the
     * normal-mode button that initializeSelroTo selects.
     */
    private static boolean FLOW_MODE = false;

    /**
     * Preference keys used by getProxyAddress and getProxyPort. USE_PROXY holds a boolean stored
     * as text, and the other two keys hold the proxy host and the port, also as text.
     */
    public static final String USE_PROXY = "USE_PROXY";
    public static final String PROXY_ADDRESS = "PROXY_ADDRESS";
    public static final String PROXY_PORT = "PROXY_PORT";

    /**
     * Created in initializeSelroTo to make the normal and flow radio buttons mutually exclusive.
     * It stays null until that method runs.
     */
    private javax.swing.ButtonGroup  jButtonGroup= null;

    /**
     * Filled from the form at the start of every actionOk call, including attempts that fail
     * validation, and kept afterwards.
     */
    String login = null;
    /**
     * Built from the char array that the password field returns, because the server call and the
     * preference store both take a String.
     */
    String password = null;

    // HttpProxyParameters
    HttpProxyParameters httpProxyParameters;

// /////////////////////////////////////////////////////////////////
// LOCALS
// /////////////////////////////////////////////////////////////////

    private PostUploaderTray postUploaderTray = null;

    /**
     * Holds the last system info window so that a new request can dispose it before opening
     * another. See jMenuItemSystemInfoActionDo.
     */
    private SystemInfo systemInfo = null;

    /**
     * Same single-window pattern for the About window and the send monitoring window. Each
     * reference is replaced on every request and is never set back to null.
     */
    private PostUploaderAbout postUploaderAbout = null;
    private PostSendMonitoring postSendMonitoring = null;

    // SERVER SOCKET TO SINGLETON THE APP
    private ServerSocket serverSocket = null;
    /**
     * Local TCP port that isProgramAlreadyRunning tries to bind. A second process that binds the
     * same port gets an IOException, and that is what marks the program as already running. The
     * bound socket is kept in serverSocket instead of being closed, because the port stays held
     * only while the socket is open.
     */
    private static int PORT = 38629;

    /**
     * Last PDF print directory window. It is disposed before a new one is opened from the File
     * menu.
     */
    private PostDisplayPdfPrintDir postDisplayPdfPrintDir = null;


// /////////////////////////////////////////////////////////////////
// CONSTRUCTOR
// /////////////////////////////////////////////////////////////////

// ======================================================================
    public PostUploaderMain(PostUploaderTray postUploaderTray) {

        // Called before initComponents, so whatever it changes is already in place when the first
        // Swing component is created.
        ApiUtil.patchJava7();

        // Creates and assigns every component field. initializeSelroTo reads and changes those
        // fields, so it must run after this call.
        initComponents();

        // Stored before initializeSelroTo runs. main passes null here. The reference is later
        // handed to Java6Wrapper on every connect and disconnect.
        this.postUploaderTray = postUploaderTray;

        initializeSelroTo();

        // The frame is shown only after initializeSelroTo has sized it, loaded the stored
        // settings and packed it.
        setVisible(true);
    }

    /**
     * Reports true when binding PORT fails, which happens when another process already holds the
     * port. Any IOException is treated as already running, not only an address-in-use error. On
     * success the open socket stays in serverSocket, so the port remains bound for this process.
     */
    private boolean isProgramAlreadyRunning() {
        try {
            serverSocket = new ServerSocket(PORT);
        } catch (IOException e) {
            // The exception text goes to stdout only, and no dialog is shown here.
            System.out.println("program already started: " + e.getMessage());
            return true;
        }
        return false;
    }
// ======================================================================

// /////////////////////////////////////////////////////////////////
// CALLBACK METHODS - LISTENERS
// /////////////////////////////////////////////////////////////////

// ======================================================================
    public void initializeSelroTo() {

      // Runs first, so any font change it makes is in place before the frame is sized and packed
      // below.
      FontManager.reduceForMacOsX();

      // The PDF print directory item is removed from the File menu on every system except Windows,
      // so its F10 action can only be reached on Windows.
      if (!SystemUtils.IS_OS_WINDOWS) {
         jMenuFile.remove(jMenuItemPdfPrintDir);
      }

        // Default size of 466 by 581 pixels, set as both the preferred size and the current size.
        // The preferred size is then widened by one pixel below, and WindowSettingMgr.load and the
        // final pack() come after that.
        Dimension dimToSet = new Dimension(466, 581);

        setPreferredSize(dimToSet);
        setSize(dimToSet);

        // Replaces the "jTextFieldLogin" placeholder text that initComponents puts in the login
        // field, so the field starts empty.
        jTextFieldLogin.setText(null);
        jPasswordField.setText(null);
        // The frame starts in the disconnected state: the disconnect button is disabled, the
        // status label shows the disconnected icon and the frame uses the black-and-white logo.
        // disconnect restores exactly this state later.
        jButtonDisconnect.setEnabled(false);

        // createImageIcon may return null. setIcon accepts null and shows no icon, so unlike the
        // frame icon below this call needs no guard.
        jLabelStatusConnection.setIcon(createImageIcon(ClientParms.ICON_DISCONNECTED));
        // frame icon (windows)
        try {
            // createImageIcon returns null for a missing resource, and calling getImage() on null
            // throws NullPointerException. The catch block prints that error, so a missing icon
            // does not stop startup.
            setIconImage(createImageIcon(ClientParms.ICON_LOGO_BLACK_AND_WHITE).getImage());
        }
        catch(RuntimeException e1) {
            e1.printStackTrace();
        }

        // The cast holds because a JFrame's default content pane is a JPanel. The resizer is
        // created once, after initComponents has added every button under that pane.
        final ButtonResizer buttonResizer = new ButtonResizer((JPanel)getContentPane());
        buttonResizer.setWidthToMax();

        // Every move and every resize is saved immediately through saveSettings, so the stored
        // geometry stays current without waiting for the window to close.
        addComponentListener(
            new ComponentAdapter() {

                @Override
                public void componentMoved(ComponentEvent e) {
                	saveSettings();
                }

                @Override
                public void componentResized(ComponentEvent e) {
                	saveSettings();
                }
            });

        // Closing the window goes through jMenuItemCloseDo, which only disposes the frame. It
        // neither disconnects nor exits, which matches the DISPOSE_ON_CLOSE operation set in
        // initComponents.
        addWindowListener(
            new WindowAdapter() {

                @Override
                public void windowClosing(WindowEvent e) {
                    // A null event is passed because jMenuItemCloseDo never reads its argument.
                    jMenuItemCloseDo(null);
                }
            });

        // Each adder walks the component tree once at this point. Any component added later gets
        // neither the Enter-key listener nor the popup-menu listener.
        keyListenerAdder();
        mouseListenerAdder();

        // The title is getEvsaZoTitle() trimmed, one space, then Version.toString().
        setTitle(getEvsaZoTitle().trim() + " " + (new Version()).toString());
        // Widens the preferred size by one pixel. The pack() at the end of this method lays the
        // frame out against this preferred size.
        Dimension dim = getPreferredSize();
      setPreferredSize(new Dimension(dim.width+1, dim.height));

        // Grouping makes the two radio buttons exclusive. Both buttons join the group before
        // normal mode is selected, so the group records that selection.
        jButtonGroup = new ButtonGroup();
        jButtonGroup.add(jRadioButtonNormalMode);
        jButtonGroup.add(jRadioButtonFlowMode);

        // The menus start disabled, with the connection-required suffix appended to three labels.
        // Every call with false appends the suffix again, so calls with false must alternate with
        // calls with true. They run here and then only in step with disconnect and a successful
        // login.
        setMenuSentEnable(false);
        // setSelected does not fire action events. The normal-mode handler therefore does not run
        // here, and FLOW_MODE keeps its initial false.
        jRadioButtonNormalMode.setSelected(true);

        // Writes the printer's output path for the normal mode just selected. The call returns at
        // once on systems other than Windows.
        setCutePdfOutputFileValueInRegistry();

        // Focus starts in the login field. The password field's focus handler looks up a stored
        // password by login text, so that lookup runs only once the user moves on from this field.
        jTextFieldLogin.requestFocus();

        // WindowSettingMgr.load receives the frame after all default sizes are set, and pack()
        // runs last.
        WindowSettingMgr.load(this);
        pack();
    }
// ======================================================================

    public static boolean isFlowMode() {
        // Static view of FLOW_MODE, readable without a reference to the frame.
        return FLOW_MODE;
    }

    /**
     * Keeps three menu labels and five menu items in step with the connection state. With false,
     * it appends " (Connexion obligatoire)" to the grouped-send, monitoring and mail-merge labels.
     * With true, it cuts each label at its first "(", so "Suivi des Envois (Connexion
     * obligatoire)" becomes "Suivi des Envois " and keeps the space that began the suffix. The two
     * popup items are enabled or disabled, but their labels are never changed.
     */
    private void setMenuSentEnable(boolean enable) {

        String connexionObligatoire = " (Connexion obligatoire)";
        if (enable==false) {
            jMenuItemGroupedSend.setText(jMenuItemGroupedSend.getText() + connexionObligatoire);
            jMenuItemSentMonitoring.setText(jMenuItemSentMonitoring.getText() + connexionObligatoire);
            jMenuItemPublipostage.setText(jMenuItemPublipostage.getText() + connexionObligatoire);
        } else {
            // The contains test makes the true branch safe to repeat: a label without the suffix
            // is left unchanged.
            if (jMenuItemGroupedSend.getText().contains(connexionObligatoire)) {
                String text = jMenuItemGroupedSend.getText();
                text = text.substring(0, text.indexOf("("));
                jMenuItemGroupedSend.setText(text);
            }
            if (jMenuItemSentMonitoring.getText().contains(connexionObligatoire)) {
                String text = jMenuItemSentMonitoring.getText();
                text = text.substring(0, text.indexOf("("));
                jMenuItemSentMonitoring.setText(text);
            }
            if (jMenuItemPublipostage.getText().contains(connexionObligatoire)) {
                String text = jMenuItemPublipostage.getText();
                text = text.substring(0, text.indexOf("("));
                jMenuItemPublipostage.setText(text);
            }
        }
        // Enabling happens after the label edits in both branches, so the five items always match
        // the argument. The File, Options and Help items are never touched here.
        jMenuItemGroupedSend.setEnabled(enable);
        jMenuItemSentMonitoring.setEnabled(enable);
        jMenuItemPopGroupedSend.setEnabled(enable);
        jMenuItemPopSentMonitoring.setEnabled(enable);
        jMenuItemPublipostage.setEnabled(enable);
    }

    /**
     * Attaches one KeyAdapter to every component that SwingUtil.getAllComponants returns for this
     * frame. Releasing Enter while any of those components has focus therefore starts a login
     * attempt through this_keyReleased, unless the frame is already connected.
     */
    private void keyListenerAdder() {

        List<Component> components = SwingUtil.getAllComponants(PostUploaderMain.this);
        for(int i = 0; i < components.size(); i++) {
            Component comp = components.get(i);
            comp.addKeyListener(
                new KeyAdapter() {

                    @Override
                    public void keyReleased(KeyEvent e) {
                        this_keyReleased(e);
                    }
                });
        }
    }

    /**
     * Public so other code can save the frame geometry too. Inside this class it is called on
     * every move and every resize.
     */
    public void saveSettings() {
    	WindowSettingMgr.save(PostUploaderMain.this);
    }

// ======================================================================
    private void actionCancel(ActionEvent evt) {
        // Disconnect-button handler. disconnect does all the work, including the final warning
        // dialog.
        disconnect();
    }
// ======================================================================

    private void mouseListenerAdder() {

        // Same tree walk as keyListenerAdder. Both press and release are passed to pop, because
        // which of the two counts as the popup trigger depends on the platform.
        List<Component> components = SwingUtil.getAllComponants(PostUploaderMain.this);
        for(int i = 0; i < components.size(); i++) {
            Component comp = components.get(i);
            comp.addMouseListener(
                new MouseAdapter() {

                    @Override
                    public void mousePressed(MouseEvent e) {
                        pop(e);
                    }

                    @Override
                    public void mouseReleased(MouseEvent e) {
                        pop(e);
                    }
                });
        }
    }

    /**
     * Clicks that are not popup triggers are ignored. The shared popup menu appears at the click
     * point, with coordinates relative to the clicked component, which JPopupMenu.show expects as
     * its invoker.
     */
    private void pop(MouseEvent e) {
        if (e.isPopupTrigger()) {
            jPopupMenu.show(e.getComponent(),e.getX(), e.getY());
        }
    }


// ======================================================================
    private void actionOk(ActionEvent evt) {

        // Handles a login attempt, reached from the connect button and from Enter released in any
        // component. It validates the form, calls the server, and only on an exact "OK" reply
        // switches the whole frame to the connected state and starts the three workers. Every
        // failure path returns early with a dialog and leaves the form editable.
        login = jTextFieldLogin.getText();
        password = new String(jPasswordField.getPassword());

        // The login is checked before the password, so when both are empty only the login message
        // appears.
        if (login==null || login.length()==0) {
            JOptionPane.showMessageDialog(this, "Veuillez saisir votre Login SVP.");
            return;
        }

        if (password==null || password.length()==0) {
            JOptionPane.showMessageDialog(this, "Veuillez saisir votre Mot de Passe SVP.");
            return;
        }

    	// A new parameter object is built for every attempt, so proxy preference changes apply at
    	// the next connect. These values come from UserPreferencesManager's own getters, not from
    	// getProxyAddress and getProxyPort below. The address and port are set only when
    	// getUseSystemProxies() is true, and the credentials only when proxy authentication is
    	// also on.
    	httpProxyParameters = new HttpProxyParameters();

        if (UserPreferencesManager.getUseSystemProxies()) {
            httpProxyParameters.setHttpProxyAddress(UserPreferencesManager.getProxyAddress());
            httpProxyParameters.setHttpProxyPort(UserPreferencesManager.getProxyPort());
            if (UserPreferencesManager.getUseProxyAuth()) {
                httpProxyParameters.setHttpProxyUsername(UserPreferencesManager.getProxyUsername());
                httpProxyParameters.setHttpProxyPassword(UserPreferencesManager.getProxyPassword());
            }
        }

        try {
            // The cursor is reset right after the call on the normal path and again in the catch
            // block, so it returns to default however httpsLogin ends.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            ServerCaller serverCaller = new ServerCaller();
            // Sends the credentials to the /do/ServerClientLogin path of the configured host
            // through the proxy settings built above. The reply text decides the outcome below.
            String response = serverCaller.httpsLogin(ClientParms.getUrlHost(), "/do/ServerClientLogin", login, password, httpProxyParameters);
            
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      
          // There are three outcomes. Exactly "OK" sets the flag and falls through to the state
          // change. "INVALID_LOGIN_OR_PASSWORD" shows a message and returns, leaving IS_CONNECTED
          // as it was. Any other text throws, so the catch block handles it like a network error.
          // Because that message contains "Impossible to login", the user sees the no-Internet
          // text. A null reply throws NullPointerException here instead.
          if (response.equals("OK")) {
             IS_CONNECTED = true;
          } else if (response.equals("INVALID_LOGIN_OR_PASSWORD")) {
             String message = "Login ou Mot de Passe invalide.";
             JOptionPane.showMessageDialog(this, message);
             return;
          } else {
             throw new Exception("Impossible to login!. Reason unknown.");
          }
         } catch (Exception e) {
            // Every exception, including the one thrown just above, clears the connection flag and
            // resets the cursor before the message is chosen.
            IS_CONNECTED = false;
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            e.printStackTrace();
            String message = "Impossible de se connecter. Raison : \n";
            // The message is chosen by substring. A null message shows only the exception's
            // toString. "Bad Login or Password." maps to the invalid-credentials text. "Impossible
            // to login" maps to the no-Internet text. Anything else has its toString appended
            // after the reason prefix.
            if (e.getMessage()==null) {
                JOptionPane.showMessageDialog(this, e.toString());
                return;
            } else if (e.getMessage().contains("Bad Login or Password.")) {
                message += "Login ou Mot de Passe invalide.";
            } else if (e.getMessage().contains("Impossible to login")) {
                message += " Vous n'êtes pas connecté à Internet !";
            } else {
                message += e.toString();
            }
            JOptionPane.showMessageDialog(this, message);
            return;
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

        // From here the frame is in the connected state: connect is disabled, disconnect is
        // enabled, and the credential fields stay locked until disconnect enables them again.
        jButtonConnect.setEnabled(false);
        jButtonDisconnect.setEnabled(true);

        jTextFieldLogin.setEnabled(false);
        jPasswordField.setEnabled(false);

        // The checkbox decides whether the password is stored for this login or any stored one is
        // removed. Connecting with the box unticked therefore clears a saved password for that
        // login.
        if (jCheckBoxStorePassword.isSelected()) {
            UserPreferencesManager.setPassword(login, password);
        } else {
            UserPreferencesManager.removePassword(login);
        }

        // The status label and the frame icon switch to the connected images. The frame icon is
        // guarded the same way as at startup in case the resource is missing.
        jLabelStatusConnection.setIcon(createImageIcon(ClientParms.ICON_CONNECTED));

        // frame icon (windows)
        try {
            setIconImage(createImageIcon(ClientParms.ICON_LOGO).getImage());
        }
        catch(RuntimeException e1) {
            e1.printStackTrace();
        }

        // Passes the tray reference, which is null when the program was started through main.
        Java6Wrapper.setConnectedImage(postUploaderTray);

        // The registry step runs only when isWindows() is true. NoSuchMethodException and any
        // other Throwable are shown in a dialog but do not undo the login, so the session
        // continues even when the printer attribute could not be set.
        boolean queued = false;
        try {
            if (OS.isWindows()) {
               Registry registry = new Registry();
               queued = registry.setPrinterAttributeQueued("Simplify Post PDF Writer");
            }
        } catch (NoSuchMethodException e) {
          JOptionPane.showMessageDialog(this, "Impossible to force Simplify Post PDF Writer in Queue Mode. " + e.toString());
        } catch (Throwable t) {
         JOptionPane.showMessageDialog(this, "Registry failure: " + t.toString());
        }

        // CpsFileSigner.resetCarteCode() is called on both connect and disconnect. The menus are
        // enabled only after the registry step, and their suffix is removed once per successful
        // login.
        CpsFileSigner.resetCarteCode();
        setMenuSentEnable(true);

        // start thread
        System.out.println("here");

        // Three workers are created and started on every successful login, each receiving this
        // frame. None of them is stored in a field, and each later successful login starts a fresh
        // set.
        PostUploaderTask postUploaderTask = new PostUploaderTask(this);
        postUploaderTask.start();

        PostUploaderTaskUniquePdf postUploaderTaskUniquePdf = new PostUploaderTaskUniquePdf(this);
        postUploaderTaskUniquePdf.start();

        PostConnectedDisplayEngine postConnectedDisplayEngine = new PostConnectedDisplayEngine(this);
        postConnectedDisplayEngine.start();

    }
// ======================================================================

// ======================================================================
    public void disconnect() {
        // Reverses the success half of actionOk. The static flag is cleared first, so
        // isConnected() already reports false while the widgets are being updated. The method then
        // enables the credential fields again and empties the password field.
        IS_CONNECTED = false;
        CpsFileSigner.resetCarteCode();
        jButtonConnect.setEnabled(true);
        jButtonDisconnect.setEnabled(false);

        jTextFieldLogin.setEnabled(true);

        jPasswordField.setEnabled(true);
        jPasswordField.setText(null);
        // Unticking the box changes only the form. A stored password remains until the next
        // successful login with the box unticked, and jPasswordFieldFocusGained ticks the box
        // again when it finds one.
        jCheckBoxStorePassword.setSelected(false);

        // Same icon pair as at startup: the disconnected status icon and the black-and-white frame
        // logo, with the same guard against a missing resource.
        jLabelStatusConnection.setIcon(createImageIcon(ClientParms.ICON_DISCONNECTED));

        // frame icon (windows)
        try {
            setIconImage(createImageIcon(ClientParms.ICON_LOGO_BLACK_AND_WHITE).getImage());
        }
        catch(RuntimeException e1) {
            e1.printStackTrace();
        }

        Java6Wrapper.setDisconnectedImage(postUploaderTray);

        // Puts the connection-required suffix back on the three menu labels. The dialog after it
        // warns, on every disconnect, that the printer is now deactivated.
        setMenuSentEnable(false);

        JOptionPane.showMessageDialog(this, "Attention. L'imprimante Simplify Post est désactivée !");
    }
// ======================================================================

// /////////////////////////////////////////////////////////////////
// FROM THREAD - CALLBACK METHODS
// /////////////////////////////////////////////////////////////////

    public static boolean isConnected() {
        // Checked by the send, monitoring and mail-merge handlers before they open their dialogs.
        // It is public and static so that code outside this frame can read it as well.
        return IS_CONNECTED;
    }

// /////////////////////////////////////////////////////////////////
// HELPERS
// /////////////////////////////////////////////////////////////////

// ======================================================================
    public static ImageIcon createImageIcon(String path) {

        // Resolves the path against this class's resources, so a leading slash means the classpath
        // root and no slash means this class's package. When nothing is found it prints to stderr
        // and returns null. Callers that call getImage() on the result catch the exception that
        // follows, and callers that pass the result to setIcon just show no icon.
        URL imgURL = PostUploaderMain.class.getResource(path);
        if (imgURL != null) {
            return new ImageIcon(imgURL);
        }

        System.err.println("Couldn't find file: " + path);
        return null;
    }
// ======================================================================


    public static String getProxyAddress() {
        // Returns the stored address only when USE_PROXY is present and parses as true.
        // Boolean.parseBoolean treats anything other than "true", in any letter case, as false, so
        // "yes" or "1" also gives null.
        String useProxy = UserPreferencesManager.getPreference(USE_PROXY);
        if(useProxy == null) return null;
        boolean boolUseproxy = Boolean.parseBoolean(useProxy);
        if(boolUseproxy==false) return null;
        return UserPreferencesManager.getPreference(PROXY_ADDRESS);
    }

    /**
     * Uses the same gate as getProxyAddress but returns 0 instead of null. The port text goes
     * through Integer.parseInt. A missing or non-numeric value such as "80a" throws, the exception
     * is swallowed and the result stays 0, so 0 stands for both no proxy and an unreadable port.
     */
    public static int getProxyPort() {
        String useProxy = UserPreferencesManager.getPreference(USE_PROXY);
        if(useProxy == null) return 0;
        boolean boolUseproxy = Boolean.parseBoolean(useProxy);
        if(boolUseproxy==false) return 0;
        // port
        String proxyPort = UserPreferencesManager.getPreference(PROXY_PORT);
        int port = 0;
        try {
            port = Integer.parseInt(proxyPort);
        } catch (Exception e) {}
        return port;
    }
// /////////////////////////////////////////////////////////////////
// CONVENIENCE METHODS
// /////////////////////////////////////////////////////////////////

// ======================================================================
    private void jMenuItemAboutDo(ActionEvent evt) {
        // Disposes any previous About window before building a new one, so at most one About
        // window is referenced at a time.
        if (postUploaderAbout!=null) {
            postUploaderAbout.dispose();
        }
        postUploaderAbout = new PostUploaderAbout(this);
    }
// ======================================================================

// ======================================================================
    private void jMenuItemCloseDo(ActionEvent evt) {
            // Closing only disposes the frame. Nothing here changes the connection flag or ends
            // the JVM, unlike Quit.
            dispose();
    }
// ======================================================================

    private void jMenuItemQuitActionDo(ActionEvent evt) {
        // When connected, the warning dialog blocks until dismissed. In every case the JVM then
        // exits with status 1, and disconnect is never called first.
        if (IS_CONNECTED) {
            JOptionPane.showMessageDialog(this, "Attention. L'imprimante Simplify Post est désactivée !");
        }
        System.exit(1);
    }

    /**
     * Each call opens a new send-and-print options dialog. No previous instance is tracked or
     * disposed.
     */
    private void jMenuItemPrintOptionsActionDo(ActionEvent evt) {
        new DialogOptionsSendAndPrint(this);
    }

    /**
     * Same untracked pattern for the advanced options dialog, shared by the menu bar item and the
     * popup item.
     */
    private void jMenuItemPreferencesActionDo(ActionEvent evt) {
        new DialogOptionsAdvanced(this);
    }

    private void jMenuItemSystemInfoActionDo(ActionEvent evt) {
        // 1. reference will be null when close by close button
        // 2. may be not null when closed by iconify [X] or programmatically
        if (systemInfo!=null) {
            systemInfo.dispose();
        }
        // The new window replaces the reference whether or not the old one was still showing.
        systemInfo = new SystemInfo(this);
    }

    /**
     * Shared by the monitoring button, the menu item and the popup item, so all three refuse with
     * the same message while disconnected. When connected, it keeps at most one monitoring window
     * referenced by disposing the previous one.
     */
    private void callPostSendMonitoring() {
        if (!isConnected()) {
            JOptionPane.showMessageDialog(this, "Vous devez être connecté au serveur Simplify Post pour le Suivi des Envois.");
            return;
        }

        if (postSendMonitoring!=null) {
            postSendMonitoring.dispose();
        }
        postSendMonitoring = new PostSendMonitoring(this);
    }

    /**
     * Guard used before grouped sends, the mail-merge button and mode switches. It returns false
     * unless isWindows() is true. On Windows it asks the registry helper whether the PDF writer
     * printer has pending jobs, and when it has, it shows the wait message itself so that callers
     * only need to return. A registry error is shown in a dialog and then reported as false, so
     * the caller goes ahead.
     */
    private boolean arePrinterJobsInprogress() {

        if (!OS.isWindows()) { return false; }
        
        boolean inProgress = false;
        try {
            Registry registry = new Registry();
            inProgress = registry.arePrinterJobsInProgress("Simplify Post PDF Writer");
            System.out.println("inProgress: " + inProgress);
            if (inProgress) {
                JOptionPane.showMessageDialog(this, "Cette opération est interdite tant que l'Imprimante virtuelle PDF n'a pas terminé son impression en cours" + FileUtil.CR_LF+FileUtil.CR_LF + "Veuillez patienter puis recommencer SVP...");
            }
        } catch (NoSuchMethodException e) {
          JOptionPane.showMessageDialog(this, "Impossible to query Simplify Post PDF Writer Jobs in Progress. " + e.toString());
        } catch (Throwable t) {
         JOptionPane.showMessageDialog(this, "Registry failure: " + t.toString());
        }

        return inProgress;
    }


    /**
     * Writes three values under the current user's key for the PDF writer printer: StartAt as the
     * DWORD 1, BypassSaveAs as the string "1", and OutputFile. It is called at startup and on
     * every accepted mode switch, so OutputFile always follows the current radio selection.
     * Nothing is written on systems other than Windows.
     */
    private void setCutePdfOutputFileValueInRegistry() {
        
        if (!OS.isWindows()) { return; }
        
        String fileNameTemplate = null;
        // The mode is read from the radio button rather than FLOW_MODE, because the handlers call
        // this method before they update the flag.
        if (jRadioButtonFlowMode.isSelected()) {
            Calendar now = Calendar.getInstance();
            // Flow mode stores a file template in the deposit directory. The Calendar fields are
            // zero-padded, and the zero-based Calendar.MONTH is shifted by one. For example, day 5
            // of the third month at 09:07:04 gives "flux_" plus the year, then "0305_0907_04_%d.pdf",
            // with %d kept as literal text. The time is taken once per call, so the template changes
            // every time flow mode is selected again.
            fileNameTemplate = UserPreferencesManager.getDepotDir() + System.getProperty("file.separator") + "flux_" + String.format("%04d%02d%02d_%02d%02d_%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND)) + "_%d.pdf";
        } else {
            // Normal mode stores only the deposit directory, without a file name.
            fileNameTemplate = UserPreferencesManager.getDepotDir();
        }

        try {
            Registry registry = new Registry();
            registry.setCurrentUserKeyValueDword("Software\\Simplify Post PDF Writer", "StartAt", 1L);
            registry.setCurrentUserKeyValue("Software\\Simplify Post PDF Writer", "OutputFile", fileNameTemplate);
            registry.setCurrentUserKeyValue("Software\\Simplify Post PDF Writer", "BypassSaveAs", "1");
        } catch (final Throwable t) {
            t.printStackTrace();
            JOptionPane.showMessageDialog(this, "Registry failure: " + t.toString());
        }
    }

    // =====================================================================

    private void this_keyReleased(KeyEvent e) {
        // Only key-release events for Enter start a login, and they pass a null event. actionOk
        // never reads its argument, so null is accepted.
        int id = e.getID();
        if (id == KeyEvent.KEY_RELEASED) {
            int keyCode = e.getKeyCode();
            if (keyCode == KeyEvent.VK_ENTER && !isConnected()) {
                actionOk(null);
            }
        }
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */

    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Builds the whole form from top to bottom. It creates the popup menu first, then stacks
        // spacer panels, the logo and status row, a two-by-two grid of icon buttons, the
        // print-mode panel, the login panel and the connect/disconnect row in a vertical box, and
        // finally adds the menu bar. Each listener forwards to a named handler method further
        // down. Every image is loaded with getResource at build time.
        jPopupMenu = new javax.swing.JPopupMenu();
        jMenuItemPopGroupedSend = new javax.swing.JMenuItem();
        jMenuItemPopSentMonitoring = new javax.swing.JMenuItem();
        jSeparator1 = new javax.swing.JSeparator();
        jMenuItemPopPrintOptions = new javax.swing.JMenuItem();
        jMenuItemPopPreferences = new javax.swing.JMenuItem();
        jSeparator2 = new javax.swing.JSeparator();
        jMenuItemPopSystemInfo = new javax.swing.JMenuItem();
        jMenuItemPopAbout = new javax.swing.JMenuItem();
        jPanelBorderTop = new javax.swing.JPanel();
        jPanelLogos = new javax.swing.JPanel();
        jPanel5 = new javax.swing.JPanel();
        jLabelLogo = new javax.swing.JLabel();
        jPanel6 = new javax.swing.JPanel();
        jLabelStatusConnection = new javax.swing.JLabel();
        jPanelSep2 = new javax.swing.JPanel();
        jPanelSep = new javax.swing.JPanel();
        jPanel12 = new javax.swing.JPanel();
        jSeparator3 = new javax.swing.JSeparator();
        jPanel11 = new javax.swing.JPanel();
        jPanelMainButtons = new javax.swing.JPanel();
        jPanelBorderLeft1 = new javax.swing.JPanel();
        jPanelCenterButtons = new javax.swing.JPanel();
        jPanel7 = new javax.swing.JPanel();
        jButtonSendGroupedFiles = new javax.swing.JButton();
        jPanel13 = new javax.swing.JPanel();
        jLabelSendGroupedFiles = new javax.swing.JLabel();
        jPanel8 = new javax.swing.JPanel();
        jButtonSendMonitoring = new javax.swing.JButton();
        jPanel14 = new javax.swing.JPanel();
        jLabelSendMonitoring = new javax.swing.JLabel();
        jPanel9 = new javax.swing.JPanel();
        jButtonOptionsSendAndPrint = new javax.swing.JButton();
        jPanel15 = new javax.swing.JPanel();
        jLabelOptionsSendAndprint = new javax.swing.JLabel();
        jPanel10 = new javax.swing.JPanel();
        jButtonPublipostage = new javax.swing.JButton();
        jPanel16 = new javax.swing.JPanel();
        jLabelPublipostage = new javax.swing.JLabel();
        jPanelBorderRight1 = new javax.swing.JPanel();
        jPanelSep1 = new javax.swing.JPanel();
        jPanelMode = new javax.swing.JPanel();
        jPanelBorderLeft2 = new javax.swing.JPanel();
        jPanelModeCenter = new javax.swing.JPanel();
        jPanel17 = new javax.swing.JPanel();
        jRadioButtonNormalMode = new javax.swing.JRadioButton();
        jRadioButtonFlowMode = new javax.swing.JRadioButton();
        jButtonFlowHelp = new javax.swing.JButton();
        jPanelBorderRight2 = new javax.swing.JPanel();
        jPanelMain = new javax.swing.JPanel();
        jPanelBorderLeft = new javax.swing.JPanel();
        jPanelCenter = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        jLabelLogon = new javax.swing.JLabel();
        jTextFieldLogin = new javax.swing.JTextField();
        jPanel2 = new javax.swing.JPanel();
        jLabelPassword = new javax.swing.JLabel();
        jPasswordField = new javax.swing.JPasswordField();
        jPanel3 = new javax.swing.JPanel();
        jLabelRememberPassword = new javax.swing.JLabel();
        jCheckBoxStorePassword = new javax.swing.JCheckBox();
        jPanelBorderRight = new javax.swing.JPanel();
        jPanelButtons = new javax.swing.JPanel();
        jButtonConnect = new javax.swing.JButton();
        jButtonDisconnect = new javax.swing.JButton();
        jPanel4 = new javax.swing.JPanel();
        jMenuBar1 = new javax.swing.JMenuBar();
        jMenuFile = new javax.swing.JMenu();
        jMenuItemPdfPrintDir = new javax.swing.JMenuItem();
        jMenuItemClose = new javax.swing.JMenuItem();
        jMenuItemQuit = new javax.swing.JMenuItem();
        jMenuSent = new javax.swing.JMenu();
        jMenuItemGroupedSend = new javax.swing.JMenuItem();
        jMenuItemSentMonitoring = new javax.swing.JMenuItem();
        jMenuItemPublipostage = new javax.swing.JMenuItem();
        jMenuOptions = new javax.swing.JMenu();
        jMenuItemPrintOptions = new javax.swing.JMenuItem();
        jMenuItemUniqePdf = new javax.swing.JMenuItem();
        jMenuItemPreferences = new javax.swing.JMenuItem();
        jMenuItemNewVersion = new javax.swing.JMenuItem();
        jMenuHelp = new javax.swing.JMenu();
        jMenuItemSystemInfo = new javax.swing.JMenuItem();
        jMenuItemAbout = new javax.swing.JMenuItem();

        // The popup items use the same keys as their menu bar counterparts: F4, F5, F2, F12, F3
        // and Alt+P. The popup grouped-send item opens the first grouped-files dialog directly,
        // while the popup monitoring item goes through callPostSendMonitoring.
        jMenuItemPopGroupedSend.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F4, 0));
        // getResource returns null for a missing image, and ImageIcon(URL) throws when given null.
        // Every image path in this method must therefore exist on the classpath, or the form
        // cannot be built at all.
        jMenuItemPopGroupedSend.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/evsazo/client/images/mail_new_18.png"))); // NOI18N
        jMenuItemPopGroupedSend.setText("Courriers Groupés");
        jMenuItemPopGroupedSend.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemPopGroupedSendActionPerformed(evt);
            }
        });
        jPopupMenu.add(jMenuItemPopGroupedSend);

        jMenuItemPopSentMonitoring.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F5, 0));
        jMenuItemPopSentMonitoring.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/evsazo/client/images/mail_find_18.png"))); // NOI18N
        jMenuItemPopSentMonitoring.setText("Suivi des Envois");
        jMenuItemPopSentMonitoring.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemPopSentMonitoringActionPerformed(evt);
            }
        });
        jPopupMenu.add(jMenuItemPopSentMonitoring);
        jPopupMenu.add(jSeparator1);

        jMenuItemPopPrintOptions.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F2, 0));
        jMenuItemPopPrintOptions.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/evsazo/client/images/printer_edit_18.png"))); // NOI18N
        jMenuItemPopPrintOptions.setText("Préférences d\'Envoi et d\'Impression");
        jMenuItemPopPrintOptions.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemPopPrintOptionsActionPerformed(evt);
            }
        });
        jPopupMenu.add(jMenuItemPopPrintOptions);

        jMenuItemPopPreferences.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F12, 0));
        jMenuItemPopPreferences.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/evsazo/client/images/preferences_edit_18.png"))); // NOI18N
        jMenuItemPopPreferences.setText("Options Avancées");
        jMenuItemPopPreferences.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemPopPreferencesActionPerformed(evt);
            }
        });
        jPopupMenu.add(jMenuItemPopPreferences);
        jPopupMenu.add(jSeparator2);

        jMenuItemPopSystemInfo.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F3, 0));
        jMenuItemPopSystemInfo.setText("Infos Système");
        jMenuItemPopSystemInfo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemPopSystemInfoActionPerformed(evt);
            }
        });
        jPopupMenu.add(jMenuItemPopSystemInfo);

        // Alt+P, the same keystroke as the About item in the menu bar.
        jMenuItemPopAbout.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_P, java.awt.event.InputEvent.ALT_MASK));
        jMenuItemPopAbout.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/evsazo/client/images/system_icon.png"))); // NOI18N
        jMenuItemPopAbout.setText("A Propos");
        jMenuItemPopAbout.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemPopAboutActionPerformed(evt);
            }
        });
        jPopupMenu.add(jMenuItemPopAbout);

        // Closing disposes the frame instead of exiting the JVM. The window listener added in
        // initializeSelroTo also routes closing to jMenuItemCloseDo.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        // The content pane stacks its rows vertically, in the order they are added below.
        getContentPane().setLayout(new javax.swing.BoxLayout(getContentPane(), javax.swing.BoxLayout.Y_AXIS));

        // Top border strip, exactly 10 pixels tall, with its width limited only by 32767.
        jPanelBorderTop.setMaximumSize(new java.awt.Dimension(32767, 10));
        jPanelBorderTop.setMinimumSize(new java.awt.Dimension(0, 10));
        jPanelBorderTop.setPreferredSize(new java.awt.Dimension(100, 10));

        // A GroupLayout holding one flexible gap gives the empty panel a preferred size of 504 by
        // 10 that can shrink to 0 or stretch to any width.
        javax.swing.GroupLayout jPanelBorderTopLayout = new javax.swing.GroupLayout(jPanelBorderTop);
        jPanelBorderTop.setLayout(jPanelBorderTopLayout);
        jPanelBorderTopLayout.setHorizontalGroup(
            jPanelBorderTopLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 504, Short.MAX_VALUE)
        );
        jPanelBorderTopLayout.setVerticalGroup(
            jPanelBorderTopLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 10, Short.MAX_VALUE)
        );

        getContentPane().add(jPanelBorderTop);

        // The logo row is a horizontal box: a left-aligned flow panel holds the logo, and a
        // right-aligned flow panel holds the connection status light.
        jPanelLogos.setLayout(new javax.swing.BoxLayout(jPanelLogos, javax.swing.BoxLayout.LINE_AXIS));

        jPanel5.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 10, 5));

        jLabelLogo.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/evsazo/client/images/logo_full.png"))); // NOI18N
        jPanel5.add(jLabelLogo);

        jPanelLogos.add(jPanel5);

        jPanel6.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 10, 12));

        // Placeholder status icon. initializeSelroTo replaces it at once, and actionOk and
        // disconnect swap it afterwards.
        jLabelStatusConnection.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/evsazo/client/images/lightbulb.png"))); // NOI18N
        jPanel6.add(jLabelStatusConnection);

        jPanelLogos.add(jPanel6);

        getContentPane().add(jPanelLogos);

        jPanelSep2.setMinimumSize(new java.awt.Dimension(0, 5));

        javax.swing.GroupLayout jPanelSep2Layout = new javax.swing.GroupLayout(jPanelSep2);
        jPanelSep2.setLayout(jPanelSep2Layout);
        jPanelSep2Layout.setHorizontalGroup(
            jPanelSep2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 504, Short.MAX_VALUE)
        );
        jPanelSep2Layout.setVerticalGroup(
            jPanelSep2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 5, Short.MAX_VALUE)
        );

        getContentPane().add(jPanelSep2);

        // Separator row, where two 10-pixel side panels keep the horizontal line inset from both
        // edges of the frame.
        jPanelSep.setMinimumSize(new java.awt.Dimension(0, 10));
        jPanelSep.setLayout(new javax.swing.BoxLayout(jPanelSep, javax.swing.BoxLayout.LINE_AXIS));

        jPanel12.setMaximumSize(new java.awt.Dimension(10, 32767));
        jPanel12.setPreferredSize(new java.awt.Dimension(10, 100));

        javax.swing.GroupLayout jPanel12Layout = new javax.swing.GroupLayout(jPanel12);
        jPanel12.setLayout(jPanel12Layout);
        jPanel12Layout.setHorizontalGroup(
            jPanel12Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 10, Short.MAX_VALUE)
        );
        jPanel12Layout.setVerticalGroup(
            jPanel12Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 24, Short.MAX_VALUE)
        );

        jPanelSep.add(jPanel12);
        jPanelSep.add(jSeparator3);

        jPanel11.setMaximumSize(new java.awt.Dimension(10, 32767));
        jPanel11.setPreferredSize(new java.awt.Dimension(10, 100));

        javax.swing.GroupLayout jPanel11Layout = new javax.swing.GroupLayout(jPanel11);
        jPanel11.setLayout(jPanel11Layout);
        jPanel11Layout.setHorizontalGroup(
            jPanel11Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 10, Short.MAX_VALUE)
        );
        jPanel11Layout.setVerticalGroup(
            jPanel11Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 24, Short.MAX_VALUE)
        );

        jPanelSep.add(jPanel11);

        getContentPane().add(jPanelSep);

        // Button row: a 10-pixel left border, the button grid and a 10-pixel right border, laid
        // out horizontally.
        jPanelMainButtons.setLayout(new javax.swing.BoxLayout(jPanelMainButtons, javax.swing.BoxLayout.LINE_AXIS));

        jPanelBorderLeft1.setMaximumSize(new java.awt.Dimension(10, 32767));
        jPanelMainButtons.add(jPanelBorderLeft1);

        // Four feature tiles in a two-by-two grid with 5-pixel gaps, filled row by row: grouped
        // send, send monitoring, default send options and mail merge.
        jPanelCenterButtons.setLayout(new java.awt.GridLayout(2, 2, 5, 5));

        // Each tile is a white BorderLayout panel with the icon button in the centre and its bold
        // caption in the south region.
        jPanel7.setBackground(new java.awt.Color(255, 255, 255));
        jPanel7.setLayout(new java.awt.BorderLayout());

        // With no border, no filled content area and no focus ring, only the 64-pixel icon is
        // drawn, and a second icon replaces it on rollover.
        jButtonSendGroupedFiles.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/evsazo/client/images/mail_new_64.png"))); // NOI18N
        jButtonSendGroupedFiles.setBorderPainted(false);
        jButtonSendGroupedFiles.setContentAreaFilled(false);
        jButtonSendGroupedFiles.setFocusPainted(false);
        jButtonSendGroupedFiles.setRolloverIcon(new javax.swing.ImageIcon(getClass().getResource("/com/evsazo/client/images/roll_over_mail_new_64.png"))); // NOI18N
        jButtonSendGroupedFiles.setSelected(true);
        jButtonSendGroupedFiles.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSendGroupedFilesActionPerformed(evt);
            }
        });
        jPanel7.add(jButtonSendGroupedFiles, java.awt.BorderLayout.CENTER);

        jPanel13.setBackground(new java.awt.Color(255, 255, 255));

        jLabelSendGroupedFiles.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabelSendGroupedFiles.setText("Courriers Groupés");
        jPanel13.add(jLabelSendGroupedFiles);

        jPanel7.add(jPanel13, java.awt.BorderLayout.SOUTH);

        jPanelCenterButtons.add(jPanel7);

        jPanel8.setBackground(new java.awt.Color(255, 255, 255));
        jPanel8.setLayout(new java.awt.BorderLayout());

        jButtonSendMonitoring.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/evsazo/client/images/mail_find_64.png"))); // NOI18N
        jButtonSendMonitoring.setBorderPainted(false);
        jButtonSendMonitoring.setContentAreaFilled(false);
        jButtonSendMonitoring.setFocusPainted(false);
        jButtonSendMonitoring.setRolloverIcon(new javax.swing.ImageIcon(getClass().getResource("/com/evsazo/client/images/roll_over_mail_find_64.png"))); // NOI18N
        // The focused component's input verifier is not run when this button takes focus.
        jButtonSendMonitoring.setVerifyInputWhenFocusTarget(false);
        jButtonSendMonitoring.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSendMonitoringActionPerformed(evt);
            }
        });
        jPanel8.add(jButtonSendMonitoring, java.awt.BorderLayout.CENTER);

        jPanel14.setBackground(new java.awt.Color(255, 255, 255));

        jLabelSendMonitoring.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabelSendMonitoring.setText("Suivi des Envois");
        jPanel14.add(jLabelSendMonitoring);

        jPanel8.add(jPanel14, java.awt.BorderLayout.SOUTH);

        jPanelCenterButtons.add(jPanel8);

        jPanel9.setBackground(new java.awt.Color(255, 255, 255));
        jPanel9.setLayout(new java.awt.BorderLayout());

        jButtonOptionsSendAndPrint.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/evsazo/client/images/printer_edit_64.png"))); // NOI18N
        jButtonOptionsSendAndPrint.setBorderPainted(false);
        jButtonOptionsSendAndPrint.setContentAreaFilled(false);
        jButtonOptionsSendAndPrint.setFocusPainted(false);
        jButtonOptionsSendAndPrint.setRolloverIcon(new javax.swing.ImageIcon(getClass().getResource("/com/evsazo/client/images/roll_over_printer_edit_64.png"))); // NOI18N
        jButtonOptionsSendAndPrint.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOptionsSendAndPrintActionPerformed(evt);
            }
        });
        jPanel9.add(jButtonOptionsSendAndPrint, java.awt.BorderLayout.CENTER);

        jPanel15.setBackground(new java.awt.Color(255, 255, 255));

        jLabelOptionsSendAndprint.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabelOptionsSendAndprint.setText("0ptions d\'Envoi par Défaut");
        jPanel15.add(jLabelOptionsSendAndprint);

        jPanel9.add(jPanel15, java.awt.BorderLayout.SOUTH);

        jPanelCenterButtons.add(jPanel9);

        jPanel10.setBackground(new java.awt.Color(255, 255, 255));
        jPanel10.setLayout(new java.awt.BorderLayout());

        jButtonPublipostage.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/evsazo/client/images/mail_forward_all_64.png"))); // NOI18N
        jButtonPublipostage.setBorderPainted(false);
        jButtonPublipostage.setContentAreaFilled(false);
        jButtonPublipostage.setFocusPainted(false);
        jButtonPublipostage.setRolloverIcon(new javax.swing.ImageIcon(getClass().getResource("/com/evsazo/client/images/roll_over_mail_forward_all_64.png"))); // NOI18N
        jButtonPublipostage.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonPublipostageActionPerformed(evt);
            }
        });
        jPanel10.add(jButtonPublipostage, java.awt.BorderLayout.CENTER);

        jPanel16.setBackground(new java.awt.Color(255, 255, 255));

        jLabelPublipostage.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabelPublipostage.setText("Publipostage de Fichier");
        jPanel16.add(jLabelPublipostage);

        jPanel10.add(jPanel16, java.awt.BorderLayout.SOUTH);

        jPanelCenterButtons.add(jPanel10);

        jPanelMainButtons.add(jPanelCenterButtons);

        jPanelBorderRight1.setMaximumSize(new java.awt.Dimension(10, 32767));
        jPanelBorderRight1.setMinimumSize(new java.awt.Dimension(10, 0));
        jPanelBorderRight1.setPreferredSize(new java.awt.Dimension(10, 0));

        javax.swing.GroupLayout jPanelBorderRight1Layout = new javax.swing.GroupLayout(jPanelBorderRight1);
        jPanelBorderRight1.setLayout(jPanelBorderRight1Layout);
        // The right border panel's preferred height of 197 pixels can shrink to 0 or stretch,
        // while its width stays at 10.
        jPanelBorderRight1Layout.setHorizontalGroup(
            jPanelBorderRight1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 10, Short.MAX_VALUE)
        );
        jPanelBorderRight1Layout.setVerticalGroup(
            jPanelBorderRight1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 197, Short.MAX_VALUE)
        );

        jPanelMainButtons.add(jPanelBorderRight1);

        getContentPane().add(jPanelMainButtons);

        // Spacer between the button grid and the mode panel, 8 pixels tall by default and at most
        // 18.
        jPanelSep1.setMaximumSize(new java.awt.Dimension(0, 18));
        jPanelSep1.setMinimumSize(new java.awt.Dimension(0, 8));
        jPanelSep1.setPreferredSize(new java.awt.Dimension(0, 8));
        jPanelSep1.setLayout(new javax.swing.BoxLayout(jPanelSep1, javax.swing.BoxLayout.LINE_AXIS));
        getContentPane().add(jPanelSep1);

        jPanelMode.setLayout(new javax.swing.BoxLayout(jPanelMode, javax.swing.BoxLayout.X_AXIS));

        jPanelBorderLeft2.setMaximumSize(new java.awt.Dimension(10, 32767));
        jPanelMode.add(jPanelBorderLeft2);

        // Titled box holding the two mode radio buttons and the help link. The buttons are grouped
        // later, in initializeSelroTo, not here.
        jPanelModeCenter.setBorder(javax.swing.BorderFactory.createTitledBorder("Mode d\'Impression"));
        jPanelModeCenter.setLayout(new javax.swing.BoxLayout(jPanelModeCenter, javax.swing.BoxLayout.Y_AXIS));

        jPanel17.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        jRadioButtonNormalMode.setText("Mode Normal");
        jRadioButtonNormalMode.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonNormalModeActionPerformed(evt);
            }
        });
        jPanel17.add(jRadioButtonNormalMode);

        jRadioButtonFlowMode.setText("Mode Flux");
        jRadioButtonFlowMode.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonFlowModeActionPerformed(evt);
            }
        });
        jPanel17.add(jRadioButtonFlowMode);

        // Styled as a blue "(?)" link: no border, no fill and no focus ring, with small margins so
        // it sits close to the flow-mode button.
        jButtonFlowHelp.setForeground(new java.awt.Color(51, 51, 255));
        jButtonFlowHelp.setText("(?)");
        jButtonFlowHelp.setBorderPainted(false);
        jButtonFlowHelp.setContentAreaFilled(false);
        jButtonFlowHelp.setFocusPainted(false);
        jButtonFlowHelp.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jButtonFlowHelp.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        jButtonFlowHelp.setIconTextGap(0);
        jButtonFlowHelp.setMargin(new java.awt.Insets(2, 2, 2, 2));
        // Entering and leaving the link switches the cursor of the whole frame between the hand
        // cursor and the default cursor.
        jButtonFlowHelp.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                jButtonFlowHelpMouseEntered(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                jButtonFlowHelpMouseExited(evt);
            }
        });
        jButtonFlowHelp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonFlowHelpActionPerformed(evt);
            }
        });
        jPanel17.add(jButtonFlowHelp);

        jPanelModeCenter.add(jPanel17);

        jPanelMode.add(jPanelModeCenter);

        jPanelBorderRight2.setMaximumSize(new java.awt.Dimension(10, 32767));
        jPanelBorderRight2.setMinimumSize(new java.awt.Dimension(10, 0));

        javax.swing.GroupLayout jPanelBorderRight2Layout = new javax.swing.GroupLayout(jPanelBorderRight2);
        jPanelBorderRight2.setLayout(jPanelBorderRight2Layout);
        jPanelBorderRight2Layout.setHorizontalGroup(
            jPanelBorderRight2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 10, Short.MAX_VALUE)
        );
        jPanelBorderRight2Layout.setVerticalGroup(
            jPanelBorderRight2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 56, Short.MAX_VALUE)
        );

        jPanelMode.add(jPanelBorderRight2);

        getContentPane().add(jPanelMode);

        jPanelMain.setLayout(new javax.swing.BoxLayout(jPanelMain, javax.swing.BoxLayout.X_AXIS));

        jPanelBorderLeft.setMaximumSize(new java.awt.Dimension(10, 32767));
        jPanelMain.add(jPanelBorderLeft);

        // Login panel with three left-aligned flow rows: login, password and the store-password
        // checkbox.
        jPanelCenter.setBorder(javax.swing.BorderFactory.createTitledBorder("Connexion - Serveur Simplify"));
        jPanelCenter.setLayout(new javax.swing.BoxLayout(jPanelCenter, javax.swing.BoxLayout.Y_AXIS));

        jPanel1.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        jLabelLogon.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelLogon.setText("Login");
        // A fixed 162-pixel label width puts the login and password fields at the same horizontal
        // position.
        jLabelLogon.setMaximumSize(new java.awt.Dimension(162, 14));
        jLabelLogon.setMinimumSize(new java.awt.Dimension(162, 14));
        jLabelLogon.setPreferredSize(new java.awt.Dimension(162, 14));
        jPanel1.add(jLabelLogon);

        // Placeholder text that initializeSelroTo clears before the frame is shown.
        jTextFieldLogin.setText("jTextFieldLogin");
        jTextFieldLogin.setMinimumSize(new java.awt.Dimension(100, 20));
        jTextFieldLogin.setPreferredSize(new java.awt.Dimension(100, 20));
        jPanel1.add(jTextFieldLogin);

        jPanelCenter.add(jPanel1);

        jPanel2.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        jLabelPassword.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelPassword.setText("Mot de Passe");
        jLabelPassword.setMaximumSize(new java.awt.Dimension(162, 14));
        jLabelPassword.setMinimumSize(new java.awt.Dimension(162, 14));
        jLabelPassword.setPreferredSize(new java.awt.Dimension(162, 14));
        jPanel2.add(jLabelPassword);

        jPasswordField.setMinimumSize(new java.awt.Dimension(100, 20));
        jPasswordField.setPreferredSize(new java.awt.Dimension(100, 20));
        // Every time the password field gains focus, its content is filled from the preferences
        // for the login typed above. See jPasswordFieldFocusGained.
        jPasswordField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                jPasswordFieldFocusGained(evt);
            }
        });
        jPanel2.add(jPasswordField);

        jPanelCenter.add(jPanel2);

        jPanel3.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        jLabelRememberPassword.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelRememberPassword.setText("Se Souvenir de mon Mot de Passe");
        jPanel3.add(jLabelRememberPassword);

        jCheckBoxStorePassword.setMargin(new java.awt.Insets(0, 0, 0, 0));
        jPanel3.add(jCheckBoxStorePassword);

        jPanelCenter.add(jPanel3);

        jPanelMain.add(jPanelCenter);

        jPanelBorderRight.setMaximumSize(new java.awt.Dimension(10, 32767));
        jPanelBorderRight.setMinimumSize(new java.awt.Dimension(10, 0));
        jPanelBorderRight.setPreferredSize(new java.awt.Dimension(10, 0));

        javax.swing.GroupLayout jPanelBorderRightLayout = new javax.swing.GroupLayout(jPanelBorderRight);
        jPanelBorderRight.setLayout(jPanelBorderRightLayout);
        jPanelBorderRightLayout.setHorizontalGroup(
            jPanelBorderRightLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 10, Short.MAX_VALUE)
        );
        jPanelBorderRightLayout.setVerticalGroup(
            jPanelBorderRightLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 110, Short.MAX_VALUE)
        );

        jPanelMain.add(jPanelBorderRight);

        getContentPane().add(jPanelMain);

        // Right-aligned row with 5-pixel gaps between items and 10-pixel vertical gaps, ending in
        // a one-pixel spacer panel.
        jPanelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 10));

        jButtonConnect.setText("Connexion");
        jButtonConnect.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonConnectActionPerformed(evt);
            }
        });
        jPanelButtons.add(jButtonConnect);

        jButtonDisconnect.setText("Déconnexion");
        jButtonDisconnect.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonDisconnectActionPerformed(evt);
            }
        });
        jPanelButtons.add(jButtonDisconnect);

        jPanel4.setPreferredSize(new java.awt.Dimension(1, 10));

        javax.swing.GroupLayout jPanel4Layout = new javax.swing.GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 1, Short.MAX_VALUE)
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 10, Short.MAX_VALUE)
        );

        jPanelButtons.add(jPanel4);

        getContentPane().add(jPanelButtons);

        jMenuFile.setText("Fichier");

        // F10 item. initializeSelroTo removes it from this menu on systems other than Windows.
        jMenuItemPdfPrintDir.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F10, 0));
        jMenuItemPdfPrintDir.setText("Répertoire d\'Impression des PDF");
        jMenuItemPdfPrintDir.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemPdfPrintDirActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemPdfPrintDir);

        // Alt+F4 only disposes the window through jMenuItemCloseDo, while Ctrl+Q below ends the
        // JVM through jMenuItemQuitActionDo.
        jMenuItemClose.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F4, java.awt.event.InputEvent.ALT_MASK));
        jMenuItemClose.setText("Fermer La fenêtre");
        jMenuItemClose.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemCloseActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemClose);

        jMenuItemQuit.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_Q, java.awt.event.InputEvent.CTRL_MASK));
        jMenuItemQuit.setText("Quitter (Arrête l\'imprimante EvsaZo)");
        jMenuItemQuit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemQuitActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemQuit);

        jMenuBar1.add(jMenuFile);

        jMenuSent.setText("Envois");

        // These three labels are the ones that setMenuSentEnable extends with, or strips of, the
        // connection-required text.
        jMenuItemGroupedSend.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F4, 0));
        jMenuItemGroupedSend.setText("Impression des Courriers Groupés");
        jMenuItemGroupedSend.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemGroupedSendActionPerformed(evt);
            }
        });
        jMenuSent.add(jMenuItemGroupedSend);

        jMenuItemSentMonitoring.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F5, 0));
        jMenuItemSentMonitoring.setText("Suivi des Envois");
        jMenuItemSentMonitoring.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemSentMonitoringActionPerformed(evt);
            }
        });
        jMenuSent.add(jMenuItemSentMonitoring);

        jMenuItemPublipostage.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F6, 0));
        jMenuItemPublipostage.setText("Publipostage de Fichier");
        jMenuItemPublipostage.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemPublipostageActionPerformed(evt);
            }
        });
        jMenuSent.add(jMenuItemPublipostage);

        jMenuBar1.add(jMenuSent);

        jMenuOptions.setText("Options");

        jMenuItemPrintOptions.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F2, 0));
        jMenuItemPrintOptions.setText("Options d\'Envoi par Défaut");
        jMenuItemPrintOptions.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemPrintOptionsActionPerformed(evt);
            }
        });
        jMenuOptions.add(jMenuItemPrintOptions);

        // F11 opens the unique-PDF options dialog, which is created fresh on every use.
        jMenuItemUniqePdf.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F11, 0));
        jMenuItemUniqePdf.setText("Courriers dans un PDF unique");
        jMenuItemUniqePdf.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemUniqePdfActionPerformed(evt);
            }
        });
        jMenuOptions.add(jMenuItemUniqePdf);

        jMenuItemPreferences.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F12, 0));
        jMenuItemPreferences.setText("Options Avancées");
        jMenuItemPreferences.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemPreferencesActionPerformed(evt);
            }
        });
        jMenuOptions.add(jMenuItemPreferences);

        // The only menu item without an accelerator. It opens the download installer with this
        // frame.
        jMenuItemNewVersion.setText("Vérifier les Mises à Jour (Nouvelle Version)");
        jMenuItemNewVersion.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemNewVersionActionPerformed(evt);
            }
        });
        jMenuOptions.add(jMenuItemNewVersion);

        jMenuBar1.add(jMenuOptions);

        jMenuHelp.setText("A Propos");

        jMenuItemSystemInfo.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F3, 0));
        jMenuItemSystemInfo.setText("Infos Système");
        jMenuItemSystemInfo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemSystemInfoActionPerformed(evt);
            }
        });
        jMenuHelp.add(jMenuItemSystemInfo);

        jMenuItemAbout.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_P, java.awt.event.InputEvent.ALT_MASK));
        jMenuItemAbout.setText("A Propos");
        jMenuItemAbout.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemAboutActionPerformed(evt);
            }
        });
        jMenuHelp.add(jMenuItemAbout);

        jMenuBar1.add(jMenuHelp);

        setJMenuBar(jMenuBar1);

        // Packs to the layout's natural size. initializeSelroTo later sets its own sizes and
        // packs again.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Each handler below forwards to a shared method, so a menu bar item and its popup twin run
     * the same code.
     */
    private void jMenuItemAboutActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemAboutActionPerformed
        jMenuItemAboutDo(evt);
    }//GEN-LAST:event_jMenuItemAboutActionPerformed

    private void jMenuItemCloseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemCloseActionPerformed
        jMenuItemCloseDo(evt);
    }//GEN-LAST:event_jMenuItemCloseActionPerformed

    private void jMenuItemQuitActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemQuitActionPerformed
        jMenuItemQuitActionDo(evt);
    }//GEN-LAST:event_jMenuItemQuitActionPerformed

    private void jMenuItemPrintOptionsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemPrintOptionsActionPerformed
        jMenuItemPrintOptionsActionDo(evt);
    }//GEN-LAST:event_jMenuItemPrintOptionsActionPerformed

    private void jMenuItemPreferencesActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemPreferencesActionPerformed
        jMenuItemPreferencesActionDo(evt);
    }//GEN-LAST:event_jMenuItemPreferencesActionPerformed

    private void jMenuItemSystemInfoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemSystemInfoActionPerformed
        jMenuItemSystemInfoActionDo(evt);
    }//GEN-LAST:event_jMenuItemSystemInfoActionPerformed

    /**
     * The connect button and the Enter key both end up in actionOk.
     */
    private void jButtonConnectActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonConnectActionPerformed
        actionOk(evt);
    }//GEN-LAST:event_jButtonConnectActionPerformed

    private void jButtonDisconnectActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonDisconnectActionPerformed
        actionCancel(evt);
    }//GEN-LAST:event_jButtonDisconnectActionPerformed

    /**
     * Runs on every focus gain, not just the first. It uses the login text field's current value,
     * not the login field that actionOk sets. A stored password fills the field and ticks the box,
     * while a missing or empty one clears both. So if the user types a password, clicks the login
     * field and comes back, the typed text is replaced.
     */
    private void jPasswordFieldFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jPasswordFieldFocusGained
        String login = jTextFieldLogin.getText();
        String storedPassword = UserPreferencesManager.getPassword(login);
        if(storedPassword == null || storedPassword.equals("")) {
            jPasswordField.setText(null);
            jCheckBoxStorePassword.setSelected(false);
        }
        else {
            jPasswordField.setText(storedPassword);
            jCheckBoxStorePassword.setSelected(true);
        }
    }//GEN-LAST:event_jPasswordFieldFocusGained

    /**
     * The menu bar grouped-send item checks only the external mail-merge preference, then opens
     * the first grouped-files dialog whatever the print mode. setMenuSentEnable keeps the item
     * disabled while disconnected.
     */
    private void jMenuItemGroupedSendActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemGroupedSendActionPerformed
        if (UserPreferencesManager.getExternPublipostage()) {
            JOptionPane.showMessageDialog(this, "Vous ne pouvez envoyer des Courriers Groupés dans le mode \"Publipostage à partir de logiciels externes\"." + CR_LF + "Veuillez modifier les Options Avancées.");
            return;
        }
        new DialogSendGroupedFilesStep1(this);
    }//GEN-LAST:event_jMenuItemGroupedSendActionPerformed

    /**
     * Opens the first grouped-files dialog directly. setMenuSentEnable enables this popup item
     * only while connected.
     */
    private void jMenuItemPopGroupedSendActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemPopGroupedSendActionPerformed
        new DialogSendGroupedFilesStep1(this);
    }//GEN-LAST:event_jMenuItemPopGroupedSendActionPerformed

    private void jMenuItemSentMonitoringActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemSentMonitoringActionPerformed
        callPostSendMonitoring();
    }//GEN-LAST:event_jMenuItemSentMonitoringActionPerformed

    private void jMenuItemPopSentMonitoringActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemPopSentMonitoringActionPerformed
        callPostSendMonitoring();
    }//GEN-LAST:event_jMenuItemPopSentMonitoringActionPerformed

    private void jMenuItemPopPrintOptionsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemPopPrintOptionsActionPerformed
        jMenuItemPrintOptionsActionDo(evt);
    }//GEN-LAST:event_jMenuItemPopPrintOptionsActionPerformed

    private void jMenuItemPopPreferencesActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemPopPreferencesActionPerformed
        jMenuItemPreferencesActionDo(evt);
    }//GEN-LAST:event_jMenuItemPopPreferencesActionPerformed

    private void jMenuItemPopSystemInfoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemPopSystemInfoActionPerformed
        jMenuItemSystemInfoActionDo(evt);
    }//GEN-LAST:event_jMenuItemPopSystemInfoActionPerformed

    private void jMenuItemPopAboutActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemPopAboutActionPerformed
        jMenuItemAboutDo(evt);
    }//GEN-LAST:event_jMenuItemPopAboutActionPerformed

    private void jMenuItemNewVersionActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemNewVersionActionPerformed
        new PostDownloadInstaller(this, false);
    }//GEN-LAST:event_jMenuItemNewVersionActionPerformed

    /**
     * The large button runs its checks in order: connected, not in external mail-merge mode, and
     * no printer jobs pending. Flow mode then opens DialogSendFlowFiles, and normal mode opens the
     * first grouped-files dialog. The button itself is never disabled, so these checks are what
     * stop it while disconnected.
     */
    private void jButtonSendGroupedFilesActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonSendGroupedFilesActionPerformed
        if (!isConnected()) {
            JOptionPane.showMessageDialog(this, "Vous devez être connecté au serveur Simplify Post pour effectuer des Courriers Groupés.");
            return;
        }
        if (UserPreferencesManager.getExternPublipostage()) {
            JOptionPane.showMessageDialog(this, "Vous ne pouvez envoyer des Courriers Groupés dans le mode \"Publipostage à partir de logiciels externes\"." + CR_LF + "Veuillez modifier les Options Avancées.");
            return;
        }
        if (arePrinterJobsInprogress()) { return; }

        if (isFlowMode()) {
            new DialogSendFlowFiles(this);
        } else {
            new DialogSendGroupedFilesStep1(this);
        }
    }//GEN-LAST:event_jButtonSendGroupedFilesActionPerformed

    private void jButtonSendMonitoringActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonSendMonitoringActionPerformed
        callPostSendMonitoring();
    }//GEN-LAST:event_jButtonSendMonitoringActionPerformed

    private void jButtonOptionsSendAndPrintActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOptionsSendAndPrintActionPerformed
        new DialogOptionsSendAndPrint(this);
    }//GEN-LAST:event_jButtonOptionsSendAndPrintActionPerformed

    /**
     * Same checks as the grouped-send button, with a normal-mode requirement tested after the
     * printer-jobs query. Flow mode therefore first waits for pending jobs and is then refused.
     */
    private void jButtonPublipostageActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonPublipostageActionPerformed
        if (!isConnected()) {
            JOptionPane.showMessageDialog(this, "Vous devez être connecté au serveur Simplify Post pour le Publipostage.");
            return;
        }
        if (UserPreferencesManager.getExternPublipostage()) {
            JOptionPane.showMessageDialog(this, "Vous ne pouvez envoyer un Publipostage dans le mode \"Publipostage à partir de logiciels externes\"." + CR_LF + "Veuillez modifier les Options Avancées.");
            return;
        }
        if (arePrinterJobsInprogress()) { return; }

        if (!jRadioButtonNormalMode.isSelected()) {
            JOptionPane.showMessageDialog(this, "Vous devez être en Mode Normal pour lancer le Publipostage.");
            return;
        }


        new DialogPublipostage(this);
    }//GEN-LAST:event_jButtonPublipostageActionPerformed

    /**
     * Menu version of the mail-merge action. It checks the connection, the external mail-merge
     * preference and normal mode, but does not query printer jobs.
     */
    private void jMenuItemPublipostageActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemPublipostageActionPerformed
        if (!isConnected()) {
            JOptionPane.showMessageDialog(this, "Vous devez être connecté au serveur Simplify Post pour le Publipostage.");
            return;
        }
        if (UserPreferencesManager.getExternPublipostage()) {
            JOptionPane.showMessageDialog(this, "Vous ne pouvez envoyer un Publipostage dans le mode \"Publipostage à partir de logiciels externes\"." + CR_LF + "Veuillez modifier les Options Avancées.");
            return;
        }

        if (!jRadioButtonNormalMode.isSelected()) {
            JOptionPane.showMessageDialog(this, "Vous devez être en Mode Normal pour lancer le Publipostage.");
            return;
        }

        new DialogPublipostage(this);
    }//GEN-LAST:event_jMenuItemPublipostageActionPerformed

    /**
     * Set by the two radio handlers after each accepted switch. When pending printer jobs block a
     * switch, the handlers read it to decide whether to restore the other button. It starts true,
     * matching the normal-mode button selected at startup.
     */
    private boolean normalSelected = true;

// Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonConnect;
    private javax.swing.JButton jButtonDisconnect;
    private javax.swing.JButton jButtonFlowHelp;
    private javax.swing.JButton jButtonOptionsSendAndPrint;
    private javax.swing.JButton jButtonPublipostage;
    private javax.swing.JButton jButtonSendGroupedFiles;
    private javax.swing.JButton jButtonSendMonitoring;
    private javax.swing.JCheckBox jCheckBoxStorePassword;
    private javax.swing.JLabel jLabelLogo;
    private javax.swing.JLabel jLabelLogon;
    private javax.swing.JLabel jLabelOptionsSendAndprint;
    private javax.swing.JLabel jLabelPassword;
    private javax.swing.JLabel jLabelPublipostage;
    private javax.swing.JLabel jLabelRememberPassword;
    private javax.swing.JLabel jLabelSendGroupedFiles;
    private javax.swing.JLabel jLabelSendMonitoring;
    private javax.swing.JLabel jLabelStatusConnection;
    private javax.swing.JMenuBar jMenuBar1;
    private javax.swing.JMenu jMenuFile;
    private javax.swing.JMenu jMenuHelp;
    private javax.swing.JMenuItem jMenuItemAbout;
    private javax.swing.JMenuItem jMenuItemClose;
    private javax.swing.JMenuItem jMenuItemGroupedSend;
    private javax.swing.JMenuItem jMenuItemNewVersion;
    private javax.swing.JMenuItem jMenuItemPdfPrintDir;
    private javax.swing.JMenuItem jMenuItemPopAbout;
    private javax.swing.JMenuItem jMenuItemPopGroupedSend;
    private javax.swing.JMenuItem jMenuItemPopPreferences;
    private javax.swing.JMenuItem jMenuItemPopPrintOptions;
    private javax.swing.JMenuItem jMenuItemPopSentMonitoring;
    private javax.swing.JMenuItem jMenuItemPopSystemInfo;
    private javax.swing.JMenuItem jMenuItemPreferences;
    private javax.swing.JMenuItem jMenuItemPrintOptions;
    private javax.swing.JMenuItem jMenuItemPublipostage;
    private javax.swing.JMenuItem jMenuItemQuit;
    private javax.swing.JMenuItem jMenuItemSentMonitoring;
    private javax.swing.JMenuItem jMenuItemSystemInfo;
    private javax.swing.JMenuItem jMenuItemUniqePdf;
    private javax.swing.JMenu jMenuOptions;
    private javax.swing.JMenu jMenuSent;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel10;
    private javax.swing.JPanel jPanel11;
    private javax.swing.JPanel jPanel12;
    private javax.swing.JPanel jPanel13;
    private javax.swing.JPanel jPanel14;
    private javax.swing.JPanel jPanel15;
    private javax.swing.JPanel jPanel16;
    private javax.swing.JPanel jPanel17;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JPanel jPanel7;
    private javax.swing.JPanel jPanel8;
    private javax.swing.JPanel jPanel9;
    private javax.swing.JPanel jPanelBorderLeft;
    private javax.swing.JPanel jPanelBorderLeft1;
    private javax.swing.JPanel jPanelBorderLeft2;
    private javax.swing.JPanel jPanelBorderRight;
    private javax.swing.JPanel jPanelBorderRight1;
    private javax.swing.JPanel jPanelBorderRight2;
    private javax.swing.JPanel jPanelBorderTop;
    private javax.swing.JPanel jPanelButtons;
    private javax.swing.JPanel jPanelCenter;
    private javax.swing.JPanel jPanelCenterButtons;
    private javax.swing.JPanel jPanelLogos;
    private javax.swing.JPanel jPanelMain;
    private javax.swing.JPanel jPanelMainButtons;
    private javax.swing.JPanel jPanelMode;
    private javax.swing.JPanel jPanelModeCenter;
    private javax.swing.JPanel jPanelSep;
    private javax.swing.JPanel jPanelSep1;
    private javax.swing.JPanel jPanelSep2;
    private javax.swing.JPasswordField jPasswordField;
    private javax.swing.JPopupMenu jPopupMenu;
    private javax.swing.JRadioButton jRadioButtonFlowMode;
    private javax.swing.JRadioButton jRadioButtonNormalMode;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JSeparator jSeparator3;
    private javax.swing.JTextField jTextFieldLogin;
    // End of variables declaration//GEN-END:variables

    private void jRadioButtonNormalModeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonNormalModeActionPerformed

        // When printer jobs are pending, the switch is refused. If normal was already the recorded
        // mode, nothing changes; otherwise the flow button is selected again. When no jobs are
        // pending, the registry output path is rewritten, the running flag of
        // DialogSendGroupedFilesStep1 is cleared, and both mode flags follow the normal button.
        if (arePrinterJobsInprogress()) {
            if (normalSelected) {
                return;
            }
            // setSelected fires no action event, so restoring the selection here does not run the
            // flow handler.
            jRadioButtonFlowMode.setSelected(true);
            jRadioButtonNormalMode.setSelected(false);
            return;
        }

        // The registry is written before the flags change. setCutePdfOutputFileValueInRegistry
        // reads the radio buttons directly, so it already sees the new selection.
        setCutePdfOutputFileValueInRegistry();
        DialogSendGroupedFilesStep1.setIsRunning(false);

        if (jRadioButtonNormalMode.isSelected()) {
            normalSelected = true;
            FLOW_MODE = false;
        } else {
            normalSelected = false;
            FLOW_MODE = true;
        }

    }//GEN-LAST:event_jRadioButtonNormalModeActionPerformed

    private void jRadioButtonFlowModeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonFlowModeActionPerformed

        // Flow mode is refused outright in external mail-merge mode. Normal mode is selected
        // again, and neither the registry nor the flags are touched.
        if (UserPreferencesManager.getExternPublipostage()) {
            JOptionPane.showMessageDialog(this, "Vous ne pouvez utiliser le Mode Flux dans le mode \"Publipostage à partir de logiciels externes\"." + CR_LF + "Veuillez modifier les Options Avancées.");
            jRadioButtonFlowMode.setSelected(false);
            jRadioButtonNormalMode.setSelected(true);
            return;
        }
      
        // With jobs pending and flow already recorded, the handler returns. With normal recorded,
        // normal is selected again and the handler carries on, so the registry and flags are
        // rewritten for normal mode.
        if (arePrinterJobsInprogress()) {
            if (!normalSelected) {
                return;
            }
            jRadioButtonFlowMode.setSelected(false);
            jRadioButtonNormalMode.setSelected(true);
        }

        setCutePdfOutputFileValueInRegistry();
        DialogSendGroupedFilesStep1.setIsRunning(false);

        // The flags follow the flow button, so after a refusal that selected normal again they end
        // up in normal mode.
        if (jRadioButtonFlowMode.isSelected()) {
            normalSelected = false;
            FLOW_MODE = true;
        } else {
            normalSelected = true;
            FLOW_MODE = false;
        }

    }//GEN-LAST:event_jRadioButtonFlowModeActionPerformed

    private void jButtonFlowHelpActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonFlowHelpActionPerformed
        // Always-on-top is turned off before the help window opens, so that window can appear
        // above the frame. Nothing here turns it back on.
        setAlwaysOnTop(false);
        new PostHelp(this, "help_flow_mode_fr.html");
    }//GEN-LAST:event_jButtonFlowHelpActionPerformed

    private void jButtonFlowHelpMouseEntered(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jButtonFlowHelpMouseEntered
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }//GEN-LAST:event_jButtonFlowHelpMouseEntered

    private void jButtonFlowHelpMouseExited(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jButtonFlowHelpMouseExited
        setCursor(Cursor.getDefaultCursor());
    }//GEN-LAST:event_jButtonFlowHelpMouseExited

    /**
     * Opens a new unique-PDF options dialog on every call, without tracking earlier ones.
     */
    private void jMenuItemUniqePdfActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemUniqePdfActionPerformed
        new DialogOptionsUniquePdf(this);
    }//GEN-LAST:event_jMenuItemUniqePdfActionPerformed

    private void jMenuItemPdfPrintDirActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemPdfPrintDirActionPerformed
        
        // 1. reference will be null when close by close button
        // 2. may be not null when closed by iconify [X] or programmatically
        
        if (postDisplayPdfPrintDir!=null) {
            postDisplayPdfPrintDir.dispose();
        }

        // The new window replaces the reference whether or not the previous one was still open.
        postDisplayPdfPrintDir = new PostDisplayPdfPrintDir(this);
    }//GEN-LAST:event_jMenuItemPdfPrintDirActionPerformed

// /////////////////////////////////////////////////////////////////

    public static String getEvsaZoTitle() {
        // Fixed display title, joined with the version string in the frame title.
        return "Simplify Post";
    }


// /////////////////////////////////////////////////////////////////
// MAIN
// /////////////////////////////////////////////////////////////////

// ======================================================================
    /**
     *
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Builds the frame on the event dispatch thread. Look-and-feel decoration is requested for
        // new frames and dialogs before the look and feel is set. If the Windows look and feel
        // cannot be loaded, the error is only printed and the current look and feel stays. The
        // frame is created with no tray, so every tray call receives null.
        java.awt.EventQueue.invokeLater(
            new Runnable() {

                public void run() {
                    JFrame.setDefaultLookAndFeelDecorated(true);
                    JDialog.setDefaultLookAndFeelDecorated(true);
                    try {
                        // Set Native Look and Feel
                        UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
                    }
                    catch(Exception ex) {
                        System.out.println("Failed loading L&F: ");
                        System.out.println(ex);
                    }
                    new PostUploaderMain(null);
                }
            });
    }
// ======================================================================

}
