/*
 * Builds a chooser list of the activities that can handle a set of intents, showing each with its
 * label and icon. The constructor expands each template AppChoice into one entry per matching
 * activity, and getCount, getItem and getView all read that private list instead of ArrayAdapter's
 * own storage. When nothing matched, the adapter reports a single placeholder row that shows the
 * no_apps text.
 */
package com.dalnolor.zentaza.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnolor.zentaza.R;

import java.util.ArrayList;
import java.util.List;

public class AppChooserAdapter extends ArrayAdapter<AppChooserAdapter.AppChoice> {
    /**
     * Filled only by the constructor, which sets resolveInfo on every entry.
     */
    private ArrayList<AppChoice> choices = new ArrayList<AppChooserAdapter.AppChoice>();

    public AppChooserAdapter(Context context, AppChoice... choices) {
        // No items are handed to ArrayAdapter; super is used only to inflate and recycle the row
        // layout.
        super(context, R.layout.simple_image_list_text_item, android.R.id.text1);
        for (AppChoice appChoice : choices) {
            // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT. Example:
            // template A resolving to three activities and template B to none yields three
            // entries, all carrying A's intent and flags.
            List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(appChoice.intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resolveInfoList) {
                AppChoice choice = new AppChoice();
                choice.intent = appChoice.intent;
                choice.flags = appChoice.flags;
                choice.resolveInfo = resolveInfo;
                this.choices.add(choice);
            }
        }
    }

    @Override
    public AppChoice getItem(int index) {
        // The placeholder row gets a blank AppChoice whose intent and resolveInfo are null.
        if (choices.size() == 0) {
            return new AppChoice();
        }
        return choices.get(index);
    }

    @Override
    public int getCount() {
        if (choices.size() == 0) {
            return 1;
        }
        return choices.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);

        TextView textView = (TextView) row.findViewById(android.R.id.text1);
        ImageView imageView = (ImageView) row.findViewById(R.id.icon);

        // Placeholder case, handled before resolveInfo is read because it would be null below.
        if (position == 0 && choices.size() == 0) {
            textView.setText(R.string.no_apps);
            return row;
        }

        ResolveInfo resolveInfo = getItem(position).resolveInfo;

        textView.setText(resolveInfo.loadLabel(getContext().getPackageManager()));
        imageView.setImageDrawable(resolveInfo.activityInfo.loadIcon(getContext().getPackageManager()));

        return row;
    }

    /**
     * Returns the adapter's own list rather than a copy, so changes made by the caller alter what
     * the adapter shows.
     */
    public ArrayList<AppChoice> getChoices() {
        return choices;
    }

    public static class AppChoice {
        public Intent intent;
        public int flags;
        ResolveInfo resolveInfo;
    }
}
