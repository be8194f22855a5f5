/*
 * Expandable list adapter whose groups are time profiles from the given cursor and whose children
 * are the users of each profile, queried per group through the content resolver. Child checkboxes
 * assign a user to a profile or remove the assignment, and group rows offer add, delete, rename,
 * usage details and calendar setup. Each edit goes through TimeProfilesManagement and then
 * requeries the group cursor so that the list rebuilds.
 */
package com.dalnolor.zentaza.scheduler.timeprofile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.scheduler.calendar.CalendarActivity;
import com.dalnolor.zentaza.scheduler.db.TimeProfilesManagement;
import com.dalnolor.zentaza.scheduler.db.TimeProviderHelper;
import com.dalnolor.zentaza.scheduler.usage_details.UsageDetailsActivity;

public class TimeProfilesListAdapter extends SimpleCursorTreeAdapter {
    /**
     * Used for dialogs, resources, content queries and starting activities.
     */
    private Context context;

    public TimeProfilesListAdapter(Context context, Cursor cursor,
                                   int groupLayout, String[] groupFrom, int[] groupTo,
                                   int childLayout, String[] childFrom, int[] childTo) {
        super(context, cursor, groupLayout, groupFrom, groupTo,
                childLayout, childFrom, childTo);
        this.context = context;
    }

    /**
     * The checkbox shows the child's IsChecked value. A click acts on the value captured when the
     * row was bound, not on the checkbox's new state: assigned users are removed and others are
     * assigned to this group's profile.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View v = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        CheckBox cbAssign = (CheckBox) v.findViewById(R.id.cbUser);
        final Cursor cursor = getChild(groupPosition, childPosition);
        final long groupId = getGroupId(groupPosition);
        final long childId = getChildId(groupPosition, childPosition);
        final boolean assigned = cursor.getInt(cursor.getColumnIndex("IsChecked")) != 0;
        cbAssign.setChecked(assigned);
        cbAssign.setSelected(true);

        cbAssign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (assigned) {
                    TimeProfilesManagement.deleteUserAssignment(childId);
                } else {
                    TimeProfilesManagement.assignUserToProfile(childId, groupId);
                }
                getCursor().requery();
            }
        });
        return v;
    }

    /**
     * The user id is aliased to _id because the tree adapter takes child ids from that column.
     */
    @Override
    protected Cursor getChildrenCursor(Cursor groupCursor) {
        /*
         * Given the group, we return a cursor for all the children within that
         * group
         */
        String[] projection = {
                "UserId _id",
                "Name",
                "IsChecked"
        };
        Uri uri = TimeProviderHelper.userUri(groupCursor.getLong(groupCursor.getColumnIndex("_id")));
        Cursor usrCur = context.getContentResolver().query(uri, projection,
                null, null, null);
        return usrCur;
    }

    /**
     * The id -1 marks a placeholder "add new" group: its profile section is hidden, and the name
     * dialog creates a profile instead of renaming one. It is not reassigned anywhere in this
     * class.
     */
    private static long newProfileId = -1;

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        View v = super.getGroupView(groupPosition, isExpanded, convertView, parent);

        final long groupId = getGroupId(groupPosition);
        View parentV = v.findViewById(R.id.time_profile_group);
        View tvAddNew = v.findViewById(R.id.tvAddNew);
        final View ivDel = v.findViewById(R.id.ivDelete);
        final View ivRename = v.findViewById(R.id.ivRename);
        final View ivTimeConfigure = v.findViewById(R.id.ivTimeConfigure);
        final View ivResetTimer = v.findViewById(R.id.ivResetTimer);

        TextView tvSelectedUsers = (TextView) v.findViewById(R.id.tvSelectedUsers);

        // Name, IsDefault and selUsers are read from the group cursor already placed on this
        // group, and the click handlers keep these values from bind time.
        final Cursor cursor = getGroup(groupPosition);
        final String profileName = cursor.getString(cursor.getColumnIndex("Name"));
        final boolean isDefault = cursor.getInt(cursor.getColumnIndex("IsDefault")) != 0;

        String userAssignment = cursor.getString(cursor.getColumnIndex("selUsers"));
        tvSelectedUsers.setText(userAssignment);

        tvSelectedUsers.setSelected(true);

        // Only the time_profile_group section is hidden for the placeholder group; the other views
        // keep their state.
        if (groupId == newProfileId) {
            parentV.setVisibility(View.GONE);
        } else {
            parentV.setVisibility(View.VISIBLE);
        }
        // The default profile cannot be deleted or renamed; INVISIBLE keeps the row layout in
        // place, where GONE would shift it.
        ivDel.setVisibility(isDefault ? View.INVISIBLE : View.VISIBLE);
        ivRename.setVisibility(isDefault ? View.INVISIBLE : View.VISIBLE);

        // The dialog creates a profile only when this row is the -1 placeholder; on any other row
        // it renames that profile, with the new-profile text filled in.
        tvAddNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newProfileName = context.getResources().getText(R.string.new_time_profile).toString();
                showProfileNameDialog(groupId, newProfileName);
            }
        });

        // Deletion asks for confirmation with the profile name put into the message, and refreshes
        // the list only after Yes.
        ivDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setTitle(android.R.string.dialog_alert_title);
                alert.setMessage(String.format((String) context.getText(R.string.delete_profile_msg), profileName));
                alert.setPositiveButton(context.getResources().getText(android.R.string.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                TimeProfilesManagement.deleteProfile(groupId);
                                getCursor().requery();
                            }
                        });
                alert.setNegativeButton(context.getResources().getText(android.R.string.no), null);
                alert.show();
            }
        });

        ivRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProfileNameDialog(groupId, profileName);
            }
        });

        // Opens usage details for this profile, passing its id under bundle_profile_id.
        ivResetTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UsageDetailsActivity.class);
                intent.putExtra("bundle_profile_id", groupId);
                context.startActivity(intent);
            }
        });

        // Opens the calendar screen with this profile's id and name so that its time rules can be
        // set.
        ivTimeConfigure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CalendarActivity.class);
                intent.putExtra("PrfId", groupId);
                intent.putExtra("PrfName", profileName);
                context.startActivity(intent);
            }
        });
        return v;
    }


    /**
     * For the placeholder, the default name is only a hint and is used when the field is left
     * empty. For an existing profile, the field is prefilled and the name is renamed to whatever
     * is entered, even empty text.
     */
    public void showProfileNameDialog(final long profileId, final String defaultName) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        final EditText edProfileName = new EditText(context);
        if (profileId == newProfileId) {
            edProfileName.setHint(defaultName);
        } else {
            edProfileName.setText(defaultName);
        }
        alert.setView(edProfileName);
        alert.setTitle(R.string.time_profile_name);
        alert.setPositiveButton(context.getResources().getText(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String newName = edProfileName.getText().toString();
                        if (profileId == newProfileId) {
                            if (newName.length() == 0) {
                                newName = defaultName;
                            }
                            TimeProfilesManagement.createProfile(newName, context);
                        } else {
                            TimeProfilesManagement.renameProfile(profileId, newName);
                        }
                        getCursor().requery();
                    }
                });
        alert.show();
    }
}
