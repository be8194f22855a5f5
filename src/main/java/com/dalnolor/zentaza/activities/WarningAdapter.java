/*
 * RecyclerView adapter that lists WarningCheck items, showing each one's title, summary and a
 * critical marker, and passing taps to an ItemClick listener.
 */
package com.dalnolor.zentaza.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.utils.warnings.WarningCheck;

import java.util.List;

import javax.annotation.Nonnull;

class WarningAdapter extends RecyclerView.Adapter<WarningAdapter.ViewHolder> {
    ItemClick itemClickListener;
    List<WarningCheck> checks;


    WarningAdapter(@Nonnull List<WarningCheck> checkList) {
        // The list is kept by reference, so the adapter reads the caller's list as it is at each
        // bind.
        checks = checkList;
    }

    /**
     * A listener must be set before rows are tapped, since the click handler calls it with no null
     * check.
     */
    public void setItemClickListener(@Nullable ItemClick listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return checks.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder,  int position) {
        WarningCheck check = checks.get(position);
        holder.bind(check);
        // The lambda captures the check bound at this position, not the position at tap time.
        holder.rootView.setOnClickListener(view -> itemClickListener.onItemClick(check));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.warning_resolver_item, parent, false);
        return new ViewHolder(view);
    }

    interface ItemClick {
        void onItemClick(WarningCheck check);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView titleView;
        TextView descriptionView;
        TextView criticalView;

        ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            titleView = rootView.findViewById(R.id.warning_title);
            descriptionView = rootView.findViewById(R.id.warning_desc);
            criticalView = rootView.findViewById(R.id.critical);
        }

        void bind(@Nonnull WarningCheck check) {
            titleView.setText(check.getTitle(rootView.getContext()));
            descriptionView.setText(check.getSummary(rootView.getContext()));
            // GONE rather than INVISIBLE, so non-critical rows take no space for the marker.
            criticalView.setVisibility(WarningCheck.CheckTypes.isCritical(check.getType()) ? View.VISIBLE : View.GONE);
        }
    }
}
