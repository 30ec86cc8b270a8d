/*
 * Adds read-only Swing components to the ColumnLayout given at construction, each placed in a
 * given column of the layout's current row. The public add methods choose a font and create a text
 * field, a wrapping text area or a ChoiceButton link on the shared background colour. Links carry
 * the listener, the callback context and a code, so a click reaches the listener with that code.
 * Long text goes through wrapText and wrapLine, which measure candidate lines with a scratch
 * JTextField and break them before the pixel width is reached. Callers advance rows themselves,
 * except addFieldList, which calls nextRow for every posting and value.
 */
package dralarel.general;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ListIterator;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import dralarel.basics.ActionTarget;
import dralarel.basics.Callback;
import dralarel.basics.ChoiceButton;
import dralarel.basics.ColumnLayout;
import dralarel.basics.Diagnostics;

//==========================================================================================
/**
 * Service class for formatting panels
 *
 */
public class PanelFormatter
{
    private Diagnostics log = new Diagnostics("Panel Formatter");
    protected ColumnLayout owner;
    public static final Color backgroundColor = new Color(0xffffcc);

    public static final Color highlightColor = new Color(0xede2b2);

    public static final Color headerColor = new Color(0xf0d973);

    public static final Color altBackgroundColor = new Color(0xede2b2);

    public static final Color textColor = Color.black;
    public static final Color defaultTextColor = Color.BLACK;

    public static final Color linkColor = Color.BLUE; //0x0000ff;
    
    //dark green
    public static final Color greenColor = new Color(0x0B7520);

    /**
     * Minimum height forced on every field and link, so rows with short or empty text keep the
     * same height. It is static and not final, so changing it affects all formatters.
     */
    public static int rowMinHeight = 17;

    public static Font titleFont = new Font("Arial", Font.BOLD, 20);
    public static Font headingFont = new Font("Arial", Font.BOLD, 14);
    public static Font labelFont = new Font("Arial", Font.PLAIN, 12);
    public static Font boldFont = new Font("Arial", Font.BOLD, 12);
    public static Font valueFont = new Font("Arial", Font.PLAIN, 12);
    public static Font boldItalicFont = new Font("Arial", Font.BOLD | Font.ITALIC, 12);

    protected ActionTarget listener;
    private String caption;

    private Callback context;
    
    /**
     * Pixel width at which addNote wraps its text.
     */
    private final int maxWidth = 300;
    
    public PanelFormatter(ColumnLayout owner, String caption, ActionTarget listener, 
                   Callback context)
    {
        this.owner = owner;
        this.listener = listener;
        this.caption = caption;
        this.context = context;
    }
    
    private void addText(String value, int column, Font font, int width)
    {
        addWrappedArea(value, column, font, width);
    }

    private void addWrappedArea(String value, int column, Font font, int width)
    {
    	// Null text is shown as a single space, so the area still takes up a row.
    	if (value == null)
    		value = " ";
    	
        //split the string into sub-strings that max out the width & separate them by \n
    	String wrappedText = wrapText(value, font, width); 
        JTextArea area = new JTextArea(wrappedText);
        area.setEditable(false);
        area.setFont(font);
        area.setBorder(BorderFactory.createEmptyBorder(4, 0, 4, 0));
        // The size is measured after wrapText has inserted the breaks, so the height matches the
        // number of wrapped lines. Pinning it as the minimum keeps the layout from squeezing the
        // area.
        Dimension bounds = area.getPreferredSize();
        area.setWrapStyleWord(true);
        area.setBackground(backgroundColor);
        area.setPreferredSize(bounds);
        area.setMinimumSize(bounds);
        owner.add(area, column);
    }
    
    //wrap text at the max allowed pixel width <width>
    private String wrapText(String text, Font font, int width)
    {
    	String value = "";
    	//split into lines delimited by \n
    	String[] lines = text.split("\n");

        JTextField edit = new JTextField();
    	edit.setFont(font);
        Dimension bounds = new Dimension();
    	
    	//wrap each line separately
    	boolean firstThru = true;
    	// Paragraphs separated by \n are wrapped one at a time and joined again with \n, so
    	// explicit line breaks in the input are kept.
    	for (String line : lines)
    	{
    		if (!firstThru)
    			value += "\n";
    		firstThru = false;
        	String wrap = wrapLine(line, font, width); 
        	value += wrap;
    	}
    	// trim removes the space that wrapLine leaves after each final word, along with any blank
    	// lines at the start or end of the whole text.
    	return value.trim();
   }

    private String wrapLine(String line, Font font, int width)
    {
        //use to figure out when to wrap
        JTextField edit = new JTextField(); 
    	edit.setFont(font);
        Dimension bounds = new Dimension();
        
    	String value = "";
    	// Splitting is on single spaces, so two spaces in a row produce an empty word that is
    	// still measured and placed.
    	String[] words = line.split(" ");

    	String trialValue = ""; //test trialLine to see if width is exceeded
    	String lastTrial = ""; //saves the last fitting trialValue followed by a space
    	boolean firstWord = true;
    	for (int i = 0; i < words.length; i++)
    	{
    		String preSpace = firstWord ? "" : " "; //don't prespace the first word in the trial line
    		trialValue += preSpace + words[i];
    		edit.setText(trialValue);
    		bounds = edit.getPreferredSize();
    		// Example with width 100: if "aa bb" measures 60 and "aa bb cc" measures 110, then "aa
    		// bb \n" is emitted and i-- retries "cc" as the first word of a fresh line. A first
    		// word is always accepted even when it alone exceeds the width, so an over-long word
    		// gets its own line and the loop still advances.
    		if ((bounds.width < width) || firstWord)
    		{
    			//continue adding to the trialLine until width surpassed
    			lastTrial = trialValue + " ";
    			firstWord = false;
    		}
    		else
    		{
    			//width has been surpassed after adding at least two words
    			value += lastTrial + "\n";
    			trialValue = "";
    			lastTrial = "";
    			firstWord = true;
    			i--; //redo this word
    		}
    	}
		// Adds the words still pending after the loop. Every emitted line, this last one included,
		// ends with a trailing space.
		value += lastTrial;
    	return value;
    }
    
    private JTextField createField(String value, int column, Font font, int justify)
    {
        JTextField edit = new JTextField(value);
        edit.setEditable(false);
        edit.setFont(font);
        edit.setBackground(backgroundColor);
        
        edit.setBorder(null);
        Dimension bounds = edit.getPreferredSize();
        // Empty text would give a zero-width field, so the width is raised to 1 and the height to
        // rowMinHeight to keep the component visible in the layout.
        if (bounds.height < rowMinHeight)
            bounds.height = rowMinHeight;
        if (bounds.width == 0) 
        	bounds.width = 1;
        edit.setPreferredSize(bounds);
        edit.setMinimumSize(bounds);        
        // justify 1 aligns left and any other value aligns right. addRightField passes 3, and the
        // same value also goes to addAligned.
        edit.setHorizontalAlignment(justify == 1 ? JTextField.LEFT : JTextField.RIGHT);
        owner.addAligned(edit, column, justify);
        return edit;
    }
        
    private ChoiceButton createLink(String value, int code, String link, int column, Font font)
    {
        ChoiceButton button = new ChoiceButton(context, value, link, code, listener);
        button.setFont(font);
        button.setBackground(backgroundColor);
        button.setForeground(linkColor);
        button.setBorder(null);
        button.setCursor(new Cursor(Cursor.HAND_CURSOR));
        Dimension bounds = button.getPreferredSize();
        if (bounds.height < rowMinHeight)
            bounds.height = rowMinHeight;
        // Links are padded by 5 pixels beyond their measured preferred width.
        bounds.width += 5;
        button.setPreferredSize(bounds);
        button.setMinimumSize(bounds);
        owner.add(button, column);
        return button;
    }

    private ChoiceButton createLinkWithData(String value, int code, String link, Object data, 
    									    int column, Font font)
    {
    	ChoiceButton button = createLink(value, code, link, column, font);
    	button.setData(data);
    	return button;
    }
    
    public ChoiceButton addLink(String value, int code, String link, int column)
    {
        return createLink(value, code, link, column, boldItalicFont);
    }

    public ChoiceButton addLinkWithData(String value, int code, String link, Object data, int column)
    {
        return createLinkWithData(value, code, link, data, column, boldItalicFont);
    }

    /**
     * Uses titleFont (bold 20), while addTitleLink below uses the smaller headingFont (bold 14).
     */
    public ChoiceButton addHeadingLink(String value, int code, String link, int column)
    {
        return createLink(value, code, link, column, titleFont);
    }

    public ChoiceButton addTitleLink(String value, int code, String link, int column)
    {
        return createLink(value, code, link, column, headingFont);
    }

    public JTextField addLabel(String value, int column)
    {
        return createField(value, column, labelFont, 1);
    }

    public JTextField addRightField(String value, int column)
    {
        return createField(value, column, labelFont, 3);
    }

    public JTextField addBoldField(String value, int column)
    {
        return createField(value, column, boldFont, 1);
    }

    public JTextField addBoldRightField(String value, int column)
    {
        return createField(value, column, boldFont, 3);
    }
    
    public void addNote(String value, int column)
    {
        addText(value, column, labelFont, maxWidth);
    }
        
    //wrap at the width the layout allows for <column> reduced by <diff>
    public void addWrappedText(String value, int column, int diff)
    {
        // Wraps at the width the layout reports as free in column, reduced by diff.
        addText(value, column, labelFont, owner.getAvailableWidth(column, diff));
    }

    public void addTitle(String value, int column)
    {
        createField(value, column, titleFont, 1);
    }

    public void addHeading(String value, int column)
    {
        createField(value, column, headingFont, 1);
    }

    //list the fields with their values
    public void addFieldList(CustomFieldList fields, int labelColumn, int valueColumn, int code, int code2,
    				  boolean showPathways)
    {
    	// An empty list adds nothing and does not advance the layout's row.
    	if (!fields.isEmpty())
    		addFieldListItems(fields.listIterator(), fields, labelColumn, valueColumn, code, code2, 
    						  showPathways);
    }

    private void addFieldListItems(ListIterator<Posting> fields, Object owner, int labelColumn, 
    							   int valueColumn, int code, int code2, boolean showPathways)
    {
    	while (fields.hasNext())
        {
			Posting field = fields.next();
        	PostingType fType = field.getType();
			// The parameter owner is the posting list, and this.owner is the layout. Each posting
			// starts a new row with a link whose target is the stored caption and whose data is
			// {list, posting}, so the click handler receives both.
			this.owner.nextRow();
        	ChoiceButton button = addLink(field.getLabel(), code, caption, labelColumn);
        	Object[] mixed = new Object[2];
        	mixed[0] = owner;
        	mixed[1] = field;
        	button.setData(mixed);
        	
        	// A status link with codes {code, code2} is attached when the type has pathways or the
        	// caller forces it with showPathways.
        	if (fType.hasPathways || showPathways)
        		button.setStatusLink(Localizer.get(Localizer.FIELD_STATUS_LABEL), 
                		 new int[]{code, code2});
        	
        	// Each value of a multi-value field goes on its own row, with the row advanced after
        	// each one. An empty value list leaves the label row without a value.
        	if (fType.multiple)
        	{
        		ListIterator<String> values = field.getValues().listIterator();
        		while (values.hasNext())
        		{
        			addLabel(values.next(), valueColumn);
        			this.owner.nextRow();  //increment row
        		}
        	}
        	else
        	{
        		addLabel(field.getValue(), valueColumn);
        		this.owner.nextRow(); //increment row
        	}
        }    	
    }
}
//==========================================================================================
