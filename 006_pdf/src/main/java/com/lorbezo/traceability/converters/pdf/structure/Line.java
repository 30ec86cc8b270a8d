package com.lorbezo.traceability.converters.pdf.structure;

import com.lorbezo.traceability.converters.pdf.visitor.Visitor;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.pdfbox.pdmodel.font.PDFont;

/**
 * Classe Line (ligne) : contenue dans une Cell
 *
 */
public class Line extends PdfElement {

	/**
	 * les caractères dont la ligne est composée
	 */
	protected ArrayList<TextCharacter> characters = new ArrayList<TextCharacter>();

	/**
	 * rappel : ordonnée (height) & abscisse du caractère le plus à gauche
	 */
	protected float height, X;

	/**
	 * true if the Line is the first element of a paragraph
	 */
	protected boolean beginParagraph;

	/**
	 * abscisse maximum (utile pour trier les paragraphes des cellules)
	 */
	protected float xMax;

	/**
	 * contructeur de Line
	 * 
	 * @param x
	 *            abscisse de la ligne
	 * @param hauteur
	 *            hauteur de la ligne
	 * @param d
	 *            true si la ligne commence un paragraphe
	 */
	public Line(int x, int hauteur, boolean d) {
		height = hauteur;
		X = x;
		beginParagraph = d;
	}

	/**
	 * contructeur de Line
	 * 
	 * @param x
	 *            abscisse de la ligne
	 * @param hauteur
	 *            hauteur de la ligne
	 * @param texte
	 *            premier caractère de la ligne
	 * @param d
	 *            true si la ligne commence un paragraphe
	 */
	public Line(float x, float hauteur, TextCharacter texte, boolean d) {
		characters.add(texte);
		height = hauteur;
		X = x;
		beginParagraph = d;
	}

	/**
	 * addText ajoute un texte à la ligne, sauf si un caractère déjà présent
	 * se trouve à sa position ou plus à droite
	 * 
	 * @param texte
	 *            caractère à ajouter
	 */
	public void addText(TextCharacter texte) {
		float x = texte.getX();
		for (int i = 0; i < characters.size(); i++) {
			TextCharacter textIter = characters.get(i);
			// Since x <= endX also holds whenever x <= textIter.getX() and endX >= x, a character
			// is skipped when any existing one starts at or to the right of its x; only characters
			// further right than all others are appended.
			if (textIter.getX() >= x && x <= textIter.getEndX()) {
				return;
			}
		}
		characters.add(texte);
	}

	/**
	 * permet de connaître la position X du dernier caractère
	 * 
	 * @return l'abscisse du dernier caractère
	 */
	public float getLastTextPosition() {
		// An empty line reports position 0 rather than failing.
		if (characters.size() > 0) {
			return characters.get(characters.size() - 1).getX();
		} else {
			return 0;
		}
	}

	/**
	 * @return la phrase de la ligne
	 */
	public String getPhrase() {
		String s = new String("");
		for (int i = 0; i < characters.size(); i++) {
			s += characters.get(i).getCharacter();
		}
		return s;
	}

	public String toString() {
		String s = "";
		if (beginParagraph) {
			s += "<Paragraphe>\n";
		}
		return s + getPhrase();
	}

	public void split() {
		beginParagraph = true;
	}

	/**
	 * @return le dernier caractère non espace de la ligne
	 */
	public TextCharacter getLastNonSpaceText() {
		TextCharacter text = getLastText();
		// Walks back for the last character whose trimmed text ends in a letter; digits and
		// punctuation are passed over. If none is found, the first character is returned, and null
		// on an empty line.
		for (int i = characters.size() - 1; i >= 0; i--) {
			text = characters.get(i);
			String tmp = String.valueOf(text.getCharacter()).trim();
			if (!tmp.equals("")) {
				if (Character.isLetter(tmp.charAt(tmp.length() - 1))) {
					return text;
				}
			}
		}
		return text;
	}

	/**
	 * @return le premier caractère non espace de la ligne
	 */
	public TextCharacter getFirstNonSpaceText() {
		TextCharacter text = getFirstText();
		// Same rule from the left: when no letter is found the last character is returned, not the
		// first.
		for (int i = 0; i < characters.size(); i++) {
			text = characters.get(i);
			String tmp = String.valueOf(text.getCharacter()).trim();
			if (!tmp.equals("")) {
				if (Character.isLetter(tmp.charAt(tmp.length() - 1))) {
					return text;
				}
			}
		}
		return text;
	}

	/**
	 * @return retourne le premier caractère de la ligne
	 */
	public TextCharacter getFirstText() {
		if (characters.size() > 0) {
			return characters.get(0);
		}
		return null;
	}

	/**
	 * @return retourne le dernier caractère de la ligne
	 */
	public TextCharacter getLastText() {
		if (characters.size() > 0) {
			return characters.get(characters.size() - 1);
		}
		return null;
	}

	public String getFirstWord() {
		// On an empty phrase split gives one empty string, so "" is returned, not null.
		String[] ss = getPhrase().split(" ");
		if (ss.length > 0) {
			return ss[0];
		}
		return null;
	}

	public ArrayList<TextCharacter> getCharacters() {
		return characters;
	}

	public void setCharacters(ArrayList<TextCharacter> caracteres) {
		this.characters = caracteres;
	}

	/**
	 * permet de connaître l'abscisse maximale de la ligne
	 * 
	 * @return l'abscisse maximale de la ligne
	 */
	public float getEnd() {
		// Throws NullPointerException on an empty line, since getLastText then returns null.
		TextCharacter tmp = getLastText();
		PDFont font = tmp.getFont();
		try {
			// Glyph widths from PDFont are in thousandths of a text unit, hence the division by
			// 1000; example: yScale 1, size 10, width 500 gives 5. The vertical scale is used, not
			// the horizontal one.
			float w = tmp.getYScale() * tmp.getFontSize() * font.getStringWidth(String.valueOf(tmp.getCharacter()))
					/ 1000;
			return getLastTextPosition() + w;
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The character's own end abscissa is returned when the width lookup fails.
		return tmp.getEndX();
	}

	/**
	 * @return the ordinate
	 */
	public int getYCoordinate() {
		return (int) height;
	}

	@Override
	public int getXCoordinate() {
		return (int) X;
	}

	/**
	 * @param hauteur
	 *            the ordinate to set
	 */
	public void setHeight(int hauteur) {
		height = hauteur;
	}

	public float getXMax() {
		return xMax;
	}

	public void setXMax(float xMax) {
		this.xMax = xMax;
	}

	@Override
	public void accept(Visitor v) {
		v.visitLine(this);
	}

	public boolean beginsParagraph() {
		return beginParagraph;
	}

	public int getPageNum() {
		// Throws on a line with no characters.
		return this.getFirstText().getPageNum();
	}

}
