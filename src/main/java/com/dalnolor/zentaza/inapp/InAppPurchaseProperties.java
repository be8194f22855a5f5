/*
 * Declares an empty class with no fields or methods.
 */
package com.dalnolor.zentaza.inapp;

public class InAppPurchaseProperties {

}
