/*
 * Base activity that, on every setContentView(int), finds R.id.toolbar in the new layout, installs
 * it as the support action bar, and hides its title and up arrow. Any layout used with it
 * therefore needs a Toolbar with that id.
 */
package com.ralreren.albatross.activity.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.ralreren.albatross.R;

public class ToolBarActivity extends AppCompatActivity {

    protected Toolbar toolbar;

    @Override protected void onCreate(Bundle savedInstanceState) {super.onCreate(savedInstanceState);}

    @Override public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initToolbar();
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }catch (Exception e) {}
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }
}
