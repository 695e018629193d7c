/*
 * Shows the about screen. Once AndroidAnnotations has injected the views, it installs the layout's
 * toolbar as the action bar with an empty title and writes a fixed version label. The up button
 * returns to the parent activity.
 */
package io.mitara.batterycalibration;

import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_about)
public class AboutActivity extends AppCompatActivity {

    /**
     * Injected after the layout is set, so it is usable only from onAfterViews onward, not in
     * onCreate.
     */
    @ViewById(R.id.about_tv_version)
    TextView tvVersion;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    Toolbar toolbar;

    @AfterViews
    void onAfterViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        tvVersion.setText("Version 1.5");
    }

    @Click(R.id.home)
    void onClick_upButton() {
        // navigateUpFromSameTask goes to the parent activity declared for this activity in the
        // manifest.
        NavUtils.navigateUpFromSameTask(this);
    }
}
