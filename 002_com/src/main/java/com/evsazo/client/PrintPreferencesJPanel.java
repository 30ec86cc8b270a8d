/*
 * Builds a Swing panel of print options (postage class, black-and-white or colour, one or two
 * sides, envelope format, filling the sender window, and attaching an Enveloppe T) and turns the
 * user's choices into numeric codes. The constructor lays out the widgets first and then loads
 * stored values from UserPreferencesManager, so those values replace the defaults set in
 * initComponents. Callers read the result through the getId methods and the boolean accessors,
 * each of which inspects the widgets at the moment it is called. Listeners keep the sender
 * checkbox enabled only for two-window envelopes and untick Enveloppe T whenever a C4 envelope is
 * involved.
 */
package com.evsazo.client;

import com.evsazo.client.util.SwingUtil;
import com.evsazo.client.util.UserPreferencesManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class PrintPreferencesJPanel extends javax.swing.JPanel {
	
	/**
	 * These codes start at 0 and are not updated by the widgets. Each getter recomputes its code
	 * from the widgets, stores it here and returns it, so these fields hold the value from the
	 * last getter call, not the current selection.
	 */
	private int idPrintColor=0; //1 noir et blanc; 2 couleur
	private int idPostage=0; //1 prio; 2 ecopli
	private int idEnvelope=0; //1 C6 1 fenetre; 2 C6 2 fenetres; 3 C4 2 fenetres
	private int idPrintType=0; //1 recto; 2 recto verso
	
	

    /** Creates new form PrintPreferencesJPanel */
    public PrintPreferencesJPanel() {
        // The widgets must exist before preferences can be applied to them, so initComponents has
        // to run first.
        initComponents();
        setValuesFromUserPreferences();
    }
    
    /**
     * Clears the boolean widgets, then applies the stored preferences. Calling it again later
     * reapplies them over whatever the user has changed in the panel. A missing envelope type
     * falls back to C6 with one window, and a missing or unknown postage type falls back to
     * priority.
     */
    public void setValuesFromUserPreferences(){
    	
    	// Selecting a radio button later deselects the other members of its ButtonGroup, so the
    	// calls below decide the final selection in each group.
    	jCheckBoxBothSides.setSelected(false);
    	jCheckBoxEnveloppeT.setSelected(false);
    	jRadioButtonBlackAndWhite.setSelected(false);
    	jRadioButtonColor.setSelected(false);
    	jRadioButtonEnvelopeC4TwoWindows.setSelected(false);
    	jRadioButtonEnvelopeC6.setSelected(false);
    	jRadioButtonEcopli.setSelected(false);
    	jRadioButtonPriority.setSelected(false);
    	//enveloppeT
    	jCheckBoxEnveloppeT.setSelected(false);
    	// This is the only place that enables the checkbox: initComponents creates it disabled and
    	// setEnabledGlobal always disables it.
    	jCheckBoxEnveloppeT.setEnabled(true);
    	
    	//PRINT_BOTHSIDES
    	jCheckBoxBothSides.setSelected(UserPreferencesManager.getBooleanPreference("PRINT_BOTH_SIDES"));
    			
    	//PRINT_COLOR
    	if(UserPreferencesManager.getBooleanPreference("PRINT_COLOR")){
    		jRadioButtonColor.setSelected(true);
    	}else{
    		jRadioButtonBlackAndWhite.setSelected(true);
    	}
    	
    	//ENVELOPE_TYPE
    	
    	String envelopeType=UserPreferencesManager.getPreference("PRINT_ENVELOPE_TYPE");
    	// With no stored type the C6 branch runs, which also disables the sender checkbox.
    	if(envelopeType==null) envelopeType="PRINT_ENVELOPE_C6";
    	// An unrecognised value matches no branch, so no envelope button is selected here and the
    	// sender checkbox keeps its enabled state.
    	if(envelopeType.equals("PRINT_ENVELOPE_C4")){
    		jRadioButtonEnvelopeC4TwoWindows.setSelected(true);
    		// Filling the sender window is offered only for two-window envelopes. The C6 branch
    		// below disables it.
    		jCheckBoxPrintSender.setEnabled(true);
    	}else if(envelopeType.equals("PRINT_ENVELOPE_C6")){
    		jRadioButtonEnvelopeC6.setSelected(true);
    		jCheckBoxPrintSender.setEnabled(false);
    	}else if(envelopeType.equals("PRINT_ENVELOPE_C6_TWO_WINDOWS")){
    		jRadioButtonEnvelopeC6TwoWindows.setSelected(true);
    		jCheckBoxPrintSender.setEnabled(true);
    	}
    	
    	//SENDER
    	jCheckBoxPrintSender.setSelected(UserPreferencesManager.getBooleanPreference("PRINT_SENDER"));
    	
    	//POSTAGE_TYPE
    	String sendType=UserPreferencesManager.getPreference("PRINT_POSTAGE_TYPE");
    	// Null becomes an empty string so that equals can be called. An empty string then takes
    	// the final else branch and selects priority, exactly like an explicit
    	// PRINT_POSTAGE_PRIORITY.
    	if(sendType==null) sendType="";
    	if(sendType.equals("PRINT_POSTAGE_ECOPLI")) {
    		jRadioButtonEcopli.setSelected(true);
    	}else if(sendType.equals("PRINT_POSTAGE_PRIORITY")){
    		jRadioButtonPriority.setSelected(true);
    	}else{
    		jRadioButtonPriority.setSelected(true);
    	}
    }
    
    /**
     * Sets the enabled state of every component that SwingUtil.getAllComponants returns for this
     * panel. It then disables Enveloppe T again, so that checkbox stays disabled even when bool is
     * true, until setValuesFromUserPreferences runs.
     */
    public void setEnabledGlobal(boolean bool){
    	List<Component> components=SwingUtil.getAllComponants(this);
    	for(int i=0;i<components.size();i++){
    		Component comp=components.get(i);
    		comp.setEnabled(bool);
    	}
    	jCheckBoxEnveloppeT.setEnabled(false);
    }
    
    /**
     * Reads the checkbox directly. Its listener unticks it when a C4 envelope is selected or when
     * no authorisation number is stored, so a true result implies neither held at the time it was
     * ticked.
     */
    public boolean isEnveloppeT(){
    	return jCheckBoxEnveloppeT.isSelected();
    }

    /**
     * Returns 2 for colour and 1 otherwise, including when neither button is selected.
     */
    public int getIdPrintColor() {
    	if(jRadioButtonColor.isSelected()){
    		idPrintColor=2;
    	}else{
    		idPrintColor=1;
    	}
    	return idPrintColor;
	}
    
    /**
     * Priority gives 1 and Ecopli gives 2. With neither selected it still returns 1, which matches
     * the priority fallback used when preferences are loaded.
     */
    public int getIdPostage(){
    	
    	if(jRadioButtonPriority.isSelected()){
    		idPostage=1;
    	}else if(jRadioButtonEcopli.isSelected()){
    		idPostage=2;
    	}else{
    		idPostage=1;
    	}
    	
    	return idPostage;
    	
    }
    
    /**
     * C6 with one window gives 1, C6 with two windows gives 2 and C4 with two windows gives 3. If
     * no envelope button is selected, no branch runs and the method returns whatever the field
     * last held: 0 before any envelope was ever read, or else the previous result.
     */
    public int getIdEnvelope(){
    	if(jRadioButtonEnvelopeC4TwoWindows.isSelected()){
    		idEnvelope=3;
    	}else if(jRadioButtonEnvelopeC6.isSelected()){
    		idEnvelope=1;
    	}else if(jRadioButtonEnvelopeC6TwoWindows.isSelected()){
    		idEnvelope=2;
    	}
    	return idEnvelope;
    }
    
    
    /**
     * Two-sided printing gives 2 and one-sided gives 1.
     */
    public int getIdPrintType(){
    	if(jCheckBoxBothSides.isSelected()){
    		idPrintType=2;
    	}else{
    		idPrintType=1;
    	}
    	return idPrintType;
    }
    
    /**
     * The result depends on whether the sender checkbox is ticked and on the envelope choice, not
     * on whether the box is enabled. The C6 listener disables the box without unticking it, so a
     * tick left from a two-window envelope is reported as false while C6 is selected.
     */
    public boolean doPrintSender(){
    	if(jCheckBoxPrintSender.isSelected() && !jRadioButtonEnvelopeC6.isSelected()){
    		return true;
    	}
    	return false;
    	
    	
    }

    /**
     * Builds the widget tree: a vertical BoxLayout stacks the postage box, a spacer, the paper and
     * print box, a spacer, the envelope box and a final spacer. Each set of radio buttons gets its
     * own ButtonGroup, so at most one choice per set can be selected.
     */
    private void initComponents() {

        buttonGroupPostage = new ButtonGroup();
        buttonGroupPaperAndPrint = new ButtonGroup();
        buttonGroupEnvelope = new ButtonGroup();
        jPanelPostage = new JPanel();
        jRadioButtonPriority = new JRadioButton();
        jRadioButtonEcopli = new JRadioButton();
        jCheckBoxEnveloppeT = new JCheckBox();
        jPanelSep2 = new JPanel();
        jPanelPaperAndPrint = new JPanel();
        jPanel1 = new JPanel();
        jRadioButtonBlackAndWhite = new JRadioButton();
        jLabelImgBlackAndWhite = new JLabel();
        jRadioButtonColor = new JRadioButton();
        jLabelImgColor = new JLabel();
        jCheckBoxBothSides = new JCheckBox();
        jPanelSep4 = new JPanel();
        jPanelEnvelope = new JPanel();
        jPanelC6 = new JPanel();
        jRadioButtonEnvelopeC6 = new JRadioButton();
        jPanelC6TwoWindows = new JPanel();
        jRadioButtonEnvelopeC6TwoWindows = new JRadioButton();
        jPanelC4 = new JPanel();
        jRadioButtonEnvelopeC4TwoWindows = new JRadioButton();
        jPanel2 = new JPanel();
        jCheckBoxPrintSender = new JCheckBox();
        jPanelSep3 = new JPanel();

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        //postage
        jPanelPostage.setBorder(BorderFactory.createTitledBorder("Affranchissement :"));
        // A maximum height of 40 stops BoxLayout from stretching this box vertically, while
        // Short.MAX_VALUE lets it take any width.
        jPanelPostage.setMaximumSize(new Dimension(Short.MAX_VALUE, 40));
        jPanelPostage.setLayout(new FlowLayout(FlowLayout.LEFT));

        buttonGroupPostage.add(jRadioButtonPriority);
        // This default lasts only until the constructor applies the stored preferences.
        jRadioButtonPriority.setSelected(true);
        jRadioButtonPriority.setText("Lettre Prioritaire");
        // LEADING places the label text before the button rather than after it.
        jRadioButtonPriority.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        jPanelPostage.add(jRadioButtonPriority);

        buttonGroupPostage.add(jRadioButtonEcopli);
        jRadioButtonEcopli.setText("Ecopli (J+4)");
        jRadioButtonEcopli.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        jPanelPostage.add(jRadioButtonEcopli);

        jCheckBoxEnveloppeT.setText("Joindre une Enveloppe T");
        // Starts disabled. setValuesFromUserPreferences enables it when the panel is constructed.
        jCheckBoxEnveloppeT.setEnabled(false);
        jCheckBoxEnveloppeT.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        jCheckBoxEnveloppeT.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckBoxEnveloppeTActionPerformed(evt);
            }
        });
        jPanelPostage.add(jCheckBoxEnveloppeT);

        add(jPanelPostage);

        // This spacer prefers a height of 5 px and is capped at 10, so the boxes keep a small gap
        // without the spacer taking much extra height.
        jPanelSep2.setMaximumSize(new Dimension(Short.MAX_VALUE, 10));
        jPanelSep2.setPreferredSize(new Dimension(0, 5));

        GroupLayout jPanelSep2Layout = new GroupLayout(jPanelSep2);
        jPanelSep2.setLayout(jPanelSep2Layout);
        jPanelSep2Layout.setHorizontalGroup(
            jPanelSep2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 589, Short.MAX_VALUE)
        );
        jPanelSep2Layout.setVerticalGroup(
            jPanelSep2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 5, Short.MAX_VALUE)
        );

        add(jPanelSep2);

        //paper & print
        jPanelPaperAndPrint.setBorder(BorderFactory.createTitledBorder("Papier & Impression :"));
        jPanelPaperAndPrint.setLayout(new FlowLayout(FlowLayout.LEFT));

        jPanel1.setLayout(new FlowLayout(FlowLayout.LEFT));

        buttonGroupPaperAndPrint.add(jRadioButtonBlackAndWhite);
        jRadioButtonBlackAndWhite.setSelected(true);
        jRadioButtonBlackAndWhite.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        jRadioButtonBlackAndWhite.setLabel("Noir et blanc");
        jRadioButtonBlackAndWhite.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonBlackAndWhiteActionPerformed(evt);
            }
        });
        jPanel1.add(jRadioButtonBlackAndWhite);

        // getResource returns null when the image is not on the classpath, and constructing the
        // ImageIcon then fails, so both images must be packaged under this path.
        jLabelImgBlackAndWhite.setIcon(new ImageIcon(getClass().getResource("/com/evsazo/client/images/black_and_white.png")));
        jPanel1.add(jLabelImgBlackAndWhite);

        buttonGroupPaperAndPrint.add(jRadioButtonColor);
        jRadioButtonColor.setText("Couleur");
        jRadioButtonColor.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        jRadioButtonColor.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonColorActionPerformed(evt);
            }
        });
        jPanel1.add(jRadioButtonColor);

        jLabelImgColor.setIcon(new ImageIcon(getClass().getResource("/com/evsazo/client/images/color_png.png")));
        jPanel1.add(jLabelImgColor);

        jCheckBoxBothSides.setText("Recto verso");
        jCheckBoxBothSides.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        jPanel1.add(jCheckBoxBothSides);

        jPanelPaperAndPrint.add(jPanel1);

        add(jPanelPaperAndPrint);

        jPanelSep4.setMaximumSize(new Dimension(Short.MAX_VALUE, 10));
        jPanelSep4.setPreferredSize(new Dimension(0, 5));

        GroupLayout jPanelSep4Layout = new GroupLayout(jPanelSep4);
        jPanelSep4.setLayout(jPanelSep4Layout);
        jPanelSep4Layout.setHorizontalGroup(
            jPanelSep4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 589, Short.MAX_VALUE)
        );
        jPanelSep4Layout.setVerticalGroup(
            jPanelSep4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 5, Short.MAX_VALUE)
        );

        add(jPanelSep4);

        //envelope
        jPanelEnvelope.setBorder(BorderFactory.createTitledBorder("Enveloppe :"));
        jPanelEnvelope.setMaximumSize(new Dimension(Short.MAX_VALUE, 40));
        // GridLayout(3, 0) gives three rows and as many columns as needed, one row for each
        // envelope option.
        jPanelEnvelope.setLayout(new GridLayout(3, 0));

        jPanelC6.setLayout(new FlowLayout(FlowLayout.LEFT));

        buttonGroupEnvelope.add(jRadioButtonEnvelopeC6);
        jRadioButtonEnvelopeC6.setText("Enveloppe C6 \u00e0 simple fen\u00eatre (229 x 114 mm) ");
        jRadioButtonEnvelopeC6.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonEnvelopeC6ActionPerformed(evt);
            }
        });
        jPanelC6.add(jRadioButtonEnvelopeC6);

        jPanelEnvelope.add(jPanelC6);

        jPanelC6TwoWindows.setMinimumSize(new Dimension(266, 23));
        jPanelC6TwoWindows.setPreferredSize(new Dimension(100, 23));
        jPanelC6TwoWindows.setLayout(new FlowLayout(FlowLayout.LEFT));

        buttonGroupEnvelope.add(jRadioButtonEnvelopeC6TwoWindows);
        jRadioButtonEnvelopeC6TwoWindows.setText("Enveloppe C6 \u00e0 double fen\u00eatre (229 x 114 mm) ");
        jRadioButtonEnvelopeC6TwoWindows.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonEnvelopeC6TwoWindowsActionPerformed(evt);
            }
        });
        jPanelC6TwoWindows.add(jRadioButtonEnvelopeC6TwoWindows);

        jPanelEnvelope.add(jPanelC6TwoWindows);

        jPanelC4.setMinimumSize(new Dimension(263, 23));
        jPanelC4.setPreferredSize(new Dimension(100, 23));
        jPanelC4.setLayout(new FlowLayout(FlowLayout.LEFT));

        buttonGroupEnvelope.add(jRadioButtonEnvelopeC4TwoWindows);
        jRadioButtonEnvelopeC4TwoWindows.setText("Enveloppe C4 \u00e0 double fen\u00eatre (322 x 230 mm) ");
        jRadioButtonEnvelopeC4TwoWindows.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonEnvelopeC4TwoWindowsActionPerformed(evt);
            }
        });
        jPanelC4.add(jRadioButtonEnvelopeC4TwoWindows);

        // This empty 20 by 10 panel only adds horizontal space between the C4 button and the
        // sender checkbox.
        jPanel2.setPreferredSize(new Dimension(20, 10));
        jPanelC4.add(jPanel2);

        // The checkbox sits in the C4 row, but it is enabled for both two-window envelopes, not
        // only for C4.
        jCheckBoxPrintSender.setText("Remplir la fen\u00eatre exp\u00e9diteur");
        jCheckBoxPrintSender.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        jPanelC4.add(jCheckBoxPrintSender);

        jPanelEnvelope.add(jPanelC4);

        add(jPanelEnvelope);

        // Unlike the other spacers, this one has a 17 px vertical gap and no explicit maximum
        // size.
        GroupLayout jPanelSep3Layout = new GroupLayout(jPanelSep3);
        jPanelSep3.setLayout(jPanelSep3Layout);
        jPanelSep3Layout.setHorizontalGroup(
            jPanelSep3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 589, Short.MAX_VALUE)
        );
        jPanelSep3Layout.setVerticalGroup(
            jPanelSep3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 17, Short.MAX_VALUE)
        );

        add(jPanelSep3);
    }

    /**
     * Empty handler: the colour choice is read on demand through getIdPrintColor.
     */
    @SuppressWarnings("unused")
	private void jRadioButtonColorActionPerformed(java.awt.event.ActionEvent evt) {
    	
    }

    /**
     * Unticks Enveloppe T and shows a message in two cases: a C4 envelope is selected, or the
     * AUTH_NUMBER_ENVELOPPE_T preference is 0. The C4 check runs first, so when both hold only the
     * C4 message appears.
     */
    private void jCheckBoxEnveloppeTActionPerformed(java.awt.event.ActionEvent evt) {
    	if(jCheckBoxEnveloppeT.isSelected() && jRadioButtonEnvelopeC4TwoWindows.isSelected()){
    		jCheckBoxEnveloppeT.setSelected(false);
    		JOptionPane.showMessageDialog(this, "Il est impossible de joindre une Enveloppe T dans une enveloppe C4.\nL'Enveloppe T a été déselectionnée");
    		return;
    	}
    	if(jCheckBoxEnveloppeT.isSelected()){
    		// A value of 0 is treated as meaning no identification number has been assigned.
    		int authNumber=UserPreferencesManager.getIntegerPreference("AUTH_NUMBER_ENVELOPPE_T");
    		if(authNumber==0){
    			jCheckBoxEnveloppeT.setSelected(false);
        		JOptionPane.showMessageDialog(this, "Il est indispensable de se faire attribuer un Numéro d'Identification pour joindre les Enveloppes T. Veuillez contacter Contoso à ce sujet.\nL'Enveloppe T a été déselectionnée");
        		return;
    		}
    	}
    }

    @SuppressWarnings("unused")
	private void jRadioButtonBlackAndWhiteActionPerformed(java.awt.event.ActionEvent evt) {

    }

    /**
     * Disables the sender checkbox but leaves its tick as it was. doPrintSender ignores that tick
     * while C6 is selected.
     */
    private void jRadioButtonEnvelopeC6ActionPerformed(java.awt.event.ActionEvent evt) {
    	if(jRadioButtonEnvelopeC6.isSelected()){
    		
    		jCheckBoxPrintSender.setEnabled(false);
    	}
    }

    private void jRadioButtonEnvelopeC6TwoWindowsActionPerformed(java.awt.event.ActionEvent evt) {
    	if(jRadioButtonEnvelopeC6TwoWindows.isSelected()){
    		jCheckBoxPrintSender.setEnabled(true);
    	}
    }

    /**
     * Applies the C4 rule from the opposite direction: choosing C4 after ticking Enveloppe T
     * unticks it. Here the message is shown before the tick is removed.
     */
    private void jRadioButtonEnvelopeC4TwoWindowsActionPerformed(java.awt.event.ActionEvent evt) {
    	if(jRadioButtonEnvelopeC4TwoWindows.isSelected()){
    		jCheckBoxPrintSender.setEnabled(true);
    		if(jCheckBoxEnveloppeT.isSelected()){
    			JOptionPane.showMessageDialog(this, "Il est impossible de joindre une Enveloppe T dans une enveloppe C4.\nL'Enveloppe T a été déselectionnée");
        		jCheckBoxEnveloppeT.setSelected(false);
        		
        	}
    	}
    	
    }

    // Variables declaration - do not modify
    private javax.swing.ButtonGroup buttonGroupEnvelope;
    private javax.swing.ButtonGroup buttonGroupPaperAndPrint;
    private javax.swing.ButtonGroup buttonGroupPostage;
    private javax.swing.JCheckBox jCheckBoxBothSides;
    private javax.swing.JCheckBox jCheckBoxEnveloppeT;
    private javax.swing.JCheckBox jCheckBoxPrintSender;
    private javax.swing.JLabel jLabelImgBlackAndWhite;
    private javax.swing.JLabel jLabelImgColor;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanelC4;
    private javax.swing.JPanel jPanelC6;
    private javax.swing.JPanel jPanelC6TwoWindows;
    private javax.swing.JPanel jPanelEnvelope;
    private javax.swing.JPanel jPanelPaperAndPrint;
    private javax.swing.JPanel jPanelPostage;
    private javax.swing.JPanel jPanelSep2;
    private javax.swing.JPanel jPanelSep3;
    private javax.swing.JPanel jPanelSep4;
    private javax.swing.JRadioButton jRadioButtonBlackAndWhite;
    private javax.swing.JRadioButton jRadioButtonColor;
    private javax.swing.JRadioButton jRadioButtonEcopli;
    private javax.swing.JRadioButton jRadioButtonEnvelopeC4TwoWindows;
    private javax.swing.JRadioButton jRadioButtonEnvelopeC6;
    private javax.swing.JRadioButton jRadioButtonEnvelopeC6TwoWindows;
    private javax.swing.JRadioButton jRadioButtonPriority;
    // End of variables declaration
}
