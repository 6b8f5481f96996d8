package com.ralritra.tkp.gp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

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
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Entry> stack = new ArrayList<>();
    private final List<Service> services = new ArrayList<>();
    private final Map<String, Integer> denials = new HashMap<>();
    private final Set<Intent.FilterComparison> bound = new HashSet<>();
    private ShadowActivity.PermissionsRequest answered;
    private int toastsSeen;

    public Start() {
        // A device's shared storage is mounted; Robolectric's is not until told.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        bindDeclaredServices();
    }

    /**
     * The system's side of bindService, which Robolectric leaves out: a bind of an action reaches the service the
     * manifest declares for it. A stand-in of another app's service lives in that app's package, which the bind names.
     */
    private void bindDeclaredServices() {
        for (ServiceInfo info : shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).services) {
            ComponentName name = new ComponentName(app, info.name);
            for (IntentFilter filter : shadowOf(app.getPackageManager()).getIntentFiltersForService(name)) {
                Intent bind = new Intent(filter.getAction(0));
                IBinder binder = null;
                try {
                    binder = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class), bind).create().get().onBind(bind);
                } catch (ClassNotFoundException e) {
                    System.out.println("system: no service " + info.name);
                }
                for (String pkg = info.name; binder != null && pkg.contains("."); ) {
                    pkg = pkg.substring(0, pkg.lastIndexOf('.'));
                    bound.add(new Intent.FilterComparison(new Intent(bind).setPackage(pkg)));
                    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(bind).setPackage(pkg), name, binder);
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        List<String> steps = new ArrayList<>(Arrays.asList(args));
        if (steps.isEmpty()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null; ) {
                steps.add(line);
            }
        }
        // The session runs in Robolectric's class loader: the steps cross over as a property.
        System.setProperty("start.steps", String.join("\n", steps));
        Result result = new JUnitCore().run(Request.method(Session.class, "run"));
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        @Test
        public void run() throws Exception {
            Start start = new Start();
            Bundle meta = start.app.getPackageManager().getApplicationInfo(start.app.getPackageName(), PackageManager.GET_META_DATA).metaData;
            PassportServer.start(Integer.parseInt(meta.getString("EGLS_PASSPORT_HOST").split(":")[1]));
            PassportServer.startPaycenter();
            boolean launched = false;
            for (String step : System.getProperty("start.steps").split("\n")) {
                if (step.trim().isEmpty() || step.startsWith("#")) {
                    continue;
                }
                if (!launched && !step.startsWith("meta ")) {
                    start.launch();
                    launched = true;
                }
                System.out.println("> " + step);
                start.step(step);
            }
            if (!launched) {
                start.launch();
            }
        }
    }

    /** Launches the manifest's launcher activity, as the device's launcher does. */
    public Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent, -1);
    }

    /** Carries out one step and lets the system settle. */
    public void step(String line) throws Exception {
        String[] w = line.trim().split(" ", 3);
        switch (w[0]) {
            case "meta": meta(w[1], w[2]); return;
            case "screen": screen(); return;
            case "tap": find(w[1]).performClick(); break;
            case "type": ((TextView) find(w[1])).setText(w.length > 2 ? w[2] : ""); break;
            case "back": back(); break;
            case "allow": answer(true); break;
            case "deny": answer(false); break;
            case "unity": System.out.println("= " + call("com.ralvoro.hjx.sys.N2AHelp." + w[1], w.length > 2 ? new String[] {w[2]} : new String[0], true)); break;
            case "call": System.out.println("= " + call(w[1], w.length > 2 ? w[2].split(" ") : new String[0], false)); break;
            case "wait": waitFor(Double.parseDouble(w[1])); break;
            case "shot": shot(w[1]); return;
            default: throw new IllegalArgumentException("unknown step: " + line);
        }
        settle();
    }

    /** A manifest meta-data value, as another build of the game would have it. */
    public void meta(String key, String value) throws Exception {
        Bundle b = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        if (value.matches("-?\\d+")) {
            b.putInt(key, Integer.parseInt(value));
        } else if (value.equals("true") || value.equals("false")) {
            b.putBoolean(key, Boolean.parseBoolean(value));
        } else {
            b.putString(key, value);
        }
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** The showing dialog on top, if any. */
    public Dialog dialog() {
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
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        Dialog d = dialog();
        View v = d != null && id != 0 ? d.findViewById(id) : null;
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
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            settle();
        } while (System.currentTimeMillis() < end);
    }

    public void screen() {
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
            System.out.println("toast \"" + ReflectionHelpers.getField(shadowOf(toasts.get(toastsSeen)), "text") + "\"");
        }
    }

    public void shot(String file) throws Exception {
        Dialog d = dialog();
        View root = d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("shot " + file);
    }

    private void back() {
        Dialog d = dialog();
        if (d != null) {
            d.onBackPressed();
        } else {
            top().onBackPressed();
        }
    }

    /** Answers the pending runtime-permission request; a second refusal is "don't ask again". */
    private void answer(boolean allow) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).controller.get();
            ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
            if (req == null || req == answered) {
                continue;
            }
            answered = req;
            int[] results = new int[req.requestedPermissions.length];
            for (String p : req.requestedPermissions) {
                if (allow) {
                    shadowOf(app).grantPermissions(p);
                } else {
                    shadowOf(app).denyPermissions(p);
                    int n = denials.merge(p, 1, Integer::sum);
                    shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, n < 2);
                }
            }
            Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
            return;
        }
        throw new IllegalStateException("no permission request is pending");
    }

    /** A public static method called with text arguments; interface parameters print their callbacks. */
    public Object call(String target, String[] args, boolean allText) throws Exception {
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
            int given = 0;
            for (Class<?> t : types) {
                given += implicit(t) && !allText ? 0 : 1;
            }
            if (allText && args.length == 0 && given == 1) {
                args = new String[] {""}; // the game passes an empty text where it has nothing to say
            }
            if (!m.getName().equals(name) || given != args.length) {
                continue;
            }
            Object[] values = new Object[types.length];
            for (int i = 0, k = 0; i < types.length; i++) {
                values[i] = !implicit(types[i]) || allText ? value(types[i], args[k++])
                        : types[i].isInterface() ? listener(types[i]) : top();
            }
            Object result = m.invoke(null, values);
            settle();
            return result;
        }
        throw new NoSuchMethodException(target + " with " + args.length + " arguments");
    }

    /** Parameters the game's call fills itself: listeners, and the game's activity or context. */
    private static boolean implicit(Class<?> type) {
        return type.isInterface() || type != Object.class && type.isAssignableFrom(Activity.class);
    }

    private static Object value(Class<?> type, String text) {
        if (text.equals("null")) return null;
        if (type == int.class || type == Integer.class) return Integer.parseInt(text);
        if (type == long.class || type == Long.class) return Long.parseLong(text);
        if (type == float.class || type == Float.class) return Float.parseFloat(text);
        if (type == double.class || type == Double.class) return Double.parseDouble(text);
        if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(text);
        return text;
    }

    private static Object listener(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, m, a) -> {
            if (m.getDeclaringClass() == Object.class) {
                return m.getName().equals("equals") ? proxy == a[0] : m.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
            }
            System.out.println(type.getSimpleName() + "." + m.getName() + (a == null ? "()" : Arrays.toString(a)));
            return m.getReturnType() == boolean.class ? false : null;
        });
    }

    /** Idles the main looper and does what the system would: start, finish and resume. */
    public void settle() {
        for (boolean busy = true; busy; ) {
            shadowOf(Looper.getMainLooper()).idle();
            busy = false;
            ShadowActivity.IntentForResult next = shadowOf(app).getNextStartedActivityForResult();
            if (next != null) {
                start(next.intent, next.requestCode);
                busy = true;
            }
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                if (!bound.contains(new Intent.FilterComparison(service))) {
                    startService(service);
                }
                busy = true;
            }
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
        Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        Entry entry = new Entry(Robolectric.buildActivity(cls, intent), requestCode);
        stack.add(entry);
        entry.controller.create().start().postCreate(null).resume().visible();
        if (below != null && !below.controller.get().isFinishing()) {
            below.controller.pause().stop();
        }
        settle();
        return entry.controller.get();
    }

    private void startService(Intent intent) {
        ResolveInfo info = intent.getComponent() == null ? app.getPackageManager().resolveService(intent, 0) : null;
        try {
            Class<? extends Service> cls = Class.forName(info != null ? info.serviceInfo.name : intent.getComponent().getClassName()).asSubclass(Service.class);
            Service s = Robolectric.buildService(cls, intent).create().startCommand(0, services.size() + 1).get();
            services.add(s);
        } catch (ClassNotFoundException | NullPointerException e) {
            System.out.println("system: no service for " + intent);
        }
    }

    private void finish(int index) {
        Entry entry = stack.remove(index);
        Activity done = entry.controller.get();
        boolean wasTop = index == stack.size();
        entry.controller.pause().stop().destroy();
        if (!stack.isEmpty() && wasTop) {
            Entry back = stack.get(stack.size() - 1);
            if (entry.requestCode >= 0) {
                shadowOf(back.controller.get()).callOnActivityResult(entry.requestCode, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            }
            if (!back.controller.get().isFinishing()) {
                back.controller.restart().resume();
            }
        }
    }

    private void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent);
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
        if (named || v instanceof TextView || !(v instanceof ViewGroup)) {
            System.out.println(line);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), named ? indent + "  " : indent);
            }
        }
    }
}
