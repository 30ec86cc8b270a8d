package com.lorbezo.traceability.converters.pdf.graphic;

import com.lorbezo.traceability.converters.pdf.structure.Line;
import com.lorbezo.traceability.converters.pdf.structure.Text;
import com.lorbezo.traceability.converters.pdf.structure.TextCharacter;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDFontDescriptor;
import org.apache.pdfbox.pdmodel.font.PDSimpleFont;

/**
 * This class allows to create a pop-up to display the PDF structure
 * 
 */
public class Window extends JFrame
	{
	/**
	 * A debug viewer: a null layout lets labels sit at absolute PDF-derived coordinates.
	 */
	private static final long serialVersionUID = 1L;
	public JPanel panel;
	JScrollPane jp;
	ArrayList<Text> listText;

	public Window()
		{
		super();
		this.listText = new ArrayList<Text>();
		final Toolkit toolkit = Toolkit.getDefaultToolkit();
		final Dimension tailleEcran = toolkit.getScreenSize();

		final int h = (int)tailleEcran.getHeight();
		final int l = (int)tailleEcran.getWidth();

		// Screens at least 800 wide get a fixed 960x720 window; smaller ones get the screen size
		// less a small margin.
		if (l >= 800)
			{
			this.setSize(960, 720);
			}

		else
			{
			this.setSize(l - 10, h - 15);
			}
		this.setLayout(null);
		this.panel = new JPanel();
		this.panel.setLayout(null);
		// A large preferred size so the scroll pane can reach text far down long documents.
		this.panel.setPreferredSize(new Dimension(2000, 50000));

		this.jp = new JScrollPane(this.panel);
		this.jp.getVerticalScrollBar().setUnitIncrement(30);

		this.setContentPane(jp);

		// Closing this window exits the whole JVM.
		this.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		this.setVisible(true);
		}

	/**
	 * This constructor leaves panel null, so customAdd and the add methods fail on a window built
	 * this way.
	 */
	public Window(String name)
		{
		super(name);
		}

	public Component customAdd(Component c)
		{
		this.panel.add(c);
		// Returns the panel, not the added component.
		return panel;
		}

	@Override
	public Graphics getGraphics()
		{

		return super.getGraphics();
		}

	@Override
	public void paint(Graphics g)
		{
		super.paint(g);

		}

	public void addText(Text text)
		{
		JLabel label = new JLabel(text.getCharacter());
		// Shifts up by 10 so a label 15 high sits over the text baseline.
		label.setBounds(text.getX(), text.getY() - 10, 60, 15);
		label.setFont(Font.getFont(text.getFont().getBaseFont()));
		customAdd(label);
		this.repaint();
		}

	/**
	 * Method in order to draw a line on a pop-up.
	 * It uses the first character of the line for the size, color and style.
	 * 
	 * @param line
	 *            Line that you want to draw
	 */
	public void addLine(Line line)
		{
		if (line != null && line.getFirstText() != null)
			{
			//take the first character of the line
			TextCharacter text = line.getFirstText();
			
			//get the size of the first character
			int size = (int)(text.getFontSize() * text.getYScale() / 3.0f);
			
			//get the color of the first character
			int r = text.getColor().getRed();
			int g = text.getColor().getGreen();
			int b = text.getColor().getBlue();
			String red = Integer.toHexString(r).toUpperCase();
			String green = Integer.toHexString(g).toUpperCase();
			String blue = Integer.toHexString(b).toUpperCase();
			// Pads each channel to two hex digits; red 10 gives "0A", so the colour is always
			// #RRGGBB.
			if (red.length() < 2)
				{
				red = "0" + red;
				}
			if (green.length() < 2)
				{
				green = "0" + green;
				}
			if (blue.length() < 2)
				{
				blue = "0" + blue;
				}
			String color = "#" + red + green + blue;
			String val = "";
			val += "<html><font size=" + size + " color=" + "\"" + color + "\"" + ">";
			PDFont font = text.getFont();
			// Fonts that are not PDSimpleFont, or a font without a descriptor, leave f null and
			// the text unstyled.
			PDFontDescriptor f = font instanceof PDSimpleFont ? ((PDSimpleFont)font).getFontDescriptor() : null;
			if (f != null)
				{
				if (f.isItalic())
					{
					val += "<i>";
					}
				// Weights above 400 (normal) are drawn bold.
				if (f.getFontWeight() > 400.0f)
					{
					val += "<b>";
					}
				}
			val += line.getPhrase();
			if (f != null)
				{
				// Tags close in the reverse order they opened so the HTML stays nested.
				if (f.getFontWeight() > 400.0f)
					{
					val += "</b>";
					}
				if (f.isItalic())
					{
					val += "</i>";
					}
				}
			val += "</font></html>";
			JLabel label = new JLabel(val);
			// Raised by 24 so a 36-high label has its text baseline near the PDF y.
			label.setBounds((int)text.getX(), (int)text.getY() - 24, 1000, 36); // 1000=length max of paragraph/line
			label.setFont(Font.getFont(text.getFont().getBaseFont()));
			customAdd(label);
			this.repaint();
			}
		}
	
	/**
	 * Idem that addLine() but with y (coordinate in pixel of the 
	 * base of the characters of the line) to determine the position of the line.
	 * @param line
	 *            Line that you want to draw
	 * @param y
	 *            vertical position of the base of the line
	 */
	public void addLineAt(Line line, int y)
	{
	if (line != null && line.getFirstText() != null)
		{
		TextCharacter text = line.getFirstText();
		int size = (int)(text.getFontSize() * text.getYScale() / 3.0f);
		int r = text.getColor().getRed();
		int g = text.getColor().getGreen();
		int b = text.getColor().getBlue();
		String red = Integer.toHexString(r).toUpperCase();
		String green = Integer.toHexString(g).toUpperCase();
		String blue = Integer.toHexString(b).toUpperCase();
		if (red.length() < 2)
			{
			red = "0" + red;
			}
		if (green.length() < 2)
			{
			green = "0" + green;
			}
		if (blue.length() < 2)
			{
			blue = "0" + blue;
			}
		String color = "#" + red + green + blue;
		String val = "";
		val += "<html><font size=" + size + " color=" + "\"" + color + "\"" + ">";
		PDFont font = text.getFont();
		PDFontDescriptor f = font instanceof PDSimpleFont ? ((PDSimpleFont)font).getFontDescriptor() : null;
		if (f != null)
			{
			if (f.isItalic())
				{
				val += "<i>";
				}
			if (f.getFontWeight() > 400.0f)
				{
				val += "<b>";
				}
			}
		val += line.getPhrase();
		if (f != null)
			{
			if (f.getFontWeight() > 400.0f)
				{
				val += "</b>";
				}
			if (f.isItalic())
				{
				val += "</i>";
				}
			}
		val += "</font></html>";
		JLabel label = new JLabel(val);
		// Here the caller gives the baseline y; the x still comes from the first character.
		label.setBounds((int)line.getFirstText().getX(), y-24, 1000, 36);
		label.setFont(Font.getFont(line.getFirstText().getFont().getBaseFont()));
		customAdd(label);
		this.repaint();
		}
	}
	}
