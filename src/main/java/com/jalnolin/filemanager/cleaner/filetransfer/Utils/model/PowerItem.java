/*
 * Holds one string value behind a getter and setter. The value starts as null.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.model;

public class PowerItem {

     String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
