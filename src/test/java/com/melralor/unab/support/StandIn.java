package com.melralor.unab.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;

import com.android.volley.RequestQueue;
import com.melralor.stub.BackendStandIn;
import com.melralor.stub.Store;
import com.melralor.unab.app.Constants;
import com.melralor.unab.entrepreneurprofile.ImageUpload;
import com.melralor.unab.office365.network.Office365RequestManager;
import com.melralor.unab.office365.oauth.AuthenticationManager;
import com.melralor.zubron.api.Zubron;
import com.melralor.zubron.network.RequestManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

/**
 * Runs the backend stand-in in-process on a free port and points the app at it: its server, the
 * profile photo upload, and Office 365's sign-in and Graph.
 */
public class StandIn extends ExternalResource {

    public BackendStandIn server;

    /**
     * The app's singletons (each class's static field holding an instance of that class), found
     * once a sandbox.
     */
    private static List<Field> singletons;

    /**
     * The static fields of the app's screens (its activities and fragments), each with the value
     * its class starts with, found once a sandbox.
     */
    private static Map<Field, Object> screenStarts;

    @Override
    protected void before() throws Throwable {
        findAppStatics();
        dropPendingAnswers();
        forgetModels();
        forgetScreens();
        forgetBroadcastReceivers();
        AppDriver.forgetShown();
        startProcessLifecycle();
        server = new BackendStandIn(Store.load(), Constants.SECRET_KEY);
        String address = server.start(0);
        System.setProperty(Zubron.SERVER_PROPERTY, address);
        System.setProperty(ImageUpload.UPLOAD_PROPERTY, address + "/upload_image.php");
        System.setProperty(AuthenticationManager.LOGIN_SERVER_PROPERTY, address);
        System.setProperty(Office365RequestManager.GRAPH_SERVER_PROPERTY, address);
    }

    @Override
    protected void after() {
        dropPendingAnswers();
        server.stop();
        System.clearProperty(Zubron.SERVER_PROPERTY);
        System.clearProperty(ImageUpload.UPLOAD_PROPERTY);
        System.clearProperty(AuthenticationManager.LOGIN_SERVER_PROPERTY);
        System.clearProperty(Office365RequestManager.GRAPH_SERVER_PROPERTY);
        try {
            endProcessLifecycle();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Android creates the manifest's providers when the process starts, after attaching the
     * Application and before its onCreate; Robolectric creates none, and has run onCreate before
     * this rule. The androidx.startup provider is created here from its manifest entry: its
     * AppInitializer runs the manifest's ProcessLifecycleInitializer, which attaches
     * ProcessLifecycleOwner to this test's application. The observer MelralorApp.onCreate added
     * is on that owner (made fresh at the end of the previous test) and reaches CREATED as it
     * would have on being added; no screen has started yet either way.
     */
    private static void startProcessLifecycle() {
        Robolectric.buildContentProvider(InitializationProvider.class).create();
    }

    /**
     * ProcessLifecycleOwner (with its count of started screens), AppInitializer and
     * LifecycleDispatcher are the process's: at the end of each test they go back to what a new
     * process has, so that the next test's MelralorApp.onCreate, which runs before this rule,
     * observes an owner that is not yet attached, as on Android.
     */
    private static void endProcessLifecycle() throws ReflectiveOperationException {
        ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
        reset(ProcessLifecycleOwner.class, owner, "mStartedCounter", 0);
        reset(ProcessLifecycleOwner.class, owner, "mResumedCounter", 0);
        reset(ProcessLifecycleOwner.class, owner, "mPauseSent", true);
        reset(ProcessLifecycleOwner.class, owner, "mStopSent", true);
        reset(ProcessLifecycleOwner.class, owner, "mHandler", null);
        reset(ProcessLifecycleOwner.class, owner, "mRegistry", new LifecycleRegistry(owner));
        reset(AppInitializer.class, null, "sInstance", null);
        reset(Class.forName("androidx.lifecycle.LifecycleDispatcher"), null, "sInitialized", new AtomicBoolean(false));
    }

    private static void reset(Class<?> type, Object target, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /**
     * Robolectric keeps the app's classes, and so their static state, from one test to the next:
     * the app's singletons (each class's static instance of itself: the *Model classes, the
     * *ModelNew filter caches, the Office 365 managers, ...) start empty, as on a fresh install.
     * Their files are in Constants.CONTEXT, the first test's application, and are deleted too.
     */
    private static void forgetModels() throws IOException, ReflectiveOperationException {
        File[] saved = Constants.CONTEXT.getFilesDir().listFiles();
        for (File file : saved == null ? new File[0] : saved) {
            file.delete();
        }
        for (Field singleton : singletons) {
            singleton.set(null, null);
        }
    }

    /**
     * The screens' static state (the views, adapters, keys and "on show" flags that activities and
     * fragments keep in static fields) goes back to what a fresh start has: an earlier test's
     * screens are never paused or destroyed, so their flags would still say they are on show.
     */
    private static void forgetScreens() throws ReflectiveOperationException {
        for (Map.Entry<Field, Object> start : screenStarts.entrySet()) {
            start.getKey().set(null, start.getValue());
        }
    }

    /**
     * Finds, once a sandbox, in every app class (com.melralor.unab and its client library
     * com.melralor.zubron), whatever it is named: each non-final static field whose type is its
     * class (a singleton), and each non-final static field of an activity or fragment with the
     * value its class starts with (read at the first test, before any screen runs; a field that
     * starts with a mutable object is left alone). The application itself is left alone: each
     * test's Application sets its own statics before the test runs.
     */
    private static void findAppStatics() throws IOException, IllegalAccessException {
        if (singletons != null) {
            return;
        }
        Path classes = Path.of("target/classes/com/melralor");
        List<Path> files;
        try (Stream<Path> walk = Files.walk(classes)) {
            files = walk.filter(file -> file.getFileName().toString().endsWith(".class")).sorted().collect(Collectors.toList());
        }
        List<Field> found = new ArrayList<>();
        Map<Field, Object> starts = new LinkedHashMap<>();
        for (Path file : files) {
            String name = "com.melralor." + classes.relativize(file).toString().replace(".class", "").replace(File.separatorChar, '.');
            Class<?> type;
            Field[] fields;
            try {
                type = Class.forName(name, false, StandIn.class.getClassLoader());
                fields = type.getDeclaredFields();
            } catch (ClassNotFoundException | LinkageError e) {
                // A class that cannot be loaded here holds no state either.
                continue;
            }
            if (Application.class.isAssignableFrom(type)) {
                continue;
            }
            boolean screen = Activity.class.isAssignableFrom(type) || Fragment.class.isAssignableFrom(type)
                    || android.app.Fragment.class.isAssignableFrom(type);
            for (Field field : fields) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || field.isSynthetic()) {
                    continue;
                }
                if (field.getType() == type) {
                    field.setAccessible(true);
                    found.add(field);
                } else if (screen) {
                    field.setAccessible(true);
                    Object start = field.get(null);
                    if (start == null || field.getType().isPrimitive() || start instanceof String
                            || start instanceof Number || start instanceof Boolean || start instanceof Enum) {
                        starts.put(field, start);
                    }
                }
            }
        }
        singletons = found;
        screenStarts = starts;
    }

    /**
     * LocalBroadcastManager's instance is a singleton too, made with the first test's application:
     * it would keep the receivers of every earlier test's activities (Robolectric never stops
     * them) and hand them this test's broadcasts. Each test gets a new one, without receivers.
     */
    private static void forgetBroadcastReceivers() throws ReflectiveOperationException {
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * The zubron client's Volley queue (RequestManager's singleton) outlives the test: an answer
     * still on its way when the test ends would reach the next test (its task, with the finished
     * test's activity, on the shared main looper). Its requests are cancelled, so Volley drops
     * their answers, and the queue is stopped; the next call starts a new one. Done at the end of
     * each test and, for a queue the app made while starting, at the start.
     */
    private static void dropPendingAnswers() {
        try {
            Field instance = RequestManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            Object manager = instance.get(null);
            if (manager != null) {
                Field queueField = RequestManager.class.getDeclaredField("requestQueue");
                queueField.setAccessible(true);
                RequestQueue queue = (RequestQueue) queueField.get(manager);
                queue.cancelAll(request -> true);
                queue.stop();
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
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
