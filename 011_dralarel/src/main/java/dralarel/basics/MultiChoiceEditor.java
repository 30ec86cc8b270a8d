/*
 * Edits a list of strings: a top row holds a label, a text entry field and a "more" button, and a
 * scroll pane below shows each current item as a button. Clicking an item button removes that
 * item, while the "more" button or getItems adds the entry text. Every change rebuilds the whole
 * button grid and scrolls to the bottom. Additions and removals made during editing are also kept
 * in separate lists.
 */
package dralarel.basics;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class MultiChoiceEditor extends JPanel
 implements ActionTarget
{
 private Diagnostics log = new Diagnostics ("Multichoice Edit");

 private Vector<String> items;
 private Vector<String> removedItems = new Vector<String>();
 private Vector<String> addedItems = new Vector<String>();
 private Vector<ChoiceButton> buttons;
 private int width=300;
 private TextEntry entryField;
 private JPanel buttonPanel;
 private JScrollPane scrollPane;
 private int columns=1;


 //===========================================================================
 public MultiChoiceEditor(Vector<String> items0, int width0)
 {
  ChoiceButton button;
  Dimension d;
  width = width0;
  // The clone is a new vector, so edits leave the caller's vector untouched; getItems later hands
  // out this internal one.
  items = (Vector<String>)items0.clone();

  // First line contains a label, a text entry field and a "more" button.
  int[] postions=new int[3];
  postions[0]=0;               
  // For width 300 the three columns start at 0, 75 and 205.
  postions[1]=width/4;         
  postions[2]=width*3/4 - 20;  
   ColumnLayout layout = new ColumnLayout(postions, -1);
   layout.add(Messages.get(Messages.ENTRY_LABEL));
   entryField = new TextEntry();
   entryField.setFieldWidth(width/2 - 30);
   layout.add(entryField);
   // Index -1 marks this button, so dispatch can tell it apart from item buttons, which carry
   // their list position.
   button = new ChoiceButton (null, Messages.get(Messages.MORE), "more", -1, this);
   d = button.getPreferredSize();
   d.height = 20;
   button.setPreferredSize(d);
   button.setMaximumSize(d);
   button.setMinimumSize(d);
   layout.add(button);
   layout.nextRow();
 
  // Scroll pane for displaying mutiple lines.
  scrollPane = new JScrollPane (JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
  // About 25 pixels per three items, at least 90: 9 items give 4 * 25 = 100, while 3 items give 2
  // * 25 = 50, raised to 90.
  int multiHeight = items.size()/3 + 1;
  multiHeight *= 25;
  if (multiHeight < 90) multiHeight = 90;

  scrollPane.getViewport().setPreferredSize(new Dimension(width - 30, multiHeight));
  // If we have initial data, rebuild the mulit entry
  if (items.size() > 0)
  {
   rebuildButtons();
   scrollPane.setViewportView(buttonPanel);
   scrollPane.getVerticalScrollBar().setValue(scrollPane.getVerticalScrollBar().getMaximum());
  }
  layout.add(scrollPane);
  layout.applyTo(this);
 } // ctor


//==========================================================================
 // After a change, rebuild the buttons from scratch.
 private void rebuildButtons()
 {
  buttonPanel = new JPanel();
  if (items.size() == 0) return;

  buttons = new Vector<ChoiceButton>();
  int maxW = 0;
  ListIterator it = items.listIterator();
  int i=0;
  while (it.hasNext())
  {
   String text = (String)it.next();
   // The button's index is its position in items; because the grid is rebuilt after every removal,
   // indices stay in step with the list.
   ChoiceButton button = new ChoiceButton (null, text, text, i, this);
   buttons.add(button);
   Insets m = button.getMargin();
   m.left = 0;
   m.right = 0;
   button.setMargin(m);
   button.setHorizontalAlignment(AbstractButton.LEFT);
   Dimension d = button.getPreferredSize();
   if (d.width > maxW) maxW = d.width;
   i++;
  } // while

  // Build the button grid; calculate columns to get all visible
  int cellW = maxW +5;
  // Cells are the widest button plus 5; e.g. width 300 and widest 95 give cells of 100 and 3
  // columns, and never fewer than one.
  int numColumns = width / cellW;
  if (numColumns == 0) numColumns = 1;
  Dimension size = new Dimension (maxW, 20);
  Dimension minSize = new Dimension (maxW/2, 20);

  int[] offsets = new int[numColumns + 1];
  int x=0;
  for (int pos = 0; pos <= numColumns; pos++)
  {
   offsets[pos] = x;
   x += cellW;
  }

  ColumnLayout lay = new ColumnLayout(offsets, -1);
  it = buttons.listIterator();
  int done = 0;
  while (it.hasNext())
  {
   ChoiceButton button = (ChoiceButton)it.next();
   button.setPreferredSize(size);
   button.setMinimumSize(minSize);
   button.setOpaque(false);
   button.setBorder(null);
   lay.add(button);
   done++;
   if (done >= numColumns)
   {
    done=0;
    lay.nextRow();
   }
  } // while
  lay.applyTo(buttonPanel);
 } // rebuildButtons


//==========================================================================
 @Override
 public void dispatch (int index, String fnc, Object dummy, Callback slave)
 {
   if (index >= 0)
   { // remove the clicked entry
    removedItems.addElement(items.elementAt(index));
    items.removeElementAt(index);
   }
   else // have a text to add
   {
    commitEntry();
   }

   rebuildButtons();
   scrollPane.setViewportView(buttonPanel);
   // Scrolling to the maximum keeps the last items in view.
   scrollPane.getVerticalScrollBar().setValue(scrollPane.getVerticalScrollBar().getMaximum());
   validate();
   repaint();
 } // onAction


//==========================================================================
 private void commitEntry()
 {
  String newItem = entryField.getEntry();
  // A null entry or a duplicate adds nothing; re-adding an item removed earlier cancels that
  // removal instead of counting as an addition.
  if (newItem != null && !items.contains(newItem))
  {
   items.add(newItem);
   if (removedItems.contains(newItem))
   {
    removedItems.remove(newItem);
   }
   else
   {
    addedItems.add(newItem);
   }
  }
  // The field is cleared even when nothing was added.
  entryField.setText(null);
 } // commitEntry

//==========================================================================
 public Vector<String> getItems()
 {
  // Commits text still in the entry field so it is not lost; the returned vector is the editor's
  // own list.
  commitEntry(); // from any last value not yet added.
  return items;
 } // getItems

} // class
