/*
 * Responds to the file chooser by opening the selected file for the importer and moving past
 * startLine lines. Cancelling runs the parent task with -1, and a successful open and skip runs it
 * with 0. An open or read failure instead shows a message dialog that is given the parent task.
 */
package dralarel.geld;

import java.io.File;

import dralarel.basics.ChooserCallback;
import dralarel.basics.FileChooserDialog;
import dralarel.basics.FileException;
import dralarel.basics.MessageDialog;
import dralarel.basics.Messages;
import dralarel.basics.Task;
import dralarel.basics.TextFile;

class FileSelectListener implements ChooserCallback
{
	Task parent;
	
	final TransactionImporter importer;
	
	FileSelectListener(TransactionImporter base, Task parent)
	{
		this.importer = base;
		this.parent = parent;
	}
	
	
	@Override
	public void onFileChosen(int result, FileChooserDialog caller)
	{
		// -1: the user cancelled the selection
		if(result == -1)
		{
			parent.run(-1);
			return;
		}
		// get the path as a file pointer
		File file = caller.getSelected();
		importer.filePath = file.getAbsolutePath();
		importer.reader = new TextFile(file);
		// The encoding must be set before openRead so the file is decoded with the chosen
		// character set.
		importer.reader.setEncoding(importer.encoding);
		if(!importer.reader.openRead())
		{
			MessageDialog md = new MessageDialog(null, Messages.get(Messages.OK_BUTTON), Messages.get(Messages.FILE_ERROR), importer.reader.getError(), parent, importer.owner);
		}
		else
		{
			// align reader with requested start line.
			try
			{
				importer.lineNumber = 0;
				importer.reader.forbidEof();
				if(importer.startLine != 0)
				{
					// Skips the configured leading lines; e.g. startLine 3 reads and discards
					// three lines, leaving lineNumber at 3.
					while(importer.lineNumber < importer.startLine)
					{
						importer.reader.readLine();
						importer.lineNumber++;
					}
				}
				importer.reader.setEofIsError(false);
				parent.run(0);
			}
			catch(FileException ex)
			{
				int code = ex.getCode();
				String explanation;
				// Codes 1 and 2 are reported as an empty or unusable file; any other code shows
				// the exception's full message.
				if(code == 2 || code == 1)
					explanation = MessageBundle.localize("The file is empty or contains no usable data",
							"Die Datei ist leer bzw. ohne brauchbaren Inhalt");
				else
					explanation = ex.getFullMessage();
				MessageDialog md1 = new MessageDialog(null,
						Messages.get(Messages.OK_BUTTON), Messages.get(Messages.FILE_ERROR), explanation, parent, importer.owner);
			}
		}
	}
}
