package dralarel.geld;

import dralarel.basics.Dialog;
import dralarel.basics.DialogListener;
import dralarel.basics.Task;

/**
 * Callback to wake up the import process as soon as the options dialogue has ended.
 */
class QifOptionsListener implements DialogListener
{
  final QifImporter importer;
  private Task callback;
  private boolean dirty;

  QifOptionsListener( QifImporter importer, Task callback, boolean dirty )
  {
    this.importer = importer;
    this.callback = callback;
    this.dirty = dirty;
  }


  /**
   *  Set stored parameters from dialog answers.
   *  The callback receives -1 if the dialog was cancelled, 1 if the character set changed, else 0.
   * @param returnCode
   * @param dialog
   */
  @Override
  public void onResult( int returnCode, Dialog dialog )
  { int result = returnCode;

    if ( returnCode != -1 )
    {
      result = 0;
      String charset = importer.charsets[dialog.getInt(0)];
      Registry.program.dateFormat = importer.dateFormats[dialog.getInt(1)];
      Registry.program.quoteChar = importer.quoteChars[dialog.getInt(2)];
      Registry.program.commaDecimal = dialog.getInt(3) == 1;
      Registry.program.defaultPayee = dialog.isChecked(5) ? dialog.getText(4) : null;
      // Enabling the option always stores the key of the category found by findRequired(1, null),
      // not one chosen in the dialog.
      if ( dialog.isChecked(6) )
      { Category category = (Category) Registry.categories.findRequired( 1, null );
        Registry.program.defaultCategory = category.key;
      }
      else
        Registry.program.defaultCategory = null;
      Registry.program.ignoreInconsistent = dialog.isChecked(7);
      // Result 1 tells the caller the character set changed, so an already opened file may need to
      // be read again.
      if ( Registry.program.charset == null || !Registry.program.charset.equals( charset) )
      {
        Registry.program.charset = charset;
        result = 1;
      }
    }
    callback.run(result);
  }

} // end of QifOptionsListener
