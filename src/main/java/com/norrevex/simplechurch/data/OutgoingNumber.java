/*
 * Holds a name and a number string, both fixed by the constructor.
 */
package com.norrevex.simplechurch.data;

public class OutgoingNumber {
    public final String name;
    public final String number;

    public OutgoingNumber(String name, String number) {
        this.name = name;
        this.number = number;
    }
}
