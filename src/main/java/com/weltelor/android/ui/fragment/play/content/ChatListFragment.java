/*
 * Empty placeholder class with no fields or behaviour.
 */
package com.weltelor.android.ui.fragment.play.content;

public class ChatListFragment
{


}
