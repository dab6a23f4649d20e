package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Process;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Base of the playlist screen tests: opens a screen the way a user does (the start screen lists it, a tap opens it)
 * and drives it. The screen's AudioService bind is answered by a real AudioService, and deliver() hands it the
 * intents the screen starts for it; intents for other services are kept in started. The screen's shipped asset
 * tracks play with ShadowMediaPlayer and give their own ID3 tags through ShadowMediaMetadataRetriever.
 * Managed dialogs run as on a device (ManagedDialogs); the otherwise unused instrumented package gives these tests
 * a Robolectric sandbox of their own, since in a shared one activities keep the shadow an earlier test gave them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaylistScreenTestSupport.ManagedDialogs.class, instrumentedPackages = "playlist.screen.tests")
abstract class PlaylistScreenTestSupport {
    static final String PKG = "com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers.";
    /** Play time the shadow player gives every track, in ms. */
    static final int DURATION = 2000;

    final Application app = RuntimeEnvironment.getApplication();
    String screen;
    AudioService audioService;
    /** Intents for services other than AudioService, in the order the screen started them. */
    final List<Intent> started = new ArrayList<Intent>();
    ActivityController<? extends Activity> controller;
    Activity activity;

    /**
     * Taps the screen (e.g. "Audio297878") on the start screen and opens what the tap starts, with the extras given
     * (or null), as on a fresh install with a fresh AudioService. Given tracks, the service already holds a list of
     * them under the screen's id, as when the user comes back to the screen, and the screen takes that list.
     */
    Activity open(String screen, Intent extras, AudioItem... tracks) throws Exception {
        this.screen = screen;
        started.clear();
        app.getSharedPreferences(PKG + "AudioActivity", 0).edit().clear().commit();
        audioService = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), audioService.onBind(new Intent()));
        registerTracks();
        if (tracks.length > 0) {
            Playlist playlist = new Playlist(new ArrayList<AudioItem>(Arrays.asList(tracks)));
            playlist.id = PKG + screen;
            playlist.folder = folder();
            audioService.setPlaylist(playlist);
        }
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.screen_list);
        shadowOf(list).performItemClick(Arrays.asList(app.getResources().getStringArray(R.array.main_screens)).indexOf(screen));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull(screen, intent);
        if (extras != null) intent.putExtras(extras);
        controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        activity = controller.get();
        deliver();
        return activity;
    }

    /** Every track plays DURATION ms; an asset's descriptor is named by its path, under which its tags are registered. */
    private void registerTracks() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        Map<Long, String> paths = new HashMap<Long, String>();
        DataSource.setFileDescriptorTransform((fd, offset) -> paths.getOrDefault(offset, "fd@" + offset));
        int[] keys = {MediaMetadataRetriever.METADATA_KEY_TITLE, MediaMetadataRetriever.METADATA_KEY_ARTIST,
                MediaMetadataRetriever.METADATA_KEY_ALBUM, MediaMetadataRetriever.METADATA_KEY_YEAR};
        for (String file : array("track_files")) {
            String path = folder() + "/" + file;
            try (AssetFileDescriptor afd = app.getAssets().openFd(path)) {
                paths.put(afd.getStartOffset(), path);
            }
            String[] tags = id3(file);
            for (int i = 0; i < keys.length; i++) {
                if (tags[i] != null) ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(path), keys[i], tags[i]);
            }
        }
    }

    /** Makes the tags of a shipped track unreadable. */
    void failTags(String file) {
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(folder() + "/" + file), new IllegalArgumentException("unreadable"));
    }

    /** Title, artist, album and year from the ID3v2.3 frames TIT2, TPE1, TALB and TYER of a shipped track; null where absent. */
    String[] id3(String file) throws Exception {
        byte[] data;
        try (InputStream in = app.getAssets().open(folder() + "/" + file)) {
            data = in.readAllBytes();
        }
        List<String> ids = Arrays.asList("TIT2", "TPE1", "TALB", "TYER");
        String[] tags = new String[4];
        int end = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | data[9] & 0x7f);
        for (int p = 10; p + 10 < end && data[p] != 0; ) {
            int size = (data[p + 4] & 0xff) << 24 | (data[p + 5] & 0xff) << 16 | (data[p + 6] & 0xff) << 8 | data[p + 7] & 0xff;
            int slot = ids.indexOf(new String(data, p, 4, "ISO-8859-1"));
            if (slot >= 0) {
                tags[slot] = new String(data, p + 11, size - 1, data[p + 10] == 0 ? "ISO-8859-1" : "UTF-16").replace("\0", "");
            }
            p += 10 + size;
        }
        return tags;
    }

    /** Grants or takes back WRITE_SETTINGS, which Settings.System.canWrite reads from the app ops. */
    void setCanWriteSettings(boolean allowed) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(),
                app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /** The screen's asset folder, e.g. "Audio297878/playlist_779847_647135_297878". */
    String folder() {
        return screen + "/playlist_779847_647135_" + screen.substring(5);
    }

    /** The screen's resource array of that suffix, e.g. "track_titles". */
    String[] array(String suffix) {
        return app.getResources().getStringArray(app.getResources().getIdentifier(screen + "_" + suffix, "array", app.getPackageName()));
    }

    String string(int id, Object... args) {
        return activity.getString(id, args);
    }

    void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Lets time pass on the main looper, e.g. for playback positions. */
    void idleFor(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
        idle();
    }

    /** Idles the main looper until done, for work on other threads such as AsyncTasks. */
    void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
    }

    /** Hands the services the screen started to them: AudioService intents to the service, others to started. */
    void deliver() {
        idle();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; idle()) {
            if (AudioService.class.getName().equals(intent.getComponent().getClassName())) {
                audioService.onStartCommand(intent, 0, 1);
            } else {
                started.add(intent);
            }
        }
    }

    void click(int viewId) {
        activity.findViewById(viewId).performClick();
        deliver();
    }

    boolean clickMenu(int itemId) {
        boolean handled = shadowOf(activity).clickMenuItem(itemId);
        deliver();
        return handled;
    }

    View row(int position) {
        return ((RecyclerView) activity.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(position).itemView;
    }

    void tapRow(int position) {
        row(position).performClick();
        deliver();
    }

    /** The context menu a long press on a row opens, built by the screen through the adapter. */
    Menu contextMenu(int position) throws Exception {
        Menu menu = (Menu) Class.forName("com.android.internal.view.menu.ContextMenuBuilder").getConstructor(Context.class).newInstance(activity);
        row(position).createContextMenu((ContextMenu) menu);
        return menu;
    }

    /** Picks the row's context menu item of that title. */
    boolean clickContextItem(int position, int titleId) throws Exception {
        Menu menu = contextMenu(position);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (string(titleId).contentEquals(item.getTitle())) {
                boolean handled = activity.onContextItemSelected(item);
                deliver();
                return handled;
            }
        }
        throw new AssertionError("no context item " + string(titleId));
    }

    String text(int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String dialogMessage() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the latest dialog, an AlertDialog. */
    void pressDialogButton(int which) {
        ((AlertDialog) dialog()).getButton(which).performClick();
        deliver();
    }

    /** Turns the device: the screen is recreated from its saved state, managed dialogs included. */
    void rotate() {
        controller.recreate();
        activity = controller.get();
        deliver();
    }

    /**
     * Robolectric's ShadowActivity keeps showDialog's dialogs itself: it prepares each only once and does not save
     * them across recreation. This shadow lets Activity's own managed dialogs run, as on a device.
     */
    @Implements(Activity.class)
    public static class ManagedDialogs extends ShadowActivity {
        @RealObject
        private Activity real;

        @Implementation
        protected boolean showDialog(int id, Bundle args) {
            return reflector(DirectDialogs.class, real).showDialog(id, args);
        }

        @Implementation
        protected void dismissDialog(int id) {
            reflector(DirectDialogs.class, real).dismissDialog(id);
        }

        @Implementation
        protected void removeDialog(int id) {
            reflector(DirectDialogs.class, real).removeDialog(id);
        }
    }

    @ForType(Activity.class)
    interface DirectDialogs {
        @Direct
        boolean showDialog(int id, Bundle args);

        @Direct
        void dismissDialog(int id);

        @Direct
        void removeDialog(int id);
    }
}
