// Stand-in for the Android device that starts the app (run by the README's start command): starts it in
// Robolectric as Android does (the manifest's Application, then MainActivity created, started and resumed),
// with the stand-in palm scanner plugged in, lets the main looper run the start-up (device initialisation,
// network monitor), prints the texts the main screen shows and writes a PNG of it.
package com.brilario.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.brilario.R;
import com.brilario.ui.MainActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        PalmScannerStandIn.plugIn(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView deviceStatus = activity.findViewById(R.id.tvDeviceStatus);
        View loading = activity.findViewById(R.id.loadingOverlay);
        long deadline = System.currentTimeMillis() + 20_000;
        while ((deviceStatus.getText().toString().equals("--") || loading.getVisibility() == View.VISIBLE)
                && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("launcher.png", "target/main-screen.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen written to " + png);
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    public static void main(String[] args) throws Exception {
        Result[] result = new Result[1];
        // on a daemon thread: Robolectric's looper threads inherit it and don't keep Maven waiting
        Thread thread = new Thread(() -> result[0] = JUnitCore.runClasses(Launcher.class));
        thread.setDaemon(true);
        thread.start();
        thread.join();
        if (!result[0].wasSuccessful()) {
            result[0].getFailures().forEach(failure -> System.err.println(failure.getTrace()));
            throw new IllegalStateException("the app did not start");
        }
    }
}
