package com.zoho.livechat.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.session.UiUtils;
import com.zoho.livechat.android.store.ApiConfig;
import com.zoho.livechat.android.ui.activities.SalesIQActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import stubs.ChatServer;
import stubs.PushServer;

/**
 * Starts the app in Robolectric, the Android host here: starts the chat server stand-in with
 * stubs/chat-server.json and the push server stand-in, points the app's server and push settings
 * at them and sets the visitor's and the site's settings, runs the launcher, opens the
 * articles tab and the first category once they are fetched, saves a screenshot to
 * target/start.png and prints the texts it shows. Run by the README's start command only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ChatServer server = ChatServer.start(new File("stubs/chat-server.json"));
        PushServer push = new PushServer();
        // commit() writes synchronously, so the server, push and visitor settings are stored
        // before the activity is built.
        UiUtils.getPreferences().edit().putString(ApiConfig.KEY_SERVER_URL, server.getUrl()).putString(ApiConfig.KEY_PUSH_URL, push.getAddress())
                .putString("screenname", "acme").putString("appkey", "app-key").putString("accesskey", "access-key")
                .putString("visitorname", "Visitor").putString("annonid", "visitor-1").commit();
        // setup() takes the activity through create, start and resume, so its views exist for the
        // clicks below.
        ActivityController<SalesIQActivity> controller = Robolectric.buildActivity(SalesIQActivity.class).setup();
        SalesIQActivity activity = controller.get();
        activity.findViewById(R.id.home_tab_articles).performClick();
        RecyclerView categories = waitForRows(activity, R.id.item_list);
        categories.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The category's content reuses the item_list id, so the same wait covers the second
        // fetch.
        waitForRows(activity, R.id.item_list);
        server.stop();
        push.close();
        // Pending UI work is run after the servers stop so the screenshot shows settled views.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View root = activity.getWindow().getDecorView();
        // An exact 1080×1920 measure and layout is needed because nothing else sizes the decor
        // view. Drawing into the bitmap relies on NATIVE graphics mode.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream does not create directories, so target/ must already exist.
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        printTexts(root);
    }

    // Runs the main looper until the shown list of that id has laid out rows (the fetch is done).
    private static RecyclerView waitForRows(SalesIQActivity activity, int id) throws InterruptedException {
        // At most 200 rounds, each idling the main looper 50 ms and then sleeping 20 ms so
        // background fetches can deliver.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            RecyclerView list = activity.findViewById(id);
            // isShown rejects a list under a hidden ancestor, and a non-zero child count means
            // rows were laid out.
            if (list != null && list.isShown() && list.getChildCount() > 0) {
                return list;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("Nothing was fetched from the chat server stand-in");
    }

    private static void printTexts(View view) {
        // Invisible and gone views are skipped along with their children, so only texts on screen
        // are printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
