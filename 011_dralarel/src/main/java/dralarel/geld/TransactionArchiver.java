/*
 * Moves a finished year's transactions out of the ledger into an archive text file and reads such
 * files back in. archiveYear marks the eligible transactions and sums them per account. It then
 * writes a header, one line per account sum and the transaction list under Transaction filter mode
 * 1, followed by an end marker. Finally it deletes the marked transactions and adds each sum to
 * the account's adjustment. To restore, scanArchives collects matching files in parallel path and
 * description lists and the caller sets a positional selection. verifyArchives then checks each
 * selected file, reverses its adjustments and merges its transactions back into the ledger.
 * Messages pile up in errorMessage, and only severe ones set hasError; takeError hands the text
 * out and resets both.
 */
package dralarel.geld;

import java.io.File;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ListIterator;
import java.util.Vector;

import dralarel.basics.CsvException;
import dralarel.basics.CsvTokenizer;
import dralarel.basics.DateValue;
import dralarel.basics.Diagnostics;
import dralarel.basics.FileException;
import dralarel.basics.Formats;
import dralarel.basics.SearchCursor;
import dralarel.basics.SortedIndexList;
import dralarel.basics.TextFile;

public class TransactionArchiver {
  private Diagnostics log = new Diagnostics("Archiver");
  private int year;
  /**
   * Start of the year after the archived one; transactions dated on or after it stay in the
   * ledger.
   */
  private DateValue cutoffDate;
  private int currentYear;
  private String errorMessage = null;
  /**
   * Set only by severe messages; archiveYear and verifyArchive return its negation, and it is
   * cleared only by takeError or verifyArchives.
   */
  private boolean hasError = false;
  /**
   * The name that headed the most recent named message, so that consecutive messages about the
   * same archive share a single heading.
   */
  private String lastErrorSource = null;
  /**
   * Key used to open archives for reading; it starts as the program password and setBankId can
   * replace it.
   */
  private String bankId;
  /**
   * archivePaths and archiveDescriptions are filled together, so index i of one matches index i of
   * the other, and selection is read by the same index.
   */
  private Vector<String> archivePaths = null;
  private Vector<String> pendingList = null;
  private Vector<String> archiveDescriptions = null;
  private boolean[] selection = null;
  /**
   * Directories scanned since the last scanArchives call, used to refuse scanning a folder twice.
   */
  private Vector<String> visitedDirectories = null;

  public TransactionArchiver() {
    currentYear = new DateValue().get(1);
    bankId = Registry.program.password;
  }

  void setBankId(String id) {
    bankId = id;
  }

  /**
   * Appends the message on a new line; a non-severe message adds text without marking failure.
   */
  private void addError(boolean isSevere, String message) {
    if (isSevere) hasError = true;
    if (errorMessage != null) {
      errorMessage += "\n" + message;
    } else {
      errorMessage = message;
    }
  }

  /**
   * Example: two messages about archive A and then one about B produce "A:" once above both of A's
   * messages, followed by "B:".
   */
  private void addNamedError(boolean isSevere, String name, String message) {
    if (name != null && !name.equals(lastErrorSource)) {
      lastErrorSource = name;
      message = name + ":\n" + message;
    }
    addError(isSevere, message);
  }

  /**
   * May only be called while a message is pending; otherwise it aborts through the logger.
   */
  String takeError() {
    if (errorMessage == null) log.abort("Invalid call to error reporter");
    String message = errorMessage;
    errorMessage = null;
    hasError = false;
    return message;
  }

  /**
   * Sets every transaction's archived flag and returns how many stay set; distributeAmounts relies
   * on this count matching the flags.
   */
  private int countArchivable() {
    int archivedCount = 0;
    SearchCursor cursor = new SearchCursor();
    Transaction item = (Transaction) Registry.transactions.startScan(0, cursor);
    while (item != null) {
      // Nothing dated on or after the cutoff is archived, whatever the account type.
      if (item.date.compareTo(cutoffDate) >= 0) {
        item.archived = false;
      } else if (item.account.typeIndex == 0 || item.account.typeIndex == 1
          || item.account.typeIndex == 2) {
        // For account types 0, 1 and 2 only transactions in state 2 qualify; any other account
        // type archives every earlier transaction.
        if (item.state == 2) {
          item.archived = true;
          ++archivedCount;
        } else {
          item.archived = false;
        }
      } else {
        item.archived = true;
        ++archivedCount;
      }
      item = (Transaction) Registry.transactions.next(cursor);
    }
    // unselect transactions whose counter-entry stays in the ledger, until nothing changes
    boolean changed = true;
    while (changed) {
      changed = false;
      item = (Transaction) Registry.transactions.startScan(0, cursor);
      while (item != null) {
        if (item.archived)
          for (int i = 0; i < item.splits.length; i++) {
            // A targetIndex of -1 means the split has no counter-entry. Otherwise, if the
            // transaction owning the target split stays in the ledger, this one must stay too. One
            // such unmarking can affect transactions already passed, so another full pass follows.
            if (item.splits[i].targetIndex != -1) {
              if (!((Split) item.splits[i].target).getOwner().archived) {
                item.archived = false;
                // Keeps the count equal to the number of flags still set.
                --archivedCount;
                changed = true;
                break;
              }
            }
          }
        item = (Transaction) Registry.transactions.next(cursor);
      }
    }
    return archivedCount;
  }

  /**
   * Uses Account.unusedCount as each account's sum of archived transaction totals; every account
   * is zeroed first so that an earlier run leaves nothing behind.
   */
  void distributeAmounts(int archivedCount) {
    SearchCursor cursor = new SearchCursor();
    Account item = (Account) Registry.accounts.startScan(0, cursor);
    while (item != null) {
      item.unusedCount = 0;
      item = (Account) Registry.accounts.next(cursor);
    }
    cursor = new SearchCursor();
    Transaction ptr = (Transaction) Registry.transactions.startScan(0, cursor);
    // Stops as soon as archivedCount marked items have been seen; a count larger than the number
    // of flags just walks the whole list.
    while (ptr != null && archivedCount > 0) {
      if (ptr.archived) {
        --archivedCount;
        int archivedTotal = ptr.getTotal();
        ptr.account.unusedCount += archivedTotal;
      }
      ptr = (Transaction) Registry.transactions.next(cursor);
    }
  }

  boolean archiveYear(int archivingYear) {
    year = archivingYear;
    // Only years from 2010 up to the year before the current one are accepted: the previous year
    // passes, the current year fails.
    if (year < 2010 || year >= currentYear) {
      addError(true, MessageBundle.get(MessageBundle.yearOutOfRange));
    } else {
      // The cutoff is the first day of the following year, so everything dated in or before the
      // archived year is a candidate.
      cutoffDate = new DateValue(year + 1, 0, 1);
      int transferred = countArchivable();
      if (transferred == 0) {
        addError(true, MessageBundle.get(MessageBundle.noArchiveableRecords));
      } else {
        String path;
        distributeAmounts(transferred);
        path = Registry.program.dataFolder + File.separator + Registry.program.getBaseName() + "_tarch_" + year
            + ".txt";
        // The file is created with the program password, and the messages added after the write
        // tell the user whether one was set.
        TextFile arch = Registry.program.createFile(path, Registry.program.password);
        // Mode 1 is set only for the write; it is reset to 0 after the try block, on the success,
        // error and exception paths alike.
        Transaction.setFilterMode(1);
        try {
          arch.useUtf8();
          if (arch.openTemp()) {
            String sep = " \u00A7 ";
            DateValue today = new DateValue();
            long count = 1L;
            // Header fields: base name plus _Tarch, a count that is always 1, the year and today's
            // date, joined by the section-sign separator; verifyArchive checks the first field and
            // skips the count.
            arch.write(
                Registry.program.getBaseName() + "_Tarch" + sep + Long.toString(count) + sep + Integer.toString(year)
                    + sep + CsvTokenizer.writeDate(sep, today) + "\n");
            SearchCursor lp = new SearchCursor();
            Account tp = (Account) Registry.accounts.startScan(0, lp);
            while (tp != null) {
              // One line per account with a non-zero sum: key, currency identifier, currency name
              // and the amount, which verifyArchive reads back in this order.
              if (tp.unusedCount != 0) {
                arch.write(tp.key + sep + tp.currency.identifier + sep + tp.currency.name + sep
                    + Integer.toString(tp.unusedCount) + sep + "\n");
              }
              tp = (Account) Registry.accounts.next(lp);
            }
            // A lone dash ends the account section; verifyArchive stops reading account lines when
            // it sees it.
            arch.write("-" + sep + "\n");
            Registry.transactions.saveTo(arch);
            addError(false, MessageBundle.get(MessageBundle.archiveCompleted, Integer.toString(transferred),
                Integer.toString(year), arch.getName()));
            if (Registry.program.password == null) {
              addError(false, MessageBundle.get(MessageBundle.fileNotPasswordProtected));
            } else {
              addError(false, MessageBundle.get(MessageBundle.fileProtectedCurrentPassword));
            }
            // verifyArchive rejects an archive whose line after the transaction data is not this
            // -End marker.
            arch.write("-End" + sep + "\n");
            arch.close();
            // Deletion happens only after the file has been written and closed, so an exception
            // during writing leaves the ledger and adjustments untouched.
            SearchCursor dp = new SearchCursor();
            Transaction xp = (Transaction) Registry.transactions.startScan(0, dp);
            while (xp != null) {
              if (xp.archived) {
                Registry.transactions.delete(xp);
              }
              xp = (Transaction) Registry.transactions.next(dp);
            }
            SearchCursor sp = new SearchCursor();
            Account ip = (Account) Registry.accounts.startScan(0, sp);
            while (ip != null) {
              if (ip.unusedCount != 0) {
                // Moving the archived sum into adjustment keeps the balance the same: an archived
                // sum of -300 leaves the transactions and raises adjustment by -300, so principal
                // plus adjustment plus the remaining transactions is unchanged.
                ip.adjustment += ip.unusedCount;
                ip.save();
              }
              ip = (Account) Registry.accounts.next(sp);
            }
          } else {
            addError(true, arch.getError());
          }
        } catch (Exception exc) {
          // File errors are reported with their full message, and any other exception with its
          // toString.
          addError(true, exc instanceof FileException ? ((FileException) exc).getFullMessage() : exc.toString());
        }
      }
    }
    Transaction.setFilterMode(0);
    return !hasError;
  }

  Vector getArchivePaths() {
    return archivePaths;
  }

  void setSelection(boolean[] selection) {
    this.selection = selection;
  }

  boolean[] getSelection() {
    return selection;
  }

  /** The description of the archive found last, or null when none was found. */
  String getSelectedName() {
    return archiveDescriptions == null || archiveDescriptions.isEmpty() ? null : archiveDescriptions.lastElement();
  }

  /**
   * Resets all three lists, so scanDirectory can then be called for further folders, each folder
   * at most once.
   */
  Vector<String> scanArchives() {
    archivePaths = new Vector<String>(5);
    archiveDescriptions = new Vector<String>(5);
    visitedDirectories = new Vector<String>(5);
    return scanDirectory(Registry.program.dataFolder);
  }

  Vector<String> scanDirectory(String directory) {
    if (archivePaths == null || archiveDescriptions == null) {
      log.abort("Archive lists not initialised");
    }
    if (visitedDirectories.contains(directory)) {
      addError(true, MessageBundle.get(MessageBundle.directoryAlreadyIncluded));
      return null;
    }
    visitedDirectories.add(directory);
    File folder = new File(directory);
    String[] contents = folder.list();
    for (int i = 0; i < contents.length; i++) {
      String name = contents[i];
      // Files whose names lack the base name plus _tarch_ prefix are skipped without a message.
      if (!name.startsWith(Registry.program.getBaseName() + "_tarch_"))
        continue;
      if (new File(directory, name).isDirectory()) {
        addError(true, MessageBundle.get(MessageBundle.archiveFilenameIsDirectory, name));
      } else {
        String description = parseArchiveName(name);
        if (description == null) {
          addError(true, MessageBundle.get(MessageBundle.archiveFilenameInvalid, name));
        } else {
          archivePaths.add(directory + File.separator + name);
          archiveDescriptions.add(description);
        }
      }
    }
    // Returns null once any severe error is pending, including one left over from an earlier call
    // that was never taken.
    return hasError ? null : archiveDescriptions;
  }

  /**
   * After the prefix the name must hold a four-digit year, one separator, a ten-character date and
   * two more characters, then a number before a four-character extension. Example:
   * "2015_dd-mm-yyyy__2.txt" after the prefix gives year 2015, that date text and " (2)"; the
   * number 1 adds nothing. Any failure returns null.
   */
  private String parseArchiveName(String fileName) {
    String description = null;
    boolean valid = true;
    int number = 0;
    int nameLength = fileName.length();
    int ixPtr = (Registry.program.getBaseName() + "_tarch_").length();
    // The shortest accepted name is the prefix plus the 15 characters of the pattern.
    if (nameLength >= ixPtr + "0000_dd-mm-yyyy".length()) {
      String yearString = fileName.substring(ixPtr, ixPtr + 4);
      try {
        int year = Integer.parseUnsignedInt(yearString);
        if (year < 2010 || year >= currentYear) {
          valid = false;
        } else {
          String archivedDate = fileName.substring(ixPtr + 5, ixPtr + 15);
          // Skips the two characters after the date and drops the four-character extension at the
          // end.
          String number2 = fileName.substring(ixPtr + "0000_dd-mm-yyyy".length() + 2, nameLength - 4);
          description = MessageBundle.get(MessageBundle.yearArchivedLabel, Integer.toString(year), archivedDate);
          if (!"1".equals(number2)) {
            description += " (" + number2 + ")";
          }
        }
      } catch (NumberFormatException exc) {
        valid = false;
      }
    } else {
      valid = false;
    }
    return valid ? description : null;
  }

  /**
   * A reset first clears the update marks of all sorted lists. The method also turns off program
   * archiving and drops earlier messages before checking. selection matches archivePaths by
   * position, and paths beyond the end of the array count as unselected.
   */
  boolean verifyArchives(boolean reset) {
    if (reset) SortedIndexList.clearUpdated();
    Registry.program.archiveEnabled = false;
    hasError = false;
    errorMessage = null;
    boolean valid = true;
    int selectionIndex = 0;
    int selectedCount = 0;

    if (archivePaths.isEmpty()) {
      addError(true, MessageBundle.get(MessageBundle.noArchivesToRestore));
      valid = false;
    } else {
      ListIterator<String> lp = archivePaths.listIterator();
      while (lp.hasNext()) {
        String archiveName = lp.next();
        if (selectionIndex < selection.length && selection[selectionIndex]) {
          ++selectedCount;
          if (!verifyArchive(archiveName)) {
            valid = false;
          }
        }
        ++selectionIndex;
      }
      // Finding archives but having none of them selected is itself a severe error.
      if (selectedCount == 0) {
        addError(true, MessageBundle.get(MessageBundle.noArchivesSelected));
        valid = false;
      }
    }
    return valid;
  }

  /**
   * Reads one archive into a private buffer and collects its account adjustments. The adjustments
   * are applied and the buffer merged only while no severe error is pending, and that includes
   * errors from archives checked earlier in the same verifyArchives run.
   */
  private boolean verifyArchive(String archivePath) {
    NumberFormat numbers = Formats.numberFormat();
    DateFormat dates = Formats.dateFormat();
    int pathIndex = archivePaths.indexOf(archivePath);
    String archiveName = archiveDescriptions.elementAt(pathIndex);
    boolean valid = true;
    Vector<ArchiveAdjustment> pending = new Vector<ArchiveAdjustment>(5);
    TransactionList buffer = new TransactionList(20);
    TextFile iff = Registry.program.createFile(archivePath, bankId);
    try {
      iff.useUtf8();
      if (iff.openRead()) {
        String sep = " \u00A7 ";
        iff.forbidEof();
        try {
          String line = iff.readLine();
          CsvTokenizer tk = new CsvTokenizer(line, iff.getLineCount(), "\u00A7", numbers, dates);
          String type = tk.readString();
          if (!type.equals(Registry.program.getBaseName() + "_Tarch")) {
            String header = "Invalid header:\n" + type;
            String reason;
            // A first token of 120 characters or more while no password is set is reported as a
            // password problem rather than as a bad header.
            if (bankId == null && type.length() >= 120) {
              reason = MessageBundle.get(MessageBundle.passwordNotSetOrInvalid);
            } else {
              reason = MessageBundle.get(MessageBundle.invalidArchive) + ": Header\n" + type;
            }
            throw new CsvException(0, 0, reason);
          }
          // Reads and discards the count; the year and date fields after it are not read.
          tk.readInt();
          boolean endFound = false;
          while (!endFound) {
            line = iff.readLine();
            tk = new CsvTokenizer(line, iff.getLineCount(), "\u00A7", numbers, dates);
            String key = tk.readString();
            // A dash key ends the account section, matching the line archiveYear writes.
            if ("-".equals(key)) {
              endFound = true;
            } else {
              Account acc = (Account) Registry.accounts.find(0, key);
              if (acc == null) {
                throw new CsvException(0, iff.getLineCount(), MessageBundle.get(MessageBundle.archiveUnknownAccount));
              }
              String currCode = tk.readString();
              // The archive names the currency by its identifier (key 2), as archiveYear writes it.
              Currency cur = (Currency) Registry.currencies.find(2, currCode);
              String currName = tk.readString();
              if (cur == null) {
                throw new CsvException(0, iff.getLineCount(), MessageBundle.get(MessageBundle.archiveCurrencyUndefined,
                    acc.name, currName));
              }
              int amount = tk.readInt();
              // If the account's currency differs from the archived one, the amount is scaled by
              // the account rate divided by the archived rate and truncated to int. Example: rates
              // 2.0 and 0.5 give a factor of 4, so 150 becomes 600.
              if (!acc.currency.identifier.equals(currCode)) {
                float factor = acc.currency.rate / cur.rate;
                pending.add(new ArchiveAdjustment(this, acc.key, true, factor, (int) (amount * factor)));
              } else {
                pending.add(new ArchiveAdjustment(this, acc.key, false, 1.0F, amount));
              }
            }
          }
          // The transactions are loaded into a separate buffer, so a format error leaves the
          // ledger unchanged.
          buffer.load(iff);
          line = iff.readLine();
          tk = new CsvTokenizer(line, iff.getLineCount(), "\u00A7", numbers, dates);
          String endIndicator = tk.readString();
          if (!endIndicator.equals("-End")) {
            throw new CsvException(0, iff.getLineCount(), MessageBundle.get(MessageBundle.archiveNoEndIndicator));
          }
        } catch (CsvException exc) {
          addNamedError(true, archiveName, exc.getReason());
        }
        iff.close();
      } else {
        addNamedError(true, archiveName, iff.getError());
      }
    } catch (FileException exc) {
      if (exc.getCode() == 6) {
        addNamedError(true, archiveName, exc.getFile().getName() + "\n" + MessageBundle.get(MessageBundle.wrongPassword));
      } else {
        addNamedError(true, archiveName, exc.getFullMessage());
      }
    }
    // hasError covers every archive checked since verifyArchives cleared it, not just this one.
    if (!hasError) {
      ListIterator<ArchiveAdjustment> lp = pending.listIterator();
      while (lp.hasNext()) {
        ArchiveAdjustment adjustment = lp.next();
        Account acc = (Account) Registry.accounts.findRequired(0, adjustment.archivePath);
        // Subtracting undoes the adjustment that archiveYear added for this account.
        acc.adjustment -= adjustment.amount;
        // For a converted account, every split of each buffered transaction found for it is
        // multiplied by the same factor; the compound assignment converts the product back to the
        // field's type.
        if (adjustment.scaled) {
          SearchCursor pt = new SearchCursor();
          Transaction item = (Transaction) buffer.searchFirst(2, pt, acc.key);
          while (item != null) {
            for (int i = 0; i < item.splits.length; i++) {
              Split split = item.splits[i];
              split.amount *= adjustment.scale;
            }
            item = (Transaction) buffer.next(pt);
          }
        }
      }
      SearchCursor pt = new SearchCursor();
      Transaction xp = (Transaction) buffer.startScan(0, pt);
      while (xp != null) {
        Registry.transactions.add(xp);
        xp = (Transaction) buffer.next(pt);
      }

      // Compares each pair of adjacent keys in the merged ledger in order 0; only the first equal
      // pair is reported, and the merged transactions stay in the ledger.
      SearchCursor pt3 = new SearchCursor();
      Transaction xp2 = (Transaction) Registry.transactions.startScan(0, pt3);
      Transaction xp3 = (Transaction) Registry.transactions.next(pt3);
      while (xp3 != null) {
        if (xp2.key.equals(xp3.key)) {
          addNamedError(true, archiveName, MessageBundle.get(MessageBundle.archiveDuplicateKey, xp3.key));
          break;
        }
        xp2 = xp3;
        xp3 = (Transaction) Registry.transactions.next(pt3);
      }
    }
    return !hasError;
  }
}
