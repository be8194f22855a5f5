package com.dalnolor.kidsplacestore.license;

import android.database.Cursor;

/**
 * The LicenseResult object holds the result of a license check as read from
 * the store's license content provider, which returns the columns
 * <code>valid</code>, <code>reason</code>, <code>message</code> and
 * <code>expiration_date</code>.
 * 
 * @see ReasonCode
 * 
 */
public class LicenseResult {

	protected enum ReasonCode {
		NO_ZENTAZA_STORE, 
		NO_INTERNET, 
		ERROR_USER,
		LICENSE_OK,
		LICENSE_NOT_OK,
		LICENSE_NOT_OK_EXPIRED,
		UNKNOWN
	}

	boolean valid; // whether the license is valid
	String reason; // name of the reason code, see ReasonCode
	String message; // message to show the user when the license is not valid
	long expirationDate; // expiration time of the license in milliseconds
	Exception exception; // the exception that happened during the validation
	// process if nothing happened this will be null

	public LicenseResult(boolean valid, String reason, String message) {
		this.valid = valid;
		this.reason = reason;
		this.message = message;
	}

	public long getExpirationDate() {
		return expirationDate;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getReason() {
		return reason;
	}

	public ReasonCode getReasonCode() {
		if (getReason() != null) {
			if (getReason().equalsIgnoreCase(ReasonCode.NO_ZENTAZA_STORE.toString()))
				return ReasonCode.NO_ZENTAZA_STORE;
			else if (getReason().equalsIgnoreCase(ReasonCode.NO_INTERNET.toString()))
				return ReasonCode.NO_INTERNET;
			else if (getReason().equalsIgnoreCase(ReasonCode.ERROR_USER.toString()))
				return ReasonCode.ERROR_USER;
			else if (getReason().equalsIgnoreCase(ReasonCode.LICENSE_NOT_OK.toString()))
				return ReasonCode.LICENSE_NOT_OK;
			else if (getReason().equalsIgnoreCase(ReasonCode.LICENSE_NOT_OK_EXPIRED.toString()))
				return ReasonCode.LICENSE_NOT_OK_EXPIRED;
			else if (getReason().equalsIgnoreCase(ReasonCode.LICENSE_OK.toString()))
				return ReasonCode.LICENSE_OK;
		}
		return ReasonCode.UNKNOWN;
	}

	public boolean isExpired() {
		return getExpirationDate() <= System.currentTimeMillis();
	}

	public boolean isValid() {
		return this.valid;
	}

	public void setExpirationDate(long expirationDate) {
		this.expirationDate = expirationDate;
	}

	public String getMessage() {
		return message;
	}

	private void setValid(int valid) {
		if (valid == 1)
			this.valid = true;
		else
			this.valid = false;
	}

	/**
	 * default constructor class
	 */
	public LicenseResult() {
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * constructor that allows initializing an object simply by providing the query result.
	 * 
	 * @param cursor
	 */
	public LicenseResult(Cursor cursor){
		if(cursor != null && cursor.moveToFirst()){
			// column indices
			int validColumn = cursor.getColumnIndexOrThrow("valid");
			int reasonColumn = cursor.getColumnIndexOrThrow("reason");
			int messageColumn = cursor.getColumnIndexOrThrow("message");
			int expirationDateColumn = cursor.getColumnIndexOrThrow("expiration_date");

			setValid(cursor.getInt(validColumn));
			setReason(cursor.getString(reasonColumn));
			setMessage(cursor.getString(messageColumn));
			setExpirationDate(cursor.getLong(expirationDateColumn));
		}
	}
}
