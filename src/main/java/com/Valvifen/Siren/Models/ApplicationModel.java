/*
 * Holds one boolean flag behind a plain getter and setter.
 */
package com.Valvifen.Siren.Models;

public class ApplicationModel {

    /**
     * Defaults to true until setRefreshCart(false) is called.
     */
    private boolean isRefreshCart = true;

    public boolean isRefreshCart() {
        return isRefreshCart;
    }

    public void setRefreshCart(boolean refreshCart) {
        isRefreshCart = refreshCart;
    }
}
