/*
 * Robolectric tests that drive ActivityHome through its navigation drawer and the Home, Profile,
 * Language, About and Logout entries. Each test stores a signed-in account, builds the activity,
 * then opens the drawer and clicks an entry by position, which swaps the fragment in containerHome
 * or opens a dialog. The main looper only runs when idled, so every UI step is followed by an idle
 * or a clock advance, and asynchronous work such as web service calls, uploads and Picasso loads
 * is awaited with waitUntil and a condition. Results are read from views, toasts and dialogs
 * through Robolectric shadows, from preferences through MyAccount, and from the web service by
 * signing in again with ali().
 */
package com.brisaro.eventapple;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brisaro.eventapple.model.MyAccount;
import com.brisaro.indoorpin.sdk.IndoorPinService;
import com.parse.ParseUser;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The home screen, its drawer and the drawer's five entries. */
public class HomeTest extends AppTestCase {

    /** Visitor 1 of the stand-in's data; with full, also the profile fields a sign-in that returns them leaves. */
    private static ActivityHome homeOfAli(boolean full) {
        // The account must be stored before the activity is built, because setup() runs the whole
        // lifecycle through resume at once.
        storeAccount(1, "Ali", "Yilmaz", "ali@example.com");
        if (full) {
            // These are the same keys the profile form is checked against in
            // profileShowsTheAccountAndSaveUpdatesTheVisitor; commit() writes them synchronously,
            // so they are in place before setup below.
            RuntimeEnvironment.getApplication().getSharedPreferences("Jeybo", 0).edit().putString("phone", "+905551110001")
                    .putString("company", "Acme Mobile").putString("position", "Developer").putString("gender", "M")
                    .putString("date_of_birth", "1990-04-12").putString("image", "http://localhost/img/visitor_ali.png").commit();
        }
        // After setup() returns, work it posted to the main looper has not run yet; the idle that
        // follows runs it before the caller looks at the screen.
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        ShadowLooper.idleMainLooper();
        return home;
    }

    /** The drawer's slide is run to its end on the clock. */
    private static void settle(ActivityHome home) {
        // Advancing the clock two seconds lets the slide's time run out; computeScroll is normally
        // called while drawing, so calling it here lets the drawer's drag helper reach its end,
        // and the last idle runs what the finished slide posted.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        home.findViewById(R.id.drawer_layout).computeScroll();
        ShadowLooper.idleMainLooper();
    }

    /** The top-left icon opens the drawer. */
    private static ListView openDrawer(ActivityHome home) {
        // isDrawerOpen below only turns true once settle has run the slide to its end.
        home.findViewById(R.id.layoutLeftDraver).performClick();
        settle(home);
        // The fragment's root view is the ListView of entries, which callers click by index.
        NavigationDrawerFragment nav = (NavigationDrawerFragment) home.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        assertTrue(nav.isDrawerOpen());
        return (ListView) nav.getView();
    }

    /**
     * Entry indices follow the drawer's order: 0 Home, 1 Profile, 2 Language, 3 About, 4 Logout.
     * The idle lets the click's fragment transaction commit, and the view returned is that of
     * whatever fragment then sits in containerHome.
     */
    private static View pick(ActivityHome home, int entry) {
        ListView list = openDrawer(home);
        // Child view, position and id are all given as the entry index.
        list.performItemClick(list.getChildAt(entry), entry, entry);
        ShadowLooper.idleMainLooper();
        return home.getSupportFragmentManager().findFragmentById(R.id.containerHome).getView();
    }

    /**
     * Sets the text in one step, with no key events.
     */
    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /**
     * Reads the whole body at that URL into memory, so the stored picture can be compared byte for
     * byte with the file that was picked.
     */
    private static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Signs visitor 1 in again at the web service and returns the "visitor" object of its answer,
     * so a test sees what the service stored rather than what the device cached.
     */
    private static JSONObject ali() throws Exception {
        return ask("visitor_login.php", "{\"email\":\"ali@example.com\",\"password\":\"ali12345\"}").getJSONObject("visitor");
    }

    /** Waits until Picasso shows a picture of that width; its dispatcher hands results on in 200 ms batches of the clock. */
    private static void waitShown(String what, ImageView view, int width) {
        // Each poll advances the clock 100 ms, so a 200 ms batch arrives within two polls; only a
        // BitmapDrawable of exactly the given width counts, so a placeholder or an earlier picture
        // of another width does not.
        waitUntil(what, () -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Drawable d = view.getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == width;
        });
    }

    @Test
    public void homeOpensWithTheThreeTabsAndTheDrawerHasFiveEntries() {
        ActivityHome home = homeOfAli(false);
        Object first = home.getSupportFragmentManager().findFragmentById(R.id.containerHome);
        assertTrue(first instanceof FragmentMenu1);
        // FragmentMenu1.indicator is read as a static field; its first child is the group that
        // holds one view per tab.
        ViewGroup tabs = (ViewGroup) FragmentMenu1.indicator.getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        int[] titles = { R.string.tab1, R.string.tab2, R.string.tab3 };
        for (int i = 0; i < 3; i++) {
            // Each tab's title TextView sits two levels down: the tab, its first child group, then
            // that group's first child.
            View title = ((ViewGroup) ((ViewGroup) tabs.getChildAt(i)).getChildAt(0)).getChildAt(0);
            assertEquals(home.getString(titles[i]), ((TextView) title).getText().toString());
        }

        ListView list = openDrawer(home);
        String[] entries = { "Home", "Profile", "Language", "About", "Logout" };
        assertEquals(5, list.getChildCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(entries[i], ((TextView) list.getChildAt(i)).getText().toString());
        }
        // Home: a fresh FragmentMenu1 under its tag, and the drawer closes.
        list.performItemClick(list.getChildAt(0), 0, 0);
        settle(home);
        // Looking the fragment up by tag and comparing it with assertNotSame shows that Home puts
        // in a new FragmentMenu1 instead of keeping the first one.
        Object again = home.getSupportFragmentManager().findFragmentByTag("FragmentMenu1");
        assertTrue(again instanceof FragmentMenu1);
        assertNotSame(first, again);
        assertFalse(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(list));
    }

    @Test
    public void profileShowsTheAccountAndSaveUpdatesTheVisitor() throws Exception {
        // With full set, every profile field has a stored value, so the form opens completely
        // filled in.
        ActivityHome home = homeOfAli(true);
        View p = pick(home, 1);
        // The full name field shows first name and surname joined by one space.
        assertEquals("Ali Yilmaz", text(p, R.id.editTextProfileFullName));
        assertEquals("ali@example.com", text(p, R.id.editTextProfileEmail));
        assertEquals("+905551110001", text(p, R.id.editTextProfilePhone));
        assertEquals("Acme Mobile", text(p, R.id.editTextProfileCompany));
        assertEquals("Developer", text(p, R.id.editTextProfilePosition));
        assertEquals("1990-04-12", text(p, R.id.editTextProfileFullNameDateOfBirth));
        Spinner gender = (Spinner) p.findViewById(R.id.spinnerGender);
        // The stored gender "M" is shown as "Male" in the spinner.
        assertEquals("Male", gender.getSelectedItem());

        type(p, R.id.editTextProfileFullName, "Ali Yildiz");
        type(p, R.id.editTextProfilePhone, "+905559998877");
        type(p, R.id.editTextProfilePosition, "Team Lead");
        // Spinner position 0 is saved as "F", as the service's answer below shows.
        gender.setSelection(0);
        p.findViewById(R.id.editTextProfileFullNameDateOfBirth).performClick();
        ShadowLooper.idleMainLooper();
        // Clicking the date field shows a DatePickerFragment under the tag "datePicker"; its
        // dialog opens on the stored date, with the month zero-based, so the stored fourth month
        // reads as 3.
        DatePickerDialog picker = (DatePickerDialog) ((FragmentMenu2Profile.DatePickerFragment) home.getSupportFragmentManager()
                .findFragmentByTag("datePicker")).getDialog();
        assertEquals(1990, picker.getDatePicker().getYear());
        assertEquals(3, picker.getDatePicker().getMonth());
        // updateDate also takes a zero-based month: after the positive button, month 2 is written
        // as 3 in the field's year/month/day slash form, with no zero padding.
        picker.updateDate(1991, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("1991/3/5", text(p, R.id.editTextProfileFullNameDateOfBirth));

        // Saving is asynchronous; the "success" toast marks its end.
        p.findViewById(R.id.buttonProfileSave).performClick();
        waitUntil("the saved profile", () -> "success".equals(ShadowToast.getTextOfLatestToast()));
        // The service splits the full name at its space into name and surname, and keeps the date
        // in a dash form with zero-padded month and day.
        JSONObject v = ali();
        assertEquals("Ali Yildiz +905559998877 Acme Mobile Team Lead F 1991-03-05", v.getString("name") + " " + v.getString("surname") + " "
                + v.getString("phone") + " " + v.getString("company") + " " + v.getString("position") + " " + v.getString("gender") + " "
                + v.getString("date_of_birth"));
        // MyAccount reads the device's own copy, which after the save holds the new values, with
        // the date kept in the field's slash form.
        MyAccount a = new MyAccount();
        assertEquals("Yildiz +905559998877 Team Lead F 1991/3/5", a.getSurname(home) + " " + a.getPhone(home) + " " + a.getPosition(home)
                + " " + a.getGender(home) + " " + a.getDate_of_birth(home));
    }

    @Test
    public void profileWithAMissingFieldShowsItsErrorAndSendsNothing() throws Exception {
        // Without full, only name and e-mail are stored, so phone, company, position and date
        // start empty.
        ActivityHome home = homeOfAli(false);
        View p = pick(home, 1);
        View save = p.findViewById(R.id.buttonProfileSave);
        // With one word in the full name, save stops at error_3.
        type(p, R.id.editTextProfileFullName, "Ali");
        save.performClick();
        assertEquals(home.getString(R.string.error_3), ShadowToast.getTextOfLatestToast());
        // With two words the name check passes and the next check fails with error_7, while phone,
        // company and position are still empty.
        type(p, R.id.editTextProfileFullName, "Ali Yilmaz");
        save.performClick();
        assertEquals(home.getString(R.string.error_7), ShadowToast.getTextOfLatestToast());
        type(p, R.id.editTextProfilePhone, "+905559998877");
        type(p, R.id.editTextProfileCompany, "Acme Mobile");
        type(p, R.id.editTextProfilePosition, "Developer");
        save.performClick();
        // With phone, company and position filled in, the empty date field gives error_10.
        assertEquals(home.getString(R.string.error_10), ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper();
        // No progress dialog appeared and the stored phone is unchanged, so none of the three
        // failing saves reached the web service.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertEquals("+905551110001", ali().getString("phone"));

        // With every field filled in while the web service is down, the wait ends with the error.
        type(p, R.id.editTextProfileFullNameDateOfBirth, "1990/4/12");
        // From here update_visitor.php fails; the save must end with a toast starting "error : "
        // and with its progress dialog no longer showing.
        down("/ws/update_visitor.php");
        save.performClick();
        waitUntil("the error", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("error : "));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theDatePickerIsRestoredWhenTheScreenIsRecreated() {
        storeAccount(1, "Ali", "Yilmaz", "ali@example.com");
        // The controller is kept because recreate() is called on it: it saves state, destroys the
        // activity and builds a new ActivityHome from that state.
        ActivityController<ActivityHome> home = Robolectric.buildActivity(ActivityHome.class).setup();
        ShadowLooper.idleMainLooper();
        pick(home.get(), 1).findViewById(R.id.editTextProfileFullNameDateOfBirth).performClick();
        ShadowLooper.idleMainLooper();
        home.recreate();
        ShadowLooper.idleMainLooper();
        // The fragment manager of the new activity brings the DatePickerFragment back under its
        // tag, and its dialog is showing again.
        DialogFragment picker = (DialogFragment) home.get().getSupportFragmentManager().findFragmentByTag("datePicker");
        assertTrue(picker.getDialog().isShowing());
    }

    /** The phone's media store, as far as the gallery's answer needs it: the row of the picked picture. */
    public static class Gallery extends ContentProvider {
        /**
         * File path returned for picture 42; static because Robolectric creates the provider
         * instance itself, so mediaPicture42 sets the path before registering the class.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One column, DATA, holding the file path; only a first selection argument of "42"
            // gets a row, any other id gets an empty cursor.
            MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
            if ("42".equals(args[0])) {
                c.addRow(new Object[] { path });
            }
            return c;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri reports the JPEG type, whatever it names.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The media store holds picture 42, a 40 x 30 JPEG; returns its file. */
    private static File mediaPicture42(ActivityHome home) throws Exception {
        // A blank 40 x 30 RGB picture written with ImageIO into the activity's cache directory;
        // its bytes are later compared with what the web service stored.
        File jpg = new File(home.getCacheDir(), "IMG_0042.jpg");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        Gallery.path = jpg.getPath();
        // "media" is MediaStore's authority, so queries on media store content URIs reach
        // Gallery.query.
        Robolectric.setupContentProvider(Gallery.class, "media");
        return jpg;
    }

    /** The picture tap asks for a JPEG document; the picker answers with that one, and the upload ends. */
    private static void pickPicture(ActivityHome home, View p, Uri document) {
        p.findViewById(R.id.imageProfilePicture).performClick();
        // The shadow records the intent of the started activity instead of starting anything, and
        // it must ask for a document of type image/jpeg.
        Intent asked = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, asked.getAction());
        assertEquals("image/jpeg", asked.getType());
        // The result is delivered to that same request with RESULT_OK and the document Uri, as the
        // system picker would.
        shadowOf(home).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(document));
        // The latest dialog right after the result is taken as the upload's progress dialog; its
        // hiding marks the upload's end.
        Dialog uploading = ShadowDialog.getLatestDialog();
        waitUntil("the upload", () -> !uploading.isShowing());
    }

    /** Save, then the URL of the visitor's picture at the web service. */
    private static String savedPicture(ActivityHome home, View p) throws Exception {
        p.findViewById(R.id.buttonProfileSave).performClick();
        // The picture's URL reaches the visitor's record only with the profile save, and it must
        // start with lk_profile_image_url_base.
        waitUntil("the saved profile", () -> "success".equals(ShadowToast.getTextOfLatestToast()));
        String url = ali().getString("image");
        assertTrue(url, url.startsWith(home.getString(R.string.lk_profile_image_url_base)));
        return url;
    }

    @Test
    public void pickedPictureIsUploadedAndShownFromTheProfileBase() throws Exception {
        ActivityHome home = homeOfAli(true);
        View p = pick(home, 1);
        File jpg = mediaPicture42(home);
        // The document id "image:42" from the media documents provider names picture 42 of the
        // media store, the one row Gallery answers with.
        pickPicture(home, p, DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:42"));
        // Three seconds of clock let the loading of the uploaded picture be dispatched; it is then
        // expected at width 300, not at the file's 40.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        waitShown("the uploaded picture", (ImageView) p.findViewById(R.id.imageProfilePicture), 300);

        // The stored file equals the picked JPEG byte for byte, so the upload sends the file
        // unchanged.
        assertArrayEquals(Files.readAllBytes(jpg.toPath()), download(savedPicture(home, p)));
        // Opened again, the profile shows the stored picture: 30 x 30 after the circle crop.
        waitShown("the stored picture", (ImageView) pick(home, 1).findViewById(R.id.imageProfilePicture), 30);
    }

    @Test
    public void aPictureFromDownloadsIsUploadedItselfAndLeavingDuringTheUploadIsSafe() throws Exception {
        ActivityHome home = homeOfAli(true);
        View p = pick(home, 1);
        mediaPicture42(home);
        // The downloads provider's document "msf:42" is not picture 42 of the media store.
        File other = new File(home.getCacheDir(), "ticket.jpg");
        ImageIO.write(new BufferedImage(50, 20, BufferedImage.TYPE_INT_RGB), "jpg", other);
        Uri download = DocumentsContract.buildDocumentUri("com.android.providers.downloads.documents", "msf:42");
        // openInputStream on this Uri returns the file's bytes; a stream can be read only once, so
        // it is registered again before the second pick.
        shadowOf(home.getContentResolver()).registerInputStream(download, new FileInputStream(other));
        pickPicture(home, p, download);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The stored bytes are those of ticket.jpg, not picture 42, so the "msf:" document was
        // read through the content resolver and not taken from the media store.
        assertArrayEquals(Files.readAllBytes(other.toPath()), download(savedPicture(home, p)));

        // Picked again, and the user opens About before the new picture is shown.
        shadowOf(home.getContentResolver()).registerInputStream(download, new FileInputStream(other));
        pickPicture(home, p, download);
        // About replaces the profile while the second picture is still pending; the clock then
        // runs so the pending work completes, and About must still be the fragment shown.
        pick(home, 3);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.containerHome) instanceof FragmentMenu4About);
    }

    @Test
    public void languagePickRestartsHomeInThatLanguage() {
        ActivityHome home = homeOfAli(false);
        // The Language entry opens a dialog with a two-row list instead of replacing the fragment.
        pick(home, 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView langs = (ListView) dialog.findViewById(R.id.listView1);
        assertEquals(2, langs.getAdapter().getCount());
        assertEquals("English", langs.getAdapter().getItem(0));
        assertEquals("T\u00fcrk\u00e7e", langs.getAdapter().getItem(1));
        langs.performItemClick(langs.getChildAt(1), 1, 1);
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        // Picking the second row finishes home, stores the abbreviation "TR" and sets the default
        // Locale's language to "tr".
        assertTrue(home.isFinishing());
        assertEquals("TR", new MyAccount().getAbbr(home));
        assertEquals("tr", Locale.getDefault().getLanguage());

        // Robolectric records the restart intent without starting it, so the test builds the new
        // ActivityHome from it.
        Intent restart = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityHome.class.getName(), restart.getComponent().getClassName());
        ActivityHome again = Robolectric.buildActivity(ActivityHome.class, restart).setup().get();
        // The event list loads asynchronously; two events are expected, and the first title, now
        // in Turkish, is followed by a line break.
        waitUntil("the event list", () -> {
            ListView l = (ListView) again.findViewById(R.id.listViewEvents);
            return l != null && l.getAdapter() != null && l.getAdapter().getCount() == 2;
        });
        ListView events = (ListView) again.findViewById(R.id.listViewEvents);
        String first = text(events.getAdapter().getView(0, null, events), R.id.textViewEventTitle);
        assertTrue(first, first.startsWith("Mobil Zirvesi\n"));
    }

    @Test
    public void aboutShowsTheAboutScreen() {
        ActivityHome home = homeOfAli(false);
        ViewGroup about = (ViewGroup) pick(home, 3);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.containerHome) instanceof FragmentMenu4About);
        // The About text is the third child of the fragment's root view.
        assertEquals(home.getString(R.string.screen_about_text), ((TextView) about.getChildAt(2)).getText().toString());
        // About replaces the home fragment, so nothing is left under the tag "FragmentMenu1".
        assertNull(home.getSupportFragmentManager().findFragmentByTag("FragmentMenu1"));
    }

    @Test
    public void logoutForgetsTheVisitorAndTheNextStartShowsTheWelcomeScreen() {
        storeAccount(1, "Ali", "Yilmaz", "ali@example.com");
        // Signing in through the welcome screen makes a current ParseUser exist, so logout has one
        // to clear; the screen starts home once the sign-in has finished.
        ActivityWelcome welcome = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
        waitUntil("the sign-in", () -> shadowOf(welcome).peekNextStartedActivity() != null);
        assertNotNull(ParseUser.getCurrentUser());
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();

        pick(home, 4);
        // Logout sends the user to the launcher through CATEGORY_HOME, finishes home and stops
        // IndoorPinService.
        assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(home.isFinishing());
        assertEquals(IndoorPinService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertNull(ParseUser.getCurrentUser());
        // The stored account is cleared: the id reads -1 and the full name is two empty parts
        // joined by a space.
        assertEquals(-1, new MyAccount().getId(home));
        assertEquals(" ", new MyAccount().getFullName(home));

        // A new welcome screen shows the e-mail sign-in button and starts nothing, since no
        // account is left to sign in with.
        ActivityWelcome again = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(home.getString(R.string.layout_sign_in_email), "" + ((TextView) again.findViewById(R.id.btnEmailLogin)).getText());
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
