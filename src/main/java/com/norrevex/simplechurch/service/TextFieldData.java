/*
 * Holds a text field's type and its list of options.
 */
package com.norrevex.simplechurch.service;

import java.util.List;

public class TextFieldData {
    public String type;
    public List<String> options;
}
