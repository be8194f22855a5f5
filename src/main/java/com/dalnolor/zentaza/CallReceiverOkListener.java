/*
 * On any button click, turns on app blocking in ZentaZaService; the dialog is not dismissed here.
 */
package com.dalnolor.zentaza;

import android.content.DialogInterface;

class CallReceiverOkListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		ZentaZaService.setBlockingApps(true);
	}

}
