/*
 * Drives the user-centre screen under Robolectric. Each test taps one button through click, which
 * hands back the intent that the tap started. It checks the target class and, where useful, builds
 * that target activity from the same intent to inspect what it shows. setUp resets shared
 * singletons before every test, so one test's state cannot carry into the next.
 */
package com.android.autocue.app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.autocue.TestSupport;
import com.android.autocue.app.user.ui.AboutActivity;
import com.android.autocue.app.user.ui.QuestionActivity;
import com.android.autocue.app.user.ui.UserActivity;
import com.android.autocue.com.web.WebActivity;
import com.perishable.acrophobia.memory.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.config.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {
    private UserActivity user;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        user = Robolectric.buildActivity(UserActivity.class).setup().get();
    }

    /**
     * The click runs synchronously, so the started intent is already queued when this returns.
     * getNextStartedActivity removes that intent from the shadow, or yields null if the tap
     * started nothing.
     */
    private Intent click(int id) {
        user.findViewById(id).performClick();
        return shadowOf(user).getNextStartedActivity();
    }

    @Test
    public void aboutShowsTheAppNameThatTheAppRecorded() {
        Intent about = click(R.id.btn_about);
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("提词器", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void agreementAndPrivacyOpenTheirPagesAndBackCloses() {
        // Both buttons share one loop, and the expected URL is chosen per id: btn_agreement must
        // load userAgreementUrl and btn_private must load privacyPolicyUrl.
        for (int id : new int[]{R.id.btn_agreement, R.id.btn_private}) {
            Intent web = click(id);
            WebActivity activity = Robolectric.buildActivity(WebActivity.class, web).setup().get();
            String url = shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl();
            assertEquals(id == R.id.btn_agreement ? AppConfig.userAgreementUrl : AppConfig.privacyPolicyUrl, url);
            activity.findViewById(R.id.title_back).performClick();
            // The title's back button must finish the web screen.
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void serviceOpensFeedback() {
        assertEquals(QuestionActivity.class.getName(), click(R.id.btn_service).getComponent().getClassName());
    }
}
