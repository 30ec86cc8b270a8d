/*
 * A password field for a fixed-length PIN whose keymap sends Escape, Enter, Backspace and the keys
 * VK_0 to VK_9 to PinKeyAction; getPin returns the text only when it is complete and numeric.
 */
package dralarel.basics;

import java.awt.Color;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JPasswordField;
import javax.swing.KeyStroke;
import javax.swing.text.Keymap;

public class PinField extends JPasswordField
{

  int pinLength;
  ActionTarget listener;
  Callback context;
  Action defaultAction;
  private Color background;
  
  /**
   * These codes must match the case numbers in PinKeyAction's switch.
   */
  private final int ACTION_CLEAR = 1;
  private final int ACTION_ENTER = 2;
  private final int ACTION_BACKSPACE = 3;
  private final int ACTION_DIGIT = 4;
  
  public PinField(int length, ActionTarget listener2, Callback context2)
  {
   Keymap m2;
   
   pinLength = length;
   context = context2;
   listener = listener2;
   m2 = addKeymap("Pinmap", getKeymap());
   // The original default action is kept so the digit action can still insert text through it; the
   // new default has code 0, which PinKeyAction has no case for.
   defaultAction = m2.getDefaultAction();
   m2.setDefaultAction(new PinKeyAction(this, 0));
   m2.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), new PinKeyAction (this, ACTION_CLEAR));
   m2.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), new PinKeyAction (this, ACTION_ENTER));
   m2.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), new PinKeyAction(this, ACTION_BACKSPACE));
   for (int ki = KeyEvent.VK_0; ki < KeyEvent.VK_0 + 10; ki++)
    m2.addActionForKeyStroke(KeyStroke.getKeyStroke(ki, 0), new PinKeyAction (this, ACTION_DIGIT));
   
   setKeymap(m2);
   background = getBackground();
  } // ctor

//=============================================================================
   public String getPin()
   {
    String pin=null;
    char[] pass = getPassword();
    // With length 4, "0042" is returned as typed, while "12a4" and "123" give null.
    if (pass.length == pinLength)
    {
     pin = new String(pass);
     try
     {  Integer.parseInt(pin); }
     catch (NumberFormatException e) {pin = null;}
    }
    return pin;
   }

//=============================================================================
   public void clearPin()
   {
    setText("");
    // Restores the background saved in the constructor.
    setBackground(background);
   }

  } // class
