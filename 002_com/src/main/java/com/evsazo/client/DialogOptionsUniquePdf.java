package com.evsazo.client;

import com.selroto.utilx.Debug;
import com.evsazo.client.parms.ClientParms;
import com.evsazo.client.util.ButtonResizer;
import com.evsazo.client.util.ClipboardManager;
import com.evsazo.client.util.JFileChooserFactory;
import com.evsazo.client.util.SwingUtil;
import com.evsazo.client.util.UserPreferencesManager;
import com.evsazo.client.util.WindowSettingMgr;
import com.evsazo.client.util.java6.Java6Wrapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.apache.commons.lang.SystemUtils;

@SuppressWarnings("serial")
public class DialogOptionsUniquePdf extends JFrame
{    
   private boolean DEBUG = Debug.isSet(this);
  
   public static final String CR_LF = System.getProperty("line.separator");
   private static final String BLANK = " ";
   private ClipboardManager clipboard = null;
   private boolean isExtensionAddModeOn;


   /**
    * Components must exist before initializeIt runs, because it fills the text field and check box
    * and attaches listeners to every component; the window is shown only once both steps are done.
    */
   public DialogOptionsUniquePdf(JFrame parentFrame) 
   {
      initComponents();
      initializeIt();
      
      this.setVisible(true);
   }
   
   public void initializeIt()
   {
      this.setSize(new Dimension(636, 211));
      try {
		Java6Wrapper.setIconImage(this, PostUploaderMain.createImageIcon(ClientParms.ICON_LOGO).getImage());
	} catch (RuntimeException e1) {
		e1.printStackTrace();
	}
      
      
      // The depot directory and beep setting are read from the stored user preferences every time
      // the window opens, replacing the placeholder text set in initComponents.
      String depotDir = UserPreferencesManager.getPreference("MAILS_IN_UNIQUE_PDF_DEPOT_DIR");
      jTextFieldDepotDir.setText(depotDir);
      // The stored flag means "no beep" while the check box means "beep", so the value is negated
      // here and negated again when saved in jButtonSbmit_actionPerformed.
      boolean doBeep = ! UserPreferencesManager.getBooleanPreference("MAILS_IN_UNIQUE_PDF_NO_BEEP");
      jCheckBoxBeep.setSelected(doBeep);
      
      clipboard = new ClipboardManager(this.getContentPane());
      
      // Runs after initComponents has filled jPanelButtons, so the resizer sees the Valider,
      // Annuler and Aide buttons.
      ButtonResizer buttonResizer = new ButtonResizer(jPanelButtons);
      buttonResizer.setWidthToMax();

      
      // Must run after every component has been created and added; a component added later would
      // not get the key listener, so Escape and F1 would not work while it has focus.
      keyListenerAdder();
      
      // Position and size are saved on every move or resize event, not just on close, so the last
      // geometry is kept even if the window is closed some other way.
      this.addComponentListener(new ComponentAdapter()
      {
         @Override
         public void componentMoved(ComponentEvent e)
         {
            saveSettings();
         }
         
         @Override
         public void componentResized(ComponentEvent e)
         {
            saveSettings();
         }
      });
      // Routes the title-bar close through close(), the same path as Annuler and Escape, so no
      // preferences are written.
      addWindowListener(new WindowAdapter() 
      {
          public void windowClosing(WindowEvent e) {
              close();
          }
      });
      this.setTitle("Simplify Post - Courriers dans un PDF unique");
      // WindowSettingMgr.load and the listeners above both go through the same manager, so
      // geometry saved by saveSettings is what is loaded here on the next opening.
      WindowSettingMgr.load(this);
      this.pack();
   }
   
  private void keyListenerAdder()
  {
   // Each component gets its own listener because key events go only to the focused component;
   // with one listener on the frame, Escape typed in the text field would not be seen.
   List<Component> components = SwingUtil.getAllComponants(this);
   for(int i = 0; i < components.size(); i++)
   {
      Component comp = components.get(i);
      comp.addKeyListener(new KeyAdapter()
      {
         @Override
         public void keyReleased(KeyEvent e)
         {
            keyReleased_actionPerformed(e);
         }
      });
   }
  }
  
  public void saveSettings()
  {
       WindowSettingMgr.save(this);

  }

  /**
   * Hides and disposes the frame without touching the preferences, so any path or check box change
   * made since opening is discarded.
   */
  private void close()
  {
      setVisible(false);
      dispose();
  }

  private void keyReleased_actionPerformed(KeyEvent e)
  {
     // Only release events are handled, so holding a key down does not repeat the action.
     int id = e.getID();
     if (id == KeyEvent.KEY_RELEASED)
     {
        int keyCode = e.getKeyCode();
        // The two checks are independent: Escape closes the window and F1 opens help, and no other
        // key does anything.
        if (keyCode == KeyEvent.VK_ESCAPE)
        {  
            // The handler never reads its event, so null is passed.
            jButtonClose_actionPerformed(null);
         }
        if (keyCode == KeyEvent.VK_F1)
         {  
            jButtonHelp_actionPerformed(null);
         }
     }
   
  }


   
   /**
    * Validates the typed path, creates it and its "save" subdirectory, and only when both exist
    * writes the two preferences and closes; on any failure a message is shown and the window stays
    * open with nothing saved.
    */
   private void jButtonSbmit_actionPerformed(ActionEvent e)
   {
      String errorBadDirectory = "Ce nom de répertoire est invalide: ";
      String errorPleaseRetry = "Veuillez recommencer pour sauver les Préférences.";
      
      File depotDir = new File(jTextFieldDepotDir.getText());
      // On Windows the first three characters must contain a backslash: "C:\\Courrier" passes
      // because "C:\\" contains one, while "D:dir" or a relative "dir" are rejected.
      if (SystemUtils.IS_OS_WINDOWS)
      {
         if (depotDir.toString().length() < 3 || ! depotDir.toString().substring(0,3).contains("\\"))
         {
                 
            JOptionPane.showMessageDialog(this,errorBadDirectory + jTextFieldDepotDir.getText() +
                  CR_LF + errorPleaseRetry);
            return;
         }
      }
      else 
      {
         // Elsewhere the path must start with "/" and be at least three characters long, so "/a"
         // is rejected by length even though it is absolute.
         if (depotDir.toString().length() < 3 || ! depotDir.toString().startsWith("/"))
         {
                 
            JOptionPane.showMessageDialog(this,errorBadDirectory + jTextFieldDepotDir.getText() +
                  CR_LF + errorPleaseRetry);
            return;
         }
      }
      // The booleans returned by mkdirs are not checked; the isDirectory tests below decide
      // success, which also covers a directory that already existed.
      depotDir.mkdirs();
      // The "save" subdirectory is built as a child of the depot path, e.g. "/home/u/depot" gives
      // "/home/u/depot/save".
      File saveDir = new File(depotDir.toString() + File.separator + "save");
      saveDir.mkdirs();

      
      if (! depotDir.isDirectory())
      {
         JOptionPane.showMessageDialog(this,errorBadDirectory + jTextFieldDepotDir.getText() +
               CR_LF + errorPleaseRetry);
         return;
      }
      if (! saveDir.isDirectory())
      {
         JOptionPane.showMessageDialog(this,errorBadDirectory + saveDir.toString() +
               CR_LF + errorPleaseRetry);
         return;
      }

      // Both preferences are written together, only after every check has passed, so a failed
      // validation leaves the earlier values untouched.
      UserPreferencesManager.setPreference("MAILS_IN_UNIQUE_PDF_DEPOT_DIR", depotDir.toString());
      // Stores the inverse of the check box, matching the negation done when the window opens.
      UserPreferencesManager.setPreference("MAILS_IN_UNIQUE_PDF_NO_BEEP", !jCheckBoxBeep.isSelected());

      this.setVisible(false);
      this.dispose();
      
   }

   private void jButtonClose_actionPerformed(ActionEvent e)
   {
      close();
   }

   private void jButtonDepotDir_actionPerformed(ActionEvent e)
   {
      // A failure to pick a directory, or a cancel, returns before the text field is changed, so
      // the typed path is kept.
      JFileChooser saveTo = JFileChooserFactory.getInstance();
      saveTo.setMultiSelectionEnabled(false); // Un seul fichier à la fois
      saveTo.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      // A save dialog is used with DIRECTORIES_ONLY so that a directory that does not exist yet
      // can be typed; validation and creation happen later on Valider.
      int returnVal = saveTo.showSaveDialog(this);
      if (returnVal != JFileChooser.APPROVE_OPTION)
         return;
      File directory = saveTo.getSelectedFile();
      jTextFieldDepotDir.setText(directory.toString());
   }

   private void jButtonHelp_actionPerformed(ActionEvent e)
   {
      // Opens the help page given by name, with this frame as its owner; F1 reaches the same call.
      new PostHelp(this, "help_unique_pdf_fr.html");
   }



   /**
    * Builds the layout as a vertical stack: logo strip, a bordered block with the depot directory
    * row and the beep row, a spacer, then the right-aligned button row.
    */
   private void initComponents()
   {
      jPanelLogos = new JPanel();
      jPanelMain = new JPanel();
      jPanelBorderLeft = new JPanel();
      jPanelExtension = new JPanel();
      jPanelBegin = new JPanel();
      jPanelDepotDir = new JPanel();
      jPanelHeader = new JPanel();
      jLabelDepotDir = new JLabel();
      jPanelMiddle = new JPanel();
      jTextFieldDepotDir = new JTextField();
      jPanel1 = new JPanel();
      jButtonDepotDir = new JButton();
      jPanel2 = new JPanel();
      jPanelEnd = new JPanel();
      jPanelBeep = new JPanel();
      jPanelHeader1 = new JPanel();
      jLabelBeep = new JLabel();
      jPanel5 = new JPanel();
      jCheckBoxBeep = new JCheckBox();
      jPanelBorderRight = new JPanel();
      jPanel3 = new JPanel();
      jPanelButtons = new JPanel();
      jButtonSubmit = new JButton();
      jButtonClose = new JButton();
      jButtonHelp = new JButton();
      jPanel9 = new JPanel();

      // Disposing on close matches the windowClosing listener, which also disposes, so closing
      // never exits the JVM.
      setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
      getContentPane().setLayout(new BoxLayout(getContentPane(),BoxLayout.Y_AXIS));

      // A maximum width of 32767 with a fixed height lets a row stretch sideways under BoxLayout
      // while staying one line tall.
      jPanelLogos.setMaximumSize(new Dimension(32767, 20));
      jPanelLogos.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 10));
      getContentPane().add(jPanelLogos);

      jPanelMain.setMinimumSize(new Dimension(310, 116));
      jPanelMain.setRequestFocusEnabled(false);
      jPanelMain.setLayout(new BoxLayout(jPanelMain,BoxLayout.X_AXIS));

      jPanelBorderLeft.setMaximumSize(new Dimension(10, 10));
      jPanelMain.add(jPanelBorderLeft);

      jPanelExtension.setBorder(BorderFactory.createTitledBorder("Courriers dans un PDF unique"));
      jPanelExtension.setMinimumSize(new Dimension(22, 108));
      jPanelExtension.setLayout(new BoxLayout(jPanelExtension,BoxLayout.Y_AXIS));

      // Small panels with equal minimum, preferred and maximum sizes act as fixed gaps, since
      // BoxLayout honours those sizes exactly.
      jPanelBegin.setMaximumSize(new Dimension(5, 5));
      jPanelBegin.setMinimumSize(new Dimension(5, 5));
      jPanelBegin.setPreferredSize(new Dimension(5, 5));
      jPanelExtension.add(jPanelBegin);

      jPanelDepotDir.setMaximumSize(new Dimension(32767, 30));
      jPanelDepotDir.setMinimumSize(new Dimension(292, 30));
      jPanelDepotDir.setPreferredSize(new Dimension(586, 30));
      jPanelDepotDir.setLayout(new BoxLayout(jPanelDepotDir,BoxLayout.LINE_AXIS));

      jPanelHeader.setMaximumSize(new Dimension(6, 2));
      jPanelHeader.setMinimumSize(new Dimension(6, 2));
      jPanelHeader.setPreferredSize(new Dimension(6, 2));
      jPanelDepotDir.add(jPanelHeader);

      jLabelDepotDir.setHorizontalAlignment(SwingConstants.TRAILING);
      jLabelDepotDir.setText("Répertoire de Dépôt ");
      // Both labels get the same fixed width of 180 so the text field and check box start at the
      // same horizontal position in their rows.
      jLabelDepotDir.setMaximumSize(new Dimension(180, 22));
      jLabelDepotDir.setMinimumSize(new Dimension(180, 22));
      jLabelDepotDir.setPreferredSize(new Dimension(180, 22));
      jPanelDepotDir.add(jLabelDepotDir);

      jPanelMiddle.setMaximumSize(new Dimension(10, 5));
      jPanelMiddle.setMinimumSize(new Dimension(10, 5));
      jPanelMiddle.setPreferredSize(new Dimension(10, 5));
      jPanelMiddle.setLayout(new FlowLayout(FlowLayout.LEFT));
      jPanelDepotDir.add(jPanelMiddle);

      // Placeholder text only; initializeIt always replaces it with the stored preference before
      // the window is shown.
      jTextFieldDepotDir.setText("jTextFieldDepotDir");
      // Integer.MAX_VALUE as maximum width lets the text field take all the spare width in its
      // row, pushing the Sélectionner button to the right edge.
      jTextFieldDepotDir.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
      jTextFieldDepotDir.setPreferredSize(new Dimension(300, 22));
      jPanelDepotDir.add(jTextFieldDepotDir);

      jPanel1.setMaximumSize(new Dimension(5, 5));
      jPanel1.setMinimumSize(new Dimension(5, 5));
      jPanel1.setPreferredSize(new Dimension(5, 5));
      jPanel1.setRequestFocusEnabled(false);
      jPanelDepotDir.add(jPanel1);

      jButtonDepotDir.setText("Sélectionner");
      jButtonDepotDir.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent evt)
         {
            jButtonDepotDirActionPerformed(evt);
         }
      });
      jPanelDepotDir.add(jButtonDepotDir);

      jPanel2.setMaximumSize(new Dimension(5, 5));
      jPanel2.setMinimumSize(new Dimension(5, 5));
      jPanel2.setPreferredSize(new Dimension(5, 5));
      jPanel2.setRequestFocusEnabled(false);
      jPanelDepotDir.add(jPanel2);

      jPanelExtension.add(jPanelDepotDir);

      jPanelEnd.setMaximumSize(new Dimension(5, 5));
      jPanelEnd.setMinimumSize(new Dimension(5, 5));
      jPanelEnd.setPreferredSize(new Dimension(5, 5));
      jPanelExtension.add(jPanelEnd);

      jPanelBeep.setMaximumSize(new Dimension(32767, 30));
      jPanelBeep.setMinimumSize(new Dimension(292, 30));
      jPanelBeep.setPreferredSize(new Dimension(586, 30));
      jPanelBeep.setLayout(new BoxLayout(jPanelBeep,BoxLayout.LINE_AXIS));

      jPanelHeader1.setMaximumSize(new Dimension(6, 2));
      jPanelHeader1.setMinimumSize(new Dimension(6, 2));
      jPanelHeader1.setPreferredSize(new Dimension(6, 2));
      jPanelBeep.add(jPanelHeader1);

      jLabelBeep.setHorizontalAlignment(SwingConstants.TRAILING);
      jLabelBeep.setText("Beep quand envoi prêt");
      jLabelBeep.setMaximumSize(new Dimension(180, 22));
      jLabelBeep.setMinimumSize(new Dimension(180, 22));
      jLabelBeep.setPreferredSize(new Dimension(180, 22));
      jPanelBeep.add(jLabelBeep);

      jPanel5.setMaximumSize(new Dimension(5, 5));
      jPanel5.setMinimumSize(new Dimension(5, 5));
      jPanel5.setPreferredSize(new Dimension(5, 5));
      jPanel5.setRequestFocusEnabled(false);
      jPanelBeep.add(jPanel5);

      jPanelBeep.add(jCheckBoxBeep);

      jPanelExtension.add(jPanelBeep);

      jPanelMain.add(jPanelExtension);

      jPanelBorderRight.setMaximumSize(new Dimension(10, 10));
      jPanelMain.add(jPanelBorderRight);

      getContentPane().add(jPanelMain);

      jPanel3.setMaximumSize(new Dimension(10, 4));
      jPanel3.setMinimumSize(new Dimension(10, 4));
      jPanel3.setPreferredSize(new Dimension(10, 4));
      getContentPane().add(jPanel3);

      // The 43-pixel height cap keeps the button row from growing when the window is made taller;
      // the extra height goes to the other rows.
      jPanelButtons.setMaximumSize(new Dimension(32767, 43));
      jPanelButtons.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 10));

      jButtonSubmit.setText("Valider");
      jButtonSubmit.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent evt)
         {
            jButtonSubmitActionPerformed(evt);
         }
      });
      jPanelButtons.add(jButtonSubmit);

      jButtonClose.setText("Annuler");
      jButtonClose.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent evt)
         {
            jButtonCloseActionPerformed(evt);
         }
      });
      jPanelButtons.add(jButtonClose);

      jButtonHelp.setText("Aide");
      jButtonHelp.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent evt)
         {
            jButtonHelpActionPerformed(evt);
         }
      });
      jPanelButtons.add(jButtonHelp);

      jPanel9.setPreferredSize(new Dimension(1, 10));
      jPanelButtons.add(jPanel9);

      getContentPane().add(jPanelButtons);

      // This pack uses the preferred sizes set above; initializeIt later sets its own size, loads
      // saved settings and packs again.
      pack();
   }

/**
 * Each generated listener forwards to a handler named with an underscore, so keyboard shortcuts
 * and buttons share the same handler methods.
 */
private void jButtonSubmitActionPerformed(ActionEvent evt)
{
   // The submit handler never reads its event, so null is passed instead of evt.
   jButtonSbmit_actionPerformed(null);
}

private void jButtonCloseActionPerformed(ActionEvent evt)
{
   jButtonClose_actionPerformed(evt);
}

private void jButtonHelpActionPerformed(ActionEvent evt)
{
   jButtonHelp_actionPerformed(evt);
}

   private void jButtonDepotDirActionPerformed(ActionEvent evt)
{
   jButtonDepotDir_actionPerformed(evt);
}

   private JButton jButtonClose;
   private JButton jButtonDepotDir;
   private JButton jButtonHelp;
   private JButton jButtonSubmit;
   private JCheckBox jCheckBoxBeep;
   private JLabel jLabelBeep;
   private JLabel jLabelDepotDir;
   private JPanel jPanel1;
   private JPanel jPanel2;
   private JPanel jPanel3;
   private JPanel jPanel5;
   private JPanel jPanel9;
   private JPanel jPanelBeep;
   private JPanel jPanelBegin;
   private JPanel jPanelBorderLeft;
   private JPanel jPanelBorderRight;
   private JPanel jPanelButtons;
   private JPanel jPanelDepotDir;
   private JPanel jPanelEnd;
   private JPanel jPanelExtension;
   private JPanel jPanelHeader;
   private JPanel jPanelHeader1;
   private JPanel jPanelLogos;
   private JPanel jPanelMain;
   private JPanel jPanelMiddle;
   private JTextField jTextFieldDepotDir;
   
   public static void main(String[] args)
   {
      // The frame is built on the event dispatch thread, as Swing requires for creating and
      // showing components.
      EventQueue.invokeLater(new Runnable()
      {
         public void run()
         {
            boolean decorateJFrames = true;

            // Decoration must be requested before any frame or dialog is created, because it only
            // applies to windows made afterwards.
            JFrame.setDefaultLookAndFeelDecorated(decorateJFrames);
            JDialog.setDefaultLookAndFeelDecorated(decorateJFrames);
               
           try {
               // The installed look and feels are searched by name; if Nimbus is absent the loop
               // ends without a change and the default look and feel stays.
               for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                   if ("Nimbus".equals(info.getName())) {
                       UIManager.setLookAndFeel(info.getClassName());
                       break;
                   }
               }
           } catch (Exception e) {
               // If Nimbus is not available, you can set the GUI to another look and feel.
               e.printStackTrace();

           }    

           // Launches the window on its own with no parent frame, for testing the dialog outside
           // the full client.
           new DialogOptionsUniquePdf(null);
         }
      });
   }
}
