/*
 * Immutable holder for one table entry: account number, the number shown as KOT, a name and the
 * table number, all set once in the constructor.
 */
package com.lorvito.it.yogapp;

public class Table {
    private final String accno;
    private final String number;
    private final String name;
    private final String tableNumber; // Actual table number

    public Table(String accno, String number, String name, String tableNumber) {
        this.accno = accno;
        this.number = number;
        this.name = name;
        this.tableNumber = tableNumber;
    }

    public String getAccno() {
        return accno;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getTableNumber() {
        return tableNumber;
    }
}
