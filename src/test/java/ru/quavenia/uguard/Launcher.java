/*
 * Builds the units screen from the package's launch intent, then measures, lays out and draws its
 * window into a bitmap by hand. It then reads the list back through its adapter and its visible
 * row views. NATIVE graphics mode is what makes the drawing produce real pixels.
 */
package ru.quavenia.uguard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import ru.quavenia.uguard.ui.UnitsActivity;

/**
 * The start: runs the launcher activity in Robolectric (the phone here), writes a screenshot of its
 * window to target/uguard.png and prints the unit rows it shows. Not part of the default test run:
 * mvn -B test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void start() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("ru.quavenia.uguard");
        Activity activity = Robolectric.buildActivity(UnitsActivity.class, intent).setup().visible().get();
        View root = activity.getWindow().getDecorView();
        // Exact 480 by 800 specs match the bitmap, so the picture does not depend on the emulated
        // screen size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // Layout must follow measure before drawing, or the views keep zero size.
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist under the working directory.
        FileOutputStream out = new FileOutputStream("target/uguard.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        System.out.println("Units shown: " + list.getAdapter().getCount());
        // Child views cover only laid-out rows, which can be fewer than the adapter count printed
        // above.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text1 = (TextView) list.getChildAt(i).findViewById(android.R.id.text1);
            TextView text2 = (TextView) list.getChildAt(i).findViewById(android.R.id.text2);
            // A row that lacks text1 or text2 prints that part blank instead of failing.
            System.out.println("  " + (text1 == null ? "" : text1.getText()) + (text2 == null ? "" : " | " + text2.getText()));
        }
        System.out.println("Screenshot: target/uguard.png");
    }
}
