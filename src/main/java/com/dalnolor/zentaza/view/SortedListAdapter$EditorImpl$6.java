/*
 * An implementation of SortedListAdapter.Action with an empty class body.
 */
package com.dalnolor.zentaza.view;

class SortedListAdapter$EditorImpl$6 implements SortedListAdapter.Action {
}
