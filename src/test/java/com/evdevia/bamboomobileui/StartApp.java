package com.evdevia.bamboomobileui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import pvpserver.PvpServer;

/**
 * The host's part of README's start command: starts the platform stand-in server, launches the app
 * from its launcher activity, lets it settle, prints what is on screen and saves a screenshot at
 * target/start-screen.png. Its name keeps it out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        PvpServer.start();
        try {
            AppDriver app = new AppDriver();
            Activity top = app.launch();
            for (Intent intent : app.started) {
                System.out.println("started: " + intent);
            }
            System.out.println("resumed activity: " + top.getClass().getName());
            System.out.println("visible fragments: " + app.visibleFragments());
            System.out.println("visible texts: " + app.visibleTexts());

            View screen = top.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + png.getAbsolutePath());
        } finally {
            PvpServer.stop();
        }
    }
}
