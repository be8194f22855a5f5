package com.dalnolor.zentaza;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Contact support: hands a mail to the support address (with an optional subject and body) to the
 * mail app, then closes.
 */
public class ContactActivity extends AppCompatActivity {
    static final String EXTRA_BODY = "body";
    static final String EXTRA_SUBJECT = "subject";

    public static void start(Context context, String body, int subjectRes) {
        Intent intent = new Intent(context, ContactActivity.class);
        intent.putExtra(EXTRA_BODY, body);
        intent.putExtra(EXTRA_SUBJECT, context.getString(subjectRes));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String subject = getIntent().getStringExtra(EXTRA_SUBJECT);
        Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{Utility.SUPPORT_EMAIL});
        email.putExtra(Intent.EXTRA_SUBJECT, subject != null ? subject : getString(R.string.app_name));
        String body = getIntent().getStringExtra(EXTRA_BODY);
        if (body != null) email.putExtra(Intent.EXTRA_TEXT, body);
        try {
            startActivity(email);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, Utility.SUPPORT_EMAIL, Toast.LENGTH_LONG).show();
        }
        finish();
    }
}
