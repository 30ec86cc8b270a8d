/*
 * Checks that a letter fits its envelope: a C6 envelope (ids 1, 2, or 10, 20 with the sender
 * printed) takes at most 6 sheets, a C4 envelope (3 or 30) at most 45; two pages make one sheet when
 * printed on both sides (print type 2).
 */
package com.evsazo.client.util;

public class PagesNumberChecker {

    public static final int MAX_SHEETS_C6 = 6;
    public static final int MAX_SHEETS_C4 = 45;

    private String errorMessage = null;

    public PagesNumberChecker(int pagesNumber, int idPrintType, int idEnvelope) {
        int sheets = idPrintType == 2 ? (pagesNumber + 1) / 2 : pagesNumber;
        int maxSheets = (idEnvelope == 3 || idEnvelope == 30) ? MAX_SHEETS_C4 : MAX_SHEETS_C6;
        if (pagesNumber < 1) {
            errorMessage = "Le courrier ne contient aucune page.";
        } else if (sheets > maxSheets) {
            errorMessage = "Le courrier fait " + sheets + " feuilles : l'enveloppe choisie en contient " + maxSheets + " au maximum.";
        }
    }

    public boolean isPagesNumberOk() {
        return errorMessage == null;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
