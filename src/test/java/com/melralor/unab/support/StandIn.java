package com.melralor.unab.support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melralor.stub.BackendStandIn;
import com.melralor.stub.Store;
import com.melralor.unab.app.Constants;
import com.melralor.zubron.api.Zubron;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.rules.ExternalResource;

/**
 * Runs the backend stand-in in-process on a free port and points the app at it.
 */
public class StandIn extends ExternalResource {

    public BackendStandIn server;

    @Override
    protected void before() throws Throwable {
        forgetModels();
        server = new BackendStandIn(Store.load(), Constants.SECRET_KEY);
        System.setProperty(Zubron.SERVER_PROPERTY, server.start(0));
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty(Zubron.SERVER_PROPERTY);
    }

    /**
     * Robolectric keeps the app's classes, and so their static state, from one test to the next:
     * the model singletons (each *Model class's static instance of itself) start empty, as on a
     * fresh install. Their files are in Constants.CONTEXT, the first test's application, and are
     * deleted too.
     */
    private static void forgetModels() throws IOException, ReflectiveOperationException {
        File[] saved = Constants.CONTEXT.getFilesDir().listFiles();
        for (File file : saved == null ? new File[0] : saved) {
            file.delete();
        }
        Path classes = Path.of("target/classes/com/melralor/unab");
        List<Path> models;
        try (Stream<Path> files = Files.walk(classes)) {
            models = files.filter(file -> file.getFileName().toString().endsWith("Model.class")).collect(Collectors.toList());
        }
        for (Path model : models) {
            String name = classes.relativize(model).toString().replace(".class", "").replace('/', '.');
            Class<?> type = Class.forName("com.melralor.unab." + name);
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /**
     * Idles the main looper until the condition holds (answers arrive there), for 10 s at most.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the backend");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
