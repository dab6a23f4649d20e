package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Base of every screen. onCreate sets the subclass's layout through the setContentView() hook and
 * sets up the toolbar; Up leads to the first class of getParentClassNamesArray() that the
 * ParentActivityChecker can reach.
 */
public abstract class MivorioActivity extends AppCompatActivity {
    private static final String TAG = "MivorioActivity";
    // The banner is loaded again once the screen has settled.
    private static final long DELAYED_AD_LOAD_MILLIS = 1000;
    private final Handler handler = new Handler();
    private final Runnable delayedAdLoad = new Runnable() {
        public void run() {
            onDelayedAdLoad();
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        ActionBar toolbar = getSupportActionBar();
        if (toolbar != null) {
            if (isToolbarEnabled()) {
                toolbar.setDisplayHomeAsUpEnabled(isParentReachable());
            } else {
                toolbar.hide();
            }
        }
    }

    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The subclass's onCreate has finished here, so the swatch is not painted over.
        TypedValue value = new TypedValue();
        if (getTheme().resolveAttribute(R.attr.colorPrimary, value, true)) {
            int background = value.data;
            int text = (Color.red(background) * 299 + Color.green(background) * 587 + Color.blue(background) * 114) / 1000 < 128 ? Color.WHITE : Color.BLACK;
            onToolbarSwatchReady(background, text);
        }
        handler.postDelayed(delayedAdLoad, DELAYED_AD_LOAD_MILLIS);
    }

    protected void onResume() {
        super.onResume();
        Log.i(TAG, getActivityTypeForAnalytics() + ": " + getActivityTitleForAnalytics());
    }

    protected void onDestroy() {
        handler.removeCallbacks(delayedAdLoad);
        super.onDestroy();
    }

    /** Sets the screen's layout; onCreate calls it before the subclass looks up its views. */
    protected abstract void setContentView();

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected void setToolbarTitle(int resId) {
        setTitle(resId);
    }

    protected boolean isDetailActivity() {
        return false;
    }

    protected boolean isParentReachable() {
        return false;
    }

    public String[] getParentClassNamesArray() {
        return new String[0];
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected String getActivityTypeForAnalytics() {
        return "";
    }

    protected String getActivityTitleForAnalytics() {
        return String.valueOf(getTitle());
    }

    /** Called once the screen has settled, to load its banner again. */
    public void onDelayedAdLoad() {
    }

    /** Receives the toolbar's background and text colours; -1 means none. */
    protected void onToolbarSwatchReady(int backgroundColor, int textColor) {
    }

    protected boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean showToolbarItems) {
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            Class<? extends Activity> parent = ParentActivityChecker.findParent(this);
            Intent intent = new Intent(this, parent);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Tells whether a screen's parent, named in getParentClassNamesArray(), can be opened. */
    public static class ParentActivityChecker {
        public boolean isReachable(MivorioActivity activity, String style) {
            return findParent(activity) != null;
        }

        // The first named class that is an Activity other than the asking screen.
        static Class<? extends Activity> findParent(MivorioActivity activity) {
            for (String name : activity.getParentClassNamesArray()) {
                try {
                    Class<?> parent = Class.forName(name);
                    if (Activity.class.isAssignableFrom(parent) && parent != activity.getClass()) {
                        return parent.asSubclass(Activity.class);
                    }
                } catch (ClassNotFoundException e) {
                }
            }
            return null;
        }
    }
}
