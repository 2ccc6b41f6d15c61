/*
 * Robolectric tests for the app's custom views, dialogs, toast helper and fragment base class.
 * Each test builds the widget on a fully set-up UserActivity, or on its own FragmentActivity host.
 * It then drives the widget through clicks, XML-style attributes or the paused main looper.
 * Finally it asserts on the resulting child views, listener calls, toasts or started intents.
 * Singletons are reset before every test, so each test starts from the same shared state.
 */
package com.android.autocue.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.autocue.TestSupport;
import com.android.autocue.app.user.ui.UserActivity;
import com.android.autocue.app.user.ui.widget.AgreeView;
import com.android.autocue.app.user.ui.widget.CountdownBotton;
import com.android.autocue.app.user.ui.widget.ToggleSelectorView;
import com.android.autocue.app.user.ui.widget.UserItemView;
import com.android.autocue.com.base.BaseDialog;
import com.android.autocue.com.base.BaseFragment;
import com.android.autocue.com.base.LoadingDialog;
import com.android.autocue.com.web.WebActivity;
import com.android.autocue.com.widget.ProgressDialog;
import com.android.autocue.media.record.widget.RecordTipsDialog;
import com.android.autocue.media.record.widget.StepProgressBar;
import com.perishable.acrophobia.memory.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.config.AppConfig;
import d.b.a.c.util.ToastUtils;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The reset runs before the activity is built, so the activity and everything it creates
        // see the reset state.
        TestSupport.resetSingletons();
        // setup() takes the activity through create, start and resume, so the widgets get a live
        // context, and intents started from it can be read back through shadowOf(activity).
        activity = Robolectric.buildActivity(UserActivity.class).setup().get();
    }

    @Test
    public void agreeViewReportsConsentOnlyOnceTicked() {
        AgreeView view = new AgreeView(activity, null);
        List<String> heard = new ArrayList<>();
        view.setOnAgreeStatusListener(new AgreeView.AgreeStatusListener() {
            @Override
            public void onUnAgree() {
                heard.add("refused");
            }

            @Override
            public void onAgree() {
                heard.add("agreed");
            }
        });
        // Clicking agree before the box is ticked must call neither listener method; instead the
        // icon gets an animation and a toast asks the user to tick the box first.
        view.findViewById(R.id.btn_agree).performClick();
        assertTrue(heard.isEmpty());
        assertNotNull(view.icon.getAnimation());
        assertEquals("请先勾选同意许可协议及隐私政策", ShadowToast.getTextOfLatestToast());

        // With the box ticked, agree and refuse each report exactly once, in click order.
        view.findViewById(R.id.ic_agree).performClick();
        view.findViewById(R.id.btn_agree).performClick();
        view.findViewById(R.id.btn_unAgree).performClick();
        assertEquals(List.of("agreed", "refused"), heard);

        TextView links = view.findViewById(R.id.tv_agree);
        // The second clickable span in the agreement text is the privacy-policy link; clicking it
        // must start WebActivity with AppConfig.privacyPolicyUrl in the url extra.
        ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class);
        spans[1].onClick(links);
        android.content.Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(AppConfig.privacyPolicyUrl, web.getStringExtra("url"));
    }

    @Test
    public void countdownButtonTicksAndRestores() {
        CountdownBotton button = new CountdownBotton(activity, null);
        // A one-element array lets the lambda count clicks, because a captured local must be
        // effectively final.
        int[] clicks = {0};
        button.setOnCountdownClickListener(() -> clicks[0]++);
        button.performClick();
        assertEquals(1, clicks[0]);

        // The countdown is started by posting tickRunnable directly with a count of 2; idling the
        // looper then runs the first tick, which shows 2s.
        button.setCountdownTime(2);
        button.handler.post(button.tickRunnable);
        TestSupport.idle();
        assertEquals("2s后重新获取", button.titleView.getText().toString());
        // The paused main looper runs on a virtual clock: 1 s later the label reads 1s, and 2 s
        // more take it past zero, restoring the original title and the 0xFF3866FE text color.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1s后重新获取", button.titleView.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("获取验证码", button.titleView.getText().toString());
        assertEquals(0xFF3866FE, button.titleView.getCurrentTextColor());
    }

    @Test
    public void toggleAndItemViewsReadTheirAttributes() {
        // buildAttributeSet supplies the attributes as if they came from XML: selected=true must
        // show the selectedIcon drawable, and setSelected(false) must switch to icon.
        ToggleSelectorView toggle = new ToggleSelectorView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.icon, "@drawable/ic_check_off")
                .addAttribute(R.attr.selectedIcon, "@drawable/ic_check_on")
                .addAttribute(R.attr.selected, "true")
                .addAttribute(R.attr.text, "Bug").build());
        assertTrue(toggle.isSelected());
        assertEquals("Bug", toggle.getText());
        ImageView icon = toggle.findViewById(R.id.view_icon);
        assertEquals(R.drawable.ic_check_on, shadowOf(icon.getDrawable()).getCreatedFromResId());
        toggle.setSelected(false);
        assertEquals(R.drawable.ic_check_off, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // showMore=false hides view_more; the null-AttributeSet view below keeps it VISIBLE, which
        // shows that visible is the default.
        UserItemView item = new UserItemView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.showMore, "false")
                .addAttribute(R.attr.text, "About").build());
        assertEquals("About", ((TextView) item.findViewById(R.id.view_title)).getText().toString());
        assertEquals(View.GONE, item.findViewById(R.id.view_more).getVisibility());
        assertEquals(View.VISIBLE, new UserItemView(activity, null).findViewById(R.id.view_more).getVisibility());
    }

    @Test
    public void stepProgressBarReadsAttributesAndKeepsMarks() {
        // Attribute values arrive as strings, and #00FF00 must become the opaque int 0xFF00FF00; a
        // bar built without attributes has a max of 100.
        StepProgressBar bar = new StepProgressBar(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ringMaxProgress, "500")
                .addAttribute(R.attr.ringProgressColor, "#00FF00").build());
        assertEquals(500, bar.getMaxProgress());
        assertEquals(0xFF00FF00, bar.progressColor);
        assertEquals(100, new StepProgressBar(activity, null).getMaxProgress());

        // Laying the bar out at 100 by 100 gives it a width; the mark is checked only after a draw
        // onto a bitmap canvas of the same size.
        bar.layout(0, 0, 100, 100);
        bar.setProgress(250);
        bar.requestMark();
        bar.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        assertEquals(1, bar.marks.size());
        // 250 of 500 on a 100-pixel width puts the mark's centre at 50, so its left edge should be
        // 50 - markRadius / 2, allowed to differ by up to 1.
        assertEquals(50 - bar.markRadius / 2, bar.marks.get(0).left, 1);
        bar.removeLastMark();
        assertTrue(bar.marks.isEmpty());
    }

    @Test
    public void toastsShowTheIconOfTheirTypeAndNothingForEmptyText() {
        // Empty text must produce no toast at all, whatever the type argument.
        ToastUtils.showToast("", Gravity.BOTTOM, 1);
        assertNull(ShadowToast.getLatestToast());
        ToastUtils.showErrorToast("failed");
        ImageView icon = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_icon);
        assertEquals(R.mipmap.ic_toast_error, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Type 0 shows the toast with its icon view GONE, whereas the error toast above shows the
        // ic_toast_error mipmap.
        ToastUtils.showToast("plain", Gravity.BOTTOM, 0);
        icon = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_icon);
        assertEquals(View.GONE, icon.getVisibility());
    }

    @Test
    public void dialogsShowTheirMessageAndReportTheirResult() {
        // Each dialog is shown before its views are read or asserted on.
        LoadingDialog loading = new LoadingDialog(activity);
        loading.show();
        loading.setMessage("loading");
        assertEquals("loading", ((TextView) loading.findViewById(R.id.dialog_message)).getText().toString());
        assertTrue(((ProgressBar) loading.findViewById(R.id.dialog_progress)).isIndeterminate());

        ProgressDialog progress = new ProgressDialog(activity);
        progress.show();
        progress.setMaxProgress(100);
        progress.setProgress(40);
        assertEquals(40, ((ProgressBar) progress.findViewById(R.id.dialog_progress)).getProgress());

        // result starts at -1, so a listener that never fires cannot pass; a plain dismiss must
        // report 0 and the submit button must report 2.
        int[] result = {-1};
        RecordTipsDialog tips = new RecordTipsDialog(activity);
        // The cast makes BaseDialog.DismissListener the lambda's target type.
        tips.setListener((BaseDialog.DismissListener) which -> result[0] = which);
        tips.show();
        tips.dismiss();
        assertEquals(0, result[0]);
        // The same dialog is shown again to test the submit path after a dismissal.
        tips.show();
        tips.findViewById(R.id.dialog_submit).performClick();
        assertEquals(2, result[0]);
    }

    /**
     * A minimal BaseFragment that reuses the small view_toast layout. Its initView flags
     * initialisation and installs a presenter whose single method only increments released, so the
     * test can count how often the base class calls it.
     */
    public static class SampleFragment extends BaseFragment {
        boolean initialised;

        @Override
        public int getLayoutId() {
            return R.layout.view_toast;
        }

        int released;

        @Override
        public void initView() {
            initialised = true;
            presenter = () -> released++;
        }
    }

    @Test
    public void baseFragmentPutsItsLayoutInTheRootView() {
        // A plain FragmentActivity host tests BaseFragment apart from UserActivity.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SampleFragment fragment = new SampleFragment();
        // commitNow runs the transaction synchronously, so the fragment's view exists on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // BaseFragment puts the subclass layout inside its root_view FrameLayout; the first child
        // must be the inflated view_toast, identified by its toast_text.
        FrameLayout root = fragment.getView().findViewById(R.id.root_view);
        assertNotNull(root.getChildAt(0).findViewById(R.id.toast_text));
        assertTrue(fragment.initialised);
        assertFalse(fragment.isActivityFinishing());
        // Removing the fragment must call the presenter exactly once.
        host.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        assertEquals(1, fragment.released);
    }
}
