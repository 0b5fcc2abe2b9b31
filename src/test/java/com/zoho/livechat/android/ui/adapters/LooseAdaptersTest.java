/*
 * Robolectric tests of four list adapters, each checked through the rows it builds: the row label,
 * the colour of the status dot or icon, and what a tap reports back. The agent rows come from two
 * Agent objects built from Hashtables by agents(). dot and label read a row's icon and text by
 * view id. The ListView adapter is asked for rows directly through getView. The RecyclerView
 * adapters go through shown, which attaches them to a sized list so that real child rows exist.
 */
package com.zoho.livechat.android.ui.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.model.Agent;
import com.zoho.livechat.android.model.HelpArticle;
import com.zoho.livechat.android.model.LabelItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Native graphics mode gives the bitmaps real pixels, which dot and the icon-tint check read back
 * as colours.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LooseAdaptersTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own fully started
     * activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Ann has is_engaged "false" and Bob "true"; the first test expects Ann's dot in
     * indicator_yellow and Bob's in indicator_green. The id is the lower-cased name, for example
     * "ann".
     */
    private static ArrayList<Agent> agents() {
        ArrayList<Agent> agents = new ArrayList<>();
        for (String[] a : new String[][]{{"Ann", "available", "false"}, {"Bob", "available", "true"}}) {
            Hashtable<String, Object> table = new Hashtable<>();
            table.put("id", a[0].toLowerCase());
            table.put("name", a[0]);
            table.put("status", a[1]);
            table.put("is_engaged", a[2]);
            agents.add(new Agent(table));
        }
        return agents;
    }

    /** The status dot's colour at its centre. */
    private static int dot(View row) {
        // This assumes the icon holds a BitmapDrawable, otherwise the cast throws; the centre of
        // an 8x8 bitmap is pixel (4, 4).
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.icon_label_row_icon)).getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static String label(View row) {
        return ((TextView) row.findViewById(R.id.icon_label_row_label)).getText().toString();
    }

    /** The adapter's rows, laid out in a list on the screen. */
    private RecyclerView shown(RecyclerView.Adapter adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // A RecyclerView creates child rows only during layout; without this exact 480x800 pass
        // getChildAt would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void agentListRowsShowNameAndFreeOrBusyDotAndTapGivesTheAgent() {
        ArrayList<Agent> agents = agents();
        ListView list = new ListView(activity);
        CircleListViewAdapter adapter = new CircleListViewAdapter(activity, agents);
        list.setAdapter(adapter);
        // A null convertView makes the adapter build a fresh row for each position.
        View free = adapter.getView(0, null, list);
        View busy = adapter.getView(1, null, list);
        assertEquals("Ann", label(free));
        assertEquals("Bob", label(busy));
        assertEquals(ContextCompat.getColor(activity, R.color.indicator_yellow), dot(free));
        assertEquals(ContextCompat.getColor(activity, R.color.indicator_green), dot(busy));
        // The one-element array lets the lambda store a result, since it can only capture
        // effectively final locals.
        final Object[] tapped = new Object[1];
        list.setOnItemClickListener((parent, view, position, id) -> tapped[0] = parent.getItemAtPosition(position));
        // getItemAtPosition asks the adapter for its item, so assertSame holds only if the adapter
        // returns the Agent instance from the list.
        list.performItemClick(busy, 1, adapter.getItemId(1));
        assertSame(agents.get(1), tapped[0]);
    }

    @Test
    public void colorCircleRowsShowNameAndDotAndTapGivesTheAgent() {
        ArrayList<Agent> agents = agents();
        ColorCircleAdapter adapter = new ColorCircleAdapter(agents);
        final Agent[] tapped = new Agent[1];
        adapter.setOnColorClickListener(agent -> tapped[0] = agent);
        // Child 1 is Bob's row; both rows fit in the 800-pixel height.
        View busy = shown(adapter).getChildAt(1);
        assertEquals("Bob", label(busy));
        assertEquals(ContextCompat.getColor(activity, R.color.indicator_green), dot(busy));
        busy.performClick();
        assertSame(agents.get(1), tapped[0]);
    }

    @Test
    public void imageTextRowsShowLabelAndTintedIconAndTapGivesThePosition() throws Exception {
        // ImageLoader is a process-wide singleton, so it is set up only when an earlier test has
        // not already done so.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity.getApplicationContext()));
        }
        File file = new File(activity.getCacheDir(), "icon.png");
        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            icon.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageTextAdapter adapter = new ImageTextAdapter();
        adapter.addItem(new LabelItem("Docs", "file://" + file.getAbsolutePath()));
        adapter.addItem(new LabelItem("Help", "file://" + file.getAbsolutePath()));
        final int[] tapped = {-1};
        adapter.setOnItemClickListener(position -> tapped[0] = position);
        View row = shown(adapter).getChildAt(1);
        assertEquals("Help", label(row));
        // the icon is drawn in the row tint, not its own red
        Drawable drawable = ((ImageView) row.findViewById(R.id.icon_label_row_icon)).getDrawable();
        // The drawable is drawn onto a canvas instead of reading its bitmap, so any tint or colour
        // filter is applied; the centre pixel must be the tint colour and not red.
        Bitmap drawn = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 8, 8);
        drawable.draw(new Canvas(drawn));
        assertEquals(ContextCompat.getColor(activity, R.color.icon_label_row_tint), drawn.getPixel(4, 4));
        row.performClick();
        assertEquals(1, tapped[0]);
    }

    @Test
    public void articleRowShowsTheTitleAsWritten() {
        // The cursor must be moved to its first row before HelpArticle reads it; the title text
        // contains & and quotes so that any escaping would change it.
        MatrixCursor cursor = new MatrixCursor(new String[]{"ARTICLE_ID", "CATEGORY_ID", "CATEGORY_NAME", "VISITORS_VIEWED", "LIKES", "DISLIKES",
                "DEPT_ID", "CTIME", "MTIME", "ARTICLE_MESSAGE", "RATED_TYPE", "ARTICLE_INFO"});
        cursor.addRow(new Object[]{"a1", "c1", "Billing", 0, 0, 0, "d1", 0, 0, "Fees & \"extras\"", 0, null});
        cursor.moveToFirst();
        ArrayList<HelpArticle> articles = new ArrayList<>();
        articles.add(new HelpArticle(cursor));
        RecyclerView list = shown(new RecentArticlesAdapter(articles, null));
        assertEquals("Fees & \"extras\"", ((TextView) list.getChildAt(0).findViewById(R.id.article_row_title)).getText().toString());
    }
}
