package com.dalnolor.zentaza.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;

/**
 * This class represents a slider control in ZentaZa.
 * 
 * 
 */
public class MaxVolumeSeekBarPreference extends Preference implements
		SeekBar.OnSeekBarChangeListener {

	/**
	 * Slider preference whose range is the music stream's volume range.
	 */
	private final String TAG = MaxVolumeSeekBarPreference.class.getName();

	/**
	 * Overwritten in readAttributes with the music stream's maximum volume. Interval 8 stays
	 * unless the attributes give another value.
	 */
	private int maxValue = 10;
	private int minValue = 0;
	private int interval = 8;
	private int currentValue;
	private String units = "";

	private SeekBar seekBar;
	private TextView valueView;

	public MaxVolumeSeekBarPreference(Context context, AttributeSet attributes) {
		super(context, attributes);
		initSeekBar(context, attributes);
	}

	public MaxVolumeSeekBarPreference(Context context, AttributeSet attributes,
			int defStyle) {
		super(context, attributes, defStyle);
		initSeekBar(context, attributes);
	}

	private void initSeekBar(Context context, AttributeSet attrs) {

		readAttributes(attrs);
		// One SeekBar lives for the whole preference and is moved into each new view in
		// onBindView.
		seekBar = new SeekBar(context, attrs);
		// As the progress of the seek bar starts at zero, the minimum value
		// is subtracted from this maximum value, and vice versa.
		seekBar.setMax(maxValue - minValue);
		seekBar.setOnSeekBarChangeListener(this);

	}

	@Override
	public void onBindView(View view) {
		super.onBindView(view);
		try {
			// move our seekbar to the new view we've been given
			ViewParent oldContainer = seekBar.getParent();
			ViewGroup newContainer = (ViewGroup) view
					.findViewById(R.id.seekBarPrefBarContainer);

			// A view that still has a parent cannot be added elsewhere, so the SeekBar is removed
			// from its old container first.
			if (oldContainer != newContainer) {
				// remove the seekbar from the old view
				if (oldContainer != null) {
					((ViewGroup) oldContainer).removeView(seekBar);
				}
				// remove the existing seekbar (there may not be one) and add
				// ours
				newContainer.removeAllViews();
				newContainer.addView(seekBar, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		} catch (Exception ex) {
			Utility.logError("Error binding view: ", TAG, ex);
		}
		updateViews(view);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		RelativeLayout layout = null;
		try {
			LayoutInflater mInflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = (RelativeLayout) mInflater.inflate(
					R.layout.seek_bar_preference, parent, false);
		} catch (Exception e) {
			Utility.logError("Error creating seek bar preference", TAG, e);
		}
		return layout;
	}

	@Override
	protected Object onGetDefaultValue(TypedArray ta, int index) {

		// Falls back to 50 when the attribute is missing. onSetInitialValue uses this value only
		// in its error log.
		return ta.getInt(index, 50);
	}

	@Override
	public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {

		// Dont update the boundaries of SeekBar
		int newValue = value + minValue;
		// Snaps to the nearest multiple of interval, for example with interval 8, 5 becomes 8 and
		// 3 becomes 0.
		if (newValue > maxValue)
			newValue = maxValue;
		else if (newValue < minValue)
			newValue = minValue;
		else if (interval != 1 && newValue % interval != 0)
			newValue = Math.min(Math.round(((float) newValue) / interval) * interval, maxValue);

		// change rejected, revert to the previous value
		if (!callChangeListener(newValue)) {
			seek.setProgress(currentValue - minValue);
			return;
		}

		// change accepted, store it
		currentValue = newValue;
		valueView.setText(String.valueOf(newValue));
		persistInt(newValue);
	}

	// We are interested in getting the values from the Attributes object, but
	// then we have to take
	// other steps and calculate other values from it
	private void readAttributes(AttributeSet attrs) {

		AudioManager amanager = (AudioManager) getContext().getSystemService(
				Context.AUDIO_SERVICE);
		// minValue is fixed at 0, so progress and value are the same number.
		maxValue = amanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		try {
			// minimum value should be zero
			minValue = 0;

			// read attributes for SeekBar values using our namespace
			String attribVal = null;

			// Check the interval value for seek bar.
			attribVal = attrs.getAttributeValue("https://dalnolor.com", "interval");
			if (attribVal != null)
				interval = Integer.parseInt(attribVal);

		} catch (Exception ex) {
			Utility.logError("Invalid interval value", TAG, ex);
		}
	}

	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue) {

		// restore persisted value if there is one
		if (restore) {
			// currentValue is still 0 here, so 0 is used when nothing was persisted.
			currentValue = getPersistedInt(currentValue);
		}

		// no persisted value - use half of the maximum music volume
		else {
			// set and persist our object
			int finalValue = 0;
			try {
				AudioManager amanager = (AudioManager) getContext()
						.getSystemService(Context.AUDIO_SERVICE);
				int maxValue = amanager
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				// Integer division, so a maximum of 15 gives 7.
				finalValue = maxValue / 2;

			} catch (Exception ex) {
				Utility.logError("Invalid default value: " + defaultValue.toString(),
						TAG, ex);
			}

			// persist the value
			persistInt(finalValue);

			currentValue = finalValue;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seek) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seek) {
		// Calls notifyChanged, so the preference is bound again and shows the final value.
		notifyChanged();
	}

	/**
	 * valueView is stored here, and onProgressChanged writes to it later.
	 */
	protected void updateViews(View view) {

		try {
			RelativeLayout layout = (RelativeLayout) view;

			// update the integer value
			valueView = (TextView) layout.findViewById(R.id.seekBarPrefValue);
			valueView.setText(String.valueOf(currentValue));
			valueView.setMinimumWidth(30);

			// update the seek bar
			seekBar.setProgress(currentValue - minValue);

			// update the right-hand units value
			TextView unitsRight = (TextView) layout
					.findViewById(R.id.seekBarPrefUnitsRight);
			unitsRight.setText(units);
		} catch (Exception e) {
			Utility.logError("Error updating seek bar preference", TAG, e);
		}
	}

}
