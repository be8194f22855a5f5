package com.dalnolor.zentaza;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The contact screen: the parent writes a message, which is handed to an email app addressed to
 * the support address.
 */
public class ContactActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact);
        setTitle(R.string.menu_contactUs);
        final EditText message = findViewById(R.id.contact_message);
        findViewById(R.id.contact_send).setOnClickListener(v -> {
            sendFeedback(this, message.getText().toString(), R.string.menu_contactUs);
            finish();
        });
    }

    /** Opens an email app with the message to the support address; subjectRes is the subject. */
    public static void sendFeedback(Context context, String text, int subjectRes) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Utility.supportEmail));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(subjectRes));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.contact_no_email_app, Toast.LENGTH_LONG).show();
        }
    }
}
