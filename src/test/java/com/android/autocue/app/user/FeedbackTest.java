/*
 * Tests QuestionActivity's feedback submission and screenshot upload against StandInServer. The
 * server is started on first use, kept in a static field, and AppConfig.apiUrl is pointed at it
 * before each test. The interceptors are also tested alone on clients built in the test. Replies
 * arrive asynchronously, so the activity tests poll with TestSupport.await. They then check
 * toasts, dialogs, the activity's imageUrl and progressDialog fields, and what the server recorded
 * in feedbacks and stored.
 */
package com.android.autocue.app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.InetAddresses;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.android.autocue.TestSupport;
import com.android.autocue.app.user.ui.QuestionActivity;
import com.perishable.acrophobia.memory.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import app.common.FileUtils;
import app.config.AppConfig;
import app.net.RetryInterceptor;
import app.net.BaseBeanInterceptor;
import app.net.SignInterceptor;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.Okio;
import okio.Timeout;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FeedbackTest.NumericAddresses.class)
public class FeedbackTest {
    /** The host's numeric-address check: under Robolectric it takes any name that resolves. */
    @Implements(InetAddresses.class)
    public static class NumericAddresses {
        @Implementation
        public static boolean isNumericAddress(String address) {
            return address.matches("[0-9.]+|.*:.*");
        }
    }

    /**
     * Port 0 lets the system pick a free port, which port() reports. The server lives across all
     * tests of this class.
     */
    private static StandInServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        if (server == null) {
            server = StandInServer.start(0);
        }
        // Clears what earlier tests recorded, so lookups at index 0 see only this test's requests.
        server.feedbacks.clear();
        server.stored.clear();
        // Rebuilt in every test, because aFailedAttestationShowsTheServerMessage points it at
        // another path.
        AppConfig.apiUrl = "http://127.0.0.1:" + server.port() + "/api/";
    }

    private static QuestionActivity question() {
        return Robolectric.buildActivity(QuestionActivity.class).setup().get();
    }

    private static void type(QuestionActivity activity, String content, String phone) {
        ((EditText) activity.findViewById(R.id.input_content)).setText(content);
        ((EditText) activity.findViewById(R.id.input_phone)).setText(phone);
    }

    /** Picks the screenshot from the gallery. */
    private static void pickScreenshot(QuestionActivity activity) throws Exception {
        // The PNG is read from the test resources. If it were missing, in would be null and the
        // read would throw.
        try (InputStream in = FeedbackTest.class.getResourceAsStream("/media/screenshot.png")) {
            pick(activity, "screenshot.png", in.readAllBytes());
        }
    }

    /** Picks a picture from the gallery as the host would answer ACTION_GET_CONTENT. */
    private static void pick(QuestionActivity activity, String name, byte[] content) throws Exception {
        // The permissions are granted first, so the click goes straight to the picker. Without
        // them, the click asks for permissions instead, as anInterruptedStorageRequestOpensNothing
        // shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(picture.toPath(), content);
        activity.findViewById(R.id.btn_screenshot).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Answers the picker with a file Uri to the copy written above, as a gallery's RESULT_OK
        // would.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    @Test
    public void submitSendsTheSignedFeedbackAndCloses() throws Exception {
        QuestionActivity activity = question();
        // Selecting the proposal toggle makes the server record type "2" with its type name.
        activity.findViewById(R.id.toggle_propose).performClick();
        type(activity, "please add a mirror mode", "13800000000");
        activity.findViewById(R.id.btn_submit).performClick();
        // The activity finishes only after the server's success reply comes back.
        TestSupport.await(activity::isFinishing);

        assertEquals("已提交反馈信息", ShadowToast.getTextOfLatestToast());
        Map<String, String> feedback = server.feedbacks.get(0);
        assertEquals("please add a mirror mode", feedback.get("content"));
        assertEquals("13800000000", feedback.get("phone"));
        assertEquals("2", feedback.get("type"));
        assertEquals("产品建议", feedback.get("type_name"));
    }

    @Test
    public void emptyContentSendsNothing() throws Exception {
        QuestionActivity activity = question();
        activity.findViewById(R.id.btn_submit).performClick();
        // Sleeps and idles once instead of awaiting, because the expected outcome is that nothing
        // happens. 300 ms leaves time for any request to arrive.
        Thread.sleep(300);
        TestSupport.idle();
        assertTrue(server.feedbacks.isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aServerErrorShowsItsMessage() throws Exception {
        QuestionActivity activity = question();
        // Whitespace-only content gets past the click and reaches the server. The server's error
        // message becomes the toast, and the activity stays open.
        type(activity, "   ", "");
        activity.findViewById(R.id.btn_submit).performClick();
        TestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void screenshotIsCompressedUploadedAndSentWithTheFeedback() throws Exception {
        QuestionActivity activity = question();
        pickScreenshot(activity);
        TestSupport.idle();
        // The progress dialog shows while the upload runs and is gone once imageUrl is set.
        assertTrue(activity.progressDialog.isShowing());
        TestSupport.await(() -> activity.imageUrl != null);

        // The key is "image/" plus the URL's last path segment: a URL ending in "/image/x.jpeg"
        // gives the key "image/x.jpeg".
        String key = "image/" + activity.imageUrl.substring(activity.imageUrl.lastIndexOf('/') + 1);
        assertTrue(activity.imageUrl.startsWith("http://" + StandInServer.BUCKET + ".localhost:" + server.port() + "/image/"));
        File compressed = new File(FileUtils.getImageCompressCachePath(activity), "screenshot.jpeg");
        assertTrue(key.endsWith(".jpeg"));
        // The server must hold exactly the bytes of the compressed screenshot.jpeg. This proves
        // that the upload sends the compressed file and not the picked PNG.
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(compressed.toPath()), server.object(key)));
        assertFalse(activity.progressDialog.isShowing());

        type(activity, "see the picture", "");
        activity.findViewById(R.id.btn_submit).performClick();
        TestSupport.await(activity::isFinishing);
        assertEquals(activity.imageUrl, server.feedbacks.get(0).get("image"));
    }

    @Test
    public void aSecondPickUploadsOnlyTheNewPicture() throws Exception {
        QuestionActivity activity = question();
        pickScreenshot(activity);
        TestSupport.await(() -> activity.imageUrl != null);
        ByteArrayOutputStream second = new ByteArrayOutputStream();
        // A blank 8 by 8 PNG made here differs from the screenshot, so it gets a key of its own.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, second);
        pick(activity, "second.png", second.toByteArray());
        TestSupport.await(() -> server.stored.size() >= 2 && !activity.progressDialog.isShowing());

        // For this picture the key is the MD5 of the picked file plus ".png". It must be the
        // second object stored, and imageUrl must now end with it.
        String secondKey = "image/" + FileUtils.computeMd5(new File(activity.getFilesDir(), "second.png")) + ".png";
        assertEquals(secondKey, server.stored.get(1));
        assertTrue(activity.imageUrl.endsWith("/" + secondKey));
        type(activity, "the second picture", "");
        activity.findViewById(R.id.btn_submit).performClick();
        TestSupport.await(activity::isFinishing);
        // Submitting uploads nothing more: still two stored objects, and the feedback carries the
        // second picture's URL.
        assertEquals(2, server.stored.size());
        assertEquals(activity.imageUrl, server.feedbacks.get(0).get("image"));
    }

    @Test
    public void aFailedAttestationShowsTheServerMessage() throws Exception {
        // A path the server answers with an error whose message the dialog must show. imageUrl
        // stays null.
        AppConfig.apiUrl = "http://127.0.0.1:" + server.port() + "/api/v0/";
        QuestionActivity activity = question();
        pickScreenshot(activity);
        // Checking for dialog_msg skips any other dialog, such as the progress dialog shown after
        // the pick.
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg) != null);
        Dialog tips = ShadowDialog.getLatestDialog();
        assertEquals("no such api", ((TextView) tips.findViewById(R.id.dialog_msg)).getText().toString());
        assertNull(activity.imageUrl);
    }

    @Test
    public void aSocketErrorIsRetried() throws Exception {
        AtomicInteger attempts = new AtomicInteger();
        // Interceptors run in the order added. RetryInterceptor wraps the one that throws a
        // SocketException on its first call only, and SignInterceptor signs the request last. Two
        // attempts and a single stored feedback show exactly one retry.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new RetryInterceptor(3))
                .addInterceptor(chain -> {
                    if (attempts.incrementAndGet() == 1) {
                        throw new SocketException("connection reset");
                    }
                    return chain.proceed(chain.request());
                })
                .addInterceptor(new SignInterceptor()).build();
        try (Response response = client.newCall(new Request.Builder().url(AppConfig.apiUrl + "user/feedback")
                .post(new FormBody.Builder().add("content", "twice").build()).build()).execute()) {
            assertTrue(response.body().string().contains("\"code\":1"));
        }
        assertEquals(2, attempts.get());
        assertEquals("twice", server.feedbacks.get(0).get("content"));
    }

    /** The server's answer to the request that reaches it: a 200 with the given body. */
    private static OkHttpClient answering(ResponseBody body, Request[] sent, okhttp3.Interceptor interceptor) {
        return new OkHttpClient.Builder().addInterceptor(interceptor).addInterceptor(chain -> {
            sent[0] = chain.request();
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                    .code(200).message("OK").body(body).build();
        }).build();
    }

    @Test
    public void aJsonPostAndAPutKeepTheirBodiesAndAreSignedInTheQuery() throws Exception {
        Request[] sent = new Request[1];
        OkHttpClient client = answering(ResponseBody.create(null, ""), sent, new SignInterceptor());
        MediaType json = MediaType.get("application/json");
        // The query holds an encoded space and non-ASCII text. The loop below rebuilds the decoded
        // fields that the signature must cover.
        String url = AppConfig.apiUrl + "user/feedback?note=" + Uri.encode("a mirror 镜像");
        for (Request request : new Request[]{
                new Request.Builder().url(url).post(RequestBody.create(json, "{\"a\":1}")).build(),
                new Request.Builder().url(url).put(RequestBody.create(json, "{\"a\":1}")).build()}) {
            client.newCall(request).execute().close();
            Buffer body = new Buffer();
            sent[0].body().writeTo(body);
            // After signing, POST and PUT keep their method and their JSON body unchanged.
            assertEquals(request.method(), sent[0].method());
            assertEquals("{\"a\":1}", body.readUtf8());
            // The server signs the query's decoded fields.
            Map<String, String> query = new java.util.HashMap<>();
            for (String name : sent[0].url().queryParameterNames()) {
                query.put(name, sent[0].url().queryParameter(name));
            }
            String signature = query.remove("signature");
            // The signature parameter must equal characters 5 to 20 of sign() over the remaining
            // query fields, a 16-character slice.
            assertEquals(SignInterceptor.sign(query).substring(5, 21), signature);
        }
    }

    @Test
    public void aFailedAnswerIsClosedBeforeTheRetry() throws Exception {
        // With one retry allowed, the refused request still ends as a 403 response rather than an
        // exception. try-with-resources closes it.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new RetryInterceptor(1)).build();
        // The object store refuses a request without a security token.
        try (Response response = client.newCall(new Request.Builder()
                .url("http://127.0.0.1:" + server.port() + "/" + StandInServer.BUCKET + "/image/none").build()).execute()) {
            assertEquals(403, response.code());
        }
    }

    @Test
    public void anAnswerThatBreaksOffIsAnIoError() {
        // A source that fails on its first read stands for a body cut off mid-stream. The length
        // -1 marks the body's size as unknown.
        okio.Source broken = new okio.Source() {
            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                throw new SocketException("connection reset");
            }

            @Override
            public Timeout timeout() {
                return Timeout.NONE;
            }

            @Override
            public void close() {
            }
        };
        OkHttpClient client = answering(ResponseBody.create(MediaType.get("application/json"), -1, Okio.buffer(broken)),
                new Request[1], new BaseBeanInterceptor());
        // BaseBeanInterceptor reads the body, and the SocketException reaches the caller as an
        // IOException, since it is one.
        assertThrows(IOException.class, () -> client.newCall(new Request.Builder().url(AppConfig.apiUrl).build()).execute());
    }

    @Test
    public void anInterruptedStorageRequestOpensNothing() {
        QuestionActivity activity = question();
        activity.findViewById(R.id.btn_screenshot).performClick();
        // Without granted permissions, the click asks for them with request code 100, which
        // Robolectric records as an activity started for a result.
        assertEquals(100, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // Empty result arrays, as when the request is interrupted, must open neither the picker
        // nor any dialog.
        activity.onRequestPermissionsResult(100, new String[0], new int[0]);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
