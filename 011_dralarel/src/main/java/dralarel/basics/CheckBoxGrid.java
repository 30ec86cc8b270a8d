/*
 * Builds a panel of check boxes, one per label in list order, laid out row by row in as many
 * fixed-width columns as the given width allows. Selections can be set by label text or by
 * position flags, and read back in the same two ways.
 */
package dralarel.basics;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class CheckBoxGrid extends JPanel
{
 Diagnostics log = new Diagnostics ("KButton array");

 Vector<JCheckBox> checkBoxes;
 Vector<String> labels;
 int width = 300;

 public CheckBoxGrid (Vector<String> labels0, int width0)
 {
  Dimension size;
  Dimension minSize;
  int maxW=0, maxH = 0;
  int numColumns, done;
  labels = labels0;
  width = width0;
  checkBoxes = new Vector<JCheckBox>();
  ListIterator it = labels.listIterator();
  while (it.hasNext())
  {
   String text = (String)it.next();
   JCheckBox cb = new JCheckBox (text);
   checkBoxes.add(cb);
   size = cb.getPreferredSize();
   if (size.width > maxW) maxW = size.width;
   if (size.height > maxH) maxH = size.height;
  } // while
  // Each cell is the widest preferred box plus 20 pixels; e.g. width 300 with a widest box of 80
  // gives cells of 100 and 3 columns.
  maxW += 20;

  // Caclculate columns
  numColumns = width / maxW;
  if (numColumns == 0) numColumns = 1; // Ensure 1 column if barely fitting.
  // Holds numColumns + 1 evenly spaced edges from 0, e.g. 0, 100, 200, 300 for three columns of
  // 100.
  int[] offsets = new int[numColumns + 1];
  int x=0;
  for (int i = 0; i <= numColumns; i++)
  {
   offsets[i] = x;
   x += maxW;
  }
  ColumnLayout lay = new ColumnLayout(offsets, -1);
  it = checkBoxes.listIterator();
  done = 0;
  while (it.hasNext())
  {
   JCheckBox cb = (JCheckBox)it.next();
   size = cb.getPreferredSize();
   // Every box is forced to 20 pixels high, both preferred and minimum, so rows stay even; the
   // width stays the box's own.
   size.height = 20;
   cb.setPreferredSize(size);

   minSize = cb.getMinimumSize();
   minSize.height = 20;
   cb.setMinimumSize(minSize);

   cb.setBackground(Color.WHITE);
   cb.setOpaque(true);
   lay.add(cb);
   done++;
   // After numColumns boxes a new row starts, so labels fill left to right and then downwards.
   if (done >= numColumns)
   {
    done=0;
    lay.nextRow();
   }
  } // while

  size = lay.preferredSize();
  this.setPreferredSize(size);
  lay.applyTo(this);
 } // ctor


//==========================================================================
 public void selectLabel(String label)
 {
  ListIterator it = checkBoxes.listIterator();
  while (it.hasNext())
  {
   JCheckBox cb = (JCheckBox)it.next();
   String text = cb.getText();
   // Matches case-insensitively and selects only the first match; boxes are only ever turned on
   // here, never cleared.
   if (text.equalsIgnoreCase(label))
   {
    cb.setSelected(true);
    break;
   }
  } // while
 } // selectLabel

 
//==========================================================================
 public void selectLabels(Vector<String> labels)
 {
  ListIterator it = labels.listIterator();
  while (it.hasNext()) selectLabel((String)it.next());
 } // selectLabels

 
//==========================================================================
 public void setSelection (boolean[] flags)
 {
  ListIterator it = checkBoxes.listIterator();
  int idx = 0;
  while (it.hasNext())
  {
   JCheckBox cb = (JCheckBox)it.next();
   // Flags map to boxes by position; boxes without a flag are left as they are, extra flags are
   // ignored, and false never deselects.
   if (idx < flags.length && flags[idx]) cb.setSelected(true);
   idx++;
  }
 } // setSelection

 
//==========================================================================
 public Vector<String> getSelectedLabels()
 {
  Vector<String> result = new Vector<String>(10);
  ListIterator it = checkBoxes.listIterator();
  while (it.hasNext())
  {
   JCheckBox cb = (JCheckBox)it.next();
   if (cb.isSelected()) result.add(cb.getText());
  }
  return result;
 } // getSelectedLabels

 
//==========================================================================
 public boolean[] getSelection()
 {
  boolean[] result = new boolean[checkBoxes.size()];
  ListIterator it = checkBoxes.listIterator();
  int idx = 0;
  while (it.hasNext())
  {
   JCheckBox cb = (JCheckBox)it.next();
   // One flag per box in label order, the same shape setSelection accepts.
   result[idx++] = cb.isSelected();
  }
  return result;
 } // getSelection
} // class
