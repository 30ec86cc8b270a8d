/*
 * Collects the outcome of a task, a dialog or a file chooser into one object. Each of run,
 * onResult and onFileChosen stores the result code and keeps the dialog or chooser where there is
 * one. Each then calls the InputListener with the two positions fixed at construction and with
 * itself, so the listener can read result, getTextInput or getFileChooser.
 */
package dralarel.general;

import dralarel.basics.Callback;
import dralarel.basics.ChooserCallback;
import dralarel.basics.Dialog;
import dralarel.basics.DialogListener;
import dralarel.basics.Diagnostics;
import dralarel.basics.FileChooserDialog;
import dralarel.basics.Task;

/** Wraps a generic user input event - task completion, dialog result or file chooser result.
 */  
public class UserInput extends Task implements DialogListener, ChooserCallback {
   	public int result = 0;
   	public int choice = -1;
   	private int positionX, positionY;
   	private Dialog textInput = null;
   	private FileChooserDialog fileChooser = null;
   	private InputListener listener2;
   	private Diagnostics logger = new Diagnostics ("UserInputHandler");
   			
   	
   	public UserInput (int positionX, int positionY, Object userData, Callback listener, 
   			InputListener listener2) { 
   		this.userData = userData;
   		this.positionX = positionX;
   		this.positionY = positionY;
   		this.listener = listener;
   		this.listener2 = listener2; 
   	}
 
   	@Override
   	public void run (int result) {
   		this.result = result;
   		// listener2 is not checked at construction, so a null listener fails here.
   		listener2.onInputDone (positionX, positionY, this);
   	}

   	@Override
   	public void onResult (int result, Dialog userInput) { 
   		this.result = result; 
   		textInput = userInput;
   		listener2.onInputDone (positionX, positionY, this);
   	}
   	
   	@Override
   	public void onFileChosen (int result, FileChooserDialog fileSelector) { 
   		this.result = result; 
   		this.fileChooser = fileSelector;
   		listener2.onInputDone (positionX, positionY, this);
   	}
   	
  	/**
  	 * Null unless completion came through onResult.
  	 */
  	public Dialog getTextInput() { return textInput; }

  	/** The object the input is about, as handed to the constructor. */
  	public Object getChoice() { return userData; }

  	/** Completes the input with the result, as a closed dialog would. */
  	public void setResult(int result) { run(result); }
  	
  	public FileChooserDialog getFileChooser() { 
  		if (fileChooser == null) {
  			// Only onFileChosen sets the chooser, so reading it after any other completion aborts.
  			logger.abort("User input - illegal access to file chooser");
  		}
  		return fileChooser;
  	}
}
