/*
 * Implements SortedListAdapter.Action and adds no fields or methods of its own.
 */
package com.dalnolor.zentaza.view;

class SortedListAdapter$EditorImpl$5 implements SortedListAdapter.Action {
}
