/*
 * List adapter that renders DeviceInfo items as rows, copying each item's title and subtitle into
 * two TextViews. A row is inflated from the given layout only when no recycled view is passed in,
 * and a ViewHolder stored in the view's tag saves repeated findViewById lookups on reuse.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import app.device.WebHelper;

public class MessageAdapter extends ArrayAdapter<DeviceInfo> {
	List<DeviceInfo> items;
	int layoutResId;
	Context context;

	WebHelper dataHelper;
	ViewHolder holder;
	Handler handler = new Handler();

	public MessageAdapter(Context context, int layoutResourceId,
			List<DeviceInfo> data) {
		super(context, layoutResourceId, data);
		this.layoutResId = layoutResourceId;
		this.context = context;
		this.items = data;
		this.dataHelper = new WebHelper(this.context);
	}

	@Override
	public int getCount() {

		// Reads the size of the list passed at construction.
		return this.items.size();
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {

		this.holder = null;
		DeviceInfo messageGroup = (DeviceInfo) this.items.get(position);

		if (convertView == null) {

			// Casts the context to Activity, so the adapter must be built with an Activity context
			// or a ClassCastException is thrown on the first new row.
			LayoutInflater inflater = ((Activity) this.context)
					.getLayoutInflater();
			convertView = inflater.inflate(this.layoutResId, parent, false);

			this.holder = new ViewHolder();

			this.holder.titleView = ((TextView) convertView
					.findViewById(R.id.title));
			this.holder.subtitleView = ((TextView) convertView
					.findViewById(R.id.subtitle));

			convertView.setTag(this.holder);
		} else {

			// A recycled view always carries the ViewHolder set when it was first inflated.
			this.holder = ((ViewHolder) convertView.getTag());
		}

		// A null item leaves the row's texts unchanged, so a reused row keeps what it last showed.
		if (messageGroup != null) {

			this.holder.titleView.setText(messageGroup.title);
			this.holder.subtitleView.setText(messageGroup.subtitle);
		}

		return convertView;
	}

	static class ViewHolder {
		TextView titleView;
		TextView subtitleView;
	}

}
