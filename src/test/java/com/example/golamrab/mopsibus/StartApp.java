package com.example.golamrab.mopsibus;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.Date;
import java.util.concurrent.Callable;

import stopserver.StopServer;

/**
 * The start example (README): the host's part only. It runs the stop server stand-in, gives the
 * phone a fix on line 118's track (point -DtrackPoint, 0 by default) and this machine's time,
 * launches the main screen, prints what it shows and writes target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        System.setProperty("mopsibus.server", StopServer.start());
        // The phone's clock reads this machine's; Robolectric's own starts at midnight.
        SystemClock.setCurrentTimeMillis(new Date().getTime());
        TestHost.setFix(FakeData.getGPS118(Integer.getInteger("trackPoint", 0), 1));
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TextView status = activity.findViewById(R.id.statusText);
        final ListView list = activity.findViewById(R.id.departureList);
        TestHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getCount() > 0 || (status.length() > 0 && !status.getText().toString().equals("Searching..."));
            }
        });

        RecyclerView timeList = activity.findViewById(R.id.timeList);
        System.out.println("== " + activity.getTitle() + " ==");
        System.out.println("Time: " + ((TextView) timeList.getChildAt(0)).getText() + "   [Time]");
        System.out.println(status.getText());
        for (int i = 0; i < list.getCount(); i++)
            System.out.println("\n" + list.getItemAtPosition(i));

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
