package com.priralin.dailyconfesson;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android does, against the server at the app's setting (README: start the
 * stand-in server first), follows it from the splash to the screen it reaches, and prints that
 * screen's activity and texts and writes it to target/start-screen.png. Not a test: surefire
 * leaves it out; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity splash = AppHost.launch();
        System.out.println("Launched " + splash.getClass().getSimpleName() + ": " + AppHost.visibleTexts(splash.getWindow().getDecorView()));
        Activity screen = AppHost.startNext();
        // Let the tabs fill from the server.
        long end = System.currentTimeMillis() + 2000;
        AppHost.await(() -> System.currentTimeMillis() > end);

        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.println("Texts: " + AppHost.visibleTexts(root));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + png.getAbsolutePath());
    }
}
