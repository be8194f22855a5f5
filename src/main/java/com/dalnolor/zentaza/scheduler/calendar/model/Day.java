/*
 * Holds one schedule day: its label, header and section colours, and a list of time slots that
 * addTimeSlot keeps free of duplicates. TimeSlot.equals decides what counts as a duplicate and
 * compares start and end times only, so position plays no part in identity. Subclasses fill
 * timeSlots directly through the protected field, which bypasses that check.
 */
package com.dalnolor.zentaza.scheduler.calendar.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Day implements Serializable {
	private static final long serialVersionUID = 5793063069943595383L;

	private String label;

	private int headerColor;

	/**
	 * Stored as given without copying, so the caller and this day share the same array.
	 */
	private int[] sectionColor;

	protected ArrayList<TimeSlot> timeSlots;

	public Day(String label) {
		this.label = label;
		timeSlots = new ArrayList<TimeSlot>();
	}

	public void addTimeSlot(TimeSlot timeSlot) {
		// A slot with the same start and end as an existing one is dropped silently, even if its
		// position differs.
		if (lacksTimeSlot(timeSlot)) {
			timeSlots.add(timeSlot);

		}
	}

	public int getHeaderColor() {
		return headerColor;
	}

	public String getLabel() {
		return label;
	}

	public int[] getSectionColor() {
		return sectionColor;
	}

	public ArrayList<TimeSlot> getTimeSlots() {
		return timeSlots;
	}

	// true when the slot is not yet present
	public boolean lacksTimeSlot(TimeSlot timeSlot) {
		return !timeSlots.contains(timeSlot);
	}

	public void removeTimeSlot(TimeSlot timeSlot) {
		if (!lacksTimeSlot(timeSlot)) {
			// Removes the first element that is equal by time, which may be a different object
			// from the argument.
			timeSlots.remove(timeSlot);
		}
	}

	public void setHeaderColor(int headerColor) {
		this.headerColor = headerColor;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setSectionColor(int[] sectionColor) {
		this.sectionColor = sectionColor;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Day [label=").append(label)
				.append(", headerColor=").append(headerColor)
				.append(", sectionColor=").append(sectionColor)
				.append(", timeSlots=").append(timeSlots).append("]");
		return sb.toString();
	}

	static public class TimeSlot implements Serializable {

		private static final long serialVersionUID = -1125749967356889737L;

		/**
		 * Ignored by equals and hashCode, so two slots that differ only here count as the same
		 * slot.
		 */
		public int position;

		public int startHour;

		public int startMinute;

		public int endHour;

		public int endMinute;

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			TimeSlot other = (TimeSlot) obj;
			if (endHour != other.endHour) {
				return false;
			}
			if (endMinute != other.endMinute) {
				return false;
			}
			if (startHour != other.startHour) {
				return false;
			}
			if (startMinute != other.startMinute) {
				return false;
			}
			return true;
		}

		@Override
		public int hashCode() {
			// Mixes the same four fields that equals compares, so equal slots always produce equal
			// hash codes.
			final int prime = 31;
			int result = 1;
			result = prime * result + endHour;
			result = prime * result + endMinute;
			result = prime * result + startHour;
			result = prime * result + startMinute;
			return result;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("TimeSlot [position=").append(position)
					.append(", startHour=").append(startHour)
					.append(", startMinute=").append(startMinute)
					.append(", endHour=").append(endHour)
					.append(", endMinute=").append(endMinute).append("]");
			return sb.toString();
		}

	}
}
