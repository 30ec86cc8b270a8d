/*
 * Supplies the bilingual help texts for the currency, account, category, ledger search and payee
 * functions, each stored under an integer key. The HelpHints base class is built with a fixed
 * value, and registerHints is overridden to fill it. Each setHelp call passes one integer key,
 * then the English text, then the German text. Who calls registerHints, and when, is decided by
 * the base class rather than here.
 */
package dralarel.geld;

import dralarel.general.HelpHints;

/**
 * Holds no fields of its own; all of its state is what setHelp stores in the HelpHints base.
 */
public class HelpTexts extends HelpHints {
    
    /**
     * This constructor is package-private, so only classes in dralarel.geld can create this object.
     */
    HelpTexts (){
        // Passes the constant 147 to the HelpHints constructor; what that number governs is
        // defined by the base class, so change it only together with that class.
        super(147);
    }
    
    
    /**
     * Overrides the base hook that registers hints; every entry is added through setHelp, and each
     * of the 21 keys used below appears exactly once.
     */
    @Override
    protected void registerHints() {
        // Each text is built by concatenating literals, and every fragment after the first starts
        // with a space so the sentences join cleanly; the comma on its own line separates the
        // English argument from the German one. Key 30 explains the currency window and stresses
        // that the reference currency is only the default currency for new accounts, so stored
        // transaction amounts never change.
        setHelp(30, 
        "This function opens the currency window."
        +" A table of defined currencies is displayed."
        +" The current reference currency is indicated in the table header."
        +" Note that the reference will be used as default for the account currency when a new account is created. It has no further significance."
        +" In particular, changing the default currency does not cause any change to the numeric values stored in account transactions."
        +" (To change an account currency, edit the account)."
        ,
        "Diese Funktion öffnet das Fenster mit Information zum definierten Währungen."
        +" Die aktuell als Basiswährung gewählte Währung wird in der Überschrift der Tabelle angegeben."
        +" Wichtig: wenn eine Währung gewählt wird, wird diese Währung als Kontowährung verwendet, wenn ein neues Konto angelegt wird."
        +" Es hat keine weitere Bedeutung."
        +" Eine Änderung diese Selektion führt nicht zu einer Änderung gespeicherter Transaktionswerte."
        +" (Um der Währung eines Kontos zu ändern, editieren Sie das Konto)."
        );

        // Key 32 states the rule that exchange rates are expressed as units of a currency per one
        // unit of the reference currency, and that changing the reference currency alters displays
        // and reports only, not account data.
        setHelp(32,
        "This function sets the reference currency."
        +" This is the currency relative to which all exchange rates are defined, as number of currency units in 1 reference currency unit."
        +" The reference currency is also used as the currency of reports and in and ledger display involving multiple accounts in which the accounts displayed are not all in the same currency."
        +" Changing the reference currency only causes the displays to change."
        +" The underlying account data is not modified."
        ,
        "Diese Funktion setzt die Basiswährung."
        +" Alle Welchselkurse werden relaviv zu dieser Währung angegeben (als Anzahl Währungseinheiten in einer Währungseinheit der Basiswährung)."
        +" Die Basiswaähung wird auch als Währung für alle Berichte verwendet, und auch im Register, wenn mehrere Konten mit unterschiedliche Währungen angezeigt werden."
        +" Das Ändern der Basisährung führt lediglich zu einer geänderte Darstellung: die Kontodaten selbe werden nicht gewandelt."
        );

        // Key 33 lists the inputs for a new currency: a name, a symbol or short name for displays,
        // and a rate relative to the current base currency.
        setHelp(33, 
        "This function allows a new currency to be defined."
        +" Define a name, the symbol or abreviated name as it will appear in the displays, and the exchange rate relative to the currently defined base currency."
        ,
        "Mit diese Funktion wird eine neue Währung definiert."
        +" Angegenen werden müssen der Name, das Symbol bzw. Kurzel, das in der Anzeige angezeigt wird, und der Wechselkurs bezogen auf de aktuell gesetzten Basiswährung."
        );

        // Key 34 covers deleting a currency; both languages state that the currency currently set
        // as reference cannot be deleted.
        setHelp(34, 
        "This operation deletes the selected currency."
        +" Note that the currency currently set as reference currency cannot be deleted. Change the reference currency first."
        ,
        "Diese Funktion löscht der gewählte Währung, vorausgesetzt, sie wird von keinem Konto verwendet."
        +" Der aktuell gesetzte Basiswährung kann nicht gelöscht werden."
        );

        // Key 35 covers editing a currency, mainly to update its rate, and notes that a new
        // reference currency can also be chosen here.
        setHelp(35, 
        "This function allows the data of a currency to be edited."
        +" Any data can be changed. Normally, the function will be used to update the exchange rate."
        +" The function is alsoused to select a new reference currency."
        ,
        "Mit dieser Funktion kann Information zu dem selektierten Wahäung geändert werden."
        +" Alle Felder können geändert werden. Normalerweise wird die Function verwendet, um das Wechselkurs zu aktualisieren."
        +" Auch die Basiswärhung kann hier neu gewählt werden."
        );

        // Key 42 is the account creation help and the longest text; the embedded newline before
        // the last sentence starts a new line pointing to the manual, and the German text places
        // its newline at the same point so both versions keep the same layout.
        setHelp(42, 
        "This allows you to define a new account."
        +" The name must be unique but can be freely chosen."
        +" The type of account determines certain characteristics, such as the possible methods of reconciliation (if any)." 
        +" Cash accounts represent cash held (in wallet, etc.). You will probably only require one."
        +" Bank accounts specified should each correspond to one real bank account."
        +" Each credit card account should correspond to one credit card that you hold."
        +" Note that credit card accounts represent liabilities."
        +" Asset and liability accounts can be used to represent any assets, liabilities can be used to represent money owed, e.g. on loans."
        +" The currency of an account can be selected from the currencies defined."
        +" To define further currencies, use the function \"Manage currencies\"."
        +" Start balance will be zero for compeletely new accounts, otherwise should represent the account balance before the first entry you intend to make."
        +" The start date is for documentation purposes and does not restrict the date of any booking entries."
        +" The web address of the bank can be entered for bank accounts. If stored, IK-Geld can execute the system browser to access the specified address."
        +" IK-Geld never attempts to directly access a bank via the internet.\n"
        +"See the manual for further details. "
        ,
        "Mit dieser Funkton können Sie ein neues Konto anlegen."
        +" Der Name darf frei gewählt werden, muss aber eindeutig sein."
        +" Der Kontotyp bestimmt gewisse Eigenschaften, die u.a. das Vorgehen beim Abgleich festlegen."
        +" Barkonten (von denen Sie wahrscheinlich nur eins benötigen) stellen Ihr Bargeld dar."
        +" Bankkonten sollten mit Ihren realen Bankkonten eins-zu-eins übereinstimmen."
        +" Ebenfalls Kreditkartenkonten, die aber in gegensatz zu Bankkonten Verbindlichkeiten darstellen."
        +" Vermögens- und Verbindlichkeitskonten stellen Vermögen (z.B. Investitionen) und Verbindlichkeiten (z.B. Darlehen) dar."
        +" Die Kontowährung kann aus der Liste der definierten Währungen gewählt werden."
        +" Um weitere Währungen zu definieren, verwenden Sie die Funktion \"Währungen bearbeiten\"."
        +" Der Startbilanz soll für völlig neue Konten null sein, sonst das Kontoguthaben vor dem ersten Eintrag, die Sie in IK-Geld machen wollen."
        +" Der Anfangsdatum dient nur zur Dokumentation und beschränkt nicht das Datum eines Buchungseintrags."
        +" Die Web-Adresse, falls eingegeben, erlaubt IK-Geld das Systembrowser zu starten und eine Webseite - z.B. das Homepage der Bank - aufzurufen."
        +" IK-Geld versucht nie, Daten einer Bank übers Internet direkt aufzurufen. \n"
        +"Weitere Information zu Konten steht im Anwenderhandbuch."
        );


        // Key 50 describes depreciation: a yearly or monthly percentage applied either to the
        // original value or, with the exponential option, to the current value. A value of zero
        // switches depreciation off, and a non-zero value leads on to choosing a category.
        setHelp(50, 
        "This sets the details of the depreciation of the value of the asset account."
        +" You can set a percentual depreciation per year or per month."
        +" The value is calulated either on the original value (the sum of all payments into the account) or, if the option \"exponential\" is set, on the current value."
        +" To cancel any automatic depreciation, set the depreciation value to 0."
        +" If the depreciation is not zero, closing this dialogue opens the category window to allow the selection of a category to which the depreciation values should be assigned."
        ,
        "Diese Funktion setzt die Einzelheiten des Abschreibungsverfahrens für das Vermögenskonto."
        +" Wird keine(weitere) automatische Abschreibung gewünscht, setzen Sie die ABschreibungswert auf Null."
        +" Der Wert wird entweder von dem Gesamtwert des Kontos berechnet oder, ist die Option \"Exponentiel\" gesetzt, vom aktuellen Wert."
        +" Ist der Abschreibungswert nicht auf null gesetzt, wird beim schließen des Dialogs das Kategoriefenster geöffnet, so dass der Kategorie gewählt werden kann, der Anschreibungssummen zugewisen werden."
        );

        // Key 45 covers the stored bank web address, user id and password, which are used only for
        // copy and paste and for opening the browser; the newline separates the storage
        // explanation from the click actions.
        setHelp(45,
        "This allows you to store the web address of the bank and the user name and password for access to the bank web site, should you wish to do so."
        +" This provides a comvenient storage fromwhich the information can be moved by copy & paste into the appropriate fields of the web site."
        +" IK-Geld makes no other use of this information."
        +" It is not necessary to enter this information if you do not wish to do so."
        +" It is not required for the correct processing of the account by IK-Geld.\n"
        +"A click auf the displayed wab address starts the default browser with the specified address."
        +" The stored strings can be copied into the clipboard by clicking the User-Id. or the conceled password, and can then by pasted into the target field useíng standard procedures (usually CRTL V)."
        ,
        "Sie können hier die Webadresse der Bank sowie Zugangsparameter (Benutzer-Id., Passwort) für die Bank eintragen."
        +" Damit haben Sie eine einfache Ablage für diese Information, aus der Sie per Kopieren / Einfügen die entsprechenden Felder in die Login-Seite der Bank übertragen können."
        +" IK-Geld verwendet diese Information sonst nicht und wertet die intern nicht aus."
        +" Für die Bearbeitung eines Kontos in IK-Geld ist es nicht nötig, diese Daten einzutragen, wenn Sie es nicht möchten.\n"
        +"Ein Klick auf der dargestellten Web-Adresse bewirkt, dass das System-Browser gestartet wird, um die entsprechende Webseite anzuzeigen."
        +" Durch ein Klick auf der dargestellten Benutzer-Id. bzw. auf dem masskierten Passwort wird die entsprechenden Daten ins Zwischenspeicher kopiert, aus dem sie mit Systemmittel (normalerweise CRTL V) ins Zielfeld geschrieben werden kann."
        );

        // Key 48 is the short follow-up text shown when a user id or password has been copied to
        // the clipboard.
        setHelp(48,
        "The item just clicked (user-Id. or password) will be placed in the clipboard."
        +" Use the relevant system feature (usually CTRL V) to place this item in the input field of a target application."
        ,
        "Der Element (Benutzer-Id. bzw. Passwort) der angeklickt wurde, wird in den Zwischenspeicher kopiert."
        +" Nutzen Sie den Standard-Vorgehen des Systems (normalerweise CTRL V), um dieser ins Zielfeld zu übertragen."
        );

        // Key 90 introduces the category window and notes that the effect of selecting an entry
        // depends on the operation in progress.
        setHelp(90,
        "This opens the category window."
        +" The specific operations available to create and edit categories are visable as buttons in the window header."
        +" The effect of selecting a caregory entry depends on the operation being executed."
        ,
        "Der Kategoriebaum wird angezeigt."
        +" Die spezifischen Funktionen, die angewendet werden können, werden als Schaltflächen im Header des Fensers angezeigt."
        +" The Wirkung der Auswahl einer Kategorie hängt vom aktuellen Bearbeitungsvorgang ab."
        );

        // Key 93 gives the two meanings of selecting a category: a target for later category
        // operations, or the category taken into a transaction being edited.
        setHelp(93,
        "If processing categories, the selected category will be used for following operations (such as edit, cut, etc.)."
        +" If a category is selected while editing a transaction it will be used in the transaction definition."
        ,
        "Falls Kategorien bearbeitet werden, wird der ausgewählte Kategorie in darauffolgenden Operationen (Editieren, Ausschneiden, usw.) verwendet."
        +" Falls eine Kategorie während der Bearbeitung einer Transaktion ausgewählt wurde, wird diese Kategorie in der Transaktion übernommen."
        );

        // Key 94 states the deletion rule for the category tree: the subtree is removed and ledger
        // references move up to the parent of the deleted category.
        setHelp(94,
        "The selected category and all its subcategories will be deleted."
        +" Any references to these categories in the ledger will be replaced by references to the parent of the selected category."
        ,
        "Die ausgewählte Kategorie und alle ihre Unterkategorienen werden gelöscht."
        +" Alle Referenzen auf dieser Kategorien im Register werden durch Referenzen auf der Übergeordneten Kategorie ersetzt."
        );

        // Key 95 is the Cut step, which only marks a category; it works together with key 96, and
        // the text states that it has no effect unless a Paste follows.
        setHelp(95,
        "The selected category is noted for use by a subsequent \"Paste\" function."
        +" The function has no effect if not followed by a \"Paste\""
        ,
        "Die ausgewählte Kategorie wird zum Bewegen vorgemerkt."
        +" Diese Funktion muss von der Funktion \"Einsetzen\" gefolgt werden."
        +" Wenn nicht, hat sie keine Wirkung"
        );

        // Key 96 is the matching Paste step: it moves the category marked by a preceding Cut, with
        // its subcategories, below the current selection, keeps references valid, and is rejected
        // when the name is invalid at the new position.
        setHelp(96,
        "The category selected by a preceding \"Cut\" function - together with all its subcategories -  is removed from its existing position in the category tree and inserted below the selected element."
        +" All references to the category remain valid. The insert will be rejected if the category name is invalid in the new context."
        ,
        "Die Kategorie, die durch eine vorausgegangene \"Ausschneiden\"-Befehl bestimmt war, wird - mit allen ihren Unterkategorien - von seiner aktuellen Position im Kategoriebaum entfernt und unter der jetzt ausgewählten Kategorie eingefügt."
        +" Alle Referenzen auf die bewegten Kategorieen bleiben gültig."
        +" Ist der Kategoriename in der neuen Position ungültig, wird das Einfügen abgewiesen."
        );

        // Key 97 states the naming rule for new categories: unique among siblings but repeatable
        // elsewhere in the tree. It also says the Credit flag affects only positioning in the tree
        // and reports, never the amounts entered.
        setHelp(97,
        "A new category is created and inserted under the currently selected category."
        +" The name must be unique at the level selected in the branch of the tree selected, but can occur elsewhere in the tree (thus multiple categories can have subcategories with the same name)."
        +" The box \"Credit\" indicates that the category is chiefly used for credit entries. This affects certain positioning operations in the display of the tree and in reports, but does NOT affect the values entered."
        +" Both credit and debit entries may be assigned to any category."
        ,
        "Eine neue Kategorie wird erzeugt und in das Baum unter dem ausgewählten Element eingefügt."
        +" Für die ausgewählte Stelle muss der Name eindeutig sein, muss aber im gessamten Baum nicht eindeutig sein, so dass mehrere Kategorieen Unterkategorieen mit denselben Namen haben dürfen."
        +" Der Checkbox \"Kredit\" gibt an, dass der Kategorie überwiegend für Einzahlungen verwendet wird."
        +" Das wirkt sich auf der Darstellung des Baums und in Berichten aus. Es hat KEINE Wirkung auf den dieser Kategorie zugeordneten Werten."
        +" Diese dürfen immer sowohl Soll als auch Haben darstellen."
        );

        // Key 98 limits category editing to the name and the Credit flag.
        setHelp(98,
        "The name of the category and the property \"Credit\" can be changed."
        ,
        "Der Name und die Eigenschaft \"Kredit\" können geändert werden"
        );

        // Key 99 unfolds the tree below the selection; both languages stress that only the display
        // changes, not the stored structure.
        setHelp(99,
        "The tree is unfolded from the selected element downwards, so that all subkategories are revealed."
        +" This only affects the visual representation of the tree, not the underlyingstructure."
        ,
        "Der Kategoriebaum wird ab dem selektierten Element ausgeklappt, so dass alle Unterkategorieen sichtbar sind."
        +" Diese Funktion wirk nur auf der sichtbaren Darstellung desBaums, nicht auf der gespeicherten Struktur."
        );

        // Key 100 is the counterpart of key 99 and folds the tree at the selected element, again
        // affecting only the display.
        setHelp(100,
        "The category tree is folded round the selected element so that subelements of this element are not visible. This only affects the visible representation of the tree. The structure remains unchanged."
        ,
        "Der Kategoriebaum wird ab dem ausgewählten Element zusammengeklappt, so dass die Unterkategorieen nicht sichtbar sind. Dieser Vorgang wirkt sich nur auf der Darstellung aus. Die Baumstruktur bleibt unverändert."
        );

        // Key 101 explains the category text search and why Find next is offered: the same name
        // may occur in several branches.
        setHelp(101,
        "This function allows a text search for a name of partial name in the category tree."
        +" Since a name may occur multiple times, the function allows a \"Find next\", so that the entiretree can be scanned."
        ,
        "Diese Funktion erlaubt die Suche nach einem Namen oder Teilnahmen im Kategoriebaum."
        +" Da einer Name mehrmals vorkommen kann, wird nach das Finden eines Eintrags eine \"Nächste Finden\" Option angeboten."
        );

        // Key 62 describes the ledger search: only transactions that pass the current filter are
        // checked, the string is matched without regard to case against transaction notes, payee
        // name and payee notes, and the search stops at the first match.
        setHelp(62,
        "All transactions shown in the ledger (i.e. all that pass the filter settings) are checked."
        +" The specified string is sought in the transaction notes, the payee name, and the payee notes."
        +" The first matching transaction is marked."
        +" A dialogue is provided to enable you to continue searching."
        +" String comparisons here are case-independent."
        ,
        "Alle Transaktionen, die aktuell im Register angezeigt werden, werden durchgesucht."
        +" Eine Übereinstimmung trifft zu, wenn die Suchkette in den Notizen der Transaktion, dem Namen des Empfängers, oder die Notizen des Empfängers gefunden wird."
        +" Bei der ersten Übereinstimmung hält die Suche an, und markiert die gefundene Transaktion."
        +" Eine Dialogue erlaubt das Weitersuchen."
        +" Bei der Textvergleiche wird Groß- und Kleinschreiben nicht unterschieden."
        );

        // Key 63 covers global payee renaming. Entering an existing name as the new name merges
        // payees permanently, and keeping the old and new names the same removes duplicates of
        // that name.
        setHelp(63,
        "THis funcion permits global changes to the names of payees, and the (irreversable) aggregation of multiple names under one name."
        +" Duplicate entries in the payee list can be removed."
        +" The function is primarily intended to allow for correction of spelling errors and the removal of multiple naming of shops, etc."
        +" To aggregate names, specify an existing name as the new name."
        +" To remove duplicates, set the new name identical to the old name."
        ,
        "Mit dieser Funktion können Namen von Zahlungsempfänger global geändert oder zusammengefasst werden, und Duplikatnamen (falls vorhanden) können entfernt werden."
        +" Die Funktion ist primär für die Korrektur von Schreibfehler und mehrfache Benamsung vorgesehen."
        +" Um Namen zusammenzufassen, geben Sie als neuen Namen einen vorhandenen Namen ein."
        +" Um Duplikaten eines Namens zu entfernen, lassen Sie alten und neuen Namen gleich."
        );



    }

}
