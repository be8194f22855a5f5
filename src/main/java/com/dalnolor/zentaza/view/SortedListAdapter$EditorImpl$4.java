/*
 * Implements SortedListAdapter.Action and declares no members of its own.
 */
package com.dalnolor.zentaza.view;

class SortedListAdapter$EditorImpl$4 implements SortedListAdapter.Action {
}
