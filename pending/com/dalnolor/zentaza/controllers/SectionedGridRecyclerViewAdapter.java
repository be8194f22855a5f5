/*
 * Wraps another RecyclerView adapter and inserts titled section headers into its list for a grid.
 * setSections sorts the sections and works out where each header sits in the combined list, and
 * getWrappedPosition maps a combined position back to the wrapped adapter. Each adapter callback
 * either handles a header itself or forwards to the wrapped adapter with the mapped position. View
 * types are shifted so headers get a type of their own, and a span lookup on the grid's layout
 * manager makes each header fill a whole row. An observer on the wrapped adapter keeps hasItems
 * current and refreshes the whole list on every change.
 */
package com.dalnolor.zentaza.controllers;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.Comparator;

class SectionedGridRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private LayoutInflater inflater;
  private RecyclerView.Adapter wrappedAdapter;
  /**
   * Headers keyed by their position in the combined list (adapterPosition), in ascending key order
   * as setSections builds them; a key present here means that position is a header.
   */
  private SparseArray<Section> sections = new SparseArray<>();
  //Resources ids
  private int sectionLayoutRes;
  private int sectionTextId;
  /**
   * When false, getItemCount reports zero, so headers vanish along with an empty wrapped list; it
   * stays true until the observer first runs.
   */
  private boolean hasItems = true;
  private final Context context;
  private RecyclerView recyclerView;
  private GridLayoutManager.SpanSizeLookup spanSizeLookup;

  public static class Section {
    /**
     * firstPosition is the wrapped-adapter position the header goes before; adapterPosition is
     * filled in by setSections.
     */
    int firstPosition;
    int adapterPosition;
    CharSequence title;

    public Section(int firstPosition, CharSequence title) {
      this.firstPosition = firstPosition;
      this.title = title;
    }
  }

  public static class SectionViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;

    public SectionViewHolder(View view, int mTextResourceId) {
      super(view);
      // The section layout must contain a TextView with this id, since onBindViewHolder writes the
      // title into it.
      titleView = (TextView) view.findViewById(mTextResourceId);
    }
  }

  public SectionedGridRecyclerViewAdapter(
          Context context,
          int sectionLayoutRes,
          int sectionTextId,
          RecyclerView recyclerView,
          RecyclerView.Adapter wrappedAdapter) {

    this.inflater =
            (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.sectionLayoutRes = sectionLayoutRes;
    this.sectionTextId = sectionTextId;
    this.wrappedAdapter = wrappedAdapter;
    this.context = context;
    this.recyclerView = recyclerView;
    // Each override below recomputes hasItems from the wrapped count and then refreshes
    // everything, so no position ranges are passed on.
    this.wrappedAdapter.registerAdapterDataObserver(
            new RecyclerView.AdapterDataObserver() {

              @Override
              public void a() {
                hasItems = SectionedGridRecyclerViewAdapter.this.wrappedAdapter.getItemCount() > 0;
                notifyDataSetChanged();
              }

              @Override
              public void b(int positionStart, int itemCount) {
                hasItems = SectionedGridRecyclerViewAdapter.this.wrappedAdapter.getItemCount() > 0;
                notifyDataSetChanged();
              }

              @Override
              public void c(int positionStart, int itemCount) {
                hasItems = SectionedGridRecyclerViewAdapter.this.wrappedAdapter.getItemCount() > 0;
                notifyDataSetChanged();
              }

              @Override
              public void a(int positionStart, int itemCount) {
                hasItems = SectionedGridRecyclerViewAdapter.this.wrappedAdapter.getItemCount() > 0;
                notifyDataSetChanged();
              }
            });

    // The RecyclerView must already have a GridLayoutManager set, or this cast fails.
    GridLayoutManager layoutManager = (GridLayoutManager) this.recyclerView.getLayoutManager();
    final int spanCount = layoutManager.L();

    spanSizeLookup =
            new GridLayoutManager.SpanSizeLookup() {
              @Override
              public int getSpanSize(int position) {
                boolean isSectionHeader = isSectionHeader(position);
                // Headers take spanCount spans so each one sits alone on a full row; wrapped items
                // take one span.
                return isSectionHeader ? spanCount : 1;
              }
            };
    layoutManager.setSpanSizeLookup(spanSizeLookup);
  }

  /**
   * Convert from the sectionedPosition to the original position in the wrapped adapter
   */
  public int getWrappedPosition(int sectionedPosition) {
    if (isSectionHeader(sectionedPosition)) {
      return RecyclerView.NO_POSITION;
    } else {
      // Subtracts one for every header at or before this position; for example, with headers at 0
      // and 4, position 5 passes both, giving offset -2 and wrapped position 3.
      int offset = 0;
      for (int i = 0; i < sections.size(); i++) {
        if (sections.valueAt(i).adapterPosition > sectionedPosition) {
          break;
        }
        --offset;
      }
      return sectionedPosition + offset;
    }
  }

  /**
   * Get the total number of items in the adapter
   */
  @Override
  public int getItemCount() {
    // One extra position per header: 10 wrapped items and 2 sections give 12.
    return (hasItems) ? wrappedAdapter.getItemCount() + sections.size() : 0;
  }

  /**
   * Gets the unique item id
   */
  @Override
  public long getItemId(int position) {
    // Header ids count down from Integer.MAX_VALUE by the header's index in sections, so the first
    // header gets MAX_VALUE and the second MAX_VALUE - 1.
    return isSectionHeader(position)
            ? Integer.MAX_VALUE - sections.indexOfKey(position)
            : wrappedAdapter.getItemId(getWrappedPosition(position));
  }

  /**
   * Returns the view type of the item; section headers use a type of their own.
   */
  @Override
  public int getItemViewType(int position) {
    // Wrapped types are shifted up by one, and onCreateViewHolder subtracts it again before
    // forwarding.
    return isSectionHeader(position) ? RecyclerView.INVALID_TYPE
            : wrappedAdapter.getItemViewType(getWrappedPosition(position)) + 1;
  }

  /**
   * Binds data to the viewholder item
   */
  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
    if (isSectionHeader(position)) {
      // The cast holds because header positions get INVALID_TYPE, which onCreateViewHolder answers
      // with a SectionViewHolder.
      SectionViewHolder sectionViewHolder = (SectionViewHolder) viewHolder;
      sectionViewHolder.titleView.setText(sections.get(position).title);
    } else {
      wrappedAdapter.onBindViewHolder(viewHolder, getWrappedPosition(position));
    }
  }

  /**
   * Creates and returns a new ViewHolder instance, based on the item type.
   */
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
    if (viewType == RecyclerView.INVALID_TYPE) {
      View view =
              LayoutInflater.from(this.context).inflate(sectionLayoutRes, parent, false);
      return new SectionViewHolder(view, sectionTextId);
    } else {
      return wrappedAdapter.onCreateViewHolder(parent, viewType - 1);
    }
  }

  /**
   * Sets the sections into the adapter
   */
  public void setSections(Section[] sectionsArr) {
    sections.clear();
    // Sorts the caller's array in place by ascending firstPosition.
    Arrays.sort(
            sectionsArr,
            new Comparator<Section>() {
              @Override
              public int compare(Section o, Section o1) {
                return (o.firstPosition == o1.firstPosition)
                        ? 0
                        : ((o.firstPosition < o1.firstPosition) ? -1 : 1);
              }
            });
    int offset = 0;
    for (Section section : sectionsArr) {
      // Each header is pushed down by the number of headers before it; firstPositions 3 and 0 sort
      // to 0 and 3 and get adapterPositions 0 and 4, while two sections both at firstPosition 2
      // become consecutive headers at 2 and 3.
      section.adapterPosition = section.firstPosition + offset;
      // Keys come out strictly increasing, so append can add each one at the end.
      sections.append(section.adapterPosition, section);
      ++offset;
    }
    notifyDataSetChanged();
  }

  /**
   * Checks if the element at the position is a section header
   */
  public boolean isSectionHeader(int position) {
    return sections.get(position) != null;
  }
}
