/*
 * Shows the app's information screen: the activity inflates the info layout, sets the action bar
 * title with an Up arrow, then hands its root view to showInfo. showInfo puts the app name and
 * version in the title and wires four clickable views, each starting an external intent: an email
 * chooser, two web pages and a Twitter profile. Because showInfo is static and takes the activity
 * and view as arguments, it works against any view containing these ids. Up navigation returns
 * explicitly to MyMainActivity.
 */
package com.p4g.FiresLibrary;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

public class Info extends AppCompatActivity {

    TextView bomURL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info);

        getSupportActionBar().setTitle("Information");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // android.R.id.content is the container holding the layout just set, so showInfo finds the
        // info layout's ids inside it; setContentView must come first.
        showInfo(this, findViewById(android.R.id.content));
    }

    /**
     * Fills in the info layout inside view and handles its clicks; InfoFragment shows it the same way.
     */
    static void showInfo(final Activity activity, View view) {
        TextView title = (TextView)view.findViewById(R.id.title);
        // Add the version number to the title.
        String version = "";
        try {
            // If the package lookup fails, version stays empty and the title is just the app name;
            // with versionName "2.1" the title becomes "<app name> - Version 2.1".
            version =" - Version " +  activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;

        } catch (PackageManager.NameNotFoundException e) {

        }
        title.setText(activity.getString(R.string.app_name)+version);

        Button email = (Button)view.findViewById(R.id.email);
        email.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Send an email to the feedback mailbox
                Intent emailIntent = new Intent(Intent.ACTION_SEND);

                // EXTRA_EMAIL expects an array of recipient addresses rather than a single string.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, (new String[]{"feedback@mail.example", ""} ));

                // Add the name of the app to the subject line and the version number if there is one.
                String subject = "";
                try {
                    // The subject falls back to the bare app name when the lookup fails, and is
                    // later prefixed with "Feedback for ".
                    subject = activity.getString(R.string.app_name)+" - Version " +  activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;

                } catch (PackageManager.NameNotFoundException e) {
                    subject = activity.getString(R.string.app_name);
                }


                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for "+subject);

                // The message/rfc822 type limits the offered apps to those that handle email
                // messages.
                emailIntent.setType("message/rfc822");
                // createChooser shows the app picker every time instead of using a default
                // handler.
                activity.startActivity(Intent.createChooser(emailIntent, "Title:"));
            }
        });

        final TextView p4gURL = (TextView)view.findViewById(R.id.p4gURL);
        p4gURL.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                String url = "http://"+p4gURL.getText();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                activity.startActivity(i);
            }
        });

        TextView privacyPolicy = (TextView)view.findViewById(R.id.privacypolicy);
        privacyPolicy.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                String url = "https://"+activity.getString(R.string.privacy_policy);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                activity.startActivity(i);
            }
        });

        TextView twitter = (TextView)view.findViewById(R.id.twitter);
        twitter.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                String url = "http://www.twitter.com/example_account";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                activity.startActivity(i);
            }
        });

    }

    /**
     * Navigate up to the main activity when home is selected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // navigateUpTo returns to MyMainActivity; returning true consumes the event, and
                // every other item goes to super.
                NavUtils.navigateUpTo(this, new Intent(this, MyMainActivity.class));
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }


}
