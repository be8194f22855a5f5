/*
 * Presents a wrapped RecyclerView adapter with extra header rows mixed into its rows. setSections
 * turns each section's base, a wrapped position, into a row in the combined list and stores it in
 * a SparseArray keyed by that row. Every adapter callback asks isHeader, then either serves the
 * header itself or converts the row with toWrappedPosition and delegates. A data observer on the
 * wrapped adapter relays its changes, and a span lookup on the RecyclerView's GridLayoutManager
 * widens header rows. The observer never recomputes header rows, so they stay where setSections
 * put them until it is called again.
 */
package app.base;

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

/**
 * Section adapter
 * <p>
 * Wraps an existing adapter and inserts section header rows into its data set. Header rows
 * use view type -1 and span the full width of the grid; all other positions are shifted and
 * handed to the wrapped adapter.
 */
class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * base is the wrapped position the header goes before; position is filled in by setSections as
     * the header's row in the combined list.
     */
    public static class Section {

        int position;
        int base;
        CharSequence text;

        public Section(int base, CharSequence text) {
            super();
            this.base = base;
            this.text = text;
        }
    }

    /**
     * The label is looked up by the id passed in and cast, so the header layout must hold a
     * TextView with that id.
     */
    public static class HeaderHolder extends RecyclerView.ViewHolder {

        public TextView label;

        public HeaderHolder(View itemView, int id) {
            super(itemView);
            label = (TextView) itemView.findViewById(id);
        }
    }

    private LayoutInflater inflater;
    private int headerLayoutRes;
    private int headerTextId;

    /**
     * This adapter is wrapped around
     */
    private RecyclerView.Adapter wrappedAdapter;

    /**
     * False while the wrapped adapter is empty, which makes the whole list, headers included,
     * report zero items.
     */
    private boolean headersVisible = true;
    /**
     * Keyed by combined row; SparseArray keeps keys ascending, which lets toWrappedPosition stop
     * at the first header past the row.
     */
    private SparseArray<Section> headers = new SparseArray<Section>();

    private final Context context;
    private GridLayoutManager.SpanSizeLookup spanSizeLookup;
    private RecyclerView recyclerView;

    /**
     * The RecyclerView must already have a GridLayoutManager, because it is cast and given the
     * span lookup here.
     */
    public SectionAdapter(Context context, int headerLayoutRes, int headerTextId, RecyclerView recyclerView, final RecyclerView.Adapter wrappedAdapter) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.headerLayoutRes = headerLayoutRes;
        this.headerTextId = headerTextId;
        this.wrappedAdapter = wrappedAdapter;
        this.context = context;
        this.recyclerView = recyclerView;

        // Mirror every change of the wrapped adapter, hiding headers while it is empty
        wrappedAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // headersVisible is recomputed before each forwarded call because getItemCount() returns 0
                // while it is false.
                headersVisible = wrappedAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                headersVisible = wrappedAdapter.getItemCount() > 0;
                // With headers present, a wrapped range no longer maps one-to-one onto combined
                // rows, so a full refresh is sent; without headers the range is forwarded
                // unchanged.
                if (headers.size() > 0) {
                    notifyDataSetChanged();
                    return;
                }
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                headersVisible = wrappedAdapter.getItemCount() > 0;
                if (headers.size() > 0) {
                    notifyDataSetChanged();
                    return;
                }
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                headersVisible = wrappedAdapter.getItemCount() > 0;
                if (headers.size() > 0) {
                    notifyDataSetChanged();
                    return;
                }
                notifyItemRangeRemoved(positionStart, itemCount);
            }
        });
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        // The span count is read once, so a header spans the column count the layout had when this
        // adapter was built.
        final int columns = layoutManager.getSpanCount();

        spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (isHeader(position)) {
                    return columns;
                }
                return 1;
            }
        };

        layoutManager.setSpanSizeLookup(spanSizeLookup);



    }

    public boolean isHeader(int position) {
        return headers.get(position) != null;
    }

    /**
     * Subtracts one for every header at or before the row. Example: sections with base 0 and 3 sit
     * at rows 0 and 4; row 5 passes both headers and maps to wrapped 3, while row 1 passes only
     * the first and maps to 0.
     */
    public int toWrappedPosition(int position) {

        if (isHeader(position)) {
            return -1;
        }

        int offset = 0;

        for (int i = 0; i < headers.size(); i++) {
            if (headers.valueAt(i).position <= position) {
                offset--;
            } else {
                break;
            }
        }

        return position + offset;
    }

    /**
     * Sorts the caller's array in place by base, then moves each header down by the number of
     * headers before it: bases 0, 3, 3 become rows 0, 4, 5, so sections sharing a base appear back
     * to back.
     */
    public void setSections(Section[] sections) {

        headers.clear();

        Arrays.sort(sections, new Comparator<Section>() {
            @Override
            public int compare(Section lhs, Section rhs) {
                return lhs.base == rhs.base ? 0 : lhs.base < rhs.base ? -1 : 1;
            }

        });

        int offset = 0;
        for (Section section : sections) {
            section.position = section.base + offset;
            headers.append(section.position, section);
            offset++;
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return headersVisible ? wrappedAdapter.getItemCount() + headers.size() : 0;
    }

    @Override
    public long getItemId(int position) {

        if (isHeader(position)) {
            // Header ids count down from Integer.MAX_VALUE by header index, so the first header
            // gets MAX_VALUE and the second MAX_VALUE - 1.
            return Integer.MAX_VALUE - headers.indexOfKey(position);
        }

        return wrappedAdapter.getItemId(toWrappedPosition(position));
    }

    @Override
    public int getItemViewType(int position) {

        if (isHeader(position)) {
            return -1;
        }

        // Wrapped view types are raised by one here and lowered by one in onCreateViewHolder, so
        // the wrapped adapter only ever sees its own type values.
        return wrappedAdapter.getItemViewType(toWrappedPosition(position)) + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header text is bound here; other rows go to the wrapped adapter with their wrapped
        // position, on the holder it created.
        if (isHeader(position)) {
            ((HeaderHolder) holder).label.setText(headers.get(position).text);
        } else {
            wrappedAdapter.onBindViewHolder(holder, toWrappedPosition(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == -1) {
            // headerLayoutRes is the header row layout, and headerTextId names its TextView.
            View v = LayoutInflater.from(context).inflate(headerLayoutRes, parent, false);
            return new HeaderHolder(v, headerTextId);
        }

        return wrappedAdapter.onCreateViewHolder(parent, viewType - 1);
    }
}
