package dralarel.geld;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import dralarel.basics.Formats;
import dralarel.basics.Callback;
import dralarel.basics.DateValue;
import dralarel.basics.Diagnostics;
import dralarel.basics.Dialog;
import dralarel.basics.FileChooserDialog;
import dralarel.basics.FileException;
import dralarel.basics.LogWindow;
import dralarel.basics.MessageDialog;
import dralarel.basics.Messages;
import dralarel.basics.SearchCursor;
import dralarel.basics.Task;
import dralarel.basics.TextFile;
import dralarel.general.Posting;
import dralarel.general.PostingType;

/**
 * Process a QIF import.
 * The Quicken Interchange Format is an interchange format for financial transactions.
 * The file is read block by block: accounts, categories, classes and transactions of the
 * different account types. Problems are written to the import log.
 * After the file has been read, transfers between accounts are linked; unmatched transfers are deleted.
 */
public class QifImporter
{
    private Diagnostics dialogTitle; // Title of importer in dialogs.
    int errorCount; // Counts errors in import.
    String filePath; // Filepath for current import file.
    TextFile reader; // Filereader to scan input
    Callback owner; // Root containing object for dialogs.
    /** Format used for date scan. */
    private DateFormat dateFormat;

    private Account currentAccount = null;
    /** Set when a date could not be parsed; transfers are then not linked. */
    private boolean hadError = false;

  /** Block headers as specified in the QIF file: */
  String[] blockHeaders =
    {
      "!Account", // account block.
      "!Type:Cat", // categories list
      "!Type:Class", // semantic class list
      "!Type:Cash", // cash transactions
      "!Type:Bank", // bank transactions
      "!Type:CCard", // credit card transactions
      "!Type:Oth A", // other asset transactions
      "!Type:Oth L", // other liability transactions
      "!Type:Invst" // investment transactions
    };

  LogWindow log; // Internal logging table

  private final String[] separators = { ",", ";" }; // Parsing options
  final String[] quoteChars = { null, "\"", "'" };
  final String[] dateFormats = { "dd/MM/yyyy", "dd.MM.yyyy", "MM/dd/yyyy" };
  final String[] charsets = { "Windows-1252","UTF-8",  "ISO-8859-1", "ISO-8859-2", "ISO-8859-3", "ISO-8859-4",
                              "ISO-8859-15" };

  /** Named constants for QifRecord types. */
  private static final int NUMBER=1, ACCOUNT=2, CATEGORY=3, NONE=4;

  /**
   * Create the QIF Importer.
   * @param callback owner of the dialogs.
   */
  public QifImporter( Callback callback )
  {
    dialogTitle = new Diagnostics( "Setup Importer" );
    owner = callback;
    filePath = "No file";
    dateFormat = new SimpleDateFormat( "dd/MM/yyyy" );
  } // end of <init>.

    /**
     * Get user input for the QIF file.
     * @param callback
     */
    void selectFile( Task callback )
    {
      FileChooserDialog chooser = new FileChooserDialog( MessageBundle.get( MessageBundle.selectFile ),
                                                  Registry.program.getDirectory( null ),
                                                  false,
                                                  0,
                                                  new QifFileChooserListener( this, callback),
                                                  owner);
      chooser.setFilter( MessageBundle.get( MessageBundle.setupImportQif ), "qif");
      chooser.show();
    } // end of selectFile

    void startImport()
    {
      reader.closeQuietly(owner);
    }

    /**
     * Start the processing of the QIF file.
     * The reader field of the importer object points to the opened text stream.
     * Each block is handled according to its header. Afterwards the transfers are linked
     * unless a fatal parsing error occurred.
     */
    void parseFile( Task callback )
    {
      dateFormat = new SimpleDateFormat( Registry.program.dateFormat );
      dateFormat.setLenient( false );
      log = new LogWindow( MessageBundle.get( MessageBundle.importLog ) );

      try
      {
        String line = reader.readLine();

        while ( line != null )
        { 
          int index;
          boolean found = false;
          // Only the first matching header counts.
          for ( index=0; index<blockHeaders.length; index++ )
          {
            if ( line.startsWith( blockHeaders[index] ) )
            { 
              found = true;
              break;
            }
          }
          if ( found )
            switch( index )
            {
              // The number passed to parseTransactionBlock is the account type index and must
              // agree with typeRefs in parseAccountBlock: other asset maps to 4, other liability
              // to 3.
              case 0: line = parseAccountBlock();     break;
              case 1: line = parseCategoryBlock(); break;
              case 2: line = parseClassBlock(); break;
              case 3: line = parseTransactionBlock( 0 ); break;
              case 4: line = parseTransactionBlock( 1 ); break;
              case 5: line = parseTransactionBlock( 2 ); break;
              case 6: line = parseTransactionBlock( 4 ); break;
              case 7: line = parseTransactionBlock( 3 ); break;
              // Investment blocks are skipped whole; logMessage counts this as an error even
              // though it is only a warning.
              case 8: logMessage( MessageBundle.get( MessageBundle.unsupportedTypesWarning ) );
                      line = skipToNextBlock();
                      break;
              default: logMessage( "Skipping " + line ); 
                       line = skipToNextBlock();
                       break;
            }
          else
          {
            log.append( "Skipping " + line );
            line = skipToNextBlock();
          }
        } // end of main loop over QIF records
      }
      catch ( FileException fx )
      { // fatal error found in input file or its structure. Abort.        
        new MessageDialog( MessageBundle.get( MessageBundle.BUTTON_OK ), null,
                 Messages.get( Messages.ERROR_LABEL ), fx.getFullMessage(), null, owner );      
        callback.run(-1);      
        return;
      }
      // A date parse failure stops the scan early, so transfer pairs may be incomplete; linking is
      // then skipped to avoid deleting transfers whose partner was never read.
      if ( !hadError )
        linkTransfers();
      callback.run(1);
    } // end of parseFile()
                                                                                  
    /**
     * Skip lines until the next block header.
     * @return the header line of the next block, or null at the end of the file.
     */
    private String skipToNextBlock() throws FileException
    {
      // Stops on any line starting with "!", known header or not, and returns it so the main loop
      // can classify it.
      String line = reader.readLine();
      while ( line != null && !line.startsWith( "!" ) )
          line = reader.readLine();
      return line; 
    }
    
    /**
     * Output a message to the log and increment the error count.
     * @param msg
     */
    private void logMessage( String msg )
    {
      logLineError( msg, null );
    }

    /**
     * Output an error message to the log and increment the error count.
     * @param msg
     * @param date date of the record, or null.
     */
    private void logLineError( String msg, DateValue date )
    {
      String text;
      // Uses the account of the last account block, so messages after an account record fails name
      // "undefined account".
      String accountName = currentAccount == null ? "undefined account" : currentAccount.name;
      if ( date == null )
        text = "Line " + reader.getLineCount() + ": " + accountName + ": " + msg;
      else
        text = MessageBundle.get( MessageBundle.lineLabel ) + reader.getLineCount() + ": "
          + accountName + MessageBundle.get( MessageBundle.dateLabel ) + date.format() + ": " + msg;
      log.append( text );
      errorCount++;
    }

    /**
     * Output an error message to the log and increment the error count.
     * @param msg
     */
    private void logAccountError( String msg, DateValue date, Account account )
    {
      String text;
      // Both account and date must be non-null here.
      text = account.name + ": " + date.format() + ": " + msg;
      log.append( text );
      errorCount++;
    }

  /**
   * Parse an account block.
   * If the account does not exist then create it with the default currency.
   * if exists and different form specified then note the conflict.
   * @return the line that ended the block.
   * @throws FileException when the file cannot be read.
   */
  private String parseAccountBlock() throws FileException
  {
    String[] indicators = {"^","N","D","T"};
    String[] typeIndicators = { "Cash", "Bank", "CCard", "Oth A", "Oth L" };
    int[] typeRefs = new int[]
                     { 0, 1, 2, 4, 3 };

    int index;
    Account account;
    String name = null, code = null, type = null;
    String line = reader.readLine();
    while ( line != null && !line.startsWith("!") )
    {
      // An id equal to indicators.length marks an unknown record letter and reaches the default
      // branch.
      int id = indicators.length;
      for ( index=0; index<indicators.length; index++ )
        if ( line.startsWith( indicators[index] ) )
          { id = index; break; }
      switch ( id )
      {
        case 0:
            // Cleared at every record end so a failed account record leaves no account for the
            // transaction blocks that follow.
            currentAccount = null;
            if ( name == null )
              logMessage( MessageBundle.get( MessageBundle.accountNoNameWarning ) );
            else
            {
              int typeIndex = -1;
              if ( type != null )
              {
                // Example: type "Oth L" maps to typeIndex 3 through typeRefs.
                for ( index=0; index<typeIndicators.length; index++ )
                  if ( type.equals( typeIndicators[index] ) )
                    { typeIndex = typeRefs[index]; break; }
                if ( typeIndex == -1 )
                  logMessage( MessageBundle.get( MessageBundle.illegalAccountType, name ) );
                else
                { account = (Account) Registry.accounts.find( 1, name );
                  if ( account != null )
                  {
                    if ( account.typeIndex != typeIndex )
                    {
                      if ( Registry.program.ignoreInconsistent )
                        logMessage( MessageBundle.get( MessageBundle.accountTypeConflict, account.name,
                                      account.getTypeName(), Account.getTypeNames()[typeIndex] ) );
                      else
                        logMessage( MessageBundle.get( MessageBundle.accountAlreadyDefined,
                                                          account.name, account.getTypeName() ) );
                    }
                  }
                  else
                  { account = new Account();
                    account.name = name; 
                    account.code = code; 
                    account.typeIndex = typeIndex;
                    account.typeIndex = typeIndex;
                    account.principal = 0;
                    account.cutoffDate = new DateValue(); 
                    account.currency = Registry.currencies.getDefaultCurrency();
                    Registry.accounts.add( account ); 
                  }
                  currentAccount = account;
                  log.append( MessageBundle.get( MessageBundle.creatingAccount, account.name,
                                                 account.getTypeName() ) );
                }
              }
              else 
                logMessage( MessageBundle.get( MessageBundle.accountNoTypeWarning, name ) );
            }
            // Reset so fields from one account record never leak into the next.
            name = null; code = null; type = null;
            break;
        case 1: name = line.substring(1).trim(); break;
        case 2: code = line.substring(1).trim(); break;
        case 3: type = line.substring(1).trim(); break;
        // An empty line is reported with an empty id.
        default: log.append( " Invalid Id in account "+ line.substring(0,Math.min(1,line.length()))  );  break;
      }
      line = reader.readLine();
    }
    return line;
  } // end of block

  /**
   * Scan the category block.
   * Categories that do not exist yet are created.
   * @return the line that ended the block.
   * @throws FileException when the file cannot be read.
   */
  private String parseCategoryBlock() throws FileException
  {
    String[] indicators = {"^","N","D","E","I"};
    String[] path = null;
    String marker = null;
    boolean taxRelated = false;
    String line = reader.readLine();
    while ( line != null && !line.startsWith("!") )
    {
      int index, id = indicators.length;
      for ( index=0; index<indicators.length; index++ )
        if ( line.startsWith( indicators[index] ) )
          { id = index; break; }
      switch (id)
      {
        case 0:
            // Existing categories are left as they are; only new ones get the tax flag and marker.
            if ( path != null )
              if ( Registry.categories.findOrCreatePath( path, false ) == null )
              {
                // Looked up twice: first without creating to detect a new category, then with
                // creation enabled.
                Category category = Registry.categories.findOrCreatePath( path, true );
                if ( category != null )
                  category.flagged = taxRelated;
                if ( category == null )
                {
                  String text = "";
                  for ( String p : path ) text = text + p + ":";
                  logMessage( MessageBundle.get( MessageBundle.categoryCreateFailed, text ) );
                }
                else if ( category.marker == null )
                  category.marker = marker;
              }
            path = null;
            marker = null;
            taxRelated = false;
            break;
        case 1:
            line = line.substring(1);
            // Example: "Auto:Fuel" gives path {"Auto","Fuel"}; "Auto::Fuel" has an empty part and
            // drops the whole record.
            path = line.split(":");
            for ( index=0; index<path.length; index++ )
            {
              path[index] = path[index].trim();
              if ( path[index].length() == 0 )
              {
                path = null;
                logMessage( MessageBundle.get( MessageBundle.categoryDefinitionIllegal, line ) );
                break;
              }
            }
            // may delete current path.
            break;
        case 2: marker = line.substring(1).trim(); break;
        // "E" and "I" are evaluated in order, so the later of the two decides the tax flag.
        case 3: taxRelated = false; break;
        case 4: taxRelated = true; break;
        default: log.append( "Invalid Id in category "+ line.substring(0,Math.min(1,line.length()))  );  break;
      }
      line = reader.readLine();
    }
    return line;
  } // end of block

  /**
   * Parse the class block.
   * The content is only written to the log.
   * @return the line that ended the block.
   * @throws FileException when the file cannot be read.
   */
  private String parseClassBlock() throws FileException
  {
    String[] indicators = {"^","N","D"};
    String msg = "Class: ";

    String line = reader.readLine();
    while ( line != null && !line.startsWith("!") )
    {
      int id = indicators.length;
      for ( int index=0; index<indicators.length; index++ )
        if ( line.startsWith( indicators[index] ) )
          { id = index; break; }
      switch ( id )
      {
        case 0:
          log.append(msg);
          msg = "Class: ";
          break;
        case 1:
          msg += "Name " + line.substring(1);
          break;
        case 2:
          msg += " Description " + line.substring(1);
          break;
        default:
          // Unknown letters are only appended to the pending message, not counted as errors.
          msg += " Invalid Id in class " + line.substring(0,Math.min(1,line.length()));
          break;
      }
      line = reader.readLine();
    }
    return line;
  } // end of block

  /**
   * Parse a transaction block for the given account type.
   * The transactions are booked against the current account.
   * @param typeIndex expected account type of the current account.
   * @return the line that ended the block, or null if a date could not be parsed.
   * @throws FileException when the file cannot be read.
   */
  private String parseTransactionBlock( int typeIndex ) throws FileException
  {
    String[] indicators = {"^","D","T","U","N","M","C","P","L","S","$","E"};
    boolean failed = false;
    Transaction transaction = null;
    DateValue date = null;
    String memo = null, checkNumber = null;
    int cleared = 0;
    String payee = null;
    QifRecord target = null;
    int amount = 0;
    Vector<QifRecord> splits = null; // create only at first S-record.

    // Without a current account there is nothing to book against, so the block is skipped.
    if ( currentAccount == null )
    {
      logMessage( MessageBundle.get( MessageBundle.accountCreateFailedTransactions ) );
      return skipToNextBlock();
    }
    // With ignoreInconsistent set the block is skipped; otherwise it is imported with only a
    // warning.
    if ( currentAccount.typeIndex != typeIndex )
      if ( Registry.program.ignoreInconsistent )
      {
        logMessage( MessageBundle.get( MessageBundle.inconsistentAccountType ) );
        return skipToNextBlock();
      }
      else
        logMessage( MessageBundle.get( MessageBundle.inconsistentAccountWarning,
                currentAccount.name, currentAccount.getTypeName(), Account.getTypeNames()[typeIndex] ) );

    String line = reader.readLine();
    while ( line != null && !line.startsWith("!") )
    {
      int index, id = indicators.length;
      for ( index=0; index<indicators.length; index++ )
        if ( line.startsWith( indicators[index] ) )
          { id = index; break; }
      // Created at the first line of each record; only its null state is reset here, the booking
      // itself is a separate object.
      if ( transaction == null )
        transaction = new Transaction();
      switch ( id )
      {
        case 0: // end of record: store the transaction or the start balance.
            if ( !failed )
            {
              if ( date == null )
              {
                logMessage( MessageBundle.get( MessageBundle.noDateWarning ) );
                failed = true;
              }
              if ( payee == null )
              {
                logLineError( MessageBundle.get( MessageBundle.noPayeeWarning ), date ); 
                failed = true;
              }
              if ( target == null && splits == null )
              {
                logLineError( MessageBundle.get( MessageBundle.noCategoryWarning ),date );
                failed = true;
              }
              if ( !failed )
              {
                // A "[Start Balance]" target without splits sets the opening balance instead of
                // booking a transaction; target is not null here because the checks above failed
                // otherwise.
                if ( splits == null && target.kind == NUMBER ) // new balance
                {
                  if ( currentAccount.principal != 0 )
                      logMessage( MessageBundle.get( MessageBundle.startBalanceChanged, 
                                currentAccount.name, Formats.formatAmount( currentAccount.principal, currentAccount.currency.decimals ),
                                Formats.formatAmount( target.amount, currentAccount.currency.decimals ) ) );
                  currentAccount.principal = target.amount;
                  // Copies the date so later edits to the account cut-off do not change the
                  // record's date.
                  currentAccount.cutoffDate = new DateValue( date );
                  currentAccount.save();
                }
                else
                {
                  Transaction booking = new Transaction();
                  booking.account = currentAccount;
                  booking.date = date;
                  booking.state = cleared;
                  booking.description = memo;

                  // Add transaction payee if needed.
                  Payee pay = (Payee) Registry.payees.find( 1, payee );
                  if (pay == null)
                  {
                    pay = new Payee();
                    pay.name = payee;
                    pay.memo = null;
                    Registry.payees.add(pay);
                  }
                  booking.reference = pay.key;

                  // Add check number tag.
                  if ( checkNumber != null )
                  {
                    // findRequired is expected to yield a posting type for these fixed keys; the
                    // cast fails otherwise.
                    Posting post =
                                           ((PostingType) Transaction.option.findRequired( 0, "KXX-*******1" )).createPosting( checkNumber );
                    booking.settings.add( post );
                  }

                  // Add tag for the memo of the target.
                  if ( target != null && target.memo != null )
                  {
                    Posting post =
                                           ((PostingType) Transaction.option.findRequired( 0, "KXX-*******2" )).createPosting( target.memo );
                    booking.settings.add( post );
                  }

                  // Add split items or create default splititem if no splits specified.
                  if ( splits != null )
                  {
                    int count = splits.size();
                    booking.splits = new Split[count];
                    for ( index=0; index<count; index++ )
                    {
                      Split split = buildSplit( booking, index, splits.get( index ) );                                            
                      booking.splits[index] = split;
                    }
                  }
                  else
                  {
                    booking.splits = new Split[1];
                    Split split = buildSplit( booking, 0, target );                                            
                    booking.splits[0] = split;
                  }
                  Registry.transactions.add( booking );
                }
              }
            }
            // Reset transaction variables
            failed = false;
            transaction = null;
            date = null;
            memo = null;
            checkNumber = null;
            cleared = 0;
            payee = null;
            target = null;
            amount = 0;
            splits = null;
            break;
        case 1: // date.
            line = line.substring(1).trim(); 
            try 
            { Date d = dateFormat.parse( line ); date = new DateValue( d.getTime()); }
            catch ( ParseException pex )
            {
              logMessage( MessageBundle.get( MessageBundle.importDateError,line ) );
              // Returning null ends the main loop, so the rest of the file is not read.
              hadError = true;
              return null;
            }
            break;
        // T and U both set the amount; the later line wins. If the target was read first, it is
        // updated as well.
        case 2: // amount   fall through.
        case 3: // adjusted amount
            line = line.substring(1).trim();
            try
            { amount = Formats.parseAmount(line, currentAccount.currency.decimals, Registry.program.commaDecimal );
              if (target != null)
                    target.amount = amount;
            }
            catch (NumberFormatException nex)
            { logLineError( nex.getMessage(), date ); failed = true;
              if (target != null)
                    target.amount = 0;}
            break;
        case 4: //check number
            checkNumber = line.substring(1).trim();
            if ( checkNumber.length() == 0 )
              checkNumber = null;
            break;
        case 5: //memo
            memo = line.substring(1).trim();
            if ( memo.length() == 0 )
              memo = null;
            break;
        case 6: //cleared
            // Any non-blank cleared marker maps to status 2, blank to 0.
            cleared = line.substring(1).trim().length() == 0 ?
                                       0 : 2;
            break;
        case 7: //payee
            payee = line.substring(1).trim();
            if ( payee.length() == 0 )
              if ( Registry.program.defaultPayee != null )
                payee = Registry.program.defaultPayee;
              else
              { payee = null;
                logLineError( MessageBundle.get( MessageBundle.noPayeeWarning ), date ); 
                failed = true;
              }
            break;
        case 8: //target
            target = resolveTarget( line.substring(1).trim(), date ); 
            if ( target == null )
                failed = true;
            else
              target.amount = amount;
            break;
        case 9: //Split category
            if ( splits == null )
              splits = new Vector<QifRecord>( 5 );
            QifRecord q = resolveTarget( line.substring(1).trim(), date );
            // A null entry is kept so the following "$" line knows to ignore its amount.
            splits.add( q );
            if ( q == null )
                failed = true;
            break;
        case 10: //Split amount
            line = line.substring(1).trim();
            // Assumes an "S" line came first; a "$" line without one throws on the null split
            // list.
            if ( splits.lastElement() == null  )
              break; // field is ignored.
            else
              try
              {
                splits.lastElement().amount = Formats.parseAmount( line,
                    currentAccount.currency.decimals,
                    Registry.program.commaDecimal );
              }
              catch (NumberFormatException nex)
              { logLineError( nex.getMessage(), date ); 
                splits.lastElement().amount = 0;
                failed = true; }
            break;
        case 11: //Split memo is ignored.
            break;
        default:
          logMessage( "Invalid Id in transaction "+ line  );
          break;
      }
      line = reader.readLine();
    }
    return line;
  } // end of block

  /**
   * Set the components of a split of a transaction.
   * This routine saves the target item posted to. transfers will be corrected after the entire file scan.
   * @param transaction owner of the split.
   * @param index position of the split.
   * @param q parsed target and amount.
   * @return the new split.
   */
  private Split buildSplit( Transaction transaction, int index, QifRecord q )
  {
    // The split amount is taken from the record; for a non-split transaction that is the T/U
    // amount.
    Split split = transaction.newSplit(index);
    split.amount = q.amount;
    if ( q.kind == CATEGORY )
    {
      split.target = Registry.categories.findOrCreatePath( q.path, true );
      split.targetIndex = -1; 
    }
    else if ( q.kind == NONE )
    { // Select category of last resort.
      split.target = Registry.categories.find( 0, Registry.program.defaultCategory );
      // Falls back to findRequired when the configured default category no longer exists.
      if ( split.target == null )
        split.target = Registry.categories.findRequired( 1, null );
      split.targetIndex = -1; 
    }
    else
    { Account a = (Account) Registry.accounts.findRequired( 0, q.path[0] );
      // -2 marks an unlinked transfer to an account; linkTransfers looks for this value.
      split.targetIndex = -2; 
      split.target = a;
    }   
    return split;
  }

  /**
   * Analyse additional target fields.
   * QIF interprets a slash in the category name as a separator for a memo field.
   * A memo field in the category name for a transaction as a transfer containse the indentification of the target posting.
   * Due to the slash-interpretation we cannot handle / or : in a category name.
   * Due to the structural separation at the start we cannot input an account name ending in ].
   * @param line
   * @param date to log site of problem.
   * @return the target record, or null if the target is invalid.
   */
  private QifRecord resolveTarget( String line, DateValue date )
  {
      QifRecord q = new QifRecord(this);
      String ref;
      if ( line.length() == 0 )
      { if (Registry.program.defaultCategory != null)
        { q.kind = NONE;
          return q;
        }
        else
        { logLineError( "A blank category name is specified - record will be ignored", date );
          return null;
        }
      }
      q.memo=null;
      if ( !line.startsWith("[") ) //category
      {
        // Text after the first "/" is the memo, so a category name cannot contain "/".
        int pos = line.indexOf( "/" );
        if ( pos >= 0 )
        {
          q.memo = line.substring( pos+1 );
          line = line.substring(0,pos);
        }
        q.path = line.split(":");
        q.kind = CATEGORY;
        for ( int index=0; index<q.path.length; index++ )
        {
          q.path[index] = q.path[index].trim();
          if ( q.path[index].length() == 0 )
          { 
            logLineError( "The specified category name contains a blank subcategory - record will be ignored", date );
            return null;
          }
        }
      }
      else if ( !line.endsWith("]") )
      { logLineError( "Invalid account name - square brackets do not match", date );
        q = null;
      }
      else
      { if ( line.substring(1).startsWith( "Start Balance" ) )
        { q.kind  = NUMBER;
          q.path = null;
        }
        else
        { ref = line.substring(1,line.length()-1);
          int pos = ref.indexOf( "/" );
          if ( pos >= 0 )
          {
            q.memo = ref.substring(pos+1);
            ref = ref.substring(0, pos);
          }

          Account a = (Account) Registry.accounts.find( 1, ref);
          if ( a != null )
          {
            q.kind = ACCOUNT;
            q.path = new String[1];
            // Stores the account key, not the name; buildSplit looks the account up by this key.
            q.path[0] = a.key;
          }
          else
          {
            logLineError( "Specified transfer target account "+ref+
                        " does not exist - record will not be created", date );
            q = null;
          }
        }
      }
      return q;
  } // end of resolveTarget

  /**
   * Link transfers that have been declared from both accounts.
   * The transfer splits are collected per date and matched by matchTransfers.
   */
  private void linkTransfers()
  { Vector<Split> tmp = new Vector<Split>( 5 );
    DateValue date;
    SearchCursor c = new SearchCursor();
    // Scan the transactions by date.
    Transaction trn = (Transaction) Registry.transactions.startScan( 1, c );
    // Scan order 1 is assumed to sort by date, so transfers of the same day lie next to each
    // other.
    date = trn == null ? null : trn.date;
    while ( trn != null )
    {
      // A date change flushes the collected transfers, so only transfers on the same date can
      // match.
      if ( trn.date.compareTo( date ) != 0 )
      {
        if ( tmp.size() > 0 )
          matchTransfers( tmp );
        tmp.clear();
        date = trn.date;
      }
      for ( Split item : trn.splits )
        if ( item.targetIndex == -2 )
        {
          tmp.add( item );
          // Only the first transfer split of each transaction is collected; further transfer
          // splits stay unlinked.
          break; // no need to process other splits.
        }
      trn = (Transaction) Registry.transactions.next(c);
    }
    if ( tmp.size() > 0 )
      matchTransfers( tmp );
    }

  /**
   * Force matching transfer target. Two transfers match when they point at each other's account
   * and their amounts are opposite or the currencies differ. If no match is possible, then:<ol>
   * <li>Emit an error message for the transaction;
   * <li>Remove the transfer from the list;
   * <li>Delete the transaction from the Registry.
   * </ol>
   * @param transfers transfer splits of one date.
   * Matched and failed transfers will be removed from the set.
   */
  private void matchTransfers( Vector<Split> transfers )
  {
    boolean matched;
    int size = transfers.size();
    while ( size > 0 )
    { matched = false;
      Split item = transfers.get(0);
      Account target = (Account) item.target;
      Account account = item.getOwner().account;
      if ( size > 1 )
        for ( int index=1; index<size; index++ )
        { Split other = transfers.get(index);
          // A match needs the other transaction to be booked on this split's target account, to
          // target this split's account, and an opposite amount, e.g. 500 against -500; with
          // differing currencies any amount matches.
          if ( target.key.equals( other.getOwner().account.key )
               && account.key.equals( ((Account) other.target).key ) )
            if ( item.amount == -other.amount ||
                   !target.currency.key.equals( account.currency.key) )
            { item.targetIndex = other.index; 
              item.target = other;
              other.targetIndex = item.index; 
              other.target = item;
              // The higher index is removed first so index 0 still points at item.
              transfers.remove(index);
              transfers.remove(0);
              matched = true;
              other.getOwner().save();
              item.getOwner().save();
              break; } }
      if ( !matched )
      {
        logAccountError( MessageBundle.get( MessageBundle.unmatchedTransferDeleted,
                    Formats.formatAmount( item.amount, account.currency.decimals ) ), item.getOwner().date, account );
        transfers.remove(0);                    
        Transaction trn = item.getOwner();
        // Besides the transaction itself, the owners of splits already linked to it (targetIndex
        // >= 0) are deleted as well.
        if ( trn.splits.length > 1 )
          for ( Split sub : trn.splits )
            if ( sub.targetIndex >= 0 )
            { Transaction subTrn = sub.getOwner();
              Registry.transactions.delete(subTrn);
            }
        Registry.transactions.delete( trn );
      }
    // The list shrinks by one or two entries each pass, so the loop always ends.
    size = transfers.size(); 
    }
  } // end of matchTransfers

  /**
   * Show the dialog for the import options.
   * The task receives -1 when the dialog is cancelled, 1 when the character set changed, else 0.
   */
  void showOptions( Task task )
  {
    String[] labels = new String[]{
        MessageBundle.localize( "Character encoding", "Zeichensatz" ),
        MessageBundle.localize( "Date format", "Datumsformat" ),
        MessageBundle.localize( "Quote character", "Anf\u00fchrungszeichen" ),
        MessageBundle.localize( "Decimal separator", "Dezimaltrennzeichen" ),
        MessageBundle.localize( "Default payee", "Default Zahlungsempf\u00e4nger" ),
        MessageBundle.localize( "Replace undefined payees by default",
                            "Ersetze nicht definierte Zahlungsempf\u00e4nger durch Default" ),
        MessageBundle.localize( "Replace undefined categories by \"All categories\"",
                            "Ersetze undefinierte Kategorien durch ausgew\u00e4hlte Kategorie" ),
          MessageBundle.localize( "Ignore inconsistent account characteristics",
                            "Inkonsistente Kontoeigenschaften ignorieren" ) } ;

    String[] quoteOptions = new String[]{
        MessageBundle.localize( "None", "Keiner" ), "Double quote (\")",
        "Single quote (')"};

    String[] dateOptions = new String[]{"Day, month, year : dd/mm/yyyy",
        "Day, month , year : dd.mm.yyyy","Month, day, year : mm/dd/yyyy"};

    String[] charsetOptions = new String[]{"Windows-1252 (Western Europe)", "UTF-8 (Unicode)",
            "ISO-8859-1 (Western Europe)", "ISO-8859-2 (Central Europe)",
          "ISO-8859-3 (Southern Europe)", "ISO-8859-4 (Turkish)", "ISO-8859-15 W. Europe extended" };

    String[] decimalOptions = new String[]{
        MessageBundle.localize( "Point (.)" , "Dezimaltrennzeichen ist Punkt (.)"),
        MessageBundle.localize( "Comma (,)", "Komma (,)" ) };

    int[] widths = new int[]{600, 5, 35};

    Dialog dialogue = new Dialog( labels,
            MessageBundle.getList( MessageBundle.BUTTON_OK, MessageBundle.setupHeading  ),
            widths,
            MessageBundle.localize( "Global import parameters", "Allgemeine Formatparameter" ), null,
            new QifOptionsListener( this, task, false ),  owner );

    // indexOf returns 0 for an unknown value, so an unrecognised setting shows the first option.
    dialogue.setChoices( 0, charsetOptions, indexOf( charsets, Registry.program.charset ), null );
    dialogue.setChoices( 1, dateOptions, indexOf( dateFormats, Registry.program.dateFormat ), null );
    dialogue.setChoices( 2, quoteOptions, indexOf( quoteChars, Registry.program.quoteChar ), null );
    dialogue.setChoices( 3, decimalOptions, Registry.program.commaDecimal ? 1 : 0, null );
    if ( Registry.program.defaultPayee == null )
    {
      dialogue.setValue( 4, MessageBundle.localize( "Undefined", "Nicht angegeben" ) );
      dialogue.setChecked( 5, false );
    }
    else
    { dialogue.setValue( 4,  Registry.program.defaultPayee );
      dialogue.setChecked( 5, true );
    }
    dialogue.setChecked( 6,  Registry.program.defaultCategory != null );
    dialogue.setChecked( 7, Registry.program.ignoreInconsistent );    
    dialogue.show();
  } // end of showOptions

    /**
     * Compares with null taken into account, so the null "None" quote option can be found.
     */
    private int indexOf( String[] array, String key)
    {
      for ( int index=0; index<array.length; index++)
        if ( array[index] != null && array[index].equals( key ) ||
             array[index] == null && key == null)
          return index;
      return 0;
    }

} // end of class QifImporter
