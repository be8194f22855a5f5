/*
 * An implementation of SortedListAdapter.Action that declares no members.
 */
package com.dalnolor.zentaza.view;

class SortedListAdapter$EditorImpl$1 implements SortedListAdapter.Action {
}
