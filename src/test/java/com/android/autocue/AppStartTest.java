/*
 * A Robolectric test that finds the launcher activity from the package manager's launch intent and
 * runs it through setup(). It then prints the activity's view tree to standard output as indented
 * lines. It fails if the application isn't App, if the launcher isn't PromptIndexActivity, or if
 * no add_btn id appears in the dump.
 */
package com.android.autocue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.autocue.app.index.ui.PromptIndexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the host does: the manifest's Application, then its launcher activity. Prints
 * the launcher screen's views and texts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsTheLauncherFromTheManifest() throws Exception {
        // Checks that the manifest's application class was created before any activity starts.
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        assertEquals(PromptIndexActivity.class, launcher);
        // setup() runs create, start, postCreate, resume and visible, so the view tree is complete
        // before it is printed.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        StringBuilder tree = new StringBuilder();
        print(activity.getWindow().getDecorView(), 0, tree);
        System.out.println(tree);
        // A substring check on the dump, so it matches the id line " #add_btn".
        assertTrue(tree.toString().contains("add_btn"));
    }

    /**
     * Writes one line per view: two spaces per depth, the class's simple name, then "#" and the
     * entry name when an id is set, then the quoted text for TextViews. Children follow one level
     * deeper, in child order.
     */
    private static void print(View view, int depth, StringBuilder out) {
        out.append("  ".repeat(depth)).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextView) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), depth + 1, out);
            }
        }
    }
}
