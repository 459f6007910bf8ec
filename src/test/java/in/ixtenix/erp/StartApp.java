package in.ixtenix.erp;

import static in.ixtenix.erp.TestFrames.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.ErpServer;
import server.PortalServer;

/**
 * The README's start command: starts the stand-ins, opens the app from its launcher entry in its
 * host, Robolectric, waits for the first screen, writes it to target/start.png and prints its texts.
 * Its name keeps it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        ErpServer.start();
        PortalServer.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("in.ixtenix.erp");
        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Counter counter = new Counter(activity);
        waitFor(() -> counter.find("Username") != null || counter.find("New bill") != null);
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("MainActivity (target/start.png):");
        for (String text : counter.texts()) System.out.println("  " + text.replace("\n", " / "));
    }
}
