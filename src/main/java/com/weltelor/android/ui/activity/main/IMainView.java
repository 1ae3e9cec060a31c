/*
 * Declares an interface with no methods, so implementing it requires nothing.
 */
package com.weltelor.android.ui.activity.main;

public interface IMainView {

}
