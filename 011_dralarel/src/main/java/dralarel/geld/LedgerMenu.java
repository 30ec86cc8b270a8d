/*
 * Routes numbered menu actions and their dialog callbacks for a ledger program through one large
 * switch. Each action index has substates: substate 0 usually builds and shows a dialog whose
 * UserInput carries the same index and the next substate, so a button press re-enters
 * dispatchSubstate to check and apply the input. Handlers read and change the shared Registry
 * collections and the preferences in Registry.program, then tell open windows through the
 * controller's sendToWindows or broadcastEvent. Some state lasts across calls: cut clipboards for
 * rules and categories, a pending category request, and the account under bank-import
 * reconciliation. Private helpers post scheduled and depreciation entries, build entries from bank
 * records or balance differences, and apply an unlicensed limit of 50 ledger entries.
 */
package dralarel.geld;

import java.io.File;
import java.util.ListIterator;
import java.util.Vector;

import dralarel.basics.Formats;
import dralarel.basics.Callback;
import dralarel.basics.AppMode;
import dralarel.basics.Task;
import dralarel.basics.DateValue;
import dralarel.basics.Dialog;
import dralarel.basics.DialogListener;
import dralarel.basics.ErrorDialog;
import dralarel.basics.FileChooserDialog;
import dralarel.basics.MessageDialog;
import dralarel.basics.Messages;
import dralarel.basics.SearchCursor;
import dralarel.basics.SelectList;
import dralarel.basics.TreeIterator;
import dralarel.basics.IdFormat;
import dralarel.general.SettingsBase;
import dralarel.general.UserInput;
import dralarel.general.ProjectWorkspace;
import dralarel.general.EnabledFlag;
import dralarel.general.BaseWindow;
import dralarel.general.Option;
import dralarel.general.Localizer;
import dralarel.general.SyncProcess;
import dralarel.general.DialogDispatcher;
import dralarel.general.LicenceManager;
import dralarel.general.CustomFieldList;
import dralarel.general.Repeater;
import dralarel.general.DataLoader;
import dralarel.general.PostingType;

/**
 * Ledger menu implementation: dispatches menu actions and dialog callbacks.
 */
public class LedgerMenu extends DialogDispatcher
{	/* GUI controller required for menu actions. */
	/**
	 * Created in the constructor and used by the handlers to focus, register, close and notify
	 * windows; getController hands it to the base class.
	 */
	HelpWindow2 controller;
	/* Transaction ledger for GUI */
	FilterDialog ledger;

	/* Replacement rule 'clipboard' - for 'Cut' command */
	ReplacementRule cutItem = null;
	/* Account being reconciled against a bank import */
	Account reconcileAccount = null;

	/* Category 'clipboard' - for the category 'Cut' command */
	Category cutCategory = null;
	/* Pending requests waiting for a category to be picked */
	CategoryDialog pendingSelector = null;
	/**
	 * Set by actions 116 and 117 when a rule editor still needs a category, so that the next
	 * category pick (action 93) goes to this rule. Actions 90 and 91 clear it, and action 91 sets
	 * pendingSelector instead, so those actions leave at most one of the two pending fields set.
	 */
	ReplacementRule pendingReplace = null;

	/**
	 * Constructor: define controller
	 * @param parent Framework on which the GUI is to be created.
	 */
	public LedgerMenu(Callback parent){
		// The controller must exist before defaultDialog can be read from it; currentDialog starts
		// as that same owner and is the parent of the dialogs and windows the handlers open later.
		controller = new HelpWindow2(this, parent);
		defaultDialog = controller.getDialogOwner();
		currentDialog = defaultDialog;
	}

	/**
	 * Called after creating the Controller to initialise menu contents.
	 * Note: the Registry must be fully initialised before calling this method.
	 */
	void initialise(){
		// Post due schedule transactions
		if (Registry.program.administrator){
			// Start-up posting of due schedules and depreciation runs only when
			// Registry.program.administrator is set, the flag that action 28 binds to the option
			// about this installation handling scheduler inserts.
			postDueSchedules();
			// Apply periodic depreciation to accounts
			applyInterest();
		}
		// If default account selected, obtain the object
		Account selected = null;
		// Registry.program.description holds the key of the default account; action 41 and the
		// reconcile actions write it and this start-up code reads it back.
		if (Registry.program.description != null){
			selected = (Account)Registry.accounts.find(0, Registry.program.description);
			// A key that no longer finds an account clears the preference, so selected stays null
			// and the ledger view is created without an account filter.
			if (selected != null)
				selected.recalculate(Registry.transactions);
			else
				Registry.program.description = null;
		}
		// Create ledger initialised with default account
		ledger = new FilterDialog(currentDialog, selected);
		// Inform controller and open initial panel
		controller.applyLayout(Registry.program);
	}

	/* Return application context */
	@Override
	protected ProjectWorkspace getContext(){
		return Registry.program;
	}

	/* Return application controller */
	@Override
	protected BaseWindow getController(){
		return controller;
	}

	/* Return navigator for transaction data */
	@Override
	protected LicenceManager getNavigator(){
		return Registry.factory;
	}

	/* Return data custodian entities */
	@Override
	protected Option[] getOptions(){
		return new Option[]{Transaction.option, Account.attributeList};
	}

	/* Create the job for a multi-threaded task */
	@Override
	protected SyncProcess startJob(Task o){
		// Every multi-threaded task from the base class runs as a PostingProcessor parented to the
		// current dialog.
		return new PostingProcessor(o, currentDialog);
	}

	/* Return an interface object which can load a foreign file */
	@Override
	protected DataLoader getStore(){
		return new DefaultsLoader(Registry.program, currentDialog);
	}

	/* Process result from spawned job */
	@Override
	protected void handleResult(PostingType result){
		// The ledger is refreshed before message 2 carries the job's result, so any window that
		// reads the ledger on that message sees the refreshed content.
		ledger.refresh();
		controller.sendToWindows(2, result);
	}

	// Dispatch on state commands
	@Override
	protected void dispatchSubstate(int index, int substate, UserInput currentTask){
		// Each index is a menu action. Substate 0 opens a dialog and higher substates are its
		// callbacks, and each callback re-enters here through the UserInput index and
		// substate.
		switch (index){
		// Options dialog rows: 0 to 3 synchronisation, 4 to 6 scheduler, 7 and 8 hints, 9 and 10
		// language, and outside touch mode 11 and 12 for the display mode. Substate 1 reads the
		// same fixed row numbers, so both substates must change together.
		case 28: {
			// *********************  OPTIONS *************************
			int syncSection = 0;
			int schedulerSection = 4;
			int hintsSection = 7;
			int languageSection = 9;
			int displaySection = 11;
			// Touch mode drops the display rows, giving 11 rows instead of 13; rows 11 and 12 are
			// only written and read when not in touch mode.
			int optionCount = AppMode.isTouchMode() ? 11 : 13;
			switch (substate){
			case 0: {
				// Launch options dialog
				String[] labels = new String[optionCount];
				if (!AppMode.isTouchMode()){
					labels[11] = null;
					labels[12] = null;
				}
				String[] displayChoices = {MessageBundle.localize("Full display", "Vollst\u00e4ndige Anzeige"),
						MessageBundle.localize("Efficient display", "Optimierte Anzeige")};
				// Null labels mark rows whose content is filled in afterwards as a heading
				// (setText) or a choice list (setChoices).
				labels[0] = null;
				labels[1] = MessageBundle.localize("Automatic synchronise when required", "Automatisches Synchronisieren wenn n\u00f6tig");
				labels[2] = MessageBundle.localize("Log synchronisation process", "Synchronisieren protokollieren");
				labels[3] = null;
				labels[4] = null;
				labels[5] = MessageBundle.localize("This installation handles scheduler inserts", "Diese Installation f\u00fcgt geplante Vorg\u00e4nge ein");
				labels[6] = MessageBundle.localize("Automatic currency rates update", "Automatische Kursaktualisierung");
				labels[7] = null;
				labels[8] = null;
				labels[9] = null;
				labels[10] = null;

				// Languages available
				String[] languages = {"English", "Deutsch"};
				String[] hintsChoices = new String[3];
				hintsChoices[0] = MessageBundle.localize("Show hints as individually specified", "Hinweise nach Wahl anzeigen");
				hintsChoices[1] = MessageBundle.localize("Show all hints", "Alle Hinweise anzeigen");
				hintsChoices[2] = MessageBundle.localize("Turn hints off", "Keine Hinweise anzeigen");
				// Synchronisation options
				String[] syncChoices = new String[2];
				syncChoices[0] = MessageBundle.localize("Examplesoft-native synchronisation", "Examplesoft-Native Synchronisierung");
				syncChoices[1] = MessageBundle.localize("Dropbox synchronisisation", "Dropbox-Synchronisierung");

				// The UserInput carries index 28 and substate 1, so pressing a button on this
				// dialog re-enters this switch at case 1 with the dialog available from
				// getTextInput.
				Dialog dialog = new Dialog(labels, MessageBundle.getList(MessageBundle.BUTTON_OK, MessageBundle.BUTTON_CANCEL), null, MessageBundle.localize("Options", "Einstellungen"), null,
						new UserInput(28, 1, null, currentDialog, this), currentDialog);

				if (!AppMode.isTouchMode()){
					dialog.setText(11, MessageBundle.localize("Display options", "Anzeige optionen"), 1);
					// Display option (efficient or full)
					dialog.setChoices(12, displayChoices, Registry.program.efficientDisplay ? 1 : 0, null);
				}
				// Automatic synchronisation
				dialog.setText(0, MessageBundle.localize("Synchronisation options", "Synchronisierung"), 1);
				dialog.setChecked(1, Registry.program.synchronised);
				dialog.setChecked(2, Registry.program.logSync);
				// The synchronisation mode is kept as the index of the chosen entry in
				// syncChoices, so the order of that array fixes what each stored value means.
				dialog.setChoices(3, syncChoices, Registry.program.mode, null);

				// Scheduler options
				dialog.setText(4, MessageBundle.localize("Scheduler Options", "Planung"), 1);
				dialog.setChecked(5, Registry.program.administrator);
				dialog.setChecked(6, Registry.program.trackDevices);
				// Hints options
				dialog.setText(7, MessageBundle.localize("Hint display", "Hinweis-Anzeige"), 1);
				// Only a boolean is stored for hints, so the dialog preselects 0 when hints are on
				// and 2 when off; choice 1 is never preselected.
				dialog.setChoices(8, hintsChoices, Registry.program.flagsEnabled ? 0 : 2, null);

				// Language option
				dialog.setText(9, MessageBundle.localize("Language", "Sprache"), 1);
				// The preselected entry is the number Messages.getLanguage returns, and substate 1
				// passes the chosen index back to Messages.setLanguage, so the order of the
				// languages array must match those numbers.
				dialog.setChoices(10, languages, Messages.getLanguage(), null);

				dialog.show();
				break;
			}
			case 1:
				// A result other than -1 applies the input; with -1 no setting is touched. The
				// same test guards the callback substates throughout this switch.
				if (currentTask.result != -1){
					// Extract and check data
					Dialog dialog = currentTask.getTextInput();
					// The previous display mode is kept so the detail pane is reloaded only when
					// the option really changed; reloadAndSelect is given the current selection so
					// it stays selected.
					boolean reDisplay = Registry.program.efficientDisplay;
					if (!AppMode.isTouchMode()){
						Registry.program.efficientDisplay = dialog.getInt(12) == 1;
					}
					Registry.program.synchronised = dialog.isChecked(1);
					Registry.program.logSync = dialog.isChecked(2);
					Registry.program.mode = dialog.getInt(3);
					Registry.program.administrator = dialog.isChecked(5);
					Registry.program.trackDevices = dialog.isChecked(6);
					// Apply hints choice to Registry
					int hints = dialog.getInt(8);
					// Choice 2 turns hints off; 0 and 1 turn them on, and 1 also calls
					// Registry.helpTexts.showAll.
					if (hints == 2)
						Registry.program.flagsEnabled = false;
					else {
						Registry.program.flagsEnabled = true;
						if (hints == 1) Registry.helpTexts.showAll();
					}
					if (reDisplay != Registry.program.efficientDisplay){
						Transaction current = controller.getDetailPane().getSelected();
						controller.getDetailPane().reloadAndSelect(current);
					}
					// Apply language choice to Messages
					int language = dialog.getInt(10);
					// A different language is applied and followed by broadcastEvent(0); choosing
					// the language already in use sends nothing.
					if (language != Messages.getLanguage()){
						Messages.setLanguage(language);
						controller.broadcastEvent(0);
					}
				}
				break;
			default:
				logger.log("Options: Invalid state " + substate);
				break;
			}
			break;
		}
		// Window pattern used across this switch: focusWindow returns false when no window with
		// that id is open, and only then is a new window created and registered.
		case 30:
			// ****************  CURRENCY PANEL ********************
			if (!controller.focusWindow(6)){
				controller.registerWindow(new CurrencyFrame(this, currentDialog));
			}
			break;
		// Two cases end with a message and no change: no selected currency, or a selection whose
		// key equals the current default. Otherwise the default is moved and message 11 carries
		// the new default currency.
		case 32: {
			// ****************  SET DEFAULT CURRENCY ********************
			Currency selected = controller.getCurrencyPanel().getSelectedCurrency();
			if (selected == null){
				new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), null, MessageBundle.get(MessageBundle.editCurrency), MessageBundle.get(MessageBundle.selectTableEntryPrompt), null, controller.getCurrencyPanel().windowHelper);
				break;
			}
			Currency current = Registry.currencies.getDefaultCurrency();
			if (selected.key.equals(current.key)){
				new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), null, MessageBundle.get(MessageBundle.editCurrency), MessageBundle.get(MessageBundle.alreadyReferenceCurrency), null, controller.getCurrencyPanel().windowHelper);
				break;
			}
			Registry.currencies.setDefault(selected);
			controller.sendToWindows(11, selected);
			break;
		}
		case 33:
			// ****************  NEW CURRENCY ********************
			switch (substate){
			// The new-currency form is prefilled with 2 decimals and a rate of 1 written with
			// three decimals.
			case 0: {
				String[] sections = MessageBundle.getList(MessageBundle.BUTTON_OK, MessageBundle.BUTTON_CANCEL);
				Dialog dialog = new Dialog(MessageBundle.get(MessageBundle.LABELS_CURRENCY), sections, null, MessageBundle.get(MessageBundle.newCurrency), null,
						new UserInput(33, 1, null, controller.getCurrencyPanel().windowHelper, this), controller.getCurrencyPanel().windowHelper);
				dialog.setValue(3, Integer.toString(2));
				dialog.setValue(4, Formats.formatDecimal(1.0F, 3));
				dialog.show();
				break;
			}
			case 1:
				if (currentTask.result != -1){
					String message = null;
					Dialog dialog = currentTask.getTextInput();
					String name = dialog.getText(0);
					String symbol = dialog.getText(1);
					String identifier = dialog.getText(2);

					// Do various integrity and business rule checks
					if (name != null && symbol != null){
						// Ensure that currency name and code not already used.
						if (Registry.currencies.find(1, name) != null)
							message = MessageBundle.get(MessageBundle.nameAlreadyUsed, name);
						// The identifier check runs after the name check, so when both are already
						// used the message names the identifier.
						if (Registry.currencies.find(2, identifier) != null)
							message = MessageBundle.get(MessageBundle.nameAlreadyUsed, identifier);
					} else
						message = MessageBundle.get(MessageBundle.nameAndSymbolRequired);

					Float rate = dialog.getFloat(4);
					// The rate check runs last and replaces any earlier message; e.g. a name
					// already in use together with rate 0 reports only the rate error.
					if (rate <= 0.0F){
						message = MessageBundle.get(MessageBundle.exchangeRateNotPositive);
					}
					if (message != null){
						// The error dialog gets a new UserInput for index 33 and substate 1, so
						// finishing it re-enters this same validation.
						new ErrorDialog(dialog, (Task) new UserInput(33, 1, null, controller.getCurrencyPanel().windowHelper, this), message);
					} else {
						// Create new Currency object
						Currency c = new Currency();
						c.name = name;
						c.symbol = symbol;
						c.rate = rate;
						c.identifier = identifier;
						// The decimals stored here are what getAmount, setAmount and formatAmount
						// later receive for amounts in accounts of this currency.
						c.decimals = dialog.getInt(3);
						Registry.currencies.add(c);
						// Send Object Selected message to panel to refresh display
						controller.sendToWindows(10, null);
					}
				}
				break;
			default:
				logger.log("Invalid state " + substate + " on new currency");
				break;
			}
			break;
		// Deleting currencies is confirmed first: a single selection is named in the question,
		// several are given as a count, and either way the whole array travels as user data to
		// substate 1.
		case 34:
			// *************  DELETE CURRENCY ***********************
			switch (substate){
			case 0: {
				// Obtain the desired currencies
				Currency[] selected = controller.getCurrencyPanel().getSelectedCurrencies();
				// A null array from getSelectedCurrencies is taken as no selection.
				if (selected == null){
					new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), null, MessageBundle.get(MessageBundle.manageCurrencies), MessageBundle.get(MessageBundle.selectTableEntryPrompt), null, controller.getCurrencyPanel().windowHelper);
					break;
				}
				// Confirm Choice
				if (selected.length > 1){
					new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), MessageBundle.get(MessageBundle.BUTTON_CANCEL), MessageBundle.get(MessageBundle.manageCurrencies),
							MessageBundle.get(MessageBundle.confirmDeleteCurrencies, Integer.toString(selected.length)),
							new UserInput(34, 1, selected, currentDialog, this), currentDialog);
					break;
				}
				new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), MessageBundle.get(MessageBundle.BUTTON_CANCEL), MessageBundle.get(MessageBundle.manageCurrencies),
						MessageBundle.get(MessageBundle.confirmDeleteItem, selected[0].name),
						new UserInput(34, 1, selected, currentDialog, this), currentDialog);
				break;
			}
			case 1:
				// Delete only currencies not used by an account, the default currency or a scheduled transaction
				if (currentTask.result != -1){
					// Deletion is all or nothing: each selected currency is checked, every reason
					// found is joined one per line, and if any currency is refused none of them is
					// deleted.
					Currency[] deleteItems = (Currency[])currentTask.getUserData();
					boolean refused = false;
					String message = null;

					for (Currency c : deleteItems){
						// Check if account exists for this currency
						SearchCursor cursor = new SearchCursor();
						// The account scan breaks at the first account using the currency, so each
						// refused currency names at most one account.
						Account account = (Account)Registry.accounts.startScan(1, cursor);
						while (account != null){
							if (!account.currency.key.equals(c.key)){
								account = (Account)Registry.accounts.next(cursor);
								continue;
							}
							if (message != null)
								message += "\n" + MessageBundle.get(MessageBundle.currencyInUseByAccount, c.name, account.name);
							else
								message = MessageBundle.get(MessageBundle.currencyInUseByAccount, c.name, account.name);
							refused = true;
							break;
						}
						// Check if domestic currency
						if (c.isDefault){
							if (message != null)
								message += "\n" + MessageBundle.get(MessageBundle.currencyIsReference, c.name);
							else
								message = MessageBundle.get(MessageBundle.currencyIsReference, c.name);
							refused = true;
						}
						// Check if used by any scheduled transaction
						SearchCursor scheduleCursor = new SearchCursor();
						// Unlike the account scan, this loop does not stop, so every schedule that
						// uses the currency is listed.
						for (ScheduledTransaction s = (ScheduledTransaction)Registry.schedules.startScan(0, scheduleCursor); s != null; s = (ScheduledTransaction)Registry.schedules.next(scheduleCursor)){
							if (s.usesCurrency(c)){
								if (message != null)
									message += "\n" + MessageBundle.get(MessageBundle.currencyInUseByPlan, c.name, s.toString());
								else
									message = MessageBundle.get(MessageBundle.currencyInUseByPlan, c.name, s.toString());
								refused = true;
							}
						}
					}
					// Display Message Box with reason for non-operation
					if (refused){
						String text = message + "\n" + MessageBundle.get(MessageBundle.noCurrenciesDeleted);
						new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), null, MessageBundle.get(MessageBundle.manageCurrencies), text, null, controller.getCurrencyPanel().windowHelper);
					} else {
						// Delete conversions from / to this currency
						int conversions = 0;
						// countMatching is summed over every transaction and every deleted
						// currency before the currencies go; the total is only shown afterwards,
						// and only when it is not zero.
						SearchCursor cursor = new SearchCursor();
						for (Transaction t = (Transaction)Registry.transactions.startScan(0, cursor); t != null; t = (Transaction)Registry.transactions.next(cursor)){
							for (Currency c : deleteItems){
								conversions += t.countMatching(c);
							}
						}
						// Delete Currencies
						for (Currency c : deleteItems){
							Registry.currencies.delete(c);
						}
						controller.sendToWindows(10, null);

						// Show number of transactions affected.
						if (conversions != 0)
							new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), null, MessageBundle.get(MessageBundle.manageCurrencies), MessageBundle.get(MessageBundle.MSG_CONVERSIONS_REMOVED, Integer.toString(conversions)), null, currentDialog);
					}
				}
				break;
			default:
				logger.log("Illegal state " + substate + " on currency delete");
				break;
			}
			break;
		case 35:
			// ************************* EDIT CURRENCY **************************
			switch (substate){
			// The default currency gets its own label set and no rate in field 4, because substate
			// 1 keeps its stored rate.
			case 0: {
				// Obtain the desired currency
				Currency c = controller.getCurrencyPanel().getSelectedCurrency();
				if (c == null){
					new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), null, MessageBundle.get(MessageBundle.editCurrency), MessageBundle.get(MessageBundle.selectTableEntryPrompt), null, controller.getCurrencyPanel().windowHelper);
					break;
				}
				// Launch dialog
				String[] msg = c.isDefault ? MessageBundle.get(MessageBundle.LABELS_DEFAULT_CURRENCY) : MessageBundle.get(MessageBundle.LABELS_CURRENCY);
				String[] sec = MessageBundle.getList(MessageBundle.BUTTON_OK, MessageBundle.BUTTON_CANCEL);
				Dialog dialog = new Dialog(msg, sec, null, MessageBundle.get(MessageBundle.newCurrency), null,
						new UserInput(35, 1, c, controller.getCurrencyPanel().windowHelper, this), controller.getCurrencyPanel().windowHelper);
				dialog.setValue(0, c.name);
				dialog.setRequired(0);
				dialog.setValue(1, c.symbol);
				dialog.setRequired(1);
				dialog.setValue(2, c.identifier);
				dialog.setRequired(2);
				dialog.setValue(3, Integer.toString(c.decimals));
				if (!c.isDefault) // Not allowed to define rate for default currency
					dialog.setValue(4, Formats.formatDecimal(c.rate, 3));
				dialog.show();
				break;
			}
			case 1:
				if (currentTask.result != -1){
					// Extract and check data
					Dialog dialog = currentTask.getTextInput();
					Currency currency = (Currency)currentTask.getUserData();
					// r starts as the stored rate, so the default currency keeps it; for other
					// currencies a rate of zero or below reopens the dialog through the error
					// dialog.
					float r = currency.rate;
					if (!currency.isDefault){
						r = dialog.getFloat(4);
						if (r <= 0.0F){
							new ErrorDialog(dialog, (Task) new UserInput(35, 1, currency, controller.getCurrencyPanel().windowHelper, this),
									MessageBundle.get(MessageBundle.exchangeRateNotPositive));
							break;
						}
					}
					String name = dialog.getText(0);
					String identifier = dialog.getText(2);
					// Uniqueness is only tested for the fields that changed, so saving a currency
					// with its own name and identifier never finds itself. A clash names both
					// typed values joined by the localized " or ".
					if (!name.equals(currency.name) || !identifier.equals(currency.identifier)){
						boolean tested = false;
						// Ensure that currency name and code not already used.
						if (!name.equals(currency.name) && Registry.currencies.find(1, name) != null){
							tested = true;
						}
						if (!identifier.equals(currency.identifier) && Registry.currencies.find(2, identifier) != null){
							tested = true;
						}
						if (tested){
							String idstring = name + MessageBundle.localize(" or ", " oder ") + identifier;
							new ErrorDialog(dialog, (Task) new UserInput(35, 1, currency, controller.getCurrencyPanel().windowHelper, this),
									MessageBundle.get(MessageBundle.nameAlreadyUsed, idstring));
							break;
						}
						currency.name = name;
						currency.identifier = identifier;
						// invalidate follows only a change of name or identifier, the two fields
						// that find(1, …) and find(2, …) look currencies up by.
						Registry.currencies.invalidate();
					}
					currency.symbol = dialog.getText(1);
					currency.decimals = dialog.getInt(3);
					currency.rate = r;
					// Update Registry copy and data store
					currency.save();
					// Send Object Selected message to details panel
					controller.sendToWindows(10, null);
				}
				break;
			default:
				unhandledState(index, substate);
				break;
			}
			break;
		// The rate importer runs with a callback to substate 1; on -1 its user data is a message
		// string that is shown, otherwise event 10 is broadcast.
		case 36:
			// ****************  IMPORT RATES ********************
			switch (substate){
			case 0:
				new EcbRateImporter(new UserInput(36, 1, null, currentDialog, this), currentDialog).execute();
				break;
			case 1:
				if (currentTask.result == -1){
					String message = (String)currentTask.getUserData();
					new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), null, MessageBundle.get(MessageBundle.manageCurrencies), message, null, controller.getCurrencyPanel().windowHelper);
					break;
				}
				controller.broadcastEvent(10);
				break;
			default:
				break;
			}
			break;
		// payload is the account the action applies to. The ledger filter is set first, then
		// message 43 is sent, then window 2 is focused or an AccountDetailPanel created on the
		// ledger.
		case 40: {
			// *************** SELECT ACCOUNT FOR DETAILS ******************************
			Account account = (Account)payload;
			ledger.setFilter(account);
			controller.sendToWindows(43, account);
			if (!controller.focusWindow(2))
				controller.registerWindow(new AccountDetailPanel(this, ledger, currentDialog));
			break;
		}
		// While a report panel exists and is busy, only message 43 is sent and the ledger stays as
		// it is. Otherwise the ledger is filtered to the account, its balances recalculated, and
		// its key stored as the default account that initialise reads at the next start.
		case 41: {
			// *************** SELECT ACCOUNT FOR LEDGER ******************************
			Account account = (Account)payload;
			if (controller.getReportPanel() != null && controller.getReportPanel().isBusy()){
				controller.sendToWindows(43, account);
				break;
			}
			ledger.setFilter(account);
			account.recalculate(Registry.transactions);
			if (!controller.focusWindow(3))
				controller.registerWindow(new TransactionTablePanel(this, ledger, currentDialog));
			// Apply selection to preferences
			Registry.program.description = account.key;
			controller.sendToWindows(41, ledger);
			break;
		}
		case 42:
			// *************** ADD ACCOUNT ******************************
			switch (substate){
			// New-account defaults: type choice 1, the default currency, a zero amount written
			// with two decimals, today's date and an empty code; field 6 is added as an extra
			// input.
			case 0: {
				String[] sections = MessageBundle.getList(MessageBundle.BUTTON_OK, MessageBundle.BUTTON_CANCEL);
				Dialog dialog = new Dialog(MessageBundle.get(MessageBundle.LABELS_NEW_ACCOUNT), sections, null, MessageBundle.get(MessageBundle.newAccount), null,
						new UserInput(42, 1, null, currentDialog, this), currentDialog);
				dialog.setChoices(1, Account.getTypeNames(), 1, null);
				Currency defaultCurrency = Registry.currencies.getDefaultCurrency();
				dialog.setObjects(2, Registry.currencies, 1, defaultCurrency);
				dialog.setValue(3, Formats.formatDecimal(0.0F, 2));
				dialog.setDate(4, new DateValue());
				dialog.setValue(5, "");
				dialog.addField(6);
				dialog.show();
				break;
			}
			case 1:
				if (currentTask.result != -1){
					String message = null;
					Dialog dialog = currentTask.getTextInput();
					String name = dialog.getText(0);
					// A name is required and must not equal an existing account name (looked up
					// with index 1); either failure reopens the dialog through the error dialog at
					// this substate.
					if (name == null)
						message = MessageBundle.get(MessageBundle.nameRequired);
					else if (Registry.accounts.find(1, name) != null)
						message = MessageBundle.get(MessageBundle.nameAlreadyUsed, name);
					if (message != null){
						new ErrorDialog(dialog, (Task) new UserInput(42, 1, null, currentDialog, this), message);
					} else {
						Account account = new Account();
						account.name = name;
						account.typeIndex = dialog.getInt(1);
						account.currency = (Currency)dialog.getObject(2);
						// Convert limit into the smallest currency unit
						account.principal = dialog.getAmount(3, account.currency.decimals);
						account.openingDate = dialog.getDate(4);
						account.code = dialog.getText(5);
						account.notes = dialog.getText(6);
						Registry.accounts.add(account);
						// The new account becomes the ledger filter, and message 16 carries the
						// ledger.
						ledger.setFilter(account);
						controller.sendToWindows(16, ledger);
					}
				}
				break;
			default:
				unhandledState(index, substate);
				break;
			}
			break;
		case 43:
			// ************** EDIT ACCOUNT ******************************
			switch (substate){
			case 0: {
				String[] sections = MessageBundle.getList(MessageBundle.BUTTON_OK, MessageBundle.BUTTON_CANCEL);
				Account a = (Account)payload;
				Dialog dialog = new Dialog(MessageBundle.get(MessageBundle.LABELS_EDIT_ACCOUNT), sections, null, MessageBundle.get(MessageBundle.editAccount), null,
						new UserInput(43, 1, a, currentDialog, this), currentDialog);
				dialog.setValue(0, a.name);
				dialog.setChoices(1, Account.getTypeNames(), a.typeIndex, null);
				dialog.setAmount(2, a.principal, a.currency.decimals);
				dialog.setValue(3, a.code);
				dialog.show();
				break;
			}
			case 1:
				if (currentTask.result != -1){
					String message = null;
					Dialog dialog = currentTask.getTextInput();
					Account account = (Account)currentTask.getUserData();
					// Validate name
					String name = dialog.getText(0);
					int type = dialog.getInt(1);
					// The account's own name is exempt from the duplicate test, so an unchanged
					// name passes.
					if (name == null)
						message = MessageBundle.get(MessageBundle.nameRequired);
					else if (!name.equals(account.name) && Registry.accounts.find(1, name) != null)
						message = MessageBundle.get(MessageBundle.nameAlreadyUsed, name);

					if (message != null){
						new ErrorDialog(dialog, (Task) new UserInput(43, 1, account, currentDialog, this), message);
					} else {
						// da records a change that needs wider refresh: a new type, a new name or
						// a new limit selects message 17 at the end, anything else message 18.
						boolean da = false;
						if (account.typeIndex != type){
							account.typeIndex = type;
							da = true;
						}
						int oldLimit = account.principal;
						account.principal = dialog.getAmount(2, account.currency.decimals);
						// Update account details
						account.code = dialog.getText(3);
						account.save();

						if (!name.equals(account.name)){
							account.name = name;
							Registry.accounts.invalidate();
							da = true;
						}
						// If limit changed, the account balances need recalculating
						if (oldLimit != account.principal){
							// A changed limit recalculates the balances and sends message 19 with
							// the account before the final message 17.
							account.recalculate(Registry.transactions);
							da = true;
							controller.sendToWindows(19, account);
						}
						controller.sendToWindows(da ? 17 : 18, account);
					}
				}
				break;
			default:
				unhandledState(index, substate);
				break;
			}
			break;
		case 44:
			// ************** ACCOUNT CURRENCY ***********************
			switch (substate){
			// Substate 1 applies only the currency chosen in row 0, saves the account and sends
			// message 18.
			case 0: {
				String[] sections = MessageBundle.getList(MessageBundle.BUTTON_OK, MessageBundle.BUTTON_CANCEL);
				Account acco = (Account)payload;
				Dialog dialog = new Dialog(MessageBundle.get(MessageBundle.LABELS_ACCOUNT_CURRENCY), sections, null, MessageBundle.get(MessageBundle.editAccount), null,
						new UserInput(44, 1, acco, currentDialog, this), currentDialog);
				dialog.setObjects(0, Registry.currencies, 1, acco.currency);
				dialog.setText(1, MessageBundle.get(MessageBundle.currencyChangeQuestion), 1);
				dialog.setChoices(2, MessageBundle.get(MessageBundle.currencyChangeOptions), 0, null);
				dialog.show();
				break;
			}
			case 1:
				if (currentTask.result != -1){
					Account acc = (Account)currentTask.getUserData();
					acc.currency = (Currency)currentTask.getTextInput().getObject(0);
					// Update account details
					acc.save();
					controller.sendToWindows(18, acc);
				}
				break;
			default:
				logger.log("Invalid state " + substate + " on edit account currency");
				break;
			}
			break;
		case 45:
			// ************** ACCOUNT ONLINE ***********************
			switch (substate){
			// The online dialog edits notes, reference and owner; action 46 opens notes as a web
			// address and copies reference to the clipboard.
			case 0: {
				String[] sections = MessageBundle.getList(MessageBundle.BUTTON_OK, MessageBundle.BUTTON_CANCEL);
				Account acco = (Account)payload;
				Dialog dialog = new Dialog(MessageBundle.get(MessageBundle.LABELS_ACCOUNT_ONLINE), sections, null, MessageBundle.get(MessageBundle.editAccount), null,
						new UserInput(45, 1, acco, currentDialog, this), currentDialog);
				dialog.setValue(0, acco.notes);
				dialog.setValue(1, acco.reference);
				dialog.setValue(2, acco.owner);
				dialog.show();
				break;
			}
			case 1:
				if (currentTask.result != -1){
					// Extract and check data
					Dialog dialog = currentTask.getTextInput();
					Account acc = (Account)currentTask.getUserData();
					acc.notes = dialog.getText(0);
					acc.reference = dialog.getText(1);
					acc.owner = dialog.getText(2);
					// Update account details
					acc.save();
					controller.sendToWindows(18, acc);
				}
				break;
			default:
				unhandledState(index, substate);
				break;
			}
			break;
		case 46: {
			// Get URL from selected account
			Account acc = (Account)payload;
			// Without notes there is nothing to open and the action ends with a message; with
			// notes, a non-null reference is copied before the address is opened.
			if (acc.notes == null){
				new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), null, MessageBundle.get(MessageBundle.TITLE_ONLINE),
						MessageBundle.localize("A web address is not defined", "Keine Webadresse wurde definiert"), null, currentDialog);
				break;
			}
			// Copy user details to clipboard
			if (acc.reference != null)
				controller.copyToClipboard(acc.reference);
			// Launch web link
			controller.openUrl(acc.notes);
			break;
		}
		case 47: {
			String link = argument;
			controller.openUrl(link);
			break;
		}
		case 48: {
			String user = argument;
			controller.copyToClipboard(user);
			break;
		}
		case 49:
			// Launch help facility
			controller.showPanelHelp(3);
			break;
		case 50:
			// ************** ACCOUNT DEPRECIATION ***********************
			switch (substate){
			// Choice 0 is preselected when the account has a repeater whose period is 1 or 2, and
			// choice 1 for any other period; without a repeater the preselection is 0.
			case 0: {
				int period = 0;
				String[] sections = MessageBundle.getList(MessageBundle.BUTTON_OK, MessageBundle.BUTTON_CANCEL);
				Account acco = (Account)payload;
				if (acco.extraInfo != null){
					period = acco.extraInfo.getPeriod() != 1 && acco.extraInfo.getPeriod() != 2 ? 1 : 0;
				}
				Dialog dialog = new Dialog(MessageBundle.get(MessageBundle.LABELS_DEPRECIATION), sections, new int[]{0, 5, 55}, MessageBundle.get(MessageBundle.editAccount), null,
						new UserInput(50, 1, acco, currentDialog, this), currentDialog);
				dialog.setValue(0, Integer.toString(acco.extension));
				dialog.setChoices(1, MessageBundle.get(MessageBundle.perYearOrMonth), period, null);
				dialog.setChecked(2, acco.hidden);
				dialog.setText(3, MessageBundle.get(MessageBundle.HEADING_DEPRECIATION), 1);
				dialog.show();
				break;
			}
			case 1:
				if (currentTask.result != -1){
					// Extract and check data
					Dialog dialog = currentTask.getTextInput();
					// Extract rate (int between 0 and 100)
					int rate = dialog.getInt(0);
					// Rates from 0 to 100 inclusive are accepted; anything else reopens the dialog
					// with MSG_INVALID_PERCENTAGE. A rate of 0 is saved and only message 17
					// follows, leaving the category, repeater and payee as they were.
					if (rate >= 0 && rate <= 100){
						Account acc = (Account)currentTask.getUserData();
						acc.extension = rate;
						acc.save();
						if (rate != 0){
							int period = dialog.getInt(1);
							acc.hidden = dialog.isChecked(2);
							// First day of next month
							DateValue date = new DateValue();
							date.add(2, 1);
							date.set(5, 1);
							date.get(2);
							// find(1, null) is the lookup this file uses for the root category, as
							// createAdjustment and addInterestEntry also do. Period choice 0 then
							// builds a repeater with 1, any other choice one with 5.
							acc.parent = (Category)Registry.categories.find(1, (Object) null);
							// Set up recurrence for calculations
							if (period == 0)
								acc.extraInfo = new Repeater(date, 1);
							else
								acc.extraInfo = new Repeater(date, 5);
							// The depreciation payee is looked up by its localized name and
							// created only when missing, so later setups reuse it; its key goes
							// into acc.title, which addInterestEntry writes into each posted
							// entry.
							if (acc.title == null){
								Payee payee = (Payee)Registry.payees.find(1, MessageBundle.localize("Depreciation", "Abschreibung"));
								if (payee == null){
									payee = new Payee();
									payee.name = MessageBundle.localize("Depreciation", "Abschreibung");
									Registry.payees.add(payee);
								}
								acc.title = payee.key;
							}
							// lastDate restarts at the opening date, so applyInterest starts from
							// the first repeater date after it.
							acc.lastDate = new DateValue(acc.openingDate);
							// payload is replaced with the depreciation category, and run(59) then
							// opens or shows that category in the category window.
							payload = acc.parent;
							run(59);
						} else {
							controller.sendToWindows(17, acc);
						}
					} else {
						new ErrorDialog(dialog, (Task) new UserInput(50, 1, currentTask.getUserData(), currentDialog, this),
								MessageBundle.get(MessageBundle.MSG_INVALID_PERCENTAGE));
					}
				}
				break;
			default:
				unhandledState(index, substate);
				break;
			}
			break;

		// *************** TRANSACTION LEDGER *************************************
		case 51:
			// ********* ADD ENTRY ***********************
			if (Registry.program.description == null){
				new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), null, MessageBundle.get(MessageBundle.TITLE_ENTRY), MessageBundle.get(MessageBundle.noAccountSelected), null, currentDialog);
				break;
			}
			// Adding needs a default account in Registry.program.description; message 47 with null
			// comes before the detail window for id 5 is focused or opened without an entry.
			controller.sendToWindows(47, null);
			if (!controller.focusWindow(5))
				controller.registerWindow(new TransactionDetailWindow(this, (Transaction)null, false, currentDialog));
			break;
		case 52:
			// ******** BLANK ENTRY ***********************
			if (ensureSelection()){
				controller.sendToWindows(47, payload);
				if (!controller.focusWindow(5))
					controller.registerWindow(new TransactionDetailWindow(this, (Transaction)payload, true, currentDialog));
			}
			break;
		case 53:
			// ************* DELETE ENTRY ********************
			if (ensureSelection()){
				Transaction tx = (Transaction)payload;
				// Returns non-zero if deletion not allowed.
				int refusal = tx.applyChanges(Registry.transactions);
				if (refusal != 0){
					// applyChanges returns 0 when it went ahead; 1 gives the reconciled reason and
					// any other non-zero value the linked reason.
					String reason = refusal == 1 ? MessageBundle.get(MessageBundle.MSG_DELETE_RECONCILED) : MessageBundle.get(MessageBundle.MSG_DELETE_LINKED);
					String message = MessageBundle.get(MessageBundle.MSG_DELETE_REFUSED) + reason;
					new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), null, MessageBundle.get(MessageBundle.deleteTransaction), message, null, currentDialog);
					break;
				}
				// Displayed transaction being deleted, so reset balance
				controller.getDetailPane().getSource().addCount(-tx.getTotal());
				// e.g. deleting an entry with a total of 2500 lowers the pane source's count by
				// 2500 before the account's balances are recalculated.
				tx.account.recalculate(Registry.transactions);
				controller.sendToWindows(24, tx);
			}
			break;
		case 54:
			// *********** EDIT ENTRY ***********************
			if (ensureSelection()){
				// ensureSelection has already put an entry into payload, so message 44 and the
				// detail window always receive a Transaction.
				controller.sendToWindows(44, payload);
				if (!controller.focusWindow(5))
					controller.registerWindow(new TransactionDetailWindow(this, (Transaction)payload, false, currentDialog));
			}
			break;
		case 55:
			// ************** DUPLICATE ENTRY ****************
			switch (substate){
			case 0: {
				// The entry was already added to the ledger, so a refused new entry is removed again.
				Transaction tx = (Transaction)payload;
				// checkEntryLimit shows its own message when it refuses. argument is compared with
				// "new" by calling equals on it, so this action needs a non-null argument.
				if (!checkEntryLimit()){
					if (argument.equals("new"))
						Registry.transactions.delete(tx);
					break;
				}
				// Convert entry into new transaction
				// Clearing the link turns the entry into a separate transaction with no tie to its
				// source.
				tx.payload = null;
				tx.account.recalculate(Registry.transactions);
				// An entry the current ledger filter does not accept is still kept; the user is
				// only told it will not be visible.
				if (!ledger.accepts(tx))
					new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), null, MessageBundle.get(MessageBundle.TITLE_DUPLICATE_ENTRY), MessageBundle.get(MessageBundle.MSG_ENTRY_NOT_VISIBLE), null, currentDialog);
				controller.sendToWindows(23, tx);
				controller.closeWindow(controller.getReportPanel());
				// Clear selection
				controller.getDetailPane().clearSelection();
				break;
			}
			default:
				unhandledState(index, substate);
				break;
			}
			break;
		case 56:
			// ************* RESET VARIANCE **************
			if (ensureSelection()){
				// The reset clears the link and sets stateDetail to 0, saves the entry and
				// refreshes only its row in the detail pane.
				Transaction tx = (Transaction)payload;
				tx.payload = null;
				tx.stateDetail = 0;
				tx.save();
				controller.getDetailPane().refreshItem(tx);
			}
			break;
		case 57:
			// ******** FILTER DISPLAY ***********************
			switch (substate){
			// Substate 0 offers set, edit or clear for the ledger filter; 1 starts the chosen
			// operation with a callback to 2; 2 stores the account the filter now selects as the
			// default account, or null when it selects none.
			case 0:
				showFilterDialog(ledger, null, 57, 1, MessageBundle.localize("Filter ledger", "Register filtern"));
				break;
			case 1:
				handleFilterChoice(currentTask, 57, 2);
				break;
			case 2:
				if (currentTask.result != -1){
					// Obtain selected account and apply to preferences
					Account select = ledger.loadFilters();
					Registry.program.description = select == null ? null : select.key;
					// Force refresh to ensure filter reapplied to new selection
					controller.broadcastEvent(41);
				}
				break;
			default:
				unhandledState(index, substate);
				break;
			}
			break;
		// An open category window is only moved to the payload category. pendingSelector is
		// cleared either way, while pendingReplace is left as it was.
		case 59:
			if (!controller.focusWindow(7))
				controller.registerWindow(new CategoryFrame(this, (Category)payload, currentDialog));
			else
				controller.getSchedulerPanel().showCategory((Category)payload);
			pendingSelector = null;
			break;
		case 60:
			controller.focusWindow(1);
			break;
		case 61:
			// ***************** FROM SPLIT *********************************
			switch (substate){
			case 0: {
				// If the entry has one linked split, choose that; otherwise offer a choice of linked splits.
				Transaction t = (Transaction)payload;
				// stx is sized for every split but filled from the front, so only its first count
				// slots hold counterpart splits; a split with targetIndex 0 or more is one linked
				// to another account.
				Split[] stx = new Split[t.splits.length];
				int count = 0;
				for (Split sx : t.splits){
					if (sx.targetIndex >= 0){
						stx[count] = (Split)sx.target;
						count++;
					}
				}
				if (count == 0) break;
				if (count > 1){
					String[] choices = {null, null};
					String[] headings = {MessageBundle.get(MessageBundle.BUTTON_OK), MessageBundle.get(MessageBundle.BUTTON_CANCEL)};
					Dialog dialog = new Dialog(choices, headings, null, MessageBundle.get(MessageBundle.TITLE_SELECT_SPLIT), null,
							new UserInput(61, 1, stx, currentDialog, this), currentDialog);
					dialog.setText(0, MessageBundle.get(MessageBundle.HEADING_SELECT_SPLIT), 1);
					String[] options = new String[count];
					for (int n = 0; n < count; n++){
						int amount = stx[n].amount;
						// Each choice shows the counterpart's account name and amount formatted
						// with that account's decimals; substate 1 uses the chosen index directly
						// into the same stx array.
						options[n] = stx[n].getOwner().account.name + " " + Formats.formatAmount(amount, stx[n].getOwner().account.currency.decimals);
					}
					dialog.setChoices(1, options, 0, null);
					dialog.show();
					break;
				}
				// Select the ledger to which the relevant split belongs
				Transaction assigned = stx[0].getOwner();
				ledger.setFilter(assigned.account);
				assigned.account.recalculate(Registry.transactions);
				if (!controller.focusWindow(3))
					controller.registerWindow(new TransactionTablePanel(this, ledger, currentDialog));
				// Apply selection to preferences
				Registry.program.description = assigned.account.key;
				controller.sendToWindows(41, ledger);
				// Select this transaction on the ledger view.
				controller.getDetailPane().selectRow(assigned);
				controller.sendToWindows(44, assigned);
				if (!controller.focusWindow(5))
					controller.registerWindow(new TransactionDetailWindow(this, assigned, false, currentDialog));
				break;
			}
			case 1:
				if (currentTask.result != -1){
					// Select the ledger to which the chosen split belongs
					Transaction assigned = ((Split[])currentTask.getUserData())[currentTask.getTextInput().getInt(1)].getOwner();
					ledger.setFilter(assigned.account);
					assigned.account.recalculate(Registry.transactions);
					if (!controller.focusWindow(3))
						controller.registerWindow(new TransactionTablePanel(this, ledger, currentDialog));
					// Apply selection to preferences
					Registry.program.description = assigned.account.key;
					controller.sendToWindows(41, ledger);
					// Select this transaction on the ledger view.
					controller.getDetailPane().selectRow(assigned);
					controller.sendToWindows(44, assigned);
					if (!controller.focusWindow(5))
						controller.registerWindow(new TransactionDetailWindow(this, assigned, false, currentDialog));
				}
				break;
			default:
				unhandledState(index, substate);
				break;
			}
			break;
		case 62:
			// ************* SEARCH ***************************
			switch (substate){
			// Substate 1 starts a new search over the entries of the current ledger filter;
			// substate 2 continues with the same ReportSettings, whose iterator carries on after
			// the last hit.
			case 0: {
				String[] choices = {MessageBundle.get(MessageBundle.searchFor)};
				new Dialog(choices, MessageBundle.getList(MessageBundle.BUTTON_OK, MessageBundle.BUTTON_CANCEL), null, MessageBundle.get(MessageBundle.ledgerSearch), null,
						new UserInput(62, 1, null, currentDialog, this), currentDialog).show();
				break;
			}
			case 1:
				if (currentTask.result != -1){
					// Obtain search criterion and perform the search on the displayed ledger
					ReportSettings search = new ReportSettings(this);
					search.title = currentTask.getTextInput().getText(0);
					search.settings = ledger.describeFilters();
					searchLedger(search);
				}
				break;
			case 2:
				if (currentTask.result != -1){
					searchLedger((ReportSettings)currentTask.getUserData());
				}
				break;
			default:
				unhandledState(index, substate);
				break;
			}
			break;

		// ***********************   PAYEE MANAGEMENT ************************************************
		case 63:
			// ************* EDIT PAYEE  *********************************
			switch (substate){
			// Renaming a payee takes up to three dialogs: pick a name, type the new name, and
			// confirm a merge when that name is already taken.
			case 0: {
				String[] choices = {MessageBundle.get(MessageBundle.LABEL_SELECT_PAYEE)};
				Dialog dialog = new Dialog(choices, MessageBundle.getList(MessageBundle.BUTTON_OK, MessageBundle.BUTTON_CANCEL), null, MessageBundle.get(MessageBundle.renamePayee), null,
						new UserInput(63, 1, null, currentDialog, this), currentDialog);
				// The choice list holds the sorted payee names, and the picked text rather than a
				// key is passed on as user data.
				dialog.setChoices(0, Registry.payees.sort().toArray(new String[0]), 0, null);
				dialog.show();
				break;
			}
			case 1:
				if (currentTask.result != -1){
					String[] choices = {null, MessageBundle.get(MessageBundle.newPayeeName)};
					String text = currentTask.getTextInput().getText(0);
					Dialog dialog = new Dialog(choices, MessageBundle.getList(MessageBundle.BUTTON_OK, MessageBundle.BUTTON_CANCEL), null, MessageBundle.get(MessageBundle.renamePayee), null,
							new UserInput(63, 2, text, currentDialog, this), currentDialog);
					// Section title reflects payee name; the payee name is the default
					dialog.setText(0, MessageBundle.get(MessageBundle.enterNewPayeeName, text), 1);
					dialog.setValue(1, text);
					dialog.show();
				}
				break;
			case 2:
				if (currentTask.result != -1){
					// If the names are identical, duplicate entries are consolidated;
					// otherwise the payee is renamed or merged into an existing one
					Dialog dialog = currentTask.getTextInput();
					String oldName = (String)currentTask.getUserData();
					String newName = dialog.getText(1);

					// Three outcomes: an empty new name is refused; the same name consolidates
					// payees that share it; a different name renames the payee, or asks to merge
					// when that name already exists.
					if (newName == null){
						// New name not permitted
						new ErrorDialog(dialog, (Task) new UserInput(63, 2, oldName, currentDialog, this), MessageBundle.get(MessageBundle.MSG_PAYEE_NAME_REQUIRED));
					} else if (oldName.equals(newName)){
						// Consolidate duplicate payee records
						SearchCursor cursor = new SearchCursor();
						int n = 0;
						// The first payee the search returns is kept; each further payee the
						// cursor yields is collected in clients, whose references renameReferences
						// then moves to the first one.
						Payee first = (Payee)Registry.payees.searchFirst(1, cursor, oldName);
						Vector<String> clients = new Vector<>(5);
						for (Payee p = first; p != null; p = (Payee)Registry.payees.next(cursor)){
							if (n != 0)
								clients.add(p.key);
							n++;
						}
						if (n > 0){
							// Locate each transaction referencing these payees and change payee reference
							renameReferences(clients, first.key);
							ledger.refresh();
							controller.broadcastEvent(52);
						}
						ledger.refresh();
						controller.broadcastEvent(52);
					} else {
						// Check whether name used already
						Payee p = (Payee)Registry.payees.find(1, oldName);
						Payee q = (Payee)Registry.payees.find(1, newName);
						// The old and the existing payee travel as an array to substate 3, where
						// the existing one, q, is kept and p is folded into it.
						if (q != null){
							// Offer to merge into the existing payee
							new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_YES), MessageBundle.get(MessageBundle.BUTTON_NO), MessageBundle.get(MessageBundle.renamePayee),
									MessageBundle.get(MessageBundle.MSG_CONFIRM_MERGE_PAYEE, newName, oldName),
									new UserInput(63, 3, new Payee[]{p, q}, currentDialog, this), currentDialog);
						} else {
							// Rename existing record
							p.name = newName;
							// Renaming keeps the key, so entries that refer to the payee by key
							// need no change.
							p.save();
							Registry.payees.invalidate();
							ledger.refresh();
							controller.broadcastEvent(52);
						}
					}
				}
				break;
			case 3:
				if (currentTask.result != -1){
					// Get associated old and new payees and rename references
					Payee[] names = (Payee[])currentTask.getUserData();
					// Merging moves every reference from p to q; renameReferences then hides p and
					// marks its name as deleted.
					Payee p = names[0];
					Payee q = names[1];
					Vector<String> clients = new Vector<>(5);
					clients.add(p.key);
					renameReferences(clients, q.key);
					ledger.refresh();
					controller.broadcastEvent(52);
				}
				break;
			default:
				unhandledState(index, substate);
				break;
			}
			break;

		// ***********************   RECONCILIATION ************************************************
		case 65:
			// Method choice 0 goes on to the statement reconcile (action 70) and any other choice
			// to the bank-import reconcile (action 75), each started through onInputDone at
			// substate 0.
			switch (substate){
			case 0: {
				String[] labels = {null, null};
				String[] buttons = {MessageBundle.get(MessageBundle.BUTTON_OK), MessageBundle.get(MessageBundle.BUTTON_CANCEL)};
				Dialog dialog = new Dialog(labels, buttons, null, MessageBundle.get(MessageBundle.accountReconciliation), null,
						new UserInput(65, 1, null, currentDialog, this), currentDialog);
				dialog.setText(0, MessageBundle.get(MessageBundle.reconcileMethodQuestion), 1);
				dialog.setChoices(1, MessageBundle.get(MessageBundle.reconcileMethodOptions), 0, null);
				dialog.show();
				break;
			}
			case 1:
				if (currentTask.result != -1){
					if (currentTask.getTextInput().getInt(1) == 0)
						onInputDone(70, 0, null);
					else
						onInputDone(75, 0, null);
				}
				break;
			default:
				unhandledState(index, substate);
				break;
			}
			break;
		case 66:
			switch (substate){
			case 0: {
				// A second ledger view on the default account is built and sent with message 30
				// before the test for a reconcile already running.
				FilterDialog view = new FilterDialog(currentDialog, null, (Account)Registry.accounts.find(0, Registry.program.description));
				view.reset(true);
				controller.sendToWindows(30, view);
				Account account = (Account)Registry.accounts.find(0, Registry.program.description);
				if (account.resetCount != 0){
					new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), null, MessageBundle.get(MessageBundle.accountReconciliation), MessageBundle.get(MessageBundle.alreadyReconciling), null, currentDialog);
					break;
				}
				String[] labels = {null, MessageBundle.localize("Balance", "Saldo")};
				String[] buttons = {MessageBundle.get(MessageBundle.BUTTON_OK), MessageBundle.get(MessageBundle.BUTTON_CANCEL)};
				Dialog dialog = new Dialog(labels, buttons, null, MessageBundle.get(MessageBundle.accountReconciliation), null,
						new UserInput(66, 1, account, currentDialog, this), currentDialog);
				dialog.setText(0, MessageBundle.get(MessageBundle.enterActualValue), 1);
				dialog.setAmount(1, 0, account.currency.decimals);
				dialog.show();
				break;
			}
			case 1:
				if (currentTask.result != -1){
					Account account = (Account)currentTask.getUserData();
					// The typed balance is compared with balanceAtCutoff after recalculation.
					// Equal amounts ask for confirmation (substate 2); otherwise the signed
					// difference is offered as an adjustment (substate 3).
					int balance = currentTask.getTextInput().getAmount(1, account.currency.decimals);
					account.recalculate(Registry.transactions);
					if (balance == account.balanceAtCutoff){
						new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), MessageBundle.get(MessageBundle.BUTTON_CANCEL), MessageBundle.get(MessageBundle.accountReconciliation), MessageBundle.get(MessageBundle.amountMatchesBalance),
								new UserInput(66, 2, account, currentDialog, this), currentDialog);
						break;
					}
					// Offer to post the difference as an adjustment
					int difference = balance - account.balanceAtCutoff;
					// e.g. a typed 10000 against balanceAtCutoff 10250 gives difference -250; the
					// message shows 250 and the adjustment keeps -250.
					int abs = Math.abs(difference);
					String[] labels = {null, null};
					String[] buttons = {MessageBundle.get(MessageBundle.BUTTON_OK), MessageBundle.get(MessageBundle.BUTTON_CANCEL)};
					// ContextHolder carries the account in entry and the signed difference in
					// index through to substate 3.
					ContextHolder adjustment = new ContextHolder(this);
					adjustment.entry = account;
					adjustment.index = difference;
					Dialog dialog = new Dialog(labels, buttons, null, MessageBundle.get(MessageBundle.accountReconciliation), null,
							new UserInput(66, 3, adjustment, currentDialog, this), currentDialog);
					dialog.setText(0, MessageBundle.get(MessageBundle.MSG_BALANCE_DIFFERENCE, Formats.formatAmount(abs, account.currency.decimals)), 1);
					dialog.setChoices(1, MessageBundle.get(MessageBundle.CHOICES_BALANCE_ADJUSTMENT), 1, null);
					dialog.show();
					break;
				}
				// Only a result of -1 reaches this line, because both other paths leave with
				// break; message 31 is sent here as on the other endings.
				controller.sendToWindows(31, ledger);
				break;
			case 2:
				if (currentTask.result != -1){
					((Account)currentTask.getUserData()).recalculateAndApply(Registry.transactions, true);
				}
				controller.sendToWindows(31, ledger);
				break;
			case 3:
				if (currentTask.result != -1){
					Dialog dialog = currentTask.getTextInput();
					ContextHolder adjustment = (ContextHolder)currentTask.getUserData();
					Account account = adjustment.entry;
					int choice = dialog.getInt(1);
					// Choice 1 posts an adjustment for the difference; every choice other than 2
					// then applies the reconciliation and broadcasts event 41, so choice 2 leaves
					// the account unchanged.
					if (choice == 1){
						Transaction tx = createAdjustment(account, adjustment.index);
						Registry.transactions.add(tx);
					}
					if (choice != 2){
						account.recalculateAndApply(Registry.transactions, true);
						controller.broadcastEvent(41);
					}
				}
				controller.sendToWindows(31, ledger);
				break;
			default:
				unhandledState(index, substate);
				break;
			}
			break;
		// After the ledger and default account switch to the payload account, type 0 continues
		// with the balance check of action 66 and any other type with action 70.
		case 69: {
			Account account = (Account)payload;
			ledger.setFilter(account);
			account.recalculate(Registry.transactions);
			if (!controller.focusWindow(3))
				controller.registerWindow(new TransactionTablePanel(this, ledger, currentDialog));
			Registry.program.description = account.key;
			if (account.typeIndex == 0){
				onInputDone(66, 0, null);
				break;
			}
			onInputDone(70, 0, null);
			break;
		}
		case 70:
			switch (substate){
			case 0: {
				// Starting is refused without a default account or while resetCount is not 0. The
				// balance field is prefilled from flagCount, which substate 1 overwrites with the
				// amount entered.
				Account account = (Account)Registry.accounts.find(0, Registry.program.description);
				if (account == null){
					new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), null, MessageBundle.get(MessageBundle.accountReconciliation), MessageBundle.get(MessageBundle.noAccountSelected), null, currentDialog);
					break;
				}
				if (account.resetCount != 0){
					new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), null, MessageBundle.get(MessageBundle.accountReconciliation), MessageBundle.get(MessageBundle.alreadyReconciling), null, currentDialog);
					break;
				}
				account.recalculate(Registry.transactions);
				String[] labels = {null, null, "Balance"};
				String[] buttons = {MessageBundle.get(MessageBundle.BUTTON_OK), MessageBundle.get(MessageBundle.BUTTON_CANCEL)};
				Dialog dialog = new Dialog(labels, buttons, null, MessageBundle.get(MessageBundle.accountReconciliation), null,
						new UserInput(70, 1, account, currentDialog, this), currentDialog);
				dialog.setText(0, MessageBundle.get(MessageBundle.HEADING_RECONCILE), 1);
				dialog.setText(1, MessageBundle.get(MessageBundle.enterFinalBalancePrompt), 1);
				dialog.setAmount(2, account.flagCount, account.currency.decimals);
				dialog.show();
				break;
			}
			case 1:
				if (currentTask.result != -1){
					Dialog dialog = currentTask.getTextInput();
					Account account = (Account)currentTask.getUserData();
					account.flagCount = dialog.getAmount(2, account.currency.decimals);
					account.recalculate(Registry.transactions);
					// resetCount 1 marks a statement reconcile as running and the bank-import path
					// sets 2; actions 66, 70 and 75 refuse to start while it is not 0.
					account.resetCount = 1;
					FilterDialog view = new FilterDialog(currentDialog, null, (Account)Registry.accounts.find(0, Registry.program.description));
					view.reset(true);
					controller.sendToWindows(30, view);
				}
				break;
			default:
				unhandledState(index, substate);
				break;
			}
			break;
		case 71: {
			// Toggle reconciled status of the entry
			Transaction tx = (Transaction)payload;
			// State 1 becomes 0 and any other state becomes 1, so an entry in state 2 also ends up
			// in state 1.
			tx.state = tx.state == 1 ? 0 : 1;
			tx.account.recalculate(Registry.transactions);
			tx.payload = null;
			controller.sendToWindows(23, tx);
			break;
		}
		case 72:
			switch (substate){
			case 0: {
				Account account = (Account)payload;
				account.recalculate(Registry.transactions);
				// e.g. flagCount 5000, settledAmount 3000 and unsettledAmount 1500 give
				// outstanding 500 and cleared 4500, the amount shown in the message.
				int outstanding = account.flagCount - account.settledAmount - account.unsettledAmount;
				int cleared = account.flagCount - outstanding;
				if (outstanding != 0){
					String amount = account.currency.symbol + " " + Formats.formatAmount(cleared, account.currency.decimals);
					String[] labels = {null, null};
					Dialog dialog = new Dialog(labels, MessageBundle.getList(MessageBundle.BUTTON_OK), null, MessageBundle.get(MessageBundle.accountReconciliation), null,
							new UserInput(72, 1, account, currentDialog, this), currentDialog);
					dialog.setText(0, MessageBundle.get(MessageBundle.MSG_RECONCILE_UNBALANCED, amount), 1);
					dialog.setChoices(1, MessageBundle.get(MessageBundle.reconcileEndOptions), 1, null);
					dialog.show();
					break;
				}
				// With nothing outstanding the reconciliation is applied with true at once and
				// message 31 follows.
				account.recalculateAndApply(Registry.transactions, true);
				controller.sendToWindows(31, ledger);
				break;
			}
			case 1: {
				Account account = (Account)currentTask.getUserData();
				// Choice 1 leaves the reconcile open; 2 applies with false and any other choice
				// with true, followed by message 31. The result is not tested, as this dialog has
				// only an OK button.
				int choice = currentTask.getTextInput().getInt(1);
				if (choice != 1){
					if (choice == 2)
						account.recalculateAndApply(Registry.transactions, false);
					else
						account.recalculateAndApply(Registry.transactions, true);
					controller.sendToWindows(31, ledger);
				}
				break;
			}
			default:
				unhandledState(index, substate);
				break;
			}
			break;
		case 73:
			switch (substate){
			case 0: {
				Account account = (Account)payload;
				new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_YES), MessageBundle.get(MessageBundle.BUTTON_NO), MessageBundle.get(MessageBundle.accountReconciliation), MessageBundle.get(MessageBundle.confirmCancelReconcile),
						new UserInput(73, 1, account, currentDialog, this), currentDialog);
				break;
			}
			case 1:
				if (currentTask.result != -1){
					((Account)currentTask.getUserData()).recalculateAndApply(Registry.transactions, false);
					controller.sendToWindows(31, ledger);
				}
				break;
			default:
				unhandledState(index, substate);
				break;
			}
			break;
		case 75:
			// *************** START AUTOMATIC RECONCILE ***********************
			switch (substate){
			case 0: {
				// Substate 0 checks the preconditions and lets the importer choose a file with a
				// callback to 2; 2 imports it with a callback to 3; 3 repeats, aborts or opens the
				// reconcile window; 4 handles an account without import setup.
				String accountKey = Registry.program.description;
				if (accountKey == null){
					new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), null, "Import setup",
							"A bank must be defined and selected to use this function", null, currentDialog);
					break;
				}
				Account acc = (Account)Registry.accounts.find(0, accountKey);
				if (acc.resetCount != 0){
					new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), null, MessageBundle.get(MessageBundle.accountReconciliation), MessageBundle.get(MessageBundle.alreadyReconciling), null, currentDialog);
					break;
				}
				// reconcileAccount is non-null while an import reconcile runs for any account, so
				// only one may run at a time.
				if (reconcileAccount != null){
					new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), null, MessageBundle.get(MessageBundle.accountReconciliation), MessageBundle.get(MessageBundle.MSG_IMPORT_ACTIVE, reconcileAccount.name), null, currentDialog);
					break;
				}
				// An account whose decimals is 0 gets the not-set-up question, and a yes goes on
				// to substate 4.
				if (acc.decimals == 0){
					new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_YES), MessageBundle.get(MessageBundle.BUTTON_NO), MessageBundle.get(MessageBundle.accountReconciliation), MessageBundle.get(MessageBundle.MSG_IMPORT_NOT_SET_UP),
							new UserInput(75, 4, acc, currentDialog, this), currentDialog);
					break;
				}
				TransactionImporter importer = new TransactionImporter(acc, currentDialog);
				UserInput done = new UserInput(75, 2, null, currentDialog, this);
				// The importer is stored as user data so that the same instance, with its chosen
				// file, reaches substates 2 and 3.
				done.setUserData(importer);
				importer.chooseFile(done);
				break;
			}
			case 2:
				if (currentTask.result != -1){
					TransactionImporter importer = (TransactionImporter)currentTask.getUserData();
					UserInput done = new UserInput(75, 3, null, currentDialog, this);
					done.setUserData(importer);
					importer.importFile(done);
				}
				break;
			case 3: {
				TransactionImporter importer = (TransactionImporter)currentTask.getUserData();
				// Result -1 closes the reader and drops the bank records; 0 calls importFile again
				// with the same task; any other result ends the import and starts reconciling.
				if (currentTask.result == -1){
					importer.closeReader();
					Registry.bankTransactions = null;
					break;
				}
				if (currentTask.result == 0){
					importer.importFile(currentTask);
					break;
				}
				importer.closeReader();
				Account account = (Account)Registry.accounts.find(0, Registry.program.description);
				account.recalculate(Registry.transactions);
				// Statement balance = total of imported records plus reconciled balance
				SearchCursor cursor = new SearchCursor();
				BankTransaction item = (BankTransaction)Registry.bankTransactions.startScan(0, cursor);
				int total = 0;
				for (; item != null; item = (BankTransaction)Registry.bankTransactions.next(cursor)){
					total += item.amount;
				}
				account.recalculate(Registry.transactions);
				// e.g. imported records totalling -1200 and settledAmount 5000 give a statement
				// balance of 3800 in flagCount.
				account.flagCount = total + account.settledAmount;
				// If window 11 is open, the category-tree panel is closed before a new
				// ReconcileFrame is registered for the imported file.
				if (controller.focusWindow(11)){
					controller.closeWindow(controller.getCategoryTreePanel());
				}
				controller.registerWindow(new ReconcileFrame(this, importer.getFilePath(), account, currentDialog));
				account.recalculate(Registry.transactions);
				// resetCount 2 and reconcileAccount mark the import reconcile as active;
				// reconcileAccount stays set until action 82 or 83 clears it.
				account.resetCount = 2;
				reconcileAccount = account;
				FilterDialog view = new FilterDialog(currentDialog, null, account);
				view.reset(true);
				controller.sendToWindows(30, view);
				controller.getCategoryTreePanel().showTransaction(null, null, MessageBundle.get(MessageBundle.MSG_IMPORT_STARTED));
				break;
			}
			case 4:
				if (currentTask.result != -1){
					Account account = (Account)currentTask.getUserData();
					// The callback goes to action 123 substate 2, so the chosen file opens the CSV
					// import window where the account's import is set up.
					UserInput done = new UserInput(123, 2, null, currentDialog, this);
					TransactionImporter importer = new TransactionImporter(account, currentDialog);
					done.setUserData(importer);
					importer.chooseFile(done);
				}
				break;
			default:
				logger.log("Invalid state " + substate + " on start automatic reconcile");
				break;
			}
			break;
		case 76: {
			// Match unprocessed bank records against ledger entries
			int matched = 0;
			boolean byPayee = false;
			// The argument "payee" switches RecordMatcher to payee-based matching; any other
			// argument, null included, uses the default matching.
			if ("payee".equals(argument)){
				byPayee = true;
			}
			SearchCursor cursor = new SearchCursor();
			for (BankTransaction item = (BankTransaction)Registry.bankTransactions.startScan(0, cursor); item != null; item = (BankTransaction)Registry.bankTransactions.next(cursor)){
				// Record flags used here: 0 unprocessed, 1 matched to an existing entry, 2 turned
				// into a new entry. A match sets the entry to state 1 with the bank date as value
				// date, saves it, and sets the record to 1.
				if (item.flags == 0){
					Transaction match = new RecordMatcher(item, controller.getDetailPane().getSource()).findMatch(byPayee);
					if (match != null){
						match.state = 1;
						item.flags = 1;
						match.valueDate = new DateValue(item.date);
						match.save();
						matched++;
					}
				}
			}
			controller.getCategoryTreePanel().finish(byPayee);
			controller.getCategoryTreePanel().showTransaction(null, null, MessageBundle.get(MessageBundle.MSG_MATCHED_COUNT, Integer.toString(matched)));
			controller.broadcastEvent(39);
			break;
		}
		case 77:
			// Create ledger entries for unprocessed bank records
			switch (substate){
			case 0: {
				int unprocessed = 0;
				int incomplete = 0;
				int matchable = 0;
				SearchCursor cursor = new SearchCursor();
				for (BankTransaction item = (BankTransaction)Registry.bankTransactions.startScan(0, cursor); item != null; item = (BankTransaction)Registry.bankTransactions.next(cursor)){
					if (item.flags == 0){
						// These counts only feed the confirmation text: incomplete records lack a
						// payee or an account code, and matchable ones have a best match.
						if (item.payee == null || item.accountCode == null){
							incomplete++;
						}
						if (new RecordMatcher(item, controller.getDetailPane().getSource()).findBestMatch() != null){
							matchable++;
						}
						unprocessed++;
					}
				}
				new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), MessageBundle.get(MessageBundle.BUTTON_CANCEL), MessageBundle.get(MessageBundle.accountReconciliation),
						MessageBundle.get(MessageBundle.MSG_CONFIRM_AUTO_CREATE, Integer.toString(incomplete), Integer.toString(matchable)),
						new UserInput(77, 1, null, currentDialog, this), currentDialog);
				break;
			}
			case 1:
				if (currentTask.result != -1){
					int created = 0;
					SearchCursor cursor = new SearchCursor();
					for (BankTransaction item = (BankTransaction)Registry.bankTransactions.startScan(0, cursor); item != null; item = (BankTransaction)Registry.bankTransactions.next(cursor)){
						// Only complete unprocessed records become entries in reconcileAccount;
						// each gets flags 2 and a link to its entry, which is what lets action 83
						// remove those entries again.
						if (item.flags == 0 && item.accountCode != null && item.payee != null){
							Transaction tx = createTransaction(item, reconcileAccount);
							Registry.transactions.add(tx);
							item.flags = 2;
							item.linkedEntry = tx;
							created++;
						}
					}
					((Account)Registry.accounts.find(0, Registry.program.description)).recalculate(Registry.transactions);
					controller.broadcastEvent(39);
					controller.getCategoryTreePanel().showTransaction(null, null, MessageBundle.get(MessageBundle.MSG_CREATED_COUNT, Integer.toString(created)));
				}
				break;
			default:
				unhandledState(index, substate);
				break;
			}
			break;
		case 78: {
			// Look for a ledger entry matching the current bank record
			BankTransaction item = controller.getCategoryTreePanel().selectedBank();
			// An already processed record only reselects its linked entry; otherwise the best
			// match, if any, is selected and described, and no match clears the selection.
			if (item.flags != 0){
				controller.getCategoryTreePanel().showTransaction(item, null, MessageBundle.get(MessageBundle.MSG_ALREADY_PROCESSED));
				controller.getDetailPane().selectRow(item.linkedEntry);
				break;
			}
			BankTransaction current = controller.getCategoryTreePanel().selectedBank();
			RecordMatcher matcher = new RecordMatcher(current, controller.getDetailPane().getSource());
			Transaction match = matcher.findBestMatch();
			String status;
			if (match != null){
				controller.getDetailPane().selectRow(match);
				status = matcher.describeMatch();
			} else {
				controller.getDetailPane().clearSelection();
				status = MessageBundle.get(MessageBundle.noMatchFound);
			}
			controller.getCategoryTreePanel().showTransaction(current, match, status);
			break;
		}
		case 79: {
			Transaction tx = (Transaction)payload;
			BankTransaction item = controller.getCategoryTreePanel().selectedBank();
			// A manual pick needs a selected bank record and an entry in state 0; it only updates
			// the display and saves nothing.
			if (item != null && tx.state == 0){
				RecordMatcher matcher = new RecordMatcher(item, controller.getDetailPane().getSource());
				matcher.selectMatch(tx);
				String status = matcher.describeMatch();
				controller.getCategoryTreePanel().showTransaction(item, tx, status);
			}
			break;
		}
		case 80: {
			// Create a ledger entry from the current bank record
			BankTransaction item = controller.getCategoryTreePanel().selectedBank();
			Account account = (Account)Registry.accounts.find(0, Registry.program.description);
			// The default account must be the one under import reconcile, compared by key;
			// reconcileAccount is expected to be set here.
			if (!account.key.equals(reconcileAccount.key)){
				new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), null, MessageBundle.get(MessageBundle.accountReconciliation), MessageBundle.get(MessageBundle.MSG_WRONG_ACCOUNT), null, currentDialog);
				break;
			}
			Transaction tx = createTransaction(item, account);
			// A complete record is posted at once with flags 2; an incomplete one opens the detail
			// window with a MatchEntry for a new entry, and action 85 finishes it.
			if (item.payee != null && item.accountCode != null){
				item.flags = 2;
				Registry.transactions.add(tx);
				item.linkedEntry = tx;
				account.recalculate(Registry.transactions);
				controller.sendToWindows(21, tx);
				controller.getCategoryTreePanel().showTransaction(null, null, "Select a bank record");
				break;
			}
			// Details incomplete: complete the entry in the detail window
			MatchEntry pending = new MatchEntry(this, tx, item, true);
			if (!controller.focusWindow(5))
				controller.registerWindow(new TransactionDetailWindow(this, pending, currentDialog));
			else
				controller.sendToWindows(48, pending);
			new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), null, MessageBundle.get(MessageBundle.accountReconciliation), MessageBundle.get(MessageBundle.MSG_COMPLETE_ENTRY), null, currentDialog);
			break;
		}
		case 81: {
			// Reconcile the current bank record against the selected ledger entry
			BankTransaction item = controller.getCategoryTreePanel().selectedBank();
			Account account = (Account)Registry.accounts.find(0, Registry.program.description);
			if (!account.key.equals(reconcileAccount.key)){
				new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), null, MessageBundle.get(MessageBundle.accountReconciliation), MessageBundle.get(MessageBundle.MSG_WRONG_ACCOUNT), null, currentDialog);
				break;
			}
			Transaction tx = controller.getDetailPane().getSelected();
			if (tx == null){
				new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), null, MessageBundle.get(MessageBundle.accountReconciliation), MessageBundle.get(MessageBundle.MSG_NO_ENTRY_SELECTED), null, currentDialog);
				break;
			}
			// On an amount mismatch a one-split entry simply takes the bank amount, e.g. -5000
			// becomes -4999; an entry with several splits goes to the detail window so the user
			// can share out the difference.
			if (item.amount != tx.getTotal()){
				if (tx.splits.length != 1){
					MatchEntry pending = new MatchEntry(this, tx, item, false);
					if (!controller.focusWindow(5))
						controller.registerWindow(new TransactionDetailWindow(this, pending, currentDialog));
					else
						controller.sendToWindows(48, pending);
					new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), null, MessageBundle.get(MessageBundle.accountReconciliation),
							MessageBundle.get(MessageBundle.amountDiffersPrompt, Formats.formatAmount(item.amount, tx.account.currency.decimals)), null, currentDialog);
					break;
				}
				tx.splits[0].amount = item.amount;
			}
			// The bank payee replaces the entry's payee only when present; the value date and
			// state 1 are always set before the save.
			if (item.payee != null){
				tx.reference = item.payee;
			}
			tx.valueDate = new DateValue(item.date);
			tx.state = 1;
			tx.save();
			account.recalculate(Registry.transactions);
			controller.sendToWindows(40, tx);
			controller.getCategoryTreePanel().showTransaction(null, null, MessageBundle.get(MessageBundle.MSG_ENTRY_RECONCILED));
			item.flags = 1;
			item.linkedEntry = tx;
			break;
		}
		case 82:
			// *************** TERMINATE RECONCILE ***********************
			switch (substate){
			case 0: {
				Account account = (Account)payload;
				SearchCursor cursor = new SearchCursor();
				int unprocessed = 0;
				BankTransaction item = (BankTransaction)Registry.bankTransactions.startScan(0, cursor);
				// The scan counts unprocessed records and finds the latest date among the
				// processed ones, starting from SettingsBase.DEFAULT_DATE.
				DateValue latest = new DateValue(SettingsBase.DEFAULT_DATE);
				for (; item != null; item = (BankTransaction)Registry.bankTransactions.next(cursor)){
					if (item.flags == 0){
						unprocessed++;
					} else if (item.date.compare(latest) > 0){
						latest = new DateValue(item.date);
					}
				}
				// With unprocessed records the latest date is handed to setLateDate and the user
				// must confirm; otherwise that date becomes the account limit and the import state
				// is cleared at once.
				if (unprocessed != 0){
					Registry.bankTransactions.setLateDate(latest);
					new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_YES), MessageBundle.get(MessageBundle.BUTTON_NO), MessageBundle.get(MessageBundle.accountReconciliation),
							MessageBundle.get(MessageBundle.MSG_UNPROCESSED_ITEMS, Integer.toString(unprocessed)),
							new UserInput(82, 1, account, currentDialog, this), currentDialog);
					break;
				}
				account.limit = new DateValue(latest);
				Registry.bankTransactions = null;
				reconcileAccount = null;
				account.recalculateAndApply(Registry.transactions, true);
				controller.sendToWindows(31, ledger);
				break;
			}
			case 1: {
				Account account = (Account)currentTask.getUserData();
				if (currentTask.result != -1){
					// On confirmation the limit is taken from the value
					// Registry.bankTransactions.sort() returns, and the import state is cleared as
					// on the direct path.
					account.limit = new DateValue(Registry.bankTransactions.sort());
					Registry.bankTransactions = null;
					reconcileAccount = null;
					account.recalculateAndApply(Registry.transactions, true);
					controller.sendToWindows(31, ledger);
				}
				break;
			}
			default:
				logger.log("Invalid state " + substate + " on terminate reconcile");
				break;
			}
			break;
		case 83:
			// *************** CANCEL AUTOMATIC RECONCILE ***********************
			switch (substate){
			case 0: {
				Account account = (Account)payload;
				String[] labels = {null, null};
				String[] buttons = {MessageBundle.get(MessageBundle.BUTTON_OK)};
				String[] choices = MessageBundle.get(MessageBundle.reconcileCancelOptions);
				Dialog dialog = new Dialog(labels, buttons, null, MessageBundle.get(MessageBundle.accountReconciliation), null,
						new UserInput(83, 1, account, currentDialog, this), currentDialog);
				dialog.setText(0, MessageBundle.get(MessageBundle.HEADING_CANCEL_RECONCILE), 1);
				dialog.setChoices(1, choices, 1, null);
				dialog.show();
				break;
			}
			case 1: {
				Dialog dialog = currentTask.getTextInput();
				Account account = (Account)currentTask.getUserData();
				int choice = dialog.getInt(1);
				// Choice 2 returns to window 11 with nothing changed. Choice 0 first removes the
				// entries created from records (flags 2) through applyChanges; both 0 and 1 then
				// drop the records and apply with false.
				if (choice != 2){
					if (choice == 0){
						// Remove entries created from the bank records
						SearchCursor cursor = new SearchCursor();
						for (BankTransaction item = (BankTransaction)Registry.bankTransactions.startScan(0, cursor); item != null; item = (BankTransaction)Registry.bankTransactions.next(cursor)){
							if (item.flags == 2){
								item.linkedEntry.applyChanges(Registry.transactions);
							}
						}
					}
					Registry.bankTransactions = null;
					controller.closeWindow(controller.getCategoryTreePanel());
					reconcileAccount = null;
					account.recalculateAndApply(Registry.transactions, false);
					controller.sendToWindows(31, ledger);
					break;
				}
				controller.focusWindow(11);
				break;
			}
			default:
				logger.log("Invalid state " + substate + " on cancel automatic reconcile");
				break;
			}
			break;
		case 84: {
			Transaction tx = (Transaction)payload;
			Registry.transactions.add(tx);
			((Account)Registry.accounts.find(0, Registry.program.description)).recalculate(Registry.transactions);
			controller.sendToWindows(21, tx);
			break;
		}
		case 85: {
			// Completion of an entry created or amended from a bank record
			MatchEntry pending = (MatchEntry)payload;
			// "new" marks an entry created from a bank record, which gives the record flags 2; any
			// other argument amends an existing entry, which is set to state 1 while the record
			// gets flags 1.
			if (argument.equals("new")){
				// The entry was inserted before this action runs, so a refusal by the licence
				// limit deletes it again.
				if (!checkEntryLimit()){
					Registry.transactions.delete(pending.getRecord());
					break;
				}
				pending.getRecord().account.recalculate(Registry.transactions);
				if (!ledger.accepts(pending.getRecord()))
					new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), null, MessageBundle.get(MessageBundle.TITLE_DUPLICATE_ENTRY), MessageBundle.get(MessageBundle.MSG_ENTRY_NOT_VISIBLE), null, currentDialog);
				pending.getAccount().flags = 2;
				pending.getAccount().linkedEntry = pending.getRecord();
				controller.closeWindow(controller.getReportPanel());
				controller.sendToWindows(21, pending.getRecord());
				break;
			}
			pending.getRecord().account.recalculate(Registry.transactions);
			if (!ledger.accepts(pending.getRecord()))
				new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), null, MessageBundle.get(MessageBundle.TITLE_DUPLICATE_ENTRY), MessageBundle.get(MessageBundle.MSG_ENTRY_NOT_VISIBLE), null, currentDialog);
			pending.getAccount().flags = 1;
			pending.getRecord().state = 1;
			pending.getAccount().linkedEntry = pending.getRecord();
			controller.closeWindow(controller.getReportPanel());
			controller.sendToWindows(23, pending.getRecord());
			break;
		}

		// ***********************   CATEGORY MANAGEMENT ************************************************
		case 90:
			// Opening the category window directly drops any pending category request for a dialog
			// or a rule.
			if (!controller.focusWindow(7))
				controller.registerWindow(new CategoryFrame(this, (Category)payload, currentDialog));
			pendingSelector = null;
			pendingReplace = null;
			break;
		case 91:
			// Open category panel for a dialog waiting for a category choice
			if (!controller.focusWindow(7))
				controller.registerWindow(new CategoryFrame(this, null, currentDialog));
			pendingSelector = (CategoryDialog)payload;
			pendingReplace = null;
			break;
		case 92:
			controller.closeWindow(controller.getSchedulerPanel());
			break;
		// A picked category goes to a waiting dialog first, else to a waiting rule; with neither,
		// message 35 just passes it on to the windows.
		case 93: {
			// Category picked: pass it to whoever is waiting for it
			if (pendingSelector == null && pendingReplace == null){
				controller.sendToWindows(35, payload);
				break;
			}
			// Each pending field is set to null before the waiting object receives the category.
			if (pendingSelector != null){
				pendingSelector.setCategory((Category)payload);
				CategoryDialog selector = pendingSelector;
				pendingSelector = null;
				// Window 3 is focused before the waiting dialog commits.
				controller.focusWindow(3);
				selector.commit();
				break;
			}
			ReplacementRule rule = pendingReplace;
			pendingReplace = null;
			rule.setCategory((Category)payload);
			break;
		}
		case 94:
			// ******** DELETE CATEGORY *****************************
			switch (substate){
			case 0: {
				Category node = controller.getSchedulerPanel().getSelectedCategory();
				// A category's name holds its parent's key (paste and add both set it that way),
				// so find(0, name) gives the parent; a null name marks the root, which cannot be
				// deleted.
				Category parent = (Category)Registry.categories.find(0, node.name);
				if (node.name == null){
					new MessageDialog("OK", null, MessageBundle.get(MessageBundle.deleteCategoryTitle), MessageBundle.get(MessageBundle.cannotDeleteRoot), null, currentDialog);
					break;
				}
				new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), MessageBundle.get(MessageBundle.BUTTON_CANCEL), MessageBundle.get(MessageBundle.deleteCategoryTitle),
						MessageBundle.get(MessageBundle.MSG_CONFIRM_DELETE_CATEGORY, node.categoryName, parent.categoryName),
						new UserInput(94, 1, node, currentDialog, this), currentDialog);
				break;
			}
			case 1:
				if (currentTask.result != -1){
					// Move references to the deleted category and its successors to the parent
					Category deleteItem = (Category)currentTask.getUserData();
					Category parent = (Category)Registry.categories.find(0, deleteItem.name);
					int replaced = 0;
					// Every category in the deleted branch has its split references moved to the
					// parent; all transactions are scanned once per category in the branch, and an
					// entry is saved each time one of its splits is changed.
					TreeIterator branch = Registry.categories.childIterator(deleteItem);
					for (Category u = (Category)branch.nextNode(); u != null; u = (Category)branch.nextNode()){
						SearchCursor cursor = new SearchCursor();
						for (Transaction t = (Transaction)Registry.transactions.startScan(0, cursor); t != null; t = (Transaction)Registry.transactions.next(cursor)){
							for (int n = 0; n < t.splits.length; n++){
								// targetIndex below 0 marks a split whose target is a category;
								// account transfer splits are skipped.
								if (t.splits[n].targetIndex < 0 && ((Category)t.splits[n].target).key.equals(u.key)){
									t.splits[n].target = parent;
									replaced++;
									t.save();
								}
							}
						}
					}
					Registry.categories.delete(deleteItem);
					ledger.refresh();
					controller.sendToWindows(36, deleteItem);
				}
				break;
			default:
				break;
			}
			break;
		case 95:
			// ******** CUT CATEGORY *****************************
			cutCategory = controller.getSchedulerPanel().getSelectedCategory();
			// The root cannot be moved, so it is not kept as cut.
			if (cutCategory.name == null){
				new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), null, MessageBundle.get(MessageBundle.TITLE_MOVE_CATEGORY), MessageBundle.get(MessageBundle.cannotMoveRoot), null, currentDialog);
				cutCategory = null;
			}
			break;
		case 96: {
			// ******** PASTE CATEGORY *****************************
			if (cutCategory == null){
				new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), null, MessageBundle.get(MessageBundle.nothingToPaste), MessageBundle.get(MessageBundle.nothingToPaste), null, currentDialog);
				break;
			}
			Category target = controller.getSchedulerPanel().getSelectedCategory();
			// Refuse to move a category below itself
			boolean circular = false;
			// The walk goes from the target up through parent keys until the root; meeting the cut
			// category on the way means the target lies in its own branch. e.g. cutting A and
			// pasting onto a grandchild of A finds A two steps up, and pasting onto A itself is
			// caught at once.
			for (Category c = target; c.name != null; c = (Category)Registry.categories.find(0, c.name)){
				if (c.key.equals(cutCategory.key)){
					circular = true;
					break;
				}
			}
			if (circular){
				new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), null, MessageBundle.get(MessageBundle.TITLE_PASTE_CATEGORY), MessageBundle.get(MessageBundle.MSG_CIRCULAR_MOVE), null, currentDialog);
				break;
			}
			// Moving only re-parents: name gets the target's key, the tree is invalidated and the
			// moved category selected. The clipboard is then emptied, so each cut pastes once.
			cutCategory.name = target.key;
			cutCategory.save();
			Registry.categories.invalidate();
			controller.getSchedulerPanel().selectCategory(cutCategory);
			cutCategory = null;
			break;
		}
		case 97:
			// ********** ADD CATEGORY **************************************
			switch (substate){
			case 0: {
				Category record = new Category();
				// The new category is created under the selected one and only added to
				// Registry.categories when its edit dialog is confirmed.
				record.name = controller.getSchedulerPanel().getSelectedCategory().key;
				record.showEditDialog(new UserInput(97, 1, record, currentDialog, this), Registry.categories);
				break;
			}
			case 1:
				if (currentTask.result != -1){
					Category record = (Category)currentTask.getUserData();
					Registry.categories.add(record);
					controller.getSchedulerPanel().selectCategory(record);
				}
				break;
			default:
				unhandledState(index, substate);
				break;
			}
			break;
		case 98:
			// ******** EDIT CATEGORY *****************************
			switch (substate){
			case 0: {
				Category node = controller.getSchedulerPanel().getSelectedCategory();
				node.showEditDialog(new UserInput(98, 1, node, currentDialog, this), Registry.categories);
				break;
			}
			case 1:
				if (currentTask.result != -1){
					Category node = (Category)currentTask.getUserData();
					node.save();
					controller.getSchedulerPanel().showCategory(node);
				}
				break;
			default:
				unhandledState(index, substate);
				break;
			}
			break;
		case 99:
			controller.getSchedulerPanel().refreshSelection();
			break;
		case 100:
			controller.getSchedulerPanel().selectCategory(null);
			break;
		case 101:
			// ******** FIND CATEGORY *****************************
			switch (substate){
			case 0: {
				String[] labels = {null, null, MessageBundle.get(MessageBundle.exactMatch)};
				String heading = MessageBundle.get(MessageBundle.enterCategoryName);
				Dialog dialog = new Dialog(labels, MessageBundle.getList(MessageBundle.BUTTON_OK, MessageBundle.BUTTON_CANCEL), null, MessageBundle.get(MessageBundle.findCategory), null,
						new UserInput(101, 1, null, currentDialog, this), currentDialog);
				dialog.setText(0, heading, 1);
				dialog.setChecked(2, true);
				dialog.setRequired(1);
				dialog.show();
				break;
			}
			case 1:
				if (currentTask.result != -1){
					SearchCriteria search = new SearchCriteria(this);
					// An exact search (checked by default) uses searchFirst on index 2; otherwise
					// categories are scanned in index-2 order for a name that starts with the
					// text, ignoring case. SearchCriteria keeps the text and cursor so substate 2
					// continues from the last hit.
					Dialog dialog = currentTask.getTextInput();
					search.enabled = dialog.isChecked(2);
					search.filter = dialog.getText(1);
					if (search.filter == null){
						new ErrorDialog(dialog, (Task) new UserInput(101, 1, null, currentDialog, this), MessageBundle.get(MessageBundle.enterCategoryName));
						break;
					}
					search.selection = new SearchCursor();
					Category found;
					if (search.enabled){
						found = (Category)Registry.categories.searchFirst(2, search.selection, search.filter);
					} else {
						// Prefix match, ignoring case
						search.filter = search.filter.toUpperCase();
						// The filter was upper-cased before this loop and is stored that way, so
						// substate 2 compares with the same upper-cased text.
						for (found = (Category)Registry.categories.startScan(2, search.selection); found != null && !found.categoryName.toUpperCase().startsWith(search.filter); found = (Category)Registry.categories.next(search.selection)) {}
					}
					if (found == null){
						new ErrorDialog(dialog, (Task) new UserInput(101, 1, null, currentDialog, this), MessageBundle.get(MessageBundle.noMatchFound));
					} else {
						controller.getSchedulerPanel().showCategory(found);
						new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), MessageBundle.get(MessageBundle.BUTTON_CANCEL), MessageBundle.get(MessageBundle.findCategory), "continue to find next",
								new UserInput(101, 2, search, currentDialog, this), currentDialog);
					}
				}
				break;
			case 2:
				if (currentTask.result != -1){
					SearchCriteria search = (SearchCriteria)currentTask.getUserData();
					Category found;
					if (search.enabled){
						found = (Category)Registry.categories.next(search.selection);
					} else {
						for (found = (Category)Registry.categories.next(search.selection); found != null && !found.categoryName.toUpperCase().startsWith(search.filter); found = (Category)Registry.categories.next(search.selection)) {}
					}
					if (found == null){
						new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), null, MessageBundle.get(MessageBundle.findCategory), MessageBundle.get(MessageBundle.noMoreMatches), null, currentDialog);
					} else {
						controller.getSchedulerPanel().showCategory(found);
						new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), MessageBundle.get(MessageBundle.BUTTON_CANCEL), MessageBundle.get(MessageBundle.findCategory), MessageBundle.get(MessageBundle.searchForNext),
								new UserInput(101, 2, search, currentDialog, this), currentDialog);
					}
				}
				break;
			default:
				unhandledState(index, substate);
				break;
			}
			break;

		// ***********************   SCHEDULER ************************************************
		case 105: {
			// Post the next entry of the selected schedule
			ScheduledTransaction[] selected = controller.getRulePanel().getSelectedSchedules();
			// A non-null selection of at most one schedule is posted; otherwise the action ends
			// with the single-selection message.
			if (selected != null && selected.length <= 1){
				int remaining = postOneSchedule(selected[0]);
				// The return value picks the message: -2 means nothing was due and nothing
				// changed, -1 gives the completed message, and any other value is shown as the
				// remaining count.
				if (remaining == -2){
					new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), null, MessageBundle.get(MessageBundle.planTransactions), MessageBundle.get(MessageBundle.noFurtherScheduleItems), null, currentDialog);
					break;
				}
				// After posting, the filtered account is recalculated, or each account from
				// loadRules when the ledger has no single account filter.
				Account account = ledger.loadFilters();
				if (account != null){
					account.recalculate(Registry.transactions);
				} else {
					Account[] accounts = ledger.loadRules();
					for (int n = 0; n < accounts.length; n++){
						accounts[n].recalculate(Registry.transactions);
					}
				}
				controller.sendToWindows(46, null);
				String message = remaining == -1 ? MessageBundle.get(MessageBundle.MSG_SCHEDULE_COMPLETED) : MessageBundle.get(MessageBundle.MSG_SCHEDULE_REMAINING, Integer.toString(remaining));
				new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), null, MessageBundle.get(MessageBundle.planTransactions), message, null, currentDialog);
				break;
			}
			new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), null, MessageBundle.get(MessageBundle.planTransactions), MessageBundle.get(MessageBundle.selectSingleScheduled), null, currentDialog);
			break;
		}
		case 106:
			// Post all due schedules
			switch (substate){
			case 0: {
				// Administrator installations post without asking, others confirm first; either
				// way postDueSchedules posts everything due up to today and the count is reported.
				if (!Registry.program.administrator){
					new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_YES), MessageBundle.get(MessageBundle.BUTTON_NO), MessageBundle.get(MessageBundle.planTransactions), MessageBundle.get(MessageBundle.MSG_CONFIRM_POST_SCHEDULES),
							new UserInput(106, 1, null, currentDialog, this), currentDialog);
					break;
				}
				int posted = postDueSchedules();
				controller.sendToWindows(45, null);
				new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), null, MessageBundle.get(MessageBundle.planTransactions), MessageBundle.get(MessageBundle.transactionsInsertedCount, Integer.toString(posted)), null,
						currentDialog);
				break;
			}
			case 1:
				if (currentTask.result != -1){
					int posted = postDueSchedules();
					controller.sendToWindows(45, null);
					new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), null, MessageBundle.get(MessageBundle.planTransactions), MessageBundle.get(MessageBundle.transactionsInsertedCount, Integer.toString(posted)), null,
							currentDialog);
				}
				break;
			default:
				break;
			}
			break;
		case 107:
			// payload is the schedule to edit; message 45 carries it before window 5 is focused or
			// a detail window opened on it.
			controller.sendToWindows(45, payload);
			if (!controller.focusWindow(5))
				controller.registerWindow(new TransactionDetailWindow(this, (ScheduledTransaction)payload, currentDialog));
			break;
		case 108:
			if (Registry.program.description == null){
				new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), null, MessageBundle.get(MessageBundle.TITLE_ENTRY), MessageBundle.get(MessageBundle.noAccountSelected), null, currentDialog);
				break;
			}
			controller.sendToWindows(45, null);
			if (!controller.focusWindow(5))
				controller.registerWindow(new TransactionDetailWindow(this, (ScheduledTransaction)null, currentDialog));
			break;
		case 109:
			if (!controller.focusWindow(10))
				controller.registerWindow(new SchedulerFrame(this, currentDialog));
			break;
		case 111:
			controller.closeWindow(controller.getReportPanel());
			controller.sendToWindows(45, payload);
			break;
		case 112:
			// Delete selected schedules
			switch (substate){
			case 0: {
				ScheduledTransaction[] selected = controller.getRulePanel().getSelectedSchedules();
				if (selected == null){
					new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), null, MessageBundle.get(MessageBundle.planTransactions), MessageBundle.get(MessageBundle.selectTableEntryPrompt), null, currentDialog);
					break;
				}
				new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), MessageBundle.get(MessageBundle.BUTTON_CANCEL), MessageBundle.get(MessageBundle.planTransactions),
						MessageBundle.get(MessageBundle.confirmDeletePlanning, Integer.toString(selected.length)),
						new UserInput(112, 1, selected, currentDialog, this), currentDialog);
				break;
			}
			case 1:
				if (currentTask.result != -1){
					for (ScheduledTransaction s : (ScheduledTransaction[])currentTask.getUserData()){
						Registry.schedules.delete(s);
					}
					controller.sendToWindows(49, null);
				}
				break;
			default:
				logger.log("Illegal state " + substate + " on scheduler delete");
				break;
			}
			break;

		// ***********************   REPLACEMENT RULES ************************************************
		case 115:
			if (!controller.focusWindow(8))
				controller.registerWindow(new ReplacementManagerFrame(this, currentDialog));
			break;
		case 116:
			// **************** NEW RULE *************************
			switch (substate){
			case 0: {
				ReplacementRule rr = new ReplacementRule();
				// A rule started from a bank record takes that record's description as its search
				// text, with scope 0.
				if (payload != null){
					rr.searchText = ((BankTransaction)payload).description;
					rr.scope = 0;
				}
				rr.showEditor(null, Registry.payees, new UserInput(116, 1, rr, currentDialog, this));
				break;
			}
			case 1:
				if (currentTask.result != -1){
					// Editor result 0 inserts the rule at the priority assignPriority gives it;
					// any other accepted result means a category is still missing, so the category
					// window opens with pendingReplace set and action 93 later hands the pick to
					// this rule.
					if (currentTask.result != 0){
						// Need to choose a category for the rule
						if (!controller.focusWindow(7))
							controller.registerWindow(new CategoryFrame(this, null, currentDialog));
						pendingSelector = null;
						pendingReplace = (ReplacementRule)currentTask.getUserData();
					} else {
						// Insert a new rule
						ReplacementRule rr = (ReplacementRule)currentTask.getUserData();
						// Assign new priority field value
						assignPriority(rr);
						pendingReplace = null;
						Registry.replacementRules.add(rr);
						controller.broadcastEvent(50);
					}
				}
				break;
			default:
				logger.log("New replace: invalid state code " + substate);
				break;
			}
			break;
		case 117:
			// *********************** EDIT / UPDATE REPLACEMENT RULE *************************
			switch (substate){
			case 0: {
				pendingSelector = null;
				ReplacementRule rr = controller.getBankImportPanel().getSelectedRecord();
				if (rr == null){
					new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), null, MessageBundle.get(MessageBundle.TITLE_REPLACEMENT_RULE), MessageBundle.get(MessageBundle.MSG_NO_RULE_SELECTED), null, currentDialog);
					break;
				}
				// Do the edit. Return triggers a rebuild of the replacement rule list
				rr.showEditor(null, Registry.payees, new UserInput(117, 1, rr, currentDialog, this));
				break;
			}
			case 1:
				if (currentTask.result != -1){
					if (currentTask.result != 0){
						// Need to choose a category for the rule
						if (!controller.focusWindow(7))
							controller.registerWindow(new CategoryFrame(this, null, currentDialog));
						pendingSelector = null;
						pendingReplace = (ReplacementRule)currentTask.getUserData();
					} else {
						pendingReplace = null;
						((ReplacementRule)currentTask.getUserData()).save();
						// Force top-level re-display
						controller.broadcastEvent(50);
					}
				}
				break;
			default:
				logger.log("Update replace: invalid state code " + substate);
				break;
			}
			break;
		case 118:
			// ***************** CUT REPLACEMENT RULE ********************************
			cutItem = controller.getBankImportPanel().getSelectedRecord();
			// Cutting only remembers the selected rule; nothing is removed until a paste or
			// delete.
			break;
		case 119:
			// ************* PASTE REPLACEMENT RULE ******************************
			if (cutItem == null){
				// Disallow action if no item in 'clipboard'
				String message = MessageBundle.localize("Perform a \"Cut\" operation before using this function",
						"Dieser Vorgang setzt eine \"Ausschneiden\"-Vorgang voraus");
				new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), null, MessageBundle.localize("No cut", "Keine Ausschneiden"), message, null, currentDialog);
				break;
			}
			// A paste renumbers priorities: the cut rule takes the selected rule's place and the
			// following rules move up, and the rule is saved in assignPriority. No rule is copied
			// or removed.
			assignPriority(cutItem);
			cutItem = null;
			// Force top-level re-display
			controller.broadcastEvent(50);
			break;
		case 120: {
			// *************** DELETE REPLACEMENT RULE ***************************
			ReplacementRule rr = controller.getBankImportPanel().getSelectedRecord();
			if (rr == null){
				new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), null, MessageBundle.get(MessageBundle.TITLE_REPLACEMENT_RULE), MessageBundle.get(MessageBundle.MSG_NO_RULE_SELECTED), null, currentDialog);
				break;
			}
			Registry.replacementRules.delete(rr);
			// Redraw Panel
			controller.broadcastEvent(50);
			// cutItem is cleared after any delete, not only when the deleted rule was the cut one.
			cutItem = null;
			break;
		}

		// *************** IMPORT FILES *********************************************************************
		case 123:
			switch (substate){
			case 0: {
				// Import setup needs a default account. File type 0 chooses a file and then opens
				// the CSV import window (substate 2); the other type shows the QIF options and
				// saves the account (substate 3).
				String accountKey = Registry.program.description;
				if (accountKey == null){
					new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), null, "Import setup", "A bank must be defined and selected to use this function",
							null, currentDialog);
					break;
				}
				Account acc = (Account)Registry.accounts.find(0, accountKey);
				UserInput done = new UserInput(123, 1, null, currentDialog, this);
				done.setUserData(new TransactionImporter(acc, currentDialog));

				String[] headings = {null, null};
				String[] options = {"csv (Character separated format)", "qif (Quicken Exchange format)"};
				Dialog dialog = new Dialog(headings, MessageBundle.getList(MessageBundle.BUTTON_OK, MessageBundle.BUTTON_CANCEL), null, "Import parameters",
						null, done, currentDialog);
				dialog.setText(0, "Select import file type", 1);
				dialog.setChoices(1, options, 0, null);
				dialog.show();
				break;
			}
			case 1:
				if (currentTask.result != -1){
					if (currentTask.getTextInput().getInt(1) == 0){
						TransactionImporter bean = (TransactionImporter)currentTask.getUserData();
						bean.chooseFile(new UserInput(123, 2, bean, currentDialog, this));
					} else {
						TransactionImporter bean = (TransactionImporter)currentTask.getUserData();
						bean.showQifOptions(new UserInput(123, 3, bean, currentDialog, this));
					}
				}
				break;
			case 2:
				if (currentTask.result != -1){
					TransactionImporter bean = (TransactionImporter)currentTask.getUserData();
					controller.registerWindow(new CsvImportFrame(this, bean, currentDialog));
				}
				break;
			case 3:
				if (currentTask.result != -1){
					TransactionImporter bean = (TransactionImporter)currentTask.getUserData();
					bean.getAccount().save();
					controller.sendToWindows(18, bean.getAccount());
				}
				break;
			default:
				unhandledState(index, substate);
				break;
			}
			break;

		// *************** FILTER PANEL *********************************************************************
		case 124:
			// Actions 124 to 130 work on the panel from controller.getTransactionPanel and the
			// parameters it holds, refreshing the panel after each change.
			controller.getTransactionPanel().reloadLines();
			controller.getTransactionPanel().refresh();
			break;
		case 125:
			controller.getTransactionPanel().reloadFilteredLines();
			controller.getTransactionPanel().refresh();
			break;
		case 126:
			switch (substate){
			case 0:
				controller.getTransactionPanel().getParams().showCsvOptions(new UserInput(126, 1, null, currentDialog, this));
				break;
			case 1:
				if (currentTask.result != -1){
					// Result 0 reloads all lines and any other accepted result reloads only the
					// filtered lines.
					if (currentTask.result != 0)
						controller.getTransactionPanel().reloadFilteredLines();
					else
						controller.getTransactionPanel().reloadLines();
					controller.getTransactionPanel().refresh();
				}
				break;
			default:
				unhandledState(index, substate);
				break;
			}
			break;
		case 127:
			controller.getTransactionPanel().getParams().applyStartLine();
			controller.getTransactionPanel().refresh();
			break;
		case 128:
			switch (substate){
			case 0:
				controller.getTransactionPanel().getParams().showFieldDialog(new UserInput(128, 1, null, currentDialog, this), ((Integer)payload).intValue());
				break;
			case 1:
				if (currentTask.result != -1){
					controller.getTransactionPanel().refresh();
				}
				break;
			default:
				unhandledState(index, substate);
				break;
			}
			break;
		case 129:
			// Remove the chosen account from the filter
			if (controller.getTransactionPanel().getParams().validateMappings()){
				// Mappings are applied only after validateMappings accepts them; the panel is then
				// closed and message 18 carries the account they belong to.
				Account a = controller.getTransactionPanel().getParams().getAccount();
				controller.getTransactionPanel().getParams().applyMappings();
				controller.closeWindow(controller.getTransactionPanel());
				controller.sendToWindows(18, a);
			}
			break;
		case 130:
			// Wipe choices
			controller.getTransactionPanel().getParams().releaseReader();
			// The reader is released before the panel is closed, so no file stays open behind it.
			controller.closeWindow(controller.getTransactionPanel());
			break;

		// ***********************  BACKUP OPERATIONS *********************************
		case 131:
			// Backup runs as a chain: confirm (1), report whether a save path was obtained, then
			// after that message always go on to choose a QIF file (2) and read it (3 to 5).
			switch (substate){
			case 0:
				new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_YES), MessageBundle.get(MessageBundle.BUTTON_NO), MessageBundle.get(MessageBundle.TITLE_BACKUP), MessageBundle.get(MessageBundle.MSG_CONFIRM_BACKUP),
						new UserInput(131, 1, null, currentDialog, this), currentDialog);
				break;
			case 1: {
				Object o = null;
				String message;
				// Only an accepted confirmation with a non-null path from getSyncSavePath counts
				// as done; a cancel or a null path both give the cancelled message.
				if (currentTask.result != -1 && new DefaultsLoader(Registry.program, currentDialog).getSyncSavePath(Registry.program.getDirectory(currentDialog)) != null){
					message = MessageBundle.get(MessageBundle.MSG_BACKUP_DONE);
				} else {
					message = MessageBundle.get(MessageBundle.MSG_BACKUP_CANCELLED);
				}
				new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), null, MessageBundle.get(MessageBundle.TITLE_BACKUP), message,
						new UserInput(131, 2, null, currentDialog, this), currentDialog);
				break;
			}
			case 2: {
				QifImporter writer = new QifImporter(currentDialog);
				writer.selectFile(new UserInput(131, 3, writer, currentDialog, this));
				break;
			}
			case 3: {
				// Write data extract to the selected file
				QifImporter writer = (QifImporter)currentTask.getUserData();
				if (currentTask.result != -1)
					writer.showOptions(new UserInput(131, 4, writer, currentDialog, this));
				break;
			}
			case 4:
				if (currentTask.result != -1){
					QifImporter writer = (QifImporter)currentTask.getUserData();
					UserInput done = new UserInput(131, 5, null, currentDialog, this);
					done.setUserData(writer);
					writer.parseFile(done);
				}
				break;
			case 5: {
				QifImporter writer = (QifImporter)currentTask.getUserData();
				// Result -1 calls startImport without a broadcast, 0 parses again with the same
				// task, and any other result calls startImport and broadcasts event 0.
				if (currentTask.result == -1){
					writer.startImport();
					break;
				}
				if (currentTask.result == 0){
					writer.parseFile(currentTask);
					break;
				}
				writer.startImport();
				controller.broadcastEvent(0);
				break;
			}
			default:
				unhandledState(index, substate);
				break;
			}
			break;

		// ***********************  EXPORT *********************************
		case 132:
			switch (substate){
			case 0:
				new ExportDialog((FilterDialog)payload, new UserInput(132, 1, null, currentDialog, this), currentDialog).start();
				break;
			case 1:
				if (currentTask.result != -1){
					String fileName = (String)currentTask.getUserData();
					new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), null, MessageBundle.get(MessageBundle.exportLedger), MessageBundle.get(MessageBundle.dataExported, fileName), null, currentDialog);
				}
				break;
			default:
				unhandledState(index, substate);
				break;
			}
			break;
		// Exporting the displayed ledger reuses the callback of action 132 substate 1, so both
		// exports end with the same message.
		case 133:
			// Export the displayed ledger
			new ExportDialog(ledger, new UserInput(132, 1, null, currentDialog, this), currentDialog).start();
			break;

		// ******************************* REPORTS *****************************************
		case 135:
			switch (substate){
			case 0: {
				String[] sections = {MessageBundle.get(MessageBundle.BUTTON_OK), MessageBundle.get(MessageBundle.BUTTON_CANCEL)};
				String[] choices = {null, null};
				int[] widths = {500, 5, 50};
				Dialog dialog = new Dialog(choices, sections, widths, MessageBundle.get(MessageBundle.reportManager), null,
						new UserInput(135, 1, null, currentDialog, this), currentDialog);
				String[] labels = getReportNames();
				// The list is the standard entries followed by stored reports; the third entry is
				// preselected when there are more than two, otherwise the first.
				int option = labels.length > 2 ? 2 : 0;
				dialog.setText(0, MessageBundle.localize("Select report", "Bericht ausw\u00e4hlen"), 0);
				dialog.setChoices(1, labels, option, null);
				dialog.show();
				break;
			}
			case 1:
				if (currentTask.result != -1){
					int choice = currentTask.getTextInput().getInt(1);
					// Choices past the standard entries pick a stored definition at choice minus
					// their count; e.g. with two standard entries, choice 3 opens stored
					// definition 1.
					if (choice > MessageBundle.get(MessageBundle.newReportOptions).length - 1){
						// A stored report definition was chosen
						ReportDefinition rd = Registry.program.accounts.elementAt(choice - MessageBundle.get(MessageBundle.newReportOptions).length);
						rd.prepare(currentDialog);
						controller.sendToWindows(51, rd);
						// Statement definitions open in a SummaryReport window (id 12), others in
						// a CollatedReport window (id 13), reusing an open window when there is
						// one.
						if (rd.isStatement){
							if (!controller.focusWindow(12))
								controller.registerWindow(new SummaryReport(rd, this, currentDialog));
						} else if (!controller.focusWindow(13)){
							controller.registerWindow(new CollatedReport(rd, this, currentDialog));
						}
					} else {
						// Add a new report definition
						ReportDefinition rd = new ReportDefinition(choice == 0);
						// Choice 0 creates the definition with true, the argument that action 136
						// fills from isStatement when it copies one; its id is one above the
						// highest in use.
						rd.id = nextReportId();
						rd.edit(new UserInput(135, 2, rd, currentDialog, this), currentDialog);
					}
				}
				break;
			case 2:
				if (currentTask.result != -1){
					ReportDefinition rd = (ReportDefinition)currentTask.getUserData();
					// Either button makes the new report of the fields as typed.
					rd.applyInput(currentTask.getTextInput());
					rd.prepare(currentDialog);
					addReport(rd);
					controller.sendToWindows(51, rd);
					if (rd.isStatement){
						if (!controller.focusWindow(12))
							controller.registerWindow(new SummaryReport(rd, this, currentDialog));
					} else if (!controller.focusWindow(13)){
						controller.registerWindow(new CollatedReport(rd, this, currentDialog));
					}
				}
				break;
			default:
				unhandledState(index, substate);
				break;
			}
			break;
		case 136:
			switch (substate){
			case 0: {
				ReportDefinition rd = (ReportDefinition)payload;
				rd.edit(new UserInput(136, 1, rd, currentDialog, this), currentDialog);
				break;
			}
			case 1:
				if (currentTask.result != -1){
					// Result 0 keeps the edits in the definition and refreshes it; any other
					// result saves the input as a copy with a new id, and for non-statement
					// reports also copies the stored filter named "rd-" plus the id.
					if (currentTask.result == 0){
						ReportDefinition rd = (ReportDefinition)currentTask.getUserData();
						controller.sendToWindows(51, rd);
					} else {
						// Save as a copy of the report definition
						ReportDefinition rd = (ReportDefinition)currentTask.getUserData();
						ReportDefinition copy = new ReportDefinition(rd.isStatement);
						copy.id = nextReportId();
						copy.applyInput(currentTask.getTextInput());
						if (!rd.isStatement){
							getContext().copyFilter("rd-" + rd.id, "rd-" + copy.id);
						}
						copy.prepare(currentDialog);
						addReport(copy);
						controller.sendToWindows(51, copy);
					}
				}
				break;
			default:
				unhandledState(index, substate);
				break;
			}
			break;
		case 137:
			switch (substate){
			case 0: {
				ReportDefinition rd = (ReportDefinition)payload;
				showFilterDialog(rd.filter, rd, 137, 1, MessageBundle.localize("Report filter", "Berichtsfilter"));
				break;
			}
			case 1:
				handleFilterChoice(currentTask, 137, 2);
				break;
			case 2:
				if (currentTask.result != -1){
					// The user data is the array built by showFilterDialog, whose index 1 holds
					// the report definition.
					ReportDefinition rd = (ReportDefinition)((Object[])currentTask.getUserData())[1];
					// Force refresh to ensure filter reapplied
					controller.sendToWindows(51, rd);
				}
				break;
			default:
				unhandledState(index, substate);
				break;
			}
			break;
		case 139:
			switch (substate){
			case 0: {
				DocumentPrinter report = (DocumentPrinter)payload;
				if (report != null){
					FileChooserDialog pdfChooser = new FileChooserDialog(MessageBundle.get(MessageBundle.reportManager), Registry.program.getDirectory(currentDialog), false, 1,
							new UserInput(139, 1, report, currentDialog, this), currentDialog);
					pdfChooser.setFilter("PDF file", "pdf");
					pdfChooser.show();
				}
				break;
			}
			case 1:
				if (currentTask.result != -1){
					DocumentPrinter report = (DocumentPrinter)currentTask.getUserData();
					String fileName = currentTask.getFileChooser().getSelected().getAbsolutePath();
					// ".pdf" is appended unless the name already ends with it in any case; e.g.
					// "summary" becomes "summary.pdf" while "Summary.PDF" stays as it is.
					if (!fileName.toLowerCase().endsWith(".pdf"))
						fileName += ".pdf";
					// A null from saveAsPdf means the file was written; otherwise the returned
					// text follows the failure message.
					String error = report.saveAsPdf(fileName);
					String message;
					if (error == null)
						message = MessageBundle.get(MessageBundle.reportWritten, fileName);
					else
						message = MessageBundle.get(MessageBundle.documentGenerationFailed) + ": " + error;
					new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), null, MessageBundle.get(MessageBundle.reportManager), message, null, currentDialog);
				}
				break;
			default:
				unhandledState(index, substate);
				break;
			}
			break;
		case 142: {
			ReportDefinition rd = (ReportDefinition)payload;
			rd.remove();
			// Registry.program.accounts is the list of stored report definitions here, so removing
			// from it takes the report out of the list getReportNames builds.
			Registry.program.accounts.remove(rd);
			break;
		}

		// ***********************  ARCHIVE OPERATIONS *********************************
		case 145:
			switch (substate){
			case 0: {
				// Archiving is for administrator installations only; open windows can also refuse
				// it by clearing the EnabledFlag sent with message 3.
				if (!Registry.program.administrator){
					// Archiving not available
					new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), null, MessageBundle.get(MessageBundle.archiveRestore), MessageBundle.get(MessageBundle.schedulerOnlyOperation), null, currentDialog);
					break;
				}
				EnabledFlag check = new EnabledFlag(this);
				getController().sendToWindows(3, check);
				if (!check.getEnabled())
					break;

				// The year field defaults to the current year minus one.
				int yearID = new DateValue().get(1) - 1;

				Dialog dialog = new Dialog(new String[]{null, null}, MessageBundle.getList(MessageBundle.BUTTON_OK, MessageBundle.BUTTON_CANCEL), null,
						MessageBundle.get(MessageBundle.archiveRestore), null, new UserInput(145, 1, null, currentDialog, this), currentDialog);
				dialog.setText(0, MessageBundle.get(MessageBundle.enterArchiveYear), 0);
				dialog.setValue(1, Integer.toString(yearID));
				dialog.show();
				break;
			}
			case 1:
				if (currentTask.result != -1){
					int year = currentTask.getTextInput().getInt(1);
					TransactionArchiver ta = new TransactionArchiver();
					// A successful archive empties the ledger display through message 53;
					// takeError supplies the text shown in both cases.
					if (ta.archiveYear(year)){
						// Set ledger to empty
						controller.sendToWindows(53, null);
					}
					String outcome = ta.takeError();
					// Display message box with outcome
					new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), null, MessageBundle.get(MessageBundle.archiveRestore), outcome, null, currentDialog);
				}
				break;
			default:
				unhandledState(index, substate);
				break;
			}
			break;
		case 146:
			switch (substate){
			case 0: {
				if (!Registry.program.administrator){
					// Archiving not available
					new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), null, MessageBundle.get(MessageBundle.archiveRestore), MessageBundle.get(MessageBundle.schedulerOnlyOperation), null, currentDialog);
					break;
				}
				TransactionArchiver ta = new TransactionArchiver();
				// Restore runs as: 1 takes the selected archives and then browses a directory (2),
				// reports none selected, asks for a password, or goes to 4 without a dialog; 3
				// browses again after a scan error; 4 checks the password and restores.
				Vector fileList = ta.scanArchives();
				Dialog dialog = new Dialog(new String[]{null, null, MessageBundle.get(MessageBundle.LABEL_LOAD_ARCHIVE_FILE)},
						MessageBundle.getList(MessageBundle.BUTTON_OK, MessageBundle.BUTTON_CANCEL), null, MessageBundle.get(MessageBundle.archiveRestore), null,
						new UserInput(146, 1, ta, currentDialog, this), currentDialog);
				dialog.setText(0, MessageBundle.get(MessageBundle.selectArchivesToRestore), 1);
				if (fileList.isEmpty()){
					dialog.setText(1, MessageBundle.get(MessageBundle.noArchivesToRestore), 1);
				} else
					dialog.setComponent(1, new SelectList(fileList));
				dialog.setChecked(2, false);
				dialog.show();
				break;
			}
			case 1:
				if (currentTask.result != -1){
					Dialog dialog = currentTask.getTextInput();
					TransactionArchiver ta = (TransactionArchiver)currentTask.getUserData();
					// The selection is only read when archive paths exist, since the list
					// component is only placed when there were files to show.
					if (!ta.getArchivePaths().isEmpty()){
						ta.setSelection(((SelectList)dialog.getRowComponent(1)).getSelectedItems());
					}
					if (dialog.isChecked(2)){
						// Choose archive file to load
						new FileChooserDialog(MessageBundle.get(MessageBundle.archiveRestore), Registry.program.getDirectory(currentDialog), true, 0,
								new UserInput(146, 2, ta, currentDialog, this), currentDialog).show();
					} else if (ta.getArchivePaths().isEmpty()){
						new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), null, MessageBundle.get(MessageBundle.archiveRestore), MessageBundle.get(MessageBundle.MSG_NO_ARCHIVE_SELECTED), null, currentDialog);
					} else if (getContext().passwordProtected){
						// Prompt for password
						Dialog pwdDialog = new Dialog(new String[]{null, null, null},
								MessageBundle.getList(MessageBundle.BUTTON_OK, MessageBundle.BUTTON_CANCEL), null, MessageBundle.get(MessageBundle.archiveRestore), null,
								new UserInput(146, 4, ta, currentDialog, this), currentDialog);
						pwdDialog.setText(0, Localizer.get(MessageBundle.archivePasswordPrompt), 1);
						pwdDialog.setChoices(1, MessageBundle.get(MessageBundle.passwordSourceOptions), 0, null);
						pwdDialog.addField(2, 20, true);
						pwdDialog.show();
					} else {
						resetState(new UserInput(146, 4, ta, currentDialog, this));
					}
				}
				break;
			case 2:
				if (currentTask.result != -1){
					File f = currentTask.getFileChooser().getSelected();
					TransactionArchiver ta = (TransactionArchiver)currentTask.getUserData();
					Vector fileList = ta.scanDirectory(f.getAbsolutePath());
					if (fileList == null){
						// Failure to access list
						new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), MessageBundle.get(MessageBundle.BUTTON_CANCEL), MessageBundle.get(MessageBundle.archiveRestore), ta.takeError(),
								new UserInput(146, 3, ta, currentDialog, this), currentDialog);
					} else {
						Dialog dialog = new Dialog(new String[]{null, null, MessageBundle.get(MessageBundle.LABEL_LOAD_ARCHIVE_FILE)},
								MessageBundle.getList(MessageBundle.BUTTON_OK, MessageBundle.BUTTON_CANCEL), null, MessageBundle.get(MessageBundle.archiveRestore), null,
								new UserInput(146, 1, ta, currentDialog, this), currentDialog);
						dialog.setText(0, MessageBundle.get(MessageBundle.selectArchivesToRestore), 1);
						if (fileList.isEmpty()){
							dialog.setText(1, MessageBundle.get(MessageBundle.noArchivesToRestore), 1);
						} else {
							SelectList selectList = new SelectList(fileList);
							dialog.setComponent(1, selectList);
							if (ta.getSelectedName() != null){
								selectList.select(ta.getSelectedName());
							}
						}
						dialog.setChecked(2, false);
						dialog.show();
					}
				}
				break;
			case 3:
				if (currentTask.result != -1){
					// Resume previous sequence stage
					TransactionArchiver ta = (TransactionArchiver)currentTask.getUserData();
					new FileChooserDialog(MessageBundle.get(MessageBundle.archiveRestore), Registry.program.getDirectory(currentDialog), true, 0,
							new UserInput(146, 2, ta, currentDialog, this), currentDialog).show();
				}
				break;
			case 4:
				// Password check, or resume without password (no dialog input)
				if (currentTask.result != -1){
					TransactionArchiver ta = (TransactionArchiver)currentTask.getUserData();
					Dialog dialog = currentTask.getTextInput();
					if (dialog != null){
						// Option 1 passes the typed password to setBankId; with any other option a
						// typed password is refused with MSG_PASSWORD_NOT_USED, and the error
						// dialog reuses this task.
						int option = dialog.getInt(1);
						String pwd = dialog.getText(2);
						if (option == 1){
							// Assign a password
							ta.setBankId(pwd);
						} else if (pwd != null){
							new ErrorDialog(dialog, (DialogListener) currentTask, MessageBundle.get(MessageBundle.MSG_PASSWORD_NOT_USED));
							break;
						}
					}
					// A failed verifyArchives(true) shows takeError; success broadcasts event 0.
					if (!ta.verifyArchives(true)){
						new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), null, MessageBundle.get(MessageBundle.archiveRestore), ta.takeError(), null, currentDialog);
					} else {
						controller.broadcastEvent(0);
					}
				}
				break;
			default:
				unhandledState(index, substate);
				break;
			}
			break;
		default:
			logger.log("Impossible menu selection: action no. " + index);
			break;
		}
	}

	// Use the selected ledger entry if no entry was supplied
	private boolean ensureSelection(){
		// payload is filled from the ledger's selected row only when the action brought no entry;
		// when there is neither, the user is told and false makes the caller do nothing.
		if (payload == null){
			payload = controller.getDetailPane().getSelected();
			if (payload == null){
				new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), null, MessageBundle.get(MessageBundle.TITLE_ENTRY), MessageBundle.get(MessageBundle.selectEntryFirst), null, currentDialog);
				return false;
			}
		}
		return true;
	}

	// Replace references to the client payees with the sender payee, then mark the clients deleted
	private void renameReferences(Vector<String> clients, String sender){
		// References are replaced by key in three places: transaction payees, schedule payees and
		// depreciation payees in Account.title, each record saved only when changed.
		SearchCursor cursor = new SearchCursor();
		for (Transaction t = (Transaction)Registry.transactions.startScan(0, cursor); t != null; t = (Transaction)Registry.transactions.next(cursor)){
			if (clients.contains(t.reference)){
				t.reference = sender;
				t.save();
			}
		}
		// Search scheduler for use of this payee
		for (ScheduledTransaction xt = (ScheduledTransaction)Registry.schedules.startScan(0, cursor); xt != null; xt = (ScheduledTransaction)Registry.schedules.next(cursor)){
			if (clients.contains(xt.payee)){
				xt.payee = sender;
				xt.save();
			}
		}
		// Search accounts for use of this payee for depreciation
		for (Account a = (Account)Registry.accounts.startScan(0, cursor); a != null; a = (Account)Registry.accounts.next(cursor)){
			if (clients.contains(a.title)){
				a.title = sender;
				a.save();
			}
		}
		// Now delete clients
		for (int i = 0; i < clients.size(); i++){
			String key = clients.get(i);
			Payee sourceData = (Payee)Registry.payees.find(0, key);
			sourceData.hidden = true;
			// Clients are not removed from Registry.payees: each is hidden and renamed, e.g.
			// "Shop" becomes "*Shop*(del)".
			sourceData.name = "*" + sourceData.name + "*(del)";
			sourceData.save();
		}
		Registry.payees.invalidate();
	}

	// Search ledger for the search text in notes and payee fields
	private void searchLedger(ReportSettings search){
		boolean found = false;
		String message;
		CurrencyIterator entries = search.settings;
		// Matching is a case-insensitive substring test on the entry description, then the payee
		// name, then the payee memo.
		String text = search.title == null ? "" : search.title.toLowerCase();
		while (entries.hasCurrent()){
			Transaction t = entries.next();
			boolean found2 = false;
			// Search description fields
			if (t.description != null){
				if (t.description.toLowerCase().contains(text)) found2 = true;
			}
			if (found2 == false){
				Payee p = (Payee)Registry.payees.find(0, t.reference);
				if (p != null){
					if (p.name.toLowerCase().contains(text)) found2 = true;
					if (found2 == false && p.memo != null){
						if (p.memo.toLowerCase().contains(text)) found2 = true;
					}
				}
			}
			// The first hit ends the loop; the dialog offers to continue through action 62
			// substate 2 with the same settings, whose iterator resumes after this entry.
			if (found2){
				// Display entry in ledger
				controller.getDetailPane().selectRow(t);
				controller.getDetailPane().selectRow(t);
				found = true;

				String n = MessageBundle.get(MessageBundle.MSG_SEARCH_FOUND);
				message = MessageBundle.get(MessageBundle.BUTTON_OK);
				String option = MessageBundle.get(MessageBundle.ledgerSearch);
				new MessageDialog(message, MessageBundle.get(MessageBundle.BUTTON_CANCEL), option, n,
						new UserInput(62, 2, search, currentDialog, this), currentDialog);
				break;
			}
		}

		// When the iterator runs out without a hit, the not-found message is shown, also while
		// continuing an earlier search.
		if (found == false){
			message = MessageBundle.get(MessageBundle.ledgerSearch);
			String n = MessageBundle.get(MessageBundle.MSG_SEARCH_NOT_FOUND);
			new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), null, message, n, null, currentDialog);
		}
	}

	// Return a list of report names: the standard reports followed by the stored ones
	String[] getReportNames(){
		// The array has room for every standard option plus each stored report; labels 0 and 1
		// come from the standard options and stored names start at the standard count, e.g. two
		// options and three reports give names at 2 to 4.
		String[] labels = new String[MessageBundle.get(MessageBundle.newReportOptions).length + Registry.program.accounts.size()];
		labels[0] = MessageBundle.get(MessageBundle.newReportOptions)[0];
		labels[1] = MessageBundle.get(MessageBundle.newReportOptions)[1];

		for (int i = 0; i < Registry.program.accounts.size(); i++){
			ReportDefinition rd = Registry.program.accounts.elementAt(i);
			String name = rd.name; // Report name
			labels[i + MessageBundle.get(MessageBundle.newReportOptions).length] = name;
		}

		return labels;
	}

	void addReport(ReportDefinition rd){
		// The list is created on first use, so the first added report works when none were stored.
		if (Registry.program.accounts == null)
			Registry.program.accounts = new Vector<ReportDefinition>(5);

		Registry.program.accounts.add(rd);
	}

	// Assign next report numeric index based on list of reports defined
	int nextReportId(){
		// Returns one above the highest id in use, ignoring gaps; e.g. ids 1, 4 and 2 give 5, and
		// an empty list gives 1.
		int i = 0;
		ReportDefinition rd;
		for (ListIterator<ReportDefinition> it = Registry.program.accounts.listIterator(); it.hasNext();){
			rd = it.next();
			if (rd.id > i) i = rd.id;
		}
		return i + 1;
	}

	// Create set / edit / clear dialog for a ledger filter
	private void showFilterDialog(FilterDialog source, Object owner, int thisIndex, int substate, String text){
		String[][] options = {{"Set / Reset", "Edit", "Clear"},
				{"Setzen", "\u00c4ndern", "L\u00f6schen"}};
		String[] sections = {null, null};
		// The array of filter and owner travels as user data through every later substate; the
		// owner is the report for action 137 and null for the ledger.
		Dialog dialog = new Dialog(sections, MessageBundle.getList(MessageBundle.BUTTON_OK, MessageBundle.BUTTON_CANCEL), null, text, null,
				new UserInput(thisIndex, substate, new Object[]{source, owner}, currentDialog, this), currentDialog);
		dialog.setText(0, MessageBundle.localize("Select operation required", "Filterfunktion ausw\u00e4hlen"), 1);
		// An existing filter preselects Edit (choice 1), otherwise Set / Reset.
		dialog.setChoices(1, MessageBundle.get(options), source.hasContent() ? 1 : 0, null);
		dialog.show();
	}

	// Handle button click on set / edit / clear ledger filter
	private void handleFilterChoice(UserInput result, int thisIndex, int substate){
		// Choices 0 to 2 each pass a UserInput for the next substate with the same user data;
		// choice 3 clears at once and sends no callback, so that substate is not reached for it.
		if (result.result != -1){
			FilterDialog source = (FilterDialog)((Object[])result.getUserData())[0];
			int choice = result.getTextInput().getInt(1);
			source.setContext(currentDialog);
			switch (choice){
			case 0: // Set or reset
				source.attach(this, new UserInput(thisIndex, substate, result.getUserData(), currentDialog, this));
				break;
			case 1: // Edit
				source.attachNew(this, new UserInput(thisIndex, substate, result.getUserData(), currentDialog, this));
				break;
			case 2: // Clear
				source.promptAdd(new UserInput(thisIndex, substate, result.getUserData(), currentDialog, this));
				break;
			case 3:
				source.clearAll();
				break;
			default:
				logger.log("Illegal radio buttons on filter");
				break;
			}
		}
	}

	// Set priority for a new or moved rule: it takes the selected rule's priority and the rules from there on move up
	void assignPriority(ReplacementRule rr){
		// Priorities are counters kept as text in replaceText. With no selected rule the rule goes
		// last, its counter being the current rule count.
		ReplacementRule r = null;
		if (controller.getBankImportPanel() != null)
			r = controller.getBankImportPanel().getSelectedRecord();
		if (r == null)
			rr.replaceText = IdFormat.build("", Registry.replacementRules.size());
		else {
			// Priorities are stored as text in the key form of IdFormat.
			int i = IdFormat.parseCounter(r.replaceText);
			// All others shifted up
			rr.replaceText = r.replaceText;
			SearchCursor cursor = new SearchCursor();
			// The rule takes the selected rule's counter and every rule the cursor yields from
			// there, except itself, gets the next counter; e.g. with counter 3 the rule takes 3
			// and the rules after it 4, 5 and so on, each saved.
			for (ReplacementRule sub = (ReplacementRule)Registry.replacementRules.searchFirst(1, cursor, r.replaceText); sub != null; sub = (ReplacementRule)Registry.replacementRules.next(cursor)){
				if (sub.key.equals(rr.key)) continue;
				sub.replaceText = IdFormat.build("", ++i);
				sub.save();
			}
			Registry.replacementRules.invalidate();
		}
		rr.save();
	}

	// Post depreciation entries for each account with a depreciation schedule, up to today
	private void applyInterest(){
		// Only type 4 accounts with a positive rate in extension and a repeater in extraInfo are
		// depreciated, one entry for each repeater date up to today.
		int bal = 0;
		DateValue test = new DateValue();
		// Check each account
		SearchCursor cursor = new SearchCursor();
		for (Account a = (Account)Registry.accounts.startScan(0, cursor); a != null; a = (Account)Registry.accounts.next(cursor)){
			if (a.typeIndex != 4) continue;
			if (a.extension <= 0) continue;
			if (a.extraInfo == null) continue;
			DateValue first = a.extraInfo.getStartDate();
			// Determine the next date applicable to the schedule
			DateValue sdate = a.extraInfo.nextAfter(a.lastDate);
			// hidden decides the base: when false the average balance is taken once from the
			// repeater start, when true it is taken again at each date.
			if (a.hidden == false)
				bal = a.averageBalance(Registry.transactions, first);

			a.recalculate(Registry.transactions);

			// sdate comes from nextAfter(lastDate), and lastDate advances after each entry, so
			// entries already posted are not posted again.
			while (sdate != null && sdate.compare(test) <= 0){
				if (a.hidden == true) // Recalculate balance each time
					bal = a.averageBalance(Registry.transactions, sdate);

				// At least one unit of the currency; never more than the balance
				int amount = Math.max((bal * a.extension) / 100, (int)Math.pow(10.0, a.currency.decimals));
				// e.g. if only 80 remain at the cutoff, the entry is 80 and the rate drops to 0,
				// so this is the last entry and later start-ups skip the account.
				if (amount > a.balanceAtCutoff){
					amount = Math.max(a.balanceAtCutoff, 0);
					a.extension = 0; // Force a zero rate for future entries
				}

				this.addInterestEntry(a, sdate, amount);
				a.recalculate(Registry.transactions);
				// Set to next date
				a.lastDate = new DateValue(sdate);
				sdate = a.extraInfo.nextAfter(a.lastDate);

				a.save();
				// A rate of 0 ends the loop after this entry is saved.
				if (a.extension == 0) break;
			}
		}
	}

	private void addInterestEntry(Account a, DateValue sdate, int amount){
		// Builds a single-split entry on the account with the payee key from a.title; the amount
		// is negated, so depreciation lowers the balance.
		Transaction tx = new Transaction();
		tx.reference = a.title;
		tx.description = null;
		tx.date = new DateValue(sdate);
		tx.valueDate = null;
		tx.state = 0;

		tx.account = a; // Source account
		tx.splits = new Split[1];
		tx.splits[0] = tx.newSplit(0);

		Split split = tx.splits[0];

		// The target is the account's category, else the root lookup; targetIndex -1 marks a
		// category target.
		split.amount = -amount;
		// Associated category
		split.target = a.parent;
		if (split.target == null)
			split.target = Registry.categories.find(1, (Object) null);
		split.targetIndex = -1;
		Registry.transactions.add(tx);
	}

	// Post all due scheduled transactions up to today
	private int postDueSchedules(){
		// Adds up postScheduleUntil over every schedule, so each schedule posts all its
		// occurrences due up to today in one run.
		int posted = 0;
		SearchCursor cursor = new SearchCursor();
		DateValue today = new DateValue();
		for (ScheduledTransaction x = (ScheduledTransaction)Registry.schedules.startScan(0, cursor); x != null; x = (ScheduledTransaction)Registry.schedules.next(cursor)){
			posted += postScheduleUntil(today, x);
		}
		return posted;
	}

	private int postScheduleUntil(DateValue today, ScheduledTransaction x){
		// Posts and advances until the due date is null or after today. No recurrence, or no
		// further date, ends the schedule with nextDate null and remaining 0; otherwise nextDate
		// advances and a positive remaining drops by one. Each step is saved and invalidates the
		// schedules.
		DateValue sdate = x.getDueDate();
		int posted = 0;
		while (sdate != null && sdate.compare(today) <= 0){
			// Add new ledger entry based on calculated date.
			postSchedule(x);
			posted++;
			// Advance scheduled date
			if (x.recurrence == null){
				// e.g. three occurrences due on or before today post three entries and the method
				// returns 3.
				x.nextDate = null;
				x.remaining = 0;
			} else {
				DateValue sd = x.recurrence.nextAfter(x.nextDate);
				if (sd == null){
					x.nextDate = null;
					x.remaining = 0;
				} else {
					x.nextDate = sd;
					// Limited number of occurrences - decrement
					if (x.remaining > 0) x.remaining--;
				}
			}
			sdate = x.getDueDate();
			x.save();
			Registry.schedules.invalidate();
		}
		return posted;
	}

	// Post transaction defined by schedule and advance to next schedule date
	private int postOneSchedule(ScheduledTransaction x){
		// -2 tells action 105 that nothing is due; then nothing is posted or changed.
		if (x.getDueDate() == null)
			return -2;
		postSchedule(x);
		// Advances exactly one step whether or not the next date is already due, and returns the
		// remaining count after the decrement.
		DateValue sdate = x.recurrence == null ? null : x.recurrence.nextAfter(x.nextDate);
		// Advance scheduled date
		if (sdate == null){
			x.nextDate = null;
			x.remaining = 0;
		} else {
			x.nextDate = sdate;
			// Limited number of occurrences - decrement
			if (x.remaining > 0) x.remaining--;
		}
		x.save();
		Registry.schedules.invalidate();
		return x.remaining;
	}

	// Post entry from schedule
	private void postSchedule(ScheduledTransaction x){
		// Builds one split per schedule entry on the schedule's account, dated at nextDate,
		// unreconciled (state 0), with the schedule's custom fields copied at the end.
		Transaction tx = new Transaction();

		// Copy common values
		tx.account = (Account)Registry.accounts.find(0, x.account); // Source account
		tx.reference = x.payee;
		tx.description = x.note;
		tx.date = new DateValue(x.nextDate);
		tx.valueDate = null;
		tx.state = 0;

		// For each entry, create a new split and set details
		int rows = x.entries.length;
		tx.splits = new Split[rows];
		for (int i = 0; i < rows; i++){
			tx.splits[i] = tx.newSplit(i);
			ScheduledEntry xs = x.entries[i];
			Split split = tx.splits[i];
			split.amount = xs.amount;
			// stateDetail is written again for each entry, so the last entry decides it; an entry
			// that names a currency sets it to 1 even when that currency is not found and the
			// amount stays as given.
			tx.stateDetail = x.flags;
			if (xs.currency != null){
				// Foreign currency amount: convert to account currency
				Currency c = (Currency)Registry.currencies.find(0, xs.currency);
				tx.stateDetail = 1;
				if (c != null){
					// The amount is scaled by account rate over entry currency rate; e.g. 1000
					// with account rate 1.0 and entry rate 2.0 becomes 500. The original amount
					// and currency key are kept in tagValue and tagRef.
					split.amount = (int)(xs.amount * (tx.account.currency.rate / c.rate));
					split.tagRef = xs.currency;
					split.tagValue = xs.amount;
				}
			}
			// Category entries fall back to the root lookup when the category is missing; transfer
			// entries get a counterpart split in the other account, linked both ways with
			// targetIndex 0.
			if (xs.isCategory){
				split.target = Registry.categories.find(0, xs.target);
				if (split.target == null)
					split.target = Registry.categories.find(1, (Object) null);
				split.targetIndex = -1;
			} else {
				// Transfer to another account
				split.target = tx.createSplitFor((Account)Registry.accounts.find(0, xs.target), xs.amount, Registry.transactions);
				((Split)split.target).target = split;
				split.targetIndex = 0;
			}
		}
		tx.settings = new CustomFieldList(x.settings);

		Registry.transactions.add(tx);
	}

	/* Create a ledger entry from an imported bank record */
	private Transaction createTransaction(BankTransaction bankTx, Account a){
		// Builds a single-split entry in state 1 with both date and value date from the bank
		// record; callers add it to Registry.transactions themselves.
		Transaction tx = new Transaction();
		tx.splits = new Split[1];
		tx.splits[0] = tx.newSplit(0);

		tx.account = a;
		String payeeCode = bankTx.payee;
		tx.reference = payeeCode;
		tx.description = bankTx.note;
		// A record without an account code is booked to the root category; otherwise the category
		// is looked up by that code as a key.
		if (bankTx.accountCode == null)
			tx.splits[0].target = Registry.categories.find(1, (Object) null);
		else
			tx.splits[0].target = Registry.categories.find(0, bankTx.accountCode);
		tx.splits[0].targetIndex = -1;
		tx.date = new DateValue(bankTx.date);
		tx.valueDate = new DateValue(bankTx.date);
		tx.state = 1;

		// Add single entry
		tx.splits[0].amount = bankTx.amount;

		return tx;
	}

	/* Create a balance adjustment entry for reconciliation. The category is taken from the
	 * last adjustment posted, otherwise the root category is used.
	 */
	private Transaction createAdjustment(Account a, int difference){
		// The adjustment payee is found by its localized name and created once if missing, so
		// later adjustments share it.
		Category c = null;
		Transaction tx = new Transaction();

		// Locate Payee entry for adjustments or create this if necessary
		Payee p = (Payee)Registry.payees.find(1, MessageBundle.get(MessageBundle.PAYEE_BANK_ADJUSTMENT));
		if (p == null){
			p = new Payee();
			p.name = MessageBundle.get(MessageBundle.PAYEE_BANK_ADJUSTMENT);
			p.memo = null;
			Registry.payees.add(p);
		}
		tx.splits = new Split[1];
		tx.splits[0] = tx.newSplit(0);

		tx.account = a;

		// The payee's category field holds a transaction key; that transaction's first split is
		// reused as category only when its targetIndex is -1. Falling back to the root also shows
		// MSG_ADJUSTMENT_CATEGORY_MISSING.
		if (p.category != null){
			Transaction t = (Transaction)Registry.transactions.find(0, p.category);
			if (t != null && t.splits[0].targetIndex == -1)
				c = (Category)t.splits[0].target;
		}
		if (c != null)
			tx.splits[0].target = c;
		else {
			tx.splits[0].target = Registry.categories.find(1, (Object) null);
			new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK), null, MessageBundle.get(MessageBundle.accountReconciliation), MessageBundle.get(MessageBundle.MSG_ADJUSTMENT_CATEGORY_MISSING), null, currentDialog);
		}
		tx.splits[0].targetIndex = -1;
		tx.splits[0].amount = difference;

		tx.reference = p.key;
		tx.description = MessageBundle.get(MessageBundle.NOTE_BANK_ADJUSTMENT);
		tx.date = new DateValue();
		// The adjustment is dated today in state 2 and carries the signed difference; the caller
		// adds it.
		tx.state = 2;
		return tx;
	}

	void restorePanels(){
		/* Ensure panel initialised and restore node selected on entering Category panel */
		controller.focusWindow(7);
		// Window 7 is focused first so the scheduler panel exists before its selection is
		// refreshed.
		controller.getSchedulerPanel().refreshSelection();
	}

	/* Apply literal data read from persistent store to the local application object */
	@Override
	protected void applyValues(Object[] rawData){
		// Not supported
		logger.log("What the hell's going on?");
	}

	/*
	 * Decide whether an additional entry is permitted without a licence. If not, display a message.
	 */
	private boolean checkEntryLimit(){
		String t1, t2;
		t1 = "You have reached or exceeded the maximum permissable number of ledger entries. " +
				"This operation will be blocked until you obtain a licence for unlimited data or delete at least %1 entries.";
		t2 = "Sie haben die zul\u00e4\u00dfige Anzahl Transaktionen in Ihrem Register erreicht. Bis Sie mindestens %1 " +
				"Transaktionen l\u00f6schen oder eine Lizenz f\u00fcr unbegrenzte Daten beschaffen, wird dieser Vorgang blockiert.";
		// The licence is what the licence server granted (LicenceManager sets resetRequired).
		if (!Registry.program.resetRequired){
			// Without resetRequired the limit is 50 entries; at 50 or more the message asks for
			// size minus 49 deletions, e.g. 52 entries give t3 = 2, raised to 3.
			int t3 = Registry.transactions.size() - 50;
			if (t3 >= 0){
				t3++;
				getNavigator().showMessage(MessageBundle.get(new String[]{t1, t2}, Integer.toString(t3)));
				return false;
			}
		}
		return true;
	}

	// Get warning message on the entry limit to include in document title
	@Override
	public String formatTitle(boolean payAttention){
		String t1, t2;
		t1 = "Warning: you can only add %1 further entries to your ledger before obtaining a licence for this software.";
		t2 = "Warnung: Sie k\u00f6nnen h\u00f6chstens noch %1 Transaktionen ins Register eintragen, bevor Sie eine Lizenz f\u00fcr diese Software beschaffen.";
		String t3 = "The permitted maximum number of entries in the ledger has been reached or exceeded. To add further entries, you must either obtain a licence for the software, or " +
				"you must delete at least %1 ledger entries.";
		String t4 = "Die Anzahl Entr\u00e4ge im Register, die ohne ein Lizenz erlaubt sind, wurde erreicht bzw. \u00fcbertroffen. Um weitere Eint\u00e4ge machen zu k\u00f6nnen, m\u00fcssen Sie entweder ein " +
				"Lizenz erwerben oder mindestens %1 Eintr\u00e4ge l\u00f6schen.";

		// t5 is what is left of the 50-entry allowance; a title appears when fewer than 5 remain
		// or payAttention is set, otherwise the result is null.
		int t5 = 50 - Registry.transactions.size();
		String title = null;
		// Below zero the text asks for -t5 + 1 deletions, e.g. 53 entries give t5 = -3 and 4; from
		// 0 to 4 it warns with t5 itself, e.g. 47 entries give 3.
		if (t5 < 5 || payAttention){
			if (t5 < 0)
				title = MessageBundle.get(new String[]{t3, t4}, Integer.toString(-t5 + 1));
			else
				title = MessageBundle.get(new String[]{t1, t2}, Integer.toString(t5));
		}
		return title;
	}
}
