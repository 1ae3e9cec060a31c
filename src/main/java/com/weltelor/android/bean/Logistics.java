/*
 * An empty type with no fields or methods.
 */
package com.weltelor.android.bean;

public class Logistics {
}
