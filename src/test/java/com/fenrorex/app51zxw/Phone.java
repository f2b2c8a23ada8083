package com.fenrorex.app51zxw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * Plays the phone's part for the start command and the tests: starts the web API stand-in and points the app's HTTP
 * at it, starts activities and services that the app asks for, delivers results, and finds, taps and types into the
 * views of the top window (dialogs included).
 */
public class Phone {
    public final StubServer server;
    public final Application app;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<int[]> requestCodes = new ArrayList<>();
    private final java.util.Map<Class<?>, org.robolectric.android.controller.ServiceController<? extends Service>> services = new java.util.HashMap<>();
    private int serviceStarts;
    /** The intents the app started for other apps (installer, browser, settings...), oldest first. */
    public final List<Intent> outside = new ArrayList<>();

    public Phone() {
        server = StubServer.start(0);
        System.setProperty("app.server", "http://127.0.0.1:" + server.port());
        app = RuntimeEnvironment.getApplication();
        freshDatabase(app);
        // A bound service declared in the manifest is created (or the running one reused), hands its onBind binder to
        // the connection, and is unbound (onUnbind, onDestroy) when nothing holds it: Robolectric's real bound services.
        System.setProperty("robolectric.bindRealServices", "true");
        // The device's media store keeps inserted pictures (MediaStore.Images.Media.insertImage).
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(android.provider.MediaStore.AUTHORITY);
        // The device's media player (Robolectric's) plays any source for the length the stand-in's X-Duration gives.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(durationMillis(source), 200));
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
            if (info.providers != null) {
                for (ProviderInfo provider : info.providers) {
                    Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class))
                            .create(provider);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static int durationMillis(org.robolectric.shadows.util.DataSource source) {
        try {
            java.lang.reflect.Field field = source.getClass().getDeclaredField("dataSource");
            field.setAccessible(true);
            String url = com.fenrorex.app51zxw.config.ServerRoute.route(String.valueOf(field.get(source)));
            java.net.HttpURLConnection head = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            head.setRequestMethod("HEAD");
            String seconds = head.getHeaderField("X-Duration");
            head.disconnect();
            return seconds == null ? 600_000 : (int) (Double.parseDouble(seconds) * 1000);
        } catch (Exception e) {
            return 600_000;
        }
    }

    /** The app's database helper and connection are static: each test's application gets its own, as a new install does. */
    public static void freshDatabase(android.content.Context context) {
        try {
            Class<?> store = com.fenrorex.app51zxw.database.SqliteStore.class;
            java.lang.reflect.Constructor<?> helper =
                    Class.forName(store.getName() + "$DatabaseHelper").getDeclaredConstructor(android.content.Context.class);
            helper.setAccessible(true);
            java.lang.reflect.Field dbHelper = store.getDeclaredField("dbHelper");
            dbHelper.setAccessible(true);
            dbHelper.set(null, helper.newInstance(context));
            java.lang.reflect.Field database = store.getDeclaredField("database");
            database.setAccessible(true);
            database.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        System.clearProperty("app.server");
        server.stop();
    }

    /** Starts the activity that the manifest declares as MAIN/LAUNCHER. */
    public Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("no launcher activity");
        }
        main.setClassName(app, found.get(0).activityInfo.name);
        return start(main, -1);
    }

    /** Starts an activity by (simple or full) class name, as another app or a shortcut would. */
    public Activity open(String name, Intent extras) {
        Intent intent = new Intent(extras);
        intent.setClassName(app, activityClass(name));
        return start(intent, -1);
    }

    /** Signs in through the app's own sign-in screen, then closes it; the stand-in's account is demo / demo123. */
    public void signIn(String user, String password) {
        open("LoginActivity", new Intent());
        type("ed_username", user);
        type("ed_pass", password);
        View agreement = find("cb_agreement");
        if (agreement instanceof android.widget.CompoundButton) {
            ((android.widget.CompoundButton) agreement).setChecked(true);
        }
        tap("tv_login");
        for (int i = 0; i < 100 && com.fenrorex.app51zxw.util.AppUtils.getCurrentUser() == null; i++) {
            waitFor(0.1);
        }
        if (com.fenrorex.app51zxw.util.AppUtils.getCurrentUser() == null) {
            throw new AssertionError("sign-in failed: " + screen());
        }
        waitFor(0.5);
    }

    /** Answers the top activity's permission request as the system's dialog would: allow or deny. */
    public void answerPermissions(boolean allow) {
        Activity top = current();
        ShadowActivity.PermissionsRequest request = top == null ? null : shadowOf(top).getLastRequestedPermission();
        if (request == null) {
            throw new AssertionError("no permission request on " + screen());
        }
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            if (allow) {
                shadowOf(app).grantPermissions(request.requestedPermissions[i]);
            }
            results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        settle();
    }

    /** Puts the phone on Wi-Fi (Robolectric's default network is mobile data, on which the player asks first). */
    public void onWifi() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
    }

    /** Does the action, then waits (at most 5 s) for a toast, and returns the latest toast's text (null: none came). */
    public String toastAfter(Runnable action) {
        org.robolectric.shadows.ShadowToast.reset();
        action.run();
        for (int i = 0; i < 50 && org.robolectric.shadows.ShadowToast.getLatestToast() == null; i++) {
            waitFor(0.1);
        }
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** Hands the scanner on top (the zxing-lite stand-in) a scanned code, as its camera would. */
    public void scan(String text) {
        stack.get(stack.size() - 1).newIntent(new Intent().putExtra("scan_result", text));
        settle();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    private String activityClass(String name) {
        try {
            for (android.content.pm.ActivityInfo info : app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
                if (info.name.equals(name) || info.name.endsWith("." + name)) {
                    return info.name;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalArgumentException("no activity " + name);
    }

    private Activity start(Intent intent, int requestCode) {
        if (!stack.isEmpty() && !current().isFinishing()) {
            stop(stack.get(stack.size() - 1));
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            stack.add(controller);
            requestCodes.add(new int[]{requestCode});
            controller.setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        settle();
        return current();
    }

    /** Runs what the app posted, starts what it asked for, closes what it finished. */
    public void settle() {
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Activity top = current();
            if (top != null) {
                ShadowActivity.IntentForResult forResult = shadowOf(top).getNextStartedActivityForResult();
                if (forResult != null) {
                    // Each start is logged both here and in the started-activities list: drop its twin there.
                    shadowOf(app).getNextStartedActivity();
                    if (isOwnActivity(forResult.intent)) {
                        start(forResult.intent, forResult.requestCode);
                    } else {
                        outside.add(forResult.intent);
                    }
                    continue;
                }
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                if (isOwnActivity(next)) {
                    start(next, -1);
                } else {
                    outside.add(next);
                }
                continue;
            }
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                startService(service);
                continue;
            }
            if (top != null && (top.isFinishing() || top.isDestroyed())) {
                finishTop();
                continue;
            }
            if (top != null && createSurfaces(top.getWindow().getDecorView())) {
                continue;
            }
            return;
        }
    }

    private final java.util.Set<android.view.SurfaceHolder.Callback> createdSurfaces =
            java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());

    /** The display gives each shown SurfaceView its surface, as a device does once it is laid out. */
    private boolean createSurfaces(View view) {
        boolean created = false;
        if (view instanceof android.view.SurfaceView && view.isShown()) {
            org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder =
                    shadowOf((android.view.SurfaceView) view).getFakeSurfaceHolder();
            for (android.view.SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                if (createdSurfaces.add(callback)) {
                    callback.surfaceCreated(holder);
                    created = true;
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                created |= createSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
        return created;
    }

    private boolean isOwnActivity(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
                return false;
            }
            intent.setClassName(app, info.activityInfo.name);
            component = intent.getComponent();
        }
        return app.getPackageName().equals(component.getPackageName());
    }

    private void startService(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null || !app.getPackageName().equals(component.getPackageName())) {
            return;
        }
        Object bound = boundService(component);
        if (bound != null && ReflectionHelpers.<java.util.Map<?, ?>>getField(bound, "binders").containsKey(new Intent.FilterComparison(intent))) {
            return; // bindService logs its intent as a start too: this is the binding, not a start
        }
        try {
            Class<? extends Service> type = Class.forName(component.getClassName()).asSubclass(Service.class);
            // As on a phone, a service that runs already is handed the new start rather than created again.
            org.robolectric.android.controller.ServiceController<? extends Service> running = services.get(type);
            if (running == null) {
                running = Robolectric.buildService(type, intent).create();
                services.put(type, running);
            } else {
                running.withIntent(intent);
            }
            running.startCommand(0, ++serviceStarts);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The record of the running bound service (Robolectric's real bound services), null when none is bound. */
    private static Object boundService(ComponentName component) {
        Object instrumentation = Shadow.extract(InstrumentationRegistry.getInstrumentation());
        Object bound = ReflectionHelpers.getField(instrumentation, "realBoundServices");
        return ReflectionHelpers.<java.util.Map<?, ?>>getField(bound, "records").get(component);
    }

    private void finishTop() {
        int last = stack.size() - 1;
        ActivityController<? extends Activity> done = stack.remove(last);
        int requestCode = requestCodes.remove(last)[0];
        Activity child = done.get();
        if (!child.isDestroyed()) {
            stop(done);
            done.destroy();
        }
        if (!stack.isEmpty()) {
            ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
            if (requestCode >= 0) {
                shadowOf(top.get()).receiveResult(new Intent(child.getIntent()), shadowOf(child).getResultCode(),
                        shadowOf(child).getResultIntent());
            }
            if (!top.get().isFinishing()) {
                top.restart().resume();
            }
        }
    }

    /** Pauses and stops the activity, each step only if it hasn't run yet, as on a phone. */
    private static void stop(ActivityController<? extends Activity> controller) {
        Stage stage = ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(controller.get());
        if (stage == Stage.RESUMED) {
            controller.pause();
        }
        if (stage == Stage.RESUMED || stage == Stage.PAUSED || stage == Stage.STARTED || stage == Stage.RESTARTED) {
            controller.stop();
        }
    }

    /** Lets timers, the main looper and background work (HTTP, downloads) run for about this long. */
    public void waitFor(double seconds) {
        long steps = Math.max(1, Math.round(seconds * 10));
        for (long i = 0; i < steps; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            settle();
        }
    }

    /** Waits until a view whose id name or text matches shows, at most the given seconds. */
    public View waitForView(String what, double seconds) {
        for (int i = 0; i < seconds * 10; i++) {
            View view = find(what);
            if (view != null) {
                return view;
            }
            waitFor(0.1);
        }
        throw new AssertionError("no view " + what + " on " + screen());
    }

    /** The windows on the screen, top last. */
    public List<View> windows() {
        List<View> views = new ArrayList<>();
        Activity top = current();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            // Only the current activity's windows are on the screen; a stopped activity's dialogs stay behind it.
            if (root.isShown() && (top == null || root == top.getWindow().getDecorView() || owner(root) == top)) {
                views.add(root);
            }
        }
        // Activity windows lie under dialogs and popups, whatever order they were added in.
        views.sort(java.util.Comparator.comparingInt(view -> view.getLayoutParams() instanceof WindowManager.LayoutParams
                && ((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION ? 0 : 1));
        return views;
    }

    private static Activity owner(View root) {
        android.content.Context context = root.getContext();
        while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** The view whose id name or text matches, in the top window first, then in the posted notifications. */
    public View find(String what) {
        List<View> windows = windows();
        windows.addAll(0, notifications());
        for (int i = windows.size() - 1; i >= 0; i--) {
            View found = find(windows.get(i), what);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The notifications the app has posted, each as the shade shows it; a tap sends its PendingIntent. */
    public List<View> notifications() {
        List<View> shade = new ArrayList<>();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            LinearLayout row = new LinearLayout(app);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setOnClickListener(v -> send(notification.contentIntent));
            for (String key : new String[]{Notification.EXTRA_TITLE, Notification.EXTRA_TEXT}) {
                CharSequence text = notification.extras.getCharSequence(key);
                if (text != null) {
                    TextView line = new TextView(app);
                    line.setText(text);
                    row.addView(line);
                }
            }
            if (notification.contentView != null) {
                row.addView(notification.contentView.apply(app, row, (view, pending, response) -> send(pending)));
            }
            for (Notification.Action action : notification.actions == null ? new Notification.Action[0] : notification.actions) {
                TextView button = new TextView(app);
                button.setText(action.title);
                button.setOnClickListener(v -> send(action.actionIntent));
                row.addView(button);
            }
            shade.add(row);
        }
        return shade;
    }

    private static boolean send(PendingIntent pending) {
        if (pending != null) {
            try {
                pending.send();
            } catch (PendingIntent.CanceledException e) {
                throw new IllegalStateException(e);
            }
        }
        return true;
    }

    // Walks down from a window or notification: a view shows when it and its parents are visible.
    private View find(View view, String what) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (what.equals(idName(view)) || view instanceof TextView && what.equals(String.valueOf(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), what);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view, or the list row that holds it, waiting a few seconds for it to show as a user would. */
    public void tap(String what) {
        View view = find(what);
        if (view == null) {
            view = waitForView(what, 5);
        }
        View clicked = view;
        while (clicked != null && !clicked.isClickable() && !(clicked.getParent() instanceof AdapterView)) {
            clicked = clicked.getParent() instanceof View ? (View) clicked.getParent() : null;
        }
        if (clicked != null && clicked.getParent() instanceof AdapterView && !clicked.isClickable()) {
            AdapterView<?> list = (AdapterView<?>) clicked.getParent();
            int position = list.getPositionForView(clicked);
            list.performItemClick(clicked, position, list.getItemIdAtPosition(position));
        } else {
            (clicked == null ? view : clicked).performClick();
        }
        settle();
    }

    public void type(String what, String text) {
        View view = find(what);
        if (!(view instanceof EditText)) {
            throw new AssertionError("no text field " + what + " on " + screen());
        }
        view.requestFocus();
        ((EditText) view).setText(text);
        settle();
    }

    /** Presses the back key: the top window, dialog or activity, gets the key as on a phone. */
    public void back() {
        List<View> windows = windows();
        View top = windows.isEmpty() ? null : windows.get(windows.size() - 1);
        Activity activity = current();
        if (top != null) {
            top.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            top.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        } else if (activity != null) {
            activity.onBackPressed();
        }
        settle();
    }

    /** A picture of the top window. */
    public void shot(String file) throws IOException {
        List<View> windows = windows();
        View top = windows.get(windows.size() - 1);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, top.getWidth()), Math.max(1, top.getHeight()), Bitmap.Config.ARGB_8888);
        top.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The current activity and the visible texts and views (with id names) of the top window. */
    public String screen() {
        StringBuilder text = new StringBuilder();
        Activity activity = current();
        text.append("activity: ").append(activity == null ? "none" : activity.getClass().getSimpleName()).append('\n');
        List<View> windows = windows();
        if (!windows.isEmpty()) {
            View top = windows.get(windows.size() - 1);
            if (activity != null && top != activity.getWindow().getDecorView()) {
                text.append("window: dialog\n");
            }
            describe(top, 1, text);
        }
        for (View notification : notifications()) {
            text.append("notification:\n");
            describe(notification, 1, text);
        }
        return text.toString();
    }

    private void describe(View view, int depth, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(view);
        String shown = null;
        if (view instanceof EditText) {
            shown = "[" + ((EditText) view).getText() + "] hint: " + ((EditText) view).getHint();
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            shown = "\"" + ((TextView) view).getText() + "\"";
        }
        if (id != null || shown != null) {
            text.append("  ".repeat(depth)).append(view.getClass().getSimpleName());
            if (id != null) {
                text.append(" #").append(id);
            }
            if (shown != null) {
                text.append(' ').append(shown.replace('\n', ' '));
            }
            text.append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), id != null || shown != null ? depth + 1 : depth, text);
            }
        }
    }

    private String idName(View view) {
        if (view.getId() == View.NO_ID || (view.getId() >>> 24) != 0x7f) {
            return null;
        }
        try {
            return app.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The device's media store (authority "media"): keeps each inserted row and its file, as a phone's does. */
    public static class MediaStoreProvider extends ContentProvider {
        private final java.util.Map<Long, ContentValues> rows = new java.util.LinkedHashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = rows.size() + 1;
            rows.put(id, new ContentValues(values));
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            ContentValues row = rows.get(ContentUris.parseId(uri));
            if (row == null) {
                return 0;
            }
            row.putAll(values);
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            file(uri).delete();
            return rows.remove(ContentUris.parseId(uri)) == null ? 0 : 1;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            ContentValues row = rows.get(ContentUris.parseId(uri));
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_display_name", "mime_type", "_size"});
            if (row != null) {
                cursor.addRow(new Object[]{ContentUris.parseId(uri), row.get("_display_name"), row.get("mime_type"), file(uri).length()});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            ContentValues row = rows.get(ContentUris.parseId(uri));
            return row == null ? null : row.getAsString("mime_type");
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            if (!rows.containsKey(ContentUris.parseId(uri))) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        private File file(Uri uri) {
            return new File(getContext().getFilesDir(), "media-" + ContentUris.parseId(uri));
        }
    }
}
