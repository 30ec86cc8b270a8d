/*
 * Runs one fixed lookup from main; the colon after the value marks where the returned string ends,
 * so trailing spaces show.
 */
package com.evsazo.client.util.registry_new;

/**
 * Reads a Windows Registry value via WindowsReqistryShell and prints it
 *
 */
public class WindowsReqistryShellTest {
 
    public static void main(String[] args) {
        String value = WindowsReqistryShell.readRegistry("HKEY_CLASSES_ROOT\\Word.Application", "CurVer");
        System.out.println("Value: " + value + ":");
    }
 
}
