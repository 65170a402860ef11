/*
 * A single Robolectric test used as a runner. It starts the server and launches the app through
 * AppDriver, then prints the header, the current joke, the favorites row and every drawer row's
 * name. Last, it draws the window into target/screen.png. It asserts nothing, so it fails only if
 * launching or drawing throws.
 */
package com.elnorix.materialapplication;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnorix.materialapplication.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: runs the app under Robolectric, its host here, against the server
 * stand-in of stubs/, as Android starts it. Prints what the main screen shows and writes a PNG of
 * its window. Run it by name: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppDriver.startServer();
        MainActivity main = AppDriver.launch();

        System.out.println("Header: " + ((TextView) main.findViewById(R.id.categoryHeader)).getText());
        System.out.println("Joke:   " + ((TextView) main.findViewById(R.id.joke)).getText());
        System.out.println("Drawer: " + ((TextView) main.findViewById(R.id.favorites)).getText());
        ListView drawer = (ListView) main.findViewById(R.id.drawer_list);
        // Rows are built through the adapter's getView rather than read from the ListView, so
        // every row is printed whether or not it has been laid out.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            View row = drawer.getAdapter().getView(i, null, drawer);
            System.out.println("        " + ((TextView) row.findViewById(R.id.item_name)).getText());
        }

        // Idles once more so that work still posted is applied before the capture.
        shadowOf(Looper.getMainLooper()).idle();
        View window = main.getWindow().getDecorView();
        // NATIVE graphics mode is what makes draw produce real pixels. The bitmap takes the decor
        // view's size, and createBitmap throws if either side is 0.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // The quality of 100 is ignored for PNG, which is lossless.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window: target/screen.png");
    }
}
