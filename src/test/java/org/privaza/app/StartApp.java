/*
 * Starts MainActivity under Robolectric, adding a photo to the page repository first if one is
 * given. It waits until the pages have loaded and, when a photo was given, until a bitmap reaches
 * the page view. It then lays the window out at 1080 by 1920, prints its view tree through
 * describe and draws it into a bitmap saved as a PNG.
 */
package org.privaza.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import unnamed.PageRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.android.controller.ActivityController;

/**
 * The README's start command: launches MainActivity in Robolectric, prints what its window shows
 * and saves a PNG of the window as target/main-activity.png. Surefire leaves it out of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // -Dpage=FILE puts that photo into the page repository first.
        String page = System.getProperty("page");
        // An empty property counts as absent, so -Dpage= with no file starts with no added page.
        if (page != null && !page.isEmpty()) {
            // The page is added before the activity is built, so the activity's first load
            // includes it.
            new PageRepository(RuntimeEnvironment.getApplication()).addPage(BitmapFactory.decodeStream(new FileInputStream(page)));
        }
        try (ActivityController<MainActivity> controller =
                     Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            // The pages load, then a page's bitmap reaches the page view, off the main thread.
            ImageView pageView = (ImageView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            // The loop gives up after 250 rounds of 20 ms, about five seconds, and then goes on
            // with whatever the window shows instead of failing; without a page it waits only for
            // the back stack.
            for (int i = 0; i < 250 && (activity.scanViewModel.backStackState.getValue() == null
                    || (page != null && !(pageView.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) pageView.getDrawable()).getBitmap() != null))); i++) {
                Thread.sleep(20);
                // Robolectric keeps main-thread work queued until the looper is idled, so each
                // round lets posted updates run.
                ShadowLooper.idleMainLooper();
            }
            View window = activity.getWindow().getDecorView();
            // An exact 1080 by 1920 measure and layout give every view its size before it is
            // printed and drawn.
            window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            window.layout(0, 0, 1080, 1920);
            System.out.println("Activity: " + activity.getClass().getName());
            System.out.println("Window shows:");
            describe(window, "  ");
            // The bitmap matches the layout size, so the drawn window fills it exactly.
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            window.draw(new android.graphics.Canvas(bitmap));
            // The path is relative to the working directory; if the target folder is missing, the
            // stream throws FileNotFoundException.
            File png = new File("target/main-activity.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved " + png.getAbsolutePath());
        }
    }

    private static void describe(View view, String indent) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView shows its text in quotes; an ImageView with a drawable shows the image's
        // intrinsic size instead.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            Drawable image = ((ImageView) view).getDrawable();
            text = " showing a " + image.getIntrinsicWidth() + "x" + image.getIntrinsicHeight() + " image";
        }
        System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x"
                + view.getHeight() + text);
        // Children are printed depth first, each level indented by two more spaces.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
