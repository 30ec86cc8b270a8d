/*
 * Stand-in (stubs/002-ctemplate) for the outside HTML template library's text component
 * com.pa.html.CTextVar, which no registry serves: a named piece of text in a CTemplate.
 */
package com.pa.html;

public class CTextVar {

    private String value = "";

    public void SetValue(String value) {
        this.value = value == null ? "" : value;
    }

    @Override
    public String toString() {
        return value;
    }
}
