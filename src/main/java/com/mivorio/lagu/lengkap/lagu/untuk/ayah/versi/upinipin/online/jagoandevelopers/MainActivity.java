/*
 * Each entry of R.array.main_screens is a key used twice: its title comes from the string resource
 * named after it, and a tap starts the class named the package plus "." plus the entry, so both
 * must exist for every entry.
 */
package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The start screen: lists the screens of R.array.main_screens by their titles and opens the one
 * tapped. It is the parent that Up leads to.
 */
public class MainActivity extends MivorioActivity {
    private String[] screens;

    public void onCreate(Bundle savedInstanceState) {
        // Must come first, because the base onCreate sets R.layout.main through the
        // setContentView() hook, and findViewById below needs that layout.
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.app_name);
        screens = getResources().getStringArray(R.array.main_screens);
        String[] titles = new String[screens.length];
        for (int i = 0; i < screens.length; i++) {
            // For an entry X this looks up "X_activity_title"; an unknown name gives identifier 0
            // and getString throws.
            titles[i] = getString(getResources().getIdentifier(screens[i] + "_activity_title", "string", getPackageName()));
        }
        ListView list = (ListView) findViewById(R.id.screen_list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes screens, since titles was built in the same order.
                startActivity(new Intent().setClassName(MainActivity.this, getPackageName() + "." + screens[position]));
            }
        });
    }

    protected void setContentView() {
        setContentView(R.layout.main);
    }

    /**
     * ParentActivityChecker takes the first class here that is an Activity other than this one.
     */
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }
}
