/*
 * Robolectric tests for the script list and the script editor. Each test puts scripts directly
 * into PromptRepository, then drives PromptIndexActivity or PromptEditActivity by clicking their
 * views. It checks the titles shown in the RecyclerView, toasts, dialogs and the repository's
 * contents. setUp resets singletons first, because the assertions compare exact title lists and
 * repository sizes.
 */
package com.android.autocue.app.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.autocue.TestSupport;
import com.android.autocue.app.index.bean.TeleprompterEntity;
import com.android.autocue.app.index.ui.PromptEditActivity;
import com.android.autocue.app.index.ui.PromptIndexActivity;
import com.perishable.acrophobia.memory.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.core.base.data.local.repository.PromptRepository;

@RunWith(RobolectricTestRunner.class)
public class ScriptsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    /**
     * Creates and stores a script whose content is its title plus " content". The date orders the
     * list, newest first. Course 1 marks a tutorial that delete refuses, as
     * aCourseScriptIsNotDeletedAndATapClosesTheMenu shows.
     */
    private static TeleprompterEntity script(String title, long date, int course) {
        TeleprompterEntity entity = new TeleprompterEntity();
        entity.setTitle(title);
        entity.setContent(title + " content");
        entity.setDate(date);
        entity.setCourse(course);
        PromptRepository.getInstance().insert(entity);
        return entity;
    }

    private static List<String> titles(PromptIndexActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Forces a layout into a 1080 by 1920 frame, so the RecyclerView has child views for its
        // visible rows before they are read. Rows beyond that frame would not appear in the
        // result.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        java.util.ArrayList<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.item_title)).getText().toString());
        }
        return titles;
    }

    private static View item(PromptIndexActivity activity, int index) {
        // Called for its layout side effect, so the index points at a freshly laid-out child.
        titles(activity);
        return ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(index);
    }

    /**
     * Starts an editor and fills both fields before any click. The intent's edit_prompt extra
     * decides whether submit updates or inserts.
     */
    private static PromptEditActivity editor(Intent intent, String title, String content) {
        PromptEditActivity editor = Robolectric.buildActivity(PromptEditActivity.class, intent).setup().get();
        ((EditText) editor.findViewById(R.id.edit_title)).setText(title);
        ((EditText) editor.findViewById(R.id.edit_content)).setText(content);
        return editor;
    }

    @Test
    public void listShowsScriptsNewestFirstAndReloadsOnResume() {
        // Dates 1000 and 2000: the larger date comes first in the list.
        script("old", 1000, 0);
        script("new", 2000, 0);
        ActivityController<PromptIndexActivity> controller = Robolectric.buildActivity(PromptIndexActivity.class).setup();
        assertEquals(List.of("new", "old"), titles(controller.get()));

        script("newest", 3000, 0);
        // The script added after setup appears only after this pause and resume, which shows that
        // the list reloads in onResume.
        controller.pause().resume();
        assertEquals(List.of("newest", "new", "old"), titles(controller.get()));
    }

    @Test
    public void addButtonOpensTheEditorWhoseSubmitInsertsTheScript() {
        ActivityController<PromptIndexActivity> controller = Robolectric.buildActivity(PromptIndexActivity.class).setup();
        controller.get().findViewById(R.id.add_btn).performClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(PromptEditActivity.class.getName(), intent.getComponent().getClassName());
        // Without an edit_prompt extra, the editor works on a new script.
        assertFalse(intent.hasExtra("edit_prompt"));

        PromptEditActivity editor = editor(intent, "My talk", "Hello everyone");
        editor.findViewById(R.id.edit_submit).performClick();
        assertTrue(editor.isFinishing());

        controller.pause().resume();
        assertEquals(List.of("My talk"), titles(controller.get()));
        // get(0) is the only row, because setUp cleared the repository.
        assertEquals("Hello everyone", PromptRepository.getInstance().getAll().get(0).getContent());
    }

    @Test
    public void emptyContentIsRefusedAndEmptyTitleGetsTheDefault() {
        PromptEditActivity editor = editor(new Intent(), "title", "");
        editor.findViewById(R.id.edit_submit).performClick();
        // Empty content gives this toast, the editor stays open and nothing is stored.
        assertEquals("请输入台词", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertTrue(PromptRepository.getInstance().getAll().isEmpty());

        // A second, separate editor. An empty title is replaced by the default title, and the
        // content is kept.
        editor = editor(new Intent(), "", "words");
        editor.findViewById(R.id.edit_submit).performClick();
        assertEquals("我的脚本", PromptRepository.getInstance().getAll().get(0).getTitle());
    }

    @Test
    public void editingAnExistingScriptUpdatesItInPlace() {
        TeleprompterEntity entity = script("draft", 1000, 0);
        // Passing the stored entity as edit_prompt puts the editor in edit mode. The size of 1
        // below proves that submit updated the row instead of adding one.
        Intent intent = new Intent().putExtra("edit_prompt", entity);
        PromptEditActivity editor = editor(intent, "final", "final words");
        editor.findViewById(R.id.edit_submit).performClick();

        List<TeleprompterEntity> all = PromptRepository.getInstance().getAll();
        assertEquals(1, all.size());
        assertEquals("final words", PromptRepository.getInstance().getPromptById(entity.getId()).getContent());
    }

    @Test
    public void cancelWithChangesAsksAndSaveOrCancelDecides() {
        TeleprompterEntity entity = script("draft", 1000, 0);
        Intent intent = new Intent().putExtra("edit_prompt", entity);

        // Changed content makes cancel open a dialog. Its dialog_save button stores the change and
        // finishes the editor.
        PromptEditActivity editor = editor(intent, "draft", "saved words");
        editor.findViewById(R.id.edit_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_save).performClick();
        assertTrue(editor.isFinishing());
        assertEquals("saved words", PromptRepository.getInstance().getPromptById(entity.getId()).getContent());

        // The intent still carries the original entity, whose content is "draft content". The new
        // text therefore counts as a change, and dialog_cancel finishes without storing, so "saved
        // words" stays.
        editor = editor(intent, "draft", "dropped words");
        editor.findViewById(R.id.edit_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        assertTrue(editor.isFinishing());
        assertEquals("saved words", PromptRepository.getInstance().getPromptById(entity.getId()).getContent());
    }

    @Test
    public void cancelWithoutChangesClosesWithoutAsking() {
        TeleprompterEntity entity = script("same", 1000, 0);
        // The fields match the stored script exactly, because script() made the content "same
        // content". Cancel therefore finishes at once, and no dialog was ever shown.
        PromptEditActivity editor = editor(new Intent().putExtra("edit_prompt", entity), "same", "same content");
        editor.findViewById(R.id.edit_cancel).performClick();
        assertTrue(editor.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void longPressMenuPinsAndDeletes() {
        script("first", 1000, 0);
        script("second", 2000, 0);
        // Newest first gives [second, first], so index 1 is "first".
        PromptIndexActivity activity = Robolectric.buildActivity(PromptIndexActivity.class).setup().get();

        item(activity, 1).performLongClick();
        LinearLayout select = item(activity, 1).findViewById(R.id.select_view);
        // The long press fills the row's select_view with exactly one menu view.
        assertEquals(1, select.getChildCount());
        select.findViewById(R.id.to_top).performClick();
        // to_top moves the older "first" above "second", so pinning wins over date order.
        assertEquals(List.of("first", "second"), titles(activity));

        // Index 0 is now "first". Deleting it leaves only "second".
        item(activity, 0).performLongClick();
        item(activity, 0).findViewById(R.id.to_delete).performClick();
        assertEquals(List.of("second"), titles(activity));
    }

    @Test
    public void aCourseScriptIsNotDeletedAndATapClosesTheMenu() {
        // Course 1 marks a tutorial script.
        script("tutorial", 1000, 1);
        PromptIndexActivity activity = Robolectric.buildActivity(PromptIndexActivity.class).setup().get();
        item(activity, 0).performLongClick();
        item(activity, 0).findViewById(R.id.to_delete).performClick();
        assertEquals("教程无法删除的哟", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("tutorial"), titles(activity));

        // A plain tap on a row whose menu is open clears the menu and opens no activity.
        item(activity, 0).performClick();
        assertEquals(0, ((LinearLayout) item(activity, 0).findViewById(R.id.select_view)).getChildCount());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
