/*
 * Keeps an ordered back stack of ActivityControllers and a list of running services, and plays
 * them through their lifecycles as the system would. start pushes an activity and drives it to
 * visible; settle repeatedly idles the main looper and takes whatever the app asked for since (an
 * activity start, a service start, a finishing activity) until one pass finds nothing; finish pops
 * an entry, delivers its result and resumes the one below. step parses one text line into these
 * actions, and call reaches public methods by reflection and fills listener and activity
 * parameters itself. A Start must be built before launch, because its constructor registers the
 * dialer and the bound services the app will look up.
 */
package com.ralritra.tkp.gp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.SignInActivity;
import com.norlavex.platform.appsflyer.AppsFlyerHelper;
import com.norlavex.platform.backend.AGPNetworkCommunicationService;
import com.norlavex.platform.components.AGPHelper;
import com.norlavex.platform.components.AGPManager;
import com.norlavex.platform.components.FloatMenuManager;
import com.norlavex.platform.igaw.IgawHelper;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.facebook.FacebookHelper;
import com.norlavex.socialization.google.games.GoogleGamesHelper;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.ResUtil;
import com.tencent.tauth.AuthActivity;

import passport.PassportServer;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: runs the app's launcher activity under Robolectric and carries out steps as the
 * device's user and the Unity game would (see README). It also plays the part of the Android
 * system that Robolectric leaves out: it creates the activities and services the app starts,
 * keeps the back stack, delivers activity results and idles the main looper. Tests drive
 * multi-screen jobs through the same class.
 */
public class Start {

    /** An activity on the back stack with the request code it was started for. */
    private static final class Entry {
        /**
         * The controller whose activity this entry holds; its get() returns the activity even
         * after destroy.
         */
        final ActivityController<? extends Activity> controller;
        /**
         * -1 for a plain start; finish delivers a result to the activity below only when this is 0
         * or more.
         */
        final int requestCode;
        /**
         * False when the activity finished inside onCreate; such an entry is destroyed without
         * pause or stop and does not restart the one below.
         */
        boolean started;

        Entry(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Bottom first; the last entry is the top activity.
     */
    private final List<Entry> stack = new ArrayList<>();
    /**
     * Every service instance created, kept so a later start of the same class reaches the running
     * one.
     */
    private final List<Service> services = new ArrayList<>();
    /**
     * How many times each permission has been refused, which decides whether its rationale is
     * still shown.
     */
    private final Map<String, Integer> denials = new HashMap<>();
    /**
     * Bind intents the constructor answered with a binder; settle takes started services matching
     * one of these but does not start them.
     */
    private final Set<Intent.FilterComparison> bound = new HashSet<>();
    /**
     * The request last answered, so a later allow or deny looks for a newer one instead of
     * answering the same one twice.
     */
    private ShadowActivity.PermissionsRequest answered;
    /**
     * How many shown toasts screen has already printed, so each toast prints once.
     */
    private int toastsSeen;

    public Start() {
        // A device's shared storage is mounted; Robolectric's is not until told.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A device's dialer answers tel: links.
        ComponentName dialer = new ComponentName("com.android.dialer", "com.android.dialer.DialtactsActivity");
        // With this filter a dial intent resolves to the dialer, and start, unable to load that
        // class, prints that no activity handles it instead of failing.
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        dial.addDataScheme("tel");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(dialer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(dialer, dial);
        bindDeclaredServices();
    }

    /**
     * The system's side of bindService, which Robolectric leaves out: a bind of an action reaches the service the
     * manifest declares for it. A stand-in of another app's service lives in that app's package, which the bind names.
     */
    private void bindDeclaredServices() {
        // For each service in the manifest and each of its intent filters, a fresh instance is
        // created and its binder taken.
        for (ServiceInfo info : shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).services) {
            ComponentName name = new ComponentName(app, info.name);
            for (IntentFilter filter : shadowOf(app.getPackageManager()).getIntentFiltersForService(name)) {
                // Only the first action of each filter is bound.
                Intent bind = new Intent(filter.getAction(0));
                IBinder binder = null;
                try {
                    // Any failure other than a missing class propagates and stops the constructor.
                    binder = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class), bind).create().get().onBind(bind);
                } catch (ClassNotFoundException e) {
                    System.out.println("system: no service " + info.name);
                }
                // Registers the binder under every package prefix of the service's class name:
                // "a.b.Svc" gives "a.b" and then "a", and the loop ends when no dot is left. A
                // null binder registers nothing.
                for (String pkg = info.name; binder != null && pkg.contains("."); ) {
                    pkg = pkg.substring(0, pkg.lastIndexOf('.'));
                    // Recorded so settle does not also start this intent as a plain service.
                    bound.add(new Intent.FilterComparison(new Intent(bind).setPackage(pkg)));
                    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(bind).setPackage(pkg), name, binder);
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        // The session runs in Robolectric's class loader: the steps cross over as a property.
        System.setProperty("start.steps", String.join("\n", args));
        // Only Session.run is run, under the Robolectric runner its annotation names.
        Result result = new JUnitCore().run(Request.method(Session.class, "run"));
        for (Failure f : result.getFailures()) {
            // Each failure's stack trace goes to standard error; the exit code is 0 on success and
            // 1 otherwise.
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        @Test
        public void run() throws Exception {
            Start start = new Start();
            // Empty when main got no arguments.
            String given = System.getProperty("start.steps");
            // Steps on standard input are read one at a time, so a printed code can be typed back.
            BufferedReader in = new BufferedReader(given.isEmpty() ? new InputStreamReader(System.in) : new StringReader(given));
            boolean launched = false;
            int failed = 0;
            for (String step; (step = in.readLine()) != null; ) {
                // Blank lines and lines starting with '#' are skipped.
                if (step.trim().isEmpty() || step.startsWith("#")) {
                    continue;
                }
                // Meta steps before the first other step change the manifest before anything reads
                // it; the first other step starts the PassportServer and launches the game.
                if (!launched && !step.startsWith("meta ")) {
                    start.passport();
                    start.launch();
                    launched = true;
                }
                // Each step is echoed with "> ".
                System.out.println("> " + step);
                try {
                    start.step(step);
                } catch (Exception e) {
                    failed++;
                    System.out.println("! " + (e instanceof InvocationTargetException ? e.getCause() : e));
                }
            }
            // With no steps, or only meta steps, the game is still launched so its start can be
            // seen.
            if (!launched) {
                start.passport();
                start.launch();
            }
            if (failed > 0) {
                // Failing the test makes main exit with 1.
                throw new AssertionError(failed + " step(s) failed");
            }
        }
    }

    /** Starts the passport stand-in on the port of EGLS_PASSPORT_HOST (a meta step may move it). */
    void passport() throws Exception {
        Bundle meta = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
        PassportServer.start(Integer.parseInt(meta.getString("EGLS_PASSPORT_HOST").split(":")[1]));
        // The pay center is started after the passport, with no port given here.
        PassportServer.startPaycenter();
    }

    /** For tests: what the app and the stand-ins print goes into the copy too; returns the stream it replaced. */
    public static PrintStream tee(ByteArrayOutputStream copy) {
        // Each byte goes to the copy and then to the stream that was current, so output still
        // shows; autoflush is on. Calling tee twice chains the copies.
        PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                copy.write(b);
                out.write(b);
            }
        }, true));
        return out;
    }

    /** Forgets the SDK's static state of an earlier launch in this JVM, as a new process would. */
    public static void reset() throws InterruptedException {
        ReflectionHelpers.setStaticField(AGPNetworkCommunicationService.class, "isRunning", false);
        Thread.sleep(250); // the earlier poll loop ends after its tick
        for (Class<?> c : new Class<?>[] {AGPHelper.class, FloatMenuManager.class, AGSHelper.class, AppsFlyerHelper.class, IgawHelper.class,
                GoogleGamesHelper.class, FacebookHelper.class}) {
            // Each SDK singleton's instance field is cleared so the next getInstance builds a
            // fresh one.
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        ReflectionHelpers.setStaticField(AGPManager.class, "isCanOperate", true); // its timer died with the old looper
        EglsBase.isInitOK = false;
        EglsBase.isLoadPropFile = false;
        NativeManager.destroy();
        ResUtil.setFlavorsBasePackage(null);
        AccessToken.setCurrentAccessToken(null);
        AuthActivity.setUser(null, null); // the device's sign-in apps have nobody signed in
        SignInActivity.setUser(null, null);
        FacebookActivity.setUser(null, null);
    }

    /** Launches the manifest's launcher activity, as the device's launcher does. */
    public Activity launch() {
        // A launch has request code -1, so finishing the game delivers no result.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent, -1);
    }

    /** Carries out one step and lets the system settle. */
    public void step(String line) throws Exception {
        // At most three words: the keyword, its target and the rest, which keeps its spaces; "type
        // et_name Ann Lee" types "Ann Lee" into et_name.
        String[] w = line.trim().split(" ", 3);
        switch (w[0]) {
            // meta, screen and shot return without settling; every other known step settles after
            // it.
            case "meta": meta(w[1], w[2]); return;
            case "screen": screen(); return;
            case "tap": tap(find(w[1])); break;
            // Without offsets the finger lifts where it went down.
            case "touch": touch(find(w[1]), w.length > 2 ? w[2].split(" ") : new String[] {"0", "0"}); break;
            case "type": ((TextView) find(w[1])).setText(w.length > 2 ? w[2] : ""); break;
            case "back": back(); break;
            case "allow": answer(true); break;
            case "deny": answer(false); break;
            // The rest of the line is a single text argument, or none, to an N2AHelp method, and
            // its return value is printed after "= ".
            case "unity": System.out.println("= " + call("com.ralvoro.hjx.sys.N2AHelp." + w[1], w.length > 2 ? new String[] {w[2]} : new String[0], true)); break;
            // Here the rest is split on spaces, one word per argument, and listener and activity
            // parameters are filled by call itself.
            case "call": System.out.println("= " + call(w[1], w.length > 2 ? w[2].split(" ") : new String[0], false)); break;
            case "network": network(w[1]); break;
            // Fractions are allowed, as in "wait 0.5".
            case "wait": waitFor(Double.parseDouble(w[1])); break;
            case "shot": shot(w[1]); return;
            default: throw new IllegalArgumentException("unknown step: " + line);
        }
        settle();
    }

    /** A manifest meta-data value, as another build of the game would have it. */
    public void meta(String key, String value) throws Exception {
        // The package's live meta-data bundle, which the app's later reads of its application info
        // see.
        Bundle b = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        // "\"12\"" stores the text 12, 12 stores an int, true stores a boolean, and anything else,
        // including an empty value, stores text.
        if (value.startsWith("\"") && value.endsWith("\"")) {
            b.putString(key, value.substring(1, value.length() - 1)); // digits read as text (a @string reference)
        } else if (value.matches("-?\\d+")) {
            b.putInt(key, Integer.parseInt(value));
        } else if (value.equals("true") || value.equals("false")) {
            b.putBoolean(key, Boolean.parseBoolean(value));
        } else {
            b.putString(key, value);
        }
    }

    public Activity top() {
        // Null on an empty stack; otherwise the last entry's activity, which may already be
        // finishing.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** The showing dialog on top, if any. */
    public Dialog dialog() {
        // Dismissed dialogs stay in this list, so it is searched from the newest for one still
        // showing.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** A visible view by its id name, in the dialog on top or else in the top activity. */
    public View find(String idName) {
        // getIdentifier gives 0 for an unknown name, which skips both lookups and throws.
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        Dialog d = dialog();
        View v = d != null && id != 0 ? d.findViewById(id) : null;
        // A view not in the top dialog is looked for in the top activity, even behind the dialog.
        if (v == null && id != 0) {
            v = top().findViewById(id);
        }
        if (v == null) {
            throw new IllegalArgumentException("no view " + idName + " on " + top().getClass().getSimpleName());
        }
        return v;
    }

    /** Lets background work, broadcasts and the passport poll run. */
    public void waitFor(double seconds) throws InterruptedException {
        // The do-while runs at least one round, so waitFor(0) still idles once; each round sleeps
        // 50 ms of real time for background threads and advances the main looper's clock by 50 ms,
        // so waitFor(1) makes about 20 rounds.
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Settling each round handles the starts and finishes that the idled work caused.
            settle();
        } while (System.currentTimeMillis() < end);
    }

    public void screen() {
        // Prints the top activity and its visible views, then the showing dialog's, then toasts
        // not printed before.
        Activity top = top();
        System.out.println("activity " + (top == null ? "none" : top.getClass().getName()));
        if (top != null) {
            dump(top.getWindow().getDecorView(), "  ");
        }
        Dialog d = dialog();
        if (d != null) {
            System.out.println("dialog " + d.getClass().getName());
            dump(d.getWindow().getDecorView(), "  ");
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            // The toast's text is read from its shadow's private field.
            System.out.println("toast \"" + ReflectionHelpers.getField(shadowOf(toasts.get(toastsSeen)), "text") + "\"");
        }
    }

    public void shot(String file) throws Exception {
        Dialog d = dialog();
        // The showing dialog is drawn if there is one, else the top activity's window.
        View root = d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
        // At least 1 by 1, as a bitmap cannot be empty; a view not yet laid out draws as a 1x1
        // image.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("shot " + file);
    }

    /** A finger's tap: on a row of a list that the row does not take itself, the list's item click. */
    private static void tap(View v) {
        // Climbs from the view only when it is not clickable itself; at the first ancestor whose
        // parent is an AdapterView, that ancestor is the row and the list's item click runs with
        // its position and id. With no such ancestor the view's own click runs.
        for (View row = v; !v.isClickable() && row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        v.performClick();
    }

    /** The device's connection changes to wifi, mobile or none, and the system broadcasts it. */
    private void network(String type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // "none" clears the active network; "wifi" gives a wifi network, and any other word a
        // mobile one.
        shadowOf(cm).setActiveNetworkInfo(type.equals("none") ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type.equals("wifi") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // Receivers run when the step settles and idles the looper.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** The back key, down then up, as the device delivers it (a screen's onKeyDown sees it). */
    private void back() {
        // Chosen once, so the down and the up go to the same window even if the down closes the
        // dialog.
        Dialog d = dialog();
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
            if (d != null) {
                d.dispatchKeyEvent(key);
            } else {
                top().dispatchKeyEvent(key);
            }
        }
    }

    /** Answers the pending runtime-permission request; a second refusal is "don't ask again". */
    private void answer(boolean allow) {
        // From the top down, the first activity whose last request is not the one already answered
        // gets this answer.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).controller.get();
            ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
            if (req == null || req == answered) {
                continue;
            }
            answered = req;
            int[] results = new int[req.requestedPermissions.length];
            // Every requested permission gets the same answer.
            for (String p : req.requestedPermissions) {
                if (allow) {
                    shadowOf(app).grantPermissions(p);
                } else {
                    shadowOf(app).denyPermissions(p);
                    // The first refusal counts 1 and keeps the rationale shown; the second counts
                    // 2 and turns it off.
                    int n = denials.merge(p, 1, Integer::sum);
                    shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, n < 2);
                }
            }
            Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            ReflectionHelpers.setField(a, "mHasCurrentPermissionsRequest", false); // answered: the activity may ask again
            // Delivered straight to the activity with the request's own code.
            a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
            return;
        }
        throw new IllegalStateException("no permission request is pending");
    }

    /** A public static method called with text arguments; interface parameters print their callbacks. */
    public Object call(String target, String[] args, boolean allText) throws Exception {
        // The text before the last dot names the class and the rest the method;
        // "AGPHelper.getInstance" is tried as given and then under each listed package until one
        // loads.
        int dot = target.lastIndexOf('.');
        Class<?> cls = null;
        for (String pkg : new String[] {"", "com.norlavex.platform.components.", "com.norlavex.socialization.components.", "com.ralvoro.hjx.sys."}) {
            try {
                cls = Class.forName(pkg + target.substring(0, dot));
                break;
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        String name = target.substring(dot + 1);
        for (Method m : cls.getMethods()) {
            Class<?>[] types = m.getParameterTypes();
            // given counts the parameters that take a text: all of them for unity calls, otherwise
            // all but listeners and activity-like parameters. A method taking (Activity, String, a
            // listener interface) reached by call takes one text.
            int given = 0;
            for (Class<?> t : types) {
                given += implicit(t) && !allText ? 0 : 1;
            }
            // the game passes an empty text where it has nothing to say
            String[] texts = allText && args.length == 0 && given == 1 ? new String[] {""} : args;
            // The first public method, static or not, whose name and text count match is called.
            if (!m.getName().equals(name) || given != texts.length) {
                continue;
            }
            Object[] values = new Object[types.length];
            for (int i = 0, k = 0; i < types.length; i++) {
                // Text parameters take the next text in order; an implicit interface gets a
                // printing proxy and any other implicit parameter the top activity.
                values[i] = !implicit(types[i]) || allText ? value(types[i], texts[k++])
                        : types[i].isInterface() ? listener(types[i]) : top();
            }
            // A non-static method is called on a new instance made with the class's public
            // no-argument constructor.
            Object result = m.invoke(Modifier.isStatic(m.getModifiers()) ? null : cls.getConstructor().newInstance(), values);
            settle();
            return result;
        }
        throw new NoSuchMethodException(target + " with " + args.length + " arguments");
    }

    /** Parameters the game's call fills itself: listeners, and the game's activity or context. */
    private static boolean implicit(Class<?> type) {
        // Interfaces and any type an Activity can be passed as, such as Context, but not Object,
        // which takes a text.
        return type.isInterface() || type != Object.class && type.isAssignableFrom(Activity.class);
    }

    private static Object value(Class<?> type, String text) {
        // The word null gives null for every type.
        if (text.equals("null")) return null;
        if (type == int.class || type == Integer.class) return Integer.parseInt(text);
        if (type == long.class || type == Long.class) return Long.parseLong(text);
        if (type == float.class || type == Float.class) return Float.parseFloat(text);
        if (type == double.class || type == Double.class) return Double.parseDouble(text);
        if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(text);
        if (type == Bundle.class) return bundle(text);
        // A String[] parameter takes comma-separated words: "a,b" gives {"a", "b"}.
        if (type == String[].class) return text.split(",");
        // Any other type gets the text itself.
        return text;
    }

    /** A Bundle from KEY=VALUE pairs joined by '&' (form-encoded); KEY:int=N puts an int. */
    private static Bundle bundle(String pairs) {
        Bundle b = new Bundle();
        // "name=Ann+Lee&level:int=12" gives the string "Ann Lee" under name and the int 12 under
        // level.
        for (String pair : pairs.split("&")) {
            String[] kv = pair.split("=", 2);
            String key = URLDecoder.decode(kv[0], StandardCharsets.UTF_8), value = URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
            if (key.endsWith(":int")) {
                b.putInt(key.substring(0, key.length() - 4), Integer.parseInt(value));
            } else {
                b.putString(key, value);
            }
        }
        return b;
    }

    /** A finger put on the view's centre and lifted dx, dy pixels away, as the window delivers it. */
    public void touch(View v, String[] by) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The centre in window coordinates, and the offsets in pixels.
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f, dx = Float.parseFloat(by[0]), dy = Float.parseFloat(by[1]);
        long t = SystemClock.uptimeMillis();
        // With no offset there are two events, down and up at the centre; otherwise seven: down at
        // i = 0, moves at fifths of the offset for i = 1..5, and up at the full offset at i = 6.
        for (int i = 0, steps = dx == 0 && dy == 0 ? 0 : 5; i <= steps + 1; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i > steps ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float f = Math.min(i, steps) / 5f;
            // Each event is 20 ms after the last and goes to the root view, so parents can
            // intercept it as on a device.
            v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, x + dx * f, y + dy * f, 0));
        }
    }

    private static Object listener(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, m, a) -> {
            // Object's methods are answered without printing: equality by identity, the identity
            // hash, and the interface's simple name for toString.
            if (m.getDeclaringClass() == Object.class) {
                return m.getName().equals("equals") ? proxy == a[0] : m.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
            }
            // Any other call prints as "Type.method[args]" or "Type.method()".
            System.out.println(type.getSimpleName() + "." + m.getName() + (a == null ? "()" : Arrays.toString(a)));
            // Boolean methods return false and all others null.
            return m.getReturnType() == boolean.class ? false : null;
        });
    }

    /** Idles the main looper and does what the system would: start, finish and resume. */
    public void settle() {
        // Each pass idles, then takes at most one pending activity start, one service start and
        // one finishing activity; each of these sets busy because it may cause more work, so the
        // loop ends only after a pass finds none.
        for (boolean busy = true; busy; ) {
            shadowOf(Looper.getMainLooper()).idle();
            busy = false;
            // Taking it removes it from the pending list, so it is started once.
            ShadowActivity.IntentForResult next = shadowOf(app).getNextStartedActivityForResult();
            if (next != null) {
                start(next.intent, next.requestCode);
                busy = true;
            }
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                // A start of an intent the constructor bound is taken but not started, yet still
                // counts as work.
                if (!bound.contains(new Intent.FilterComparison(service))) {
                    startService(service);
                }
                busy = true;
            }
            // Only the topmost finishing activity is finished per pass; removal shifts the
            // indices, so the scan breaks and the next pass looks again.
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).controller.get().isFinishing()) {
                    finish(i);
                    busy = true;
                    break;
                }
            }
        }
    }

    Activity start(Intent intent, int requestCode) {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            return null; // the system's permission dialog: answered by the allow and deny steps
        }
        // An explicit component wins, otherwise the package manager's best match; with neither,
        // name is null and loading it lands in the catch below.
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : app.getPackageManager().resolveActivity(intent, 0) != null
                ? app.getPackageManager().resolveActivity(intent, 0).activityInfo.name : null;
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(name).asSubclass(Activity.class);
        } catch (Exception e) {
            System.out.println("system: no activity for " + intent);
            return null;
        }
        // The entry below is noted before the push, so it can be stopped once the new one shows.
        Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        Entry entry = new Entry(Robolectric.buildActivity(cls, intent), requestCode);
        stack.add(entry);
        // An activity that finishes in onCreate goes straight to onDestroy, as on Android.
        entry.started = !entry.controller.create().get().isFinishing();
        if (entry.started) {
            // A started activity goes on through start, post-create and resume to visible.
            entry.controller.start().postCreate(null).resume().visible();
        }
        // The one below is paused and stopped only when the new one is showing and the one below
        // is not itself finishing.
        if (entry.started && below != null && !below.controller.get().isFinishing()) {
            below.controller.pause().stop();
        }
        // Settling here handles whatever the new activity started or finished, including removing
        // one that finished in onCreate; that activity is still returned, destroyed.
        settle();
        return entry.controller.get();
    }

    private void startService(Intent intent) {
        // An implicit intent is resolved through the package manager; an explicit one names its
        // class.
        ResolveInfo info = intent.getComponent() == null ? app.getPackageManager().resolveService(intent, 0) : null;
        try {
            // With neither a match nor a component this throws a NullPointerException, which is
            // reported like a missing class.
            Class<? extends Service> cls = Class.forName(info != null ? info.serviceInfo.name : intent.getComponent().getClassName()).asSubclass(Service.class);
            for (Service running : services) {
                // A running instance of the class, not stopped by itself, gets the new start
                // instead of a second instance being made.
                if (running.getClass() == cls && !shadowOf(running).isStoppedBySelf()) {
                    // The start id is one more than the number of instances created, so the first
                    // service's first start has id 1.
                    running.onStartCommand(intent, 0, services.size() + 1); // one instance while it runs
                    return;
                }
            }
            Service s = Robolectric.buildService(cls, intent).create().startCommand(0, services.size() + 1).get();
            services.add(s);
        } catch (ClassNotFoundException | NullPointerException e) {
            System.out.println("system: no service for " + intent);
        }
    }

    private void finish(int index) {
        Entry entry = stack.remove(index);
        Activity done = entry.controller.get();
        // Measured after removal: the entry was the top exactly when its index equals the new
        // size, as finish(2) on a stack of three.
        boolean wasTop = index == stack.size();
        if (entry.started) {
            // An activity that never started is destroyed without pause and stop.
            entry.controller.pause().stop();
        }
        entry.controller.destroy();
        if (!stack.isEmpty() && wasTop) {
            Entry back = stack.get(stack.size() - 1);
            // A result goes to the new top only when the removed activity was the top and was
            // started for a result; code and data come from what it set before finishing.
            if (entry.requestCode >= 0) {
                shadowOf(back.controller.get()).callOnActivityResult(entry.requestCode, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            }
            // The one below restarts only if the finished one had shown, since only then was it
            // stopped, and it is not finishing itself.
            if (entry.started && !back.controller.get().isFinishing()) {
                back.controller.restart().resume();
            }
        }
    }

    private void dump(View v, String indent) {
        // A view that is invisible or gone is skipped with all its children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent);
        // Ids in the 0x7f package are the app's own and are printed by their resource name; other
        // ids are not named.
        if (v.getId() != View.NO_ID && v.getId() > 0 && (v.getId() >>> 24) == 0x7f) {
            line.append(app.getResources().getResourceEntryName(v.getId())).append(' ');
        }
        line.append(v.getClass().getSimpleName());
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            line.append(" \"").append(((TextView) v).getText()).append('"');
        }
        if (v instanceof CompoundButton) {
            line.append(((CompoundButton) v).isChecked() ? " checked" : " unchecked");
        }
        if (!v.isEnabled()) {
            line.append(" disabled");
        }
        boolean named = v.getId() > 0 && (v.getId() >>> 24) == 0x7f;
        // Named views, text views and leaves print a line; an unnamed group prints nothing.
        if (named || v instanceof TextView || !(v instanceof ViewGroup)) {
            System.out.println(line);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                // Children of a named view are indented two more spaces; an unnamed group's
                // children keep its indent.
                dump(g.getChildAt(i), named ? indent + "  " : indent);
            }
        }
    }
}
