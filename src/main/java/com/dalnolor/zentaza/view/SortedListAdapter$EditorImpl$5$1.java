/*
 * An implementation of SortedListAdapter.Filter that declares no members.
 */
package com.dalnolor.zentaza.view;

class SortedListAdapter$EditorImpl$5$1 implements SortedListAdapter.Filter {
}
