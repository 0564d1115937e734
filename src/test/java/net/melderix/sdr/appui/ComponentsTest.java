/*
 * Robolectric tests of the UI components that SdrActivity builds: text fields, web views, message
 * boxes and progress dialogs. Each test launches the activity with Engine.launch(), makes calls
 * and runs Engine.idle() before checking the views. Callbacks are checked as lines in
 * Engine.told(), and slot reuse is checked by reading the private component table through
 * reflection.
 */
package net.melderix.sdr.appui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;

import java.util.List;
import java.util.Vector;

import net.melderix.sdr.Engine;
import net.melderix.sdr.app.SdrActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {
    @Test
    public void textFieldsAndWebViewsAreBuiltPlacedAndRemoved() throws Exception {
        SdrActivity game = Engine.launch().get();
        Root root = game.getUIRoot();
        // x is -5. The margins asserted below expect it raised to 0, while y 10, width 200 and
        // height 40 are kept.
        game.createTextField("ab", -5, 10, 200, 40, 20, InputType.TYPE_CLASS_TEXT, 4, 1, "abc", 77, Color.RED, 2, "name", "");
        Engine.idle();
        TextField field = (TextField) root.getChildAt(1);
        FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) field.getLayoutParams();
        assertEquals(List.of(0, 10, 200, 40), List.of(place.leftMargin, place.topMargin, place.width, place.height));
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, field.getGravity());
        assertEquals("name", field.getHint().toString());
        assertEquals(Color.RED, field.getCurrentTextColor());
        assertEquals("ab", game.getTextFieldValue());
        field.setText("abc abc");
        // The expected "abca" is "abc abc" with its space dropped, cut to its first four
        // characters.
        assertEquals("abca", field.getValue());
        game.setTextFieldValue(field, "cab");
        Engine.idle();
        // The done action is expected to report 77, given at creation, with the value just set,
        // "cab"; removing the field then returns that value.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(Engine.told().contains("textFieldDone 77 cab"));
        assertEquals("cab", game.removeTextField());
        Engine.idle();
        assertNull(field.getParent());

        WebView web = game.createWebView();
        game.loadUrl(web, "http://localhost/help");
        // A y of -3 is expected to give a top margin of 0, as x -5 did for the text field.
        game.setComponentPosition(web, 5, -3, 100, 50);
        game.setComponentVisibility(web, 0);
        Engine.idle();
        assertEquals("http://localhost/help", shadowOf(web).getLastLoadedUrl());
        assertEquals(0, ((FrameLayout.LayoutParams) web.getLayoutParams()).topMargin);
        assertEquals(View.GONE, web.getVisibility());
        game.removeComponent(web);
        Engine.idle();
        assertNull(web.getParent());

        SdrActivity.forceHideKeyboard();
        // Masking with SOFT_INPUT_MASK_STATE compares only the state bits, so adjust flags in
        // softInputMode don't affect the check.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN,
                game.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);
    }

    @Test
    public void freedSlotsAreReusedLastFreedFirst() throws Exception {
        SdrActivity game = Engine.launch().get();
        // The table is expected to hold only the components this test makes.
        Vector<?> table = (Vector<?>) Engine.field(Engine.field(game, "_components"), "components");
        WebView first = game.createWebView();
        MessageBox box = game.createMessageBox("Title", "Message", 0, 0, 1);
        game.removeComponent(first);
        game.removeMessageBox(box);
        game.removeMessageBox(box);
        Engine.idle();
        // Trace: first takes slot 0 and box slot 1. Freeing 0 then 1, with the second removal of
        // box freeing nothing more, makes intoBox reuse 1 and intoFirst reuse 0, and appended gets
        // a new slot 2.
        WebView intoBox = game.createWebView();
        WebView intoFirst = game.createWebView();
        WebView appended = game.createWebView();
        assertEquals(List.of(intoFirst, intoBox, appended), table);
    }

    @Test
    public void dialogsFromTheUiThreadAndFromAnother() throws Exception {
        SdrActivity game = Engine.launch().get();
        // The button labelled Yes is expected to report 4, one of the flags 1|4|8, together with
        // 99. The neutral button is expected hidden.
        MessageBox box = game.createMessageBox("Title", "Message", 2, 1 | 4 | 8, 99);
        game.showMessageBox(box);
        Engine.idle();
        assertTrue(box.isShowing());
        assertEquals("OK", box.getButton(MessageBox.BUTTON_POSITIVE).getText().toString());
        assertEquals("Yes", box.getButton(MessageBox.BUTTON_NEGATIVE).getText().toString());
        assertEquals(View.GONE, box.getButton(MessageBox.BUTTON_NEUTRAL).getVisibility());
        box.getButton(MessageBox.BUTTON_NEGATIVE).performClick();
        Engine.idle();
        assertTrue(Engine.told().contains("buttonPressed 99 4"));
        game.removeMessageBox(box);
        Engine.idle();
        assertFalse(box.isShowing());

        final Object[] made = new Object[2];
        // made is a final array so the lambda can store its results. They are read only after join
        // has returned, which makes the writes visible here.
        Thread engine = new Thread(() -> {
            made[0] = game.createProgressDialog("Loading");
            made[1] = game.createMessageBox("T", "M", 1, 2, 1);
        });
        engine.start();
        // Idling the main looper between 5 ms joins lets work that the thread's calls post to the
        // UI thread run. A plain join would never return if those calls wait for it.
        while (engine.isAlive()) {
            Engine.idle();
            engine.join(5);
        }
        ProgressDialog progress = (ProgressDialog) made[0];
        assertTrue(progress.isShowing());
        assertNotNull(made[1]);
        game.removeProgressDialog(progress);
        Engine.idle();
        assertFalse(progress.isShowing());
    }
}
