/*
 * A JUnit rule that gives each test its own served content and a way to wait on background work.
 * Before each test it repoints three app singletons' static context fields at the current
 * Robolectric application by reflection, creates a temporary data folder and starts a
 * StandInServer over it; after the test it stops the server. Tests add content with put and
 * putResource, which write a file at data/HOST/PATH that the server answers for that host and
 * path, and resource reads a classpath file as text. waitFor keeps idling the main looper, so
 * results posted back from downloads are delivered before each check of the condition.
 */
package com.p4g.VICFires;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.p4g.FiresLibrary.FireGlobalData;
import com.p4g.WeatherLibrary.WeatherGlobalData;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Test support: the stand-in server on a fresh data folder for each test (the app's singletons
 * pointed at the test's application), and a wait that runs the main looper while the app's
 * background downloads finish.
 */
public class Served extends ExternalResource {
    /**
     * Root of the served tree; a new temporary directory for each test, so one test's files never
     * answer another test's requests.
     */
    public Path data;
    /**
     * Started in before over data and stopped in after; a test may also stop it earlier to make
     * the served hosts unreachable.
     */
    public StandInServer server;

    @Override
    protected void before() throws Throwable {
        // The app's singletons outlive a test's application: point them at this one's.
        for (Field context : new Field[] {FireGlobalData.class.getDeclaredField("context"),
                GlobalData.class.getDeclaredField("con"), WeatherGlobalData.class.getDeclaredField("context")}) {
            // The fields are private statics, so access has to be opened before set; the null
            // receiver is what a static field takes.
            context.setAccessible(true);
            context.set(null, RuntimeEnvironment.getApplication());
        }
        data = Files.createTempDirectory("served");
        server = StandInServer.start(data);
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Serves text at http(s)://HOST/PATH: hostPath is "HOST/PATH" (a query as the README says). */
    public Served put(String hostPath, String text) throws IOException {
        Path file = data.resolve(hostPath);
        // Creates every missing folder on the way, so a hostPath with several segments works on
        // the first put; Files.write then truncates any file already there.
        Files.createDirectories(file.getParent());
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
        return this;
    }

    /** Serves a test resource (src/test/resources/NAME) at HOST/PATH. */
    public Served putResource(String hostPath, String name) throws IOException {
        Path file = data.resolve(hostPath);
        Files.createDirectories(file.getParent());
        // getResourceAsStream gives null for an unknown name, and Files.copy then throws, so a
        // misspelt resource fails the test instead of serving an empty file.
        try (java.io.InputStream in = Served.class.getClassLoader().getResourceAsStream(name)) {
            // REPLACE_EXISTING lets a test serve a different resource at a path already written;
            // without it the copy throws when the file exists.
            Files.copy(in, file, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        return this;
    }

    /** The text of a test resource (src/test/resources/NAME). */
    public static String resource(String name) throws IOException {
        try (java.io.InputStream in = Served.class.getClassLoader().getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs the callbacks that finished downloads have already posted, so the
            // condition reads their results.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // Checked only after the condition, so a condition that turns true on the last pass
            // still passes; once the ten seconds are gone the assertion fails the test.
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                // A real sleep gives background threads time to progress; idle only runs what is
                // already queued on the looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // BooleanSupplier callers can't declare a checked exception, so an interrupt
                // becomes a test failure.
                throw new AssertionError(e);
            }
        }
    }
}
