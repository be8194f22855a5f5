/*
 * Lists the saved backup files newest-first once storage permission is granted, and restores
 * whichever one the user taps. onCreate prepares the lister and date format, then
 * requestStoragePermission either loads the list at once or asks the system.
 * onRequestPermissionsResult loads the list on a grant; on a denial it offers to quit or to open
 * the app's settings screen, and coming back from that screen runs the check again through
 * onActivityResult. A tap starts a RestoreTask with this activity as its callback, and
 * onRestoreFinished dismisses the dialog that showProgressDialog opened, so it needs
 * showProgressDialog to have run first.
 */
package com.dalnolor.zentaza.scheduler.calendar;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.common.BaseActivity;
import com.dalnolor.zentaza.common.DialogUtils;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeRestoreActivity extends BaseActivity implements OnItemClickListener, RestoreTask.RestoreCallback 
{
	private ListView backupListView;
	private ProgressDialog progressDialog;
	private BackupFileLister fileLister;
	private List<String> backupFiles;
	private DateFormat dateFormat;

	private void requestStoragePermission() 
	{
		int permissionCheck = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if (permissionCheck == PackageManager.PERMISSION_GRANTED)
		{
			this.loadBackupList();
		}
		else
		{
			// Request code 9954 is matched in onRequestPermissionsResult and reused for the
			// settings screen, so both paths end up back at the same permission check.
			ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, 9954);
		}
	}

	private void loadBackupList()
	{
		backupFiles = fileLister.listBackups();
		// Reverses the lister's order in place; the same list object backs the adapter and
		// onItemClick, so a row's position always names the file shown in it.
		Collections.reverse(backupFiles);
		backupListView = (ListView) findViewById(android.R.id.list);
		backupListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, backupFiles)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				String s = getItem(position);
				// Backup file names end with the backup time in milliseconds
				Pattern p = Pattern.compile("times\\.db_([0-9]{1,13})");
				Matcher m = p.matcher(s);
				TextView v = (TextView) super.getView(position, convertView, parent);
				if (m.find())
				{
					long timestamp = Long.parseLong(m.group(1));
					v.setText(dateFormat.format(new Date(timestamp)));
				}
				else
				{
					// Names without a recognisable timestamp are shown unchanged rather than
					// dropped.
					v.setText(s);
				}
				return (v);
			}
		});

		backupListView.setOnItemClickListener(this);
	}

	@Override
	public void showProgressDialog()
	{
		progressDialog = ProgressDialog.show(this, null, getString(R.string.please_wait));
		progressDialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Runs for any result code, so coming back from settings without granting the permission
		// shows the denial dialog again.
		requestStoragePermission();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		fileLister = new BackupFileLister(this);
		dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
		setContentView(R.layout.time_restore);
		requestStoragePermission();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		new RestoreTask(getApplicationContext(), this, backupFiles.get(position)).execute();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if (requestCode == 9954)
		{
			// Reads the current permission state instead of grantResults, so the result is right
			// even if the request was interrupted and grantResults is empty.
			int permissionCheck = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (permissionCheck == PackageManager.PERMISSION_GRANTED)
			{
				this.loadBackupList();
			}
			else
			{
				DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() 
				{
				    @Override
				    public void onClick(DialogInterface dialog, int which) 
				    {
				    	switch (which)
				    	{
				    		case DialogInterface.BUTTON_NEGATIVE:
				    			finish();
				    			break;
				    			
				    		case DialogInterface.BUTTON_POSITIVE:
	    						Intent intent = new Intent();
	    						intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
	    						Uri uri = Uri.fromParts("package", TimeRestoreActivity.this.getPackageName(), null);
	    						intent.setData(uri);
	    						
	    						try
	    						{
	    							// If no settings screen exists, the exception is ignored; the
	    							// dialog is already closed and the activity stays open with an
	    							// empty list.
	    							startActivityForResult(intent, 9954);
	    						}
	    						catch (ActivityNotFoundException e)
	    						{
	    						}
				    			break;
				    	}
				    }
				};
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.backups_perm_error);
				builder.setNegativeButton(android.R.string.cancel, buttonListener);
				builder.setPositiveButton(android.R.string.ok, buttonListener);
				// Not cancelable, so the user must choose either to quit or to open settings.
				builder.setCancelable(false);
				
				DialogFragment dialogFragment = DialogUtils.newDialogFragment(builder.create());
				dialogFragment.show(getSupportFragmentManager(), "");
			}
		}
		else
		{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onRestoreFinished(boolean result)
	{
		progressDialog.dismiss();
		// The toast is skipped if the activity is closing by the time the restore ends.
		if (!isFinishing())
		{
			Toast.makeText(TimeRestoreActivity.this, result ? R.string.restore_complete : R.string.restore_failed, Toast.LENGTH_LONG).show();
		}
	}
}
