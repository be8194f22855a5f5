/*
 * An implementation of SortedListAdapter.Action with an empty class body.
 */
package com.dalnolor.zentaza.view;

class SortedListAdapter$EditorImpl$3 implements SortedListAdapter.Action {
}
