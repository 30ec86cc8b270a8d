/*
 * Keystroke action for a PinField, chosen by a code set at construction: 1 clears the text, 2
 * reports Enter to the listener with index -1, 3 drops the last character, and 4 inserts a digit
 * through the saved default action.
 */
package dralarel.basics;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class PinKeyAction extends AbstractAction
{
 int action;
 final PinField field;

 PinKeyAction (PinField p, int action0)
 {
  super();
  field = p; // Must refer to the parent for access to the PIN field.
  action = action0;
 } // ctor

//==========================================================================
 @Override
 public void actionPerformed(ActionEvent ev)
 {
  switch (action)
  {
   case 1:
    field.setText("");
    break;

   case 2:
    if (field.listener != null)
     field.listener.dispatch (-1, "butC", 0, field.context);
    break;
    
   case 3:
    char[] text = field.getPassword();
    String trunc;
    if (text.length > 0)
    {
     String pass = new String(text);
     trunc = pass.substring(0, pass.length() - 1);
     field.setText(trunc);
    }
    break;
    
   case 4:
    field.defaultAction.actionPerformed(ev);
    // Once the digit fills the PIN, the listener gets index 0, the raw characters and the field's
    // context.
    if (field.getPassword().length == field.pinLength
            && field.listener != null)
    {
     field.listener.dispatch (0, "but0", field.getPassword(), field.context);
    } 
    
    break;
    
  } // switch
 } // actionPerformed
} // PinKeyAction
