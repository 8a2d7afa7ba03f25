/*
 * Shows the app name followed by its version name, and starts WizardActivity when the intro button
 * is tapped.
 */
package ralroren.ekranda.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import ralroren.ekranda.R;

/**
 * About screen: the app's name and version, and a button that opens the intro again.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Starts empty, so if the lookup fails the text is still the app name followed by a space.
        String version = "";
        try {
            // Flags 0 ask for the basic package info, which already holds versionName.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.aboutVersionText)).setText(getString(R.string.app_name) + " " + version);
        findViewById(R.id.aboutIntroButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without "main_activity" the intro shows its close button.
                startActivity(new Intent(AboutActivity.this, WizardActivity.class));
            }
        });
    }
}
