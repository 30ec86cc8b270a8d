/*
 * Signs a letter with the user's CPS smart card: a detached SHA256withRSA signature of the file,
 * written beside it as <file>.sig, which FileSenderEngine uploads with the letter. The card reader
 * is reached as a PKCS#12 key store at the path of the system property cps.card (the stand-in
 * card of stubs/002-cps-card); without it, or when the file is missing, there is no card. The card
 * code is asked once and kept until resetCarteCode (at each connect and disconnect).
 */
package com.evsazo.client;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Enumeration;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

public class CpsFileSigner {

    private static char[] carteCode = null;

    private boolean signatureOk = false;
    private String errorMessage = null;
    private File signatureFile = null;

    public CpsFileSigner(Window parent, File file) {
        String cardPath = System.getProperty("cps.card");
        if (cardPath == null || !new File(cardPath).isFile()) {
            errorMessage = "Aucune carte CPS n'est présente dans le lecteur.";
            return;
        }
        if (carteCode == null) {
            JPasswordField field = new JPasswordField(10);
            int answer = JOptionPane.showConfirmDialog(parent, new Object[] { "Code de la carte CPS :", field },
                    "Carte CPS", JOptionPane.OK_CANCEL_OPTION);
            if (answer != JOptionPane.OK_OPTION) {
                errorMessage = "Le code de la carte CPS n'a pas été saisi.";
                return;
            }
            carteCode = field.getPassword();
        }
        PrivateKey privateKey;
        try (InputStream in = new FileInputStream(cardPath)) {
            KeyStore card = KeyStore.getInstance("PKCS12");
            card.load(in, carteCode);
            Enumeration<String> aliases = card.aliases();
            privateKey = (PrivateKey) card.getKey(aliases.nextElement(), carteCode);
        } catch (Exception e) {
            resetCarteCode();
            errorMessage = "Le code de la carte CPS est incorrect ou la carte est illisible (" + e.getMessage() + ").";
            return;
        }
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(privateKey);
            signature.update(Files.readAllBytes(file.toPath()));
            signatureFile = new File(file + ".sig");
            Files.write(signatureFile.toPath(), signature.sign());
            signatureOk = true;
        } catch (Exception e) {
            errorMessage = "Impossible de signer le fichier " + file.getName() + " : " + e;
        }
    }

    public static void resetCarteCode() {
        carteCode = null;
    }

    public boolean isSignatureOk() {
        return signatureOk;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public File getSignatureFile() {
        return signatureFile;
    }
}
