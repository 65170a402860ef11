/*
 * Harness shared by the Robolectric tests. startServer runs stubs/JokeServer.java as a child Java
 * process on the port of api_endpoint and waits until it accepts connections; stopServer kills it
 * so requests fail. restartSingletons rebinds the app's singletons for each test, and launch
 * follows the launcher activity into MainActivity. The main looper runs only when idled, so
 * idleUntil and idleFor drive it while answers arrive. sServer is static, so one process serves
 * every test in the JVM until stopped.
 */
package com.elnorix.materialapplication;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.elnorix.materialapplication.activity.MainActivity;
import com.elnorix.materialapplication.utils.CacheManager;
import com.elnorix.materialapplication.utils.PreferencesManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric for the tests and the start: the server stand-in of stubs/ as a
 * process on the port of the app's endpoint, the app's singletons bound to the running
 * application, and the main looper idled while requests come back.
 */
public class AppDriver {

    private static Process sServer;

    public static void startServer() throws Exception {
        // Returns at once while a process is recorded, even one that has exited; only stopServer
        // clears it.
        if (sServer != null) {
            return;
        }
        // Uses the endpoint's explicit port so the app's requests reach this process; an endpoint
        // without a port gives -1.
        String port = String.valueOf(Uri.parse(RuntimeEnvironment.getApplication()
                .getString(R.string.api_endpoint)).getPort());
        // Runs the source file under the same JDK as the tests, relative to the working directory,
        // with its output appended to target/stub-server.log.
        sServer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/JokeServer.java", port)
                .redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/stub-server.log")))
                .start();
        // Kills the process if the JVM exits without stopServer.
        Runtime.getRuntime().addShutdownHook(new Thread(sServer::destroy));
        // Polls every 100 ms for up to 30 s. A connect that succeeds means the server is
        // listening, and a process that has exited fails at once instead of waiting out the
        // deadline.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            try (Socket socket = new Socket("127.0.0.1", Integer.parseInt(port))) {
                return;
            } catch (Exception notYet) {
                if (System.currentTimeMillis() > end || !sServer.isAlive()) {
                    throw new IllegalStateException("the stand-in did not start: see target/stub-server.log");
                }
                Thread.sleep(100);
            }
        }
    }

    public static void stopServer() throws Exception {
        if (sServer != null) {
            sServer.destroy();
            // Waiting for exit keeps a later startServer's connect probe from being answered by
            // the dying process.
            sServer.waitFor();
            sServer = null;
        }
    }

    /**
     * Robolectric gives each test a new application, while the singletons outlive it: bind them
     * to this one, as its onCreate does on a real start.
     */
    public static void restartSingletons() throws Exception {
        // Clearing sInstance by reflection lets initializeInstance, which ignores calls once an
        // instance exists, bind a new one to this application's context.
        Field instance = PreferencesManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        CacheManager.getInstance().clearCache();
        RuntimeEnvironment.getApplication().onCreate();
    }

    /**
     * Starts the app as Android does, through its launcher intent, and follows what the first
     * activity starts until MainActivity shows a joke.
     */
    public static MainActivity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The launcher activity comes from the manifest and is loaded by class name, so the driver
        // starts whichever activity is declared there.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity first = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class), launcher).setup().get();
        idleUntil(() -> shadowOf(first).peekNextStartedActivity() != null);
        // Robolectric records started activities instead of starting them, so MainActivity is
        // built here from the intent the first activity sent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(first).getNextStartedActivity()).setup().get();
        // Returns only once a joke is on screen, that is, after the fragment's request has come
        // back.
        idleUntil(() -> ((TextView) main.findViewById(R.id.joke)).length() > 0);
        return main;
    }

    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs everything posted to the main looper so far, which is where the results of
            // background work are delivered.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so a condition that is already true
            // passes; otherwise this fails after about 10 s.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting on the main looper");
            }
            Thread.sleep(10);
        }
    }

    /**
     * Idles the main looper for a while: time enough for a request to localhost to come back.
     */
    public static void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Returns at the first idle after millis have passed; e.g. idleFor(1000) idles about every
        // 10 ms for a second, while anything above 10000 ms hits idleUntil's deadline and fails.
        idleUntil(() -> System.currentTimeMillis() > end);
    }
}
