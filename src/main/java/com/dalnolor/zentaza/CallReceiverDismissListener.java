package com.dalnolor.zentaza;

import android.content.DialogInterface;

/**
 * Only closes the dialog; the call state in ZentaZaService is left unchanged.
 */
class CallReceiverDismissListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}

}
