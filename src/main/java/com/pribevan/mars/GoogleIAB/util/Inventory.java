/*
 * Collects the purchases from IabHelper's inventory query. Only code in the same package adds to
 * it, and readers get a copy of the list.
 */
package com.pribevan.mars.GoogleIAB.util;

import java.util.ArrayList;
import java.util.List;

public class Inventory {

    private final List<Purchase> _purchases = new ArrayList<Purchase>();

    void addPurchase(Purchase purchase) {
        _purchases.add(purchase);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(_purchases);
    }
}
