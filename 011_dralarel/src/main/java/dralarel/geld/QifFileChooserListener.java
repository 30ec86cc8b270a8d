/*
 * Handles the QIF file chooser's result: a cancel passes -1 to the task. Otherwise it stores the
 * chosen file's path and an opened reader on the importer, where parseFile reads them, and reports
 * 0.
 */
package dralarel.geld;

import java.io.File;

import dralarel.basics.ChooserCallback;
import dralarel.basics.FileChooserDialog;
import dralarel.basics.MessageDialog;
import dralarel.basics.Messages;
import dralarel.basics.Task;
import dralarel.basics.TextFile;

/**
 * Opens the chosen QIF file and reports the result to the callback.
 */
class QifFileChooserListener implements ChooserCallback
{
  final QifImporter importer;
  Task callback;

  QifFileChooserListener( QifImporter importer, Task callback )
  {
    this.importer = importer;
    this.callback = callback;
  }


  @Override
  public void onFileChosen( int returnCode, FileChooserDialog dlg )
  {
    if (returnCode == -1)
      callback.run(-1);
    else
    {
      File file = dlg.getSelected();
      importer.filePath = file.getAbsolutePath();
      importer.reader = new TextFile( file );
      // Set before openRead so the file is read with the charset saved by the options dialog.
      importer.reader.setEncoding( Registry.program.charset );
      if ( !importer.reader.openRead() )
      {
        // The task is handed to the dialog here instead of being run directly.
        new MessageDialog( null,
                           Messages.get( Messages.OK_BUTTON ),
                           Messages.get( Messages.ERROR_LABEL),
                           importer.reader.getError(), callback, importer.owner );
      }
      else
        callback.run(0);
    }
  }

} // end of QifFileChooserListener
