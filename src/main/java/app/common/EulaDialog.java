/*
 * Reads a text asset named "EULA" and shows it as the message of a full-screen alert dialog,
 * sending "/EULA_SHOWN" to the server before building it. The OK button has no listener, so it
 * only dismisses the dialog and leaves the activity running.
 */
package app.common;

import android.app.Dialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Shows the EULA from the application's assets in a dialog. Cancelling the dialog finishes the activity.
 */
public class EulaDialog {

	static void finishActivity(AppCompatActivity activity) {
		finish(activity);
	}
	private static void closeQuietly(Closeable closeable) {

		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException ignored) {
			}
		}
	}

	/**
	 * Each line gets a trailing newline so the text keeps its line breaks; if the asset is missing
	 * or a read fails, an empty string is returned and the dialog shows only its title and button.
	 * closeQuietly closes the reader in every case and ignores close errors.
	 */
	private static CharSequence readEula(AppCompatActivity activity) {

		BufferedReader in = null;

		try {

			in = new BufferedReader(new InputStreamReader(activity.getAssets().open("EULA")));

			StringBuilder buffer = new StringBuilder();
			String line;

			while ((line = in.readLine()) != null) {
				buffer.append(line).append('\n');
			}

			return buffer;
		} catch (IOException e) {
			return "";
		} finally {
			closeQuietly(in);
		}
	}

	private static void finish(final AppCompatActivity activity) {

		activity.finish();
	}

	/**
	 * Always returns false; the dialog is shown without waiting, so the result says nothing about
	 * whether the user accepted.
	 */
	public static boolean showEulaDialog(final AppCompatActivity activity) {
		PreferenceManager.getDefaultSharedPreferences(activity);

		AppLog.sendToServer("/EULA_SHOWN", activity.getApplicationContext());

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.eula_title);
		builder.setCancelable(true);

		builder.setPositiveButton(android.R.string.ok, null);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

				finishActivity(activity);
			}
		});

		builder.setMessage(readEula(activity));
		Dialog dialog = builder.create();

		// The fullscreen flag is applied to the created dialog's window before show, so the dialog
		// opens fullscreen.
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		dialog.show();
		return false;
	}

	
}
