/*
 * Shows a list of WarningCheck items in a RecyclerView, one row per check, and reports row taps to
 * one listener. onCreateViewHolder inflates a row and the holder caches its three views;
 * onBindViewHolder fills them from the check at that position and attaches a click handler that
 * passes the check to the listener set through setListener.
 */
package com.dalnolor.zentaza.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.utils.warnings.WarningCheck;

import java.util.List;

class WarningResolverAdapter extends RecyclerView.Adapter<WarningResolverAdapter.WarningViewHolder> {

    /**
     * Receives the check whose row was tapped.
     */
    interface WarningActionListener {
        void onWarningAction(WarningCheck checkType);
    }

    /**
     * Set through setListener; onWarningClicked calls it directly, so it has to be assigned before
     * any row can be tapped.
     */
    WarningActionListener listener;

    class WarningViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView descText;
        TextView criticalBadge;
        View itemView;

        WarningViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            titleText = this.itemView.findViewById(R.id.warning_title);
            descText = this.itemView.findViewById(R.id.warning_desc);
            criticalBadge = this.itemView.findViewById(R.id.critical);
        }

        void bind(WarningCheck warningCheck) {
            titleText.setText(warningCheck.getTitle(itemView.getContext()));
            descText.setText(warningCheck.getSummary(itemView.getContext()));
            // Both states are set on every bind because holders are reused: a holder that last
            // showed a critical check must hide the badge again, and GONE lets the badge take no
            // space.
            criticalBadge.setVisibility(WarningCheck.CheckTypes.isCritical(warningCheck.getType()) ?
                    View.VISIBLE : View.GONE);
        }
    }

    /**
     * Stored by reference, so getItemCount and binding read the caller's list as it is now;
     * changes to it need a notify call on this adapter.
     */
    List<WarningCheck> warnings;

    WarningResolverAdapter(List<WarningCheck> warnings) {
        this.warnings = warnings;
    }

    private void onWarningClicked(WarningCheck warningCheck, View view) {
        listener.onWarningAction(warningCheck);
    }

    @Override
    public void onBindViewHolder(WarningViewHolder holder, int position) {
        final WarningCheck warningCheck = warnings.get(position);
        holder.bind(warningCheck);
        // Each bind replaces the click listener left from the holder's previous position, so a
        // recycled row reports the check it now shows.
        holder.itemView.setOnClickListener(view -> onWarningClicked(warningCheck, view));

    }

    @Override
    public WarningViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        LayoutInflater layoutInflater = (LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the row's layout params are built for it.
        View row = layoutInflater.inflate(R.layout.warning_resolver_item, viewGroup, false);
        WarningViewHolder warningViewHolder = new WarningViewHolder(row);
        return warningViewHolder;
    }

    public void setListener(WarningActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return warnings.size();
    }

}
