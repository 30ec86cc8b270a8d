/*
 * Checks the recipient address block of a letter before it is sent: two to six lines of at most
 * 38 characters (what the postal provider's address fields take), the last one holding a
 * five-digit postcode.
 */
package com.evsazo.client.util;

import java.util.ArrayList;
import java.util.List;

public class AddressBlockChecker {

    public static final int MAX_LINES = 6;
    public static final int MAX_LINE_LENGTH = 38;

    private String errorMessage = null;

    public AddressBlockChecker(String addressBlock) {
        List<String> lines = new ArrayList<String>();
        if (addressBlock != null) {
            for (String line : addressBlock.split("\r?\n")) {
                if (line.trim().length() > 0) lines.add(line.trim());
            }
        }
        if (lines.size() < 2) {
            errorMessage = "Le Bloc Adresse doit contenir au moins 2 lignes (Destinataire et Code Postal/Ville).";
        } else if (lines.size() > MAX_LINES) {
            errorMessage = "Le Bloc Adresse contient " + lines.size() + " lignes : " + MAX_LINES + " au maximum.";
        } else {
            for (String line : lines) {
                if (line.length() > MAX_LINE_LENGTH) {
                    errorMessage = "Ligne de plus de " + MAX_LINE_LENGTH + " caractères : " + line;
                    return;
                }
            }
            if (!lines.get(lines.size() - 1).matches(".*\\b\\d{5}\\b.*")) {
                errorMessage = "La dernière ligne du Bloc Adresse doit contenir le Code Postal : " + lines.get(lines.size() - 1);
            }
        }
    }

    public boolean isAddressBlockOk() {
        return errorMessage == null;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
