/*
 * Start harness: plays the part of the Android host (Robolectric stands in for the phone) and no more.
 * It launches the manifest's launcher activity (or the one named by -Dactivity=), grants the manifest's
 * permissions, opens each activity that the app starts (delivering results back), idles the main looper
 * while background work runs, and reads one command a line from standard input:
 *   show | click <id name or text> | longclick <id name or text> | type <id name> <text> |
 *   swipe left|right|up|down | pinch out|in | back | wait <ms> | quit
 * With -Dphone=<folder> the phone's shared storage is that folder (downloads land in its DCIM/SportCam).
 * With -Dcamera=newapp|old (and -Dsd=<folder>) it also starts the camera stand-in of stubs/camera on
 * 127.0.0.2 and points the simulated Wi-Fi's DHCP server address at it; `camera <action> [arg]` then acts
 * as the camera's own buttons (`camera off` / `camera on` switch it off and on again), and `wifi on|off` connects or drops the simulated Wi-Fi.
 * Run by start.sh through JUnitCore (not a test: surefire does not pick it up).
 */
package com.selnelor.harness;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnelor.mediastore.MediaStoreStandIn;
import com.selnelor.standin.CameraStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHarness {

    /** One open screen: its controller and, when it was started for a result, the request code. */
    static class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }

        Activity get() {
            return controller.get();
        }
    }

    private final List<Screen> stack = new ArrayList<>();
    private final java.util.Map<String, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> services =
            new java.util.HashMap<>();
    private int startId;
    private int shots;
    private CameraStandIn camera;
    private String lastToast;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Every permission the manifest requests is granted up front, and no request dialog ever
        // appears; on Android a dangerous permission stays denied until the user grants it.
        grantPermissions(app);
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        registerSounds(app);
        String phone = System.getProperty("phone", "");
        if (!phone.isEmpty()) {
            // the phone's shared storage is a folder of this machine; the app finds its folders there again
            new File(phone).mkdirs();
            org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(new File(phone).getAbsoluteFile().toPath());
            com.selnelor.dv.biz.G.initLocalPaths(app);
        }
        String cameraKind = System.getProperty("camera", "");
        if (!cameraKind.isEmpty()) {
            File sd = new File(System.getProperty("sd", "target/camera-sd"));
            sd.mkdirs();
            camera = CameraStandIn.start(CameraStandIn.DEFAULT_IP, sd, cameraKind.equals("newapp"));
            System.out.println("camera stand-in: " + camera.status());
        }
        setWifi(app, camera != null);
        String name = System.getProperty("activity", "");
        Intent intent = name.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name.contains(".") ? name : findActivity(app, name));
        open(intent, -1);
        if (camera != null) {
            sendWifiBroadcast(app, true);
        }
        settle(500);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        System.out.println("ready: " + describe(top()));
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                if (!command(app, line)) {
                    break;
                }
            } catch (Throwable t) {
                System.out.println("error: " + t);
                t.printStackTrace(System.out);
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            try {
                stack.get(i).controller.pause().stop().destroy();
            } catch (Throwable ignored) {
            }
        }
        for (org.robolectric.android.controller.ServiceController<? extends android.app.Service> c : services.values()) {
            c.destroy();
        }
        if (camera != null) {
            camera.stop();
        }
    }

    private boolean command(Application app, String line) throws Exception {
        String[] parts = line.split("\\s+", 2);
        String arg = parts.length > 1 ? parts[1] : "";
        switch (parts[0]) {
            case "quit":
                return false;
            case "show":
                show();
                break;
            case "click":
            case "longclick":
                View v = find(root(), arg);
                if (v == null) {
                    System.out.println("no view: " + arg);
                    break;
                }
                boolean done = parts[0].equals("click") ? click(v) : longClick(v);
                System.out.println((done ? "clicked " : "not handled ") + label(v));
                settle(700);
                break;
            case "type":
                String[] t = arg.split("\\s+", 2);
                View e = find(root(), t[0]);
                if (e instanceof EditText) {
                    ((EditText) e).setText(t.length > 1 ? t[1] : "");
                    System.out.println("typed into " + label(e));
                } else {
                    System.out.println("no text field: " + t[0]);
                }
                settle(200);
                break;
            case "swipe":
                swipe(arg.trim());
                settle(700);
                break;
            case "pinch":
                pinch(!arg.trim().equals("in"));
                settle(700);
                break;
            case "back":
                back();
                settle(500);
                break;
            case "wait":
                settle(Long.parseLong(arg.trim()));
                break;
            case "wifi":
                setWifi(app, arg.trim().equals("on"));
                sendWifiBroadcast(app, arg.trim().equals("on"));
                settle(700);
                break;
            case "camera":
                if (camera != null && arg.trim().equals("off")) {
                    camera.stop();
                    System.out.println("camera switched off");
                } else if (camera != null && arg.trim().equals("on")) {
                    camera = CameraStandIn.start(camera.getIp(), camera.getSdFolder(), System.getProperty("camera").equals("newapp"));
                    System.out.println("camera switched on: " + camera.status());
                } else {
                    System.out.println(camera == null ? "no camera stand-in" : camera.act(arg));
                }
                settle(700);
                break;
            default:
                System.out.println("unknown command: " + parts[0]);
        }
        return true;
    }

    // ---- screens -------------------------------------------------------------------------

    private void open(Intent intent, int requestCode) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!stack.isEmpty()) {
            top().controller.pause();
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        stack.add(new Screen(c, requestCode));
        c.setup();
        // Only SurfaceViews present right after setup get surfaceCreated and surfaceChanged, and
        // this harness never calls surfaceDestroyed itself when a screen is stopped or closed; on
        // the phone a SurfaceView added later also gets its surface, and a hidden one loses it.
        surfaces(c.get().getWindow().getDecorView());
        if (!stack.isEmpty() && stack.size() > 1) {
            stack.get(stack.size() - 2).controller.stop();
        }
        System.out.println("opened " + cls.getName());
    }

    /** Tells each SurfaceView's callbacks that its surface exists, as the phone's compositor does. */
    private void surfaces(View v) {
        if (v instanceof android.view.SurfaceView) {
            org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder h = shadowOf((android.view.SurfaceView) v).getFakeSurfaceHolder();
            for (android.view.SurfaceHolder.Callback cb : new ArrayList<>(h.getCallbacks())) {
                cb.surfaceCreated(h);
                cb.surfaceChanged(h, android.graphics.PixelFormat.RGBA_8888, v.getWidth(), v.getHeight());
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                surfaces(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    private Screen top() {
        return stack.get(stack.size() - 1);
    }

    /** Starts and stops the services that the app asks for, as the system would. */
    private boolean followServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        boolean changed = false;
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; changed = true) {
            org.robolectric.android.controller.ServiceController<? extends android.app.Service> c =
                    services.remove(i.getComponent().getClassName());
            if (c != null) {
                c.destroy();
                System.out.println("stopped service " + i.getComponent().getClassName());
            }
        }
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; changed = true) {
            String name = i.getComponent().getClassName();
            org.robolectric.android.controller.ServiceController<? extends android.app.Service> c = services.get(name);
            if (c == null) {
                c = Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class), i).create();
                services.put(name, c);
                System.out.println("started service " + name);
            }
            c.withIntent(i).startCommand(0, ++startId);
        }
        return changed;
    }

    /** Opens started activities and closes finished ones until nothing changes. */
    private void follow() throws Exception {
        for (int guard = 0; guard < 20; guard++) {
            boolean changed = followServices();
            ShadowActivity.IntentForResult next = shadowOf(top().get()).getNextStartedActivityForResult();
            if (next != null) {
                Intent i = next.intent;
                if (i.getComponent() == null) {
                    i.setComponent(resolve(i));
                }
                int k = existing(i);
                if (k >= 0) {
                    while (stack.size() > k + 1) {
                        close(stack.size() - 1);
                    }
                    // The screen that is found always gets onNewIntent here; on Android, an
                    // activity in standard launch mode that is brought back by
                    // FLAG_ACTIVITY_CLEAR_TOP without FLAG_ACTIVITY_SINGLE_TOP is finished and
                    // created anew instead.
                    top().controller.newIntent(i);
                    System.out.println("brought back " + i.getComponent().getClassName());
                } else if (i.getComponent() != null) {
                    // An activity already on top whose launch mode is singleTop, or that is
                    // started with FLAG_ACTIVITY_SINGLE_TOP alone, is opened here as a second
                    // screen; Android would hand it the intent through onNewIntent instead.
                    open(i, next.requestCode);
                } else {
                    // Nothing is opened for an intent that no activity of this package resolves,
                    // and no result ever returns to a caller that asked for one, whereas Android
                    // would start the other app and later call onActivityResult.
                    System.out.println("started outside the app: " + i);
                }
                changed = true;
            }
            for (int k = stack.size() - 1; k >= 0; k--) {
                Activity a = stack.get(k).get();
                if (a.isFinishing() || a.isDestroyed()) {
                    close(k);
                    changed = true;
                }
            }
            if (!changed) {
                return;
            }
            idle();
        }
    }

    /** Where an activity already open is brought back (clear-top, single task), its place in the stack, else -1. */
    private int existing(Intent i) throws Exception {
        if (i.getComponent() == null) {
            return -1;
        }
        android.content.pm.ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(i.getComponent(), 0);
        boolean bringsBack = (i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                || info.launchMode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK
                || info.launchMode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_INSTANCE;
        for (int k = stack.size() - 1; bringsBack && k >= 0; k--) {
            if (stack.get(k).get().getClass().getName().equals(i.getComponent().getClassName())) {
                return k;
            }
        }
        return -1;
    }

    private android.content.ComponentName resolve(Intent i) {
        android.content.pm.ResolveInfo r = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(i, 0);
        if (r == null || r.activityInfo == null
                || !r.activityInfo.packageName.equals(RuntimeEnvironment.getApplication().getPackageName())) {
            return null;
        }
        return new android.content.ComponentName(r.activityInfo.packageName, r.activityInfo.name);
    }

    private void close(int k) {
        Screen s = stack.remove(k);
        Activity a = s.get();
        System.out.println("closed " + a.getClass().getName());
        try {
            if (!a.isDestroyed()) {
                s.controller.pause().stop().destroy();
            }
        } catch (Throwable t) {
            System.out.println("error closing: " + t);
        }
        if (stack.isEmpty()) {
            System.out.println("app closed");
            // The whole JVM ends as soon as the last screen closes, so the service and camera
            // cleanup at the end of run is never reached; on the phone the process may live on
            // with its services.
            System.exit(0);
        }
        if (k == stack.size()) {
            Screen parent = top();
            if (s.requestCode >= 0) {
                shadowOf(parent.get()).callOnActivityResult(s.requestCode, shadowOf(a).getResultCode(),
                        shadowOf(a).getResultIntent());
            }
            parent.controller.restart().resume();
        }
    }

    /** A finger drawn across the middle of the window on top: left, right, up or down. */
    private void swipe(String dir) {
        View root = root();
        float w = root.getWidth(), h = root.getHeight();
        float[] from = {w / 2, h / 2}, to = {w / 2, h / 2};
        int axis = dir.equals("up") || dir.equals("down") ? 1 : 0;
        float size = axis == 0 ? w : h;
        boolean back = dir.equals("left") || dir.equals("up");
        from[axis] = size * (back ? 0.8f : 0.2f);
        to[axis] = size * (back ? 0.2f : 0.8f);
        long t = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20, android.view.MotionEvent.ACTION_MOVE,
                    from[0] + (to[0] - from[0]) * i / 10, from[1] + (to[1] - from[1]) * i / 10, 0));
            frame();
        }
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 220, android.view.MotionEvent.ACTION_UP, to[0], to[1], 0));
        System.out.println("swiped " + dir);
    }

    /** Two fingers on the middle of the window on top, spread apart (out) or drawn together (in). */
    private void pinch(boolean out) {
        View root = root();
        float cx = root.getWidth() / 2f, cy = root.getHeight() / 2f;
        float near = root.getWidth() * 0.26f, far = root.getWidth() * 0.48f;
        long t = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i <= 12; i++) {
            float step = Math.max(0, Math.min(i, 10) - 1) / 9f;
            float d = out ? near + (far - near) * step : far - (far - near) * step;
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN
                    : i == 1 ? android.view.MotionEvent.ACTION_POINTER_DOWN | 1 << android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT
                    : i == 11 ? android.view.MotionEvent.ACTION_POINTER_UP | 1 << android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT
                    : i == 12 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            int n = i == 0 || i == 12 ? 1 : 2;
            android.view.MotionEvent.PointerProperties[] props = new android.view.MotionEvent.PointerProperties[n];
            android.view.MotionEvent.PointerCoords[] coords = new android.view.MotionEvent.PointerCoords[n];
            for (int k = 0; k < n; k++) {
                props[k] = new android.view.MotionEvent.PointerProperties();
                props[k].id = k;
                props[k].toolType = android.view.MotionEvent.TOOL_TYPE_FINGER;
                coords[k] = new android.view.MotionEvent.PointerCoords();
                coords[k].x = cx + (k == 0 ? -d : d);
                coords[k].y = cy;
                coords[k].pressure = 1;
                coords[k].size = 1;
            }
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
            frame();
        }
        System.out.println("pinched " + (out ? "out" : "in"));
    }

    /** The back key, pressed and released, on the window on top. */
    private void back() {
        Dialog d = ShadowDialog.getLatestDialog();
        PopupWindow p = popup();
        android.view.KeyEvent down = new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK);
        android.view.KeyEvent up = new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK);
        if (d != null && d.isShowing()) {
            d.dispatchKeyEvent(down);
            d.dispatchKeyEvent(up);
        } else if (p != null) {
            p.dismiss();
        } else {
            Activity a = top().get();
            a.dispatchKeyEvent(down);
            a.dispatchKeyEvent(up);
        }
    }

    // ---- looking and acting ----------------------------------------------------------------

    private PopupWindow popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p != null && p.isShowing() ? p : null;
    }

    private View root() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing() && d.getWindow() != null) {
            return d.getWindow().getDecorView();
        }
        PopupWindow p = popup();
        if (p != null) {
            return p.getContentView().getRootView();
        }
        return top().get().getWindow().getDecorView();
    }

    private void show() throws Exception {
        View root = root();
        System.out.println("screen: " + describe(top()) + (root != top().get().getWindow().getDecorView() ? " (+ window on top)" : ""));
        list(root, 1);
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            System.out.println("latest toast: " + toast);
        }
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            int w = View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.AT_MOST);
            int h = View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST);
            root.measure(w, h);
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        File dir = new File(System.getProperty("shots", "target/screens"));
        dir.mkdirs();
        File f = new File(dir, String.format("screen-%02d.png", ++shots));
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + f.getAbsolutePath());
    }

    private void list(View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String l = label(v);
        if (v.getId() != View.NO_ID || v instanceof TextView) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < depth; i++) {
                sb.append("  ");
            }
            System.out.println(sb + l);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                list(g.getChildAt(i), depth + 1);
            }
        }
    }

    private String idName(View v) {
        if (v.getId() == View.NO_ID) {
            return "";
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return "#" + v.getId();
        }
    }

    private String label(View v) {
        StringBuilder sb = new StringBuilder();
        String id = idName(v);
        sb.append(id.isEmpty() ? "-" : id).append(" ").append(v.getClass().getSimpleName());
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(" \"").append(((TextView) v).getText()).append("\"");
        }
        if (v instanceof Checkable) {
            sb.append(((Checkable) v).isChecked() ? " [checked]" : " [unchecked]");
        }
        if (!v.isEnabled()) {
            sb.append(" (disabled)");
        }
        return sb.toString();
    }

    private View find(View v, String key) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (key.equals(idName(v)) || v instanceof TextView && key.equals(String.valueOf(((TextView) v).getText()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), key);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The item of an AdapterView that holds v, as {adapterView, item view}, or null. */
    private View[] adapterItem(View v) {
        View child = v;
        for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p instanceof AdapterView) {
                return new View[]{(View) p, child};
            }
            child = (View) p;
        }
        return null;
    }

    private boolean click(View v) {
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.hasOnClickListeners()) {
                return c.performClick();
            }
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> av = (AdapterView<?>) c.getParent();
                int pos = av.getPositionForView(c);
                return av.performItemClick(c, pos, av.getItemIdAtPosition(pos));
            }
        }
        return v.performClick();
    }

    private boolean longClick(View v) {
        View[] item = adapterItem(v);
        if (item != null && ((AdapterView<?>) item[0]).getOnItemLongClickListener() != null) {
            AdapterView<?> av = (AdapterView<?>) item[0];
            int pos = av.getPositionForView(item[1]);
            return av.getOnItemLongClickListener().onItemLongClick(av, item[1], pos, av.getItemIdAtPosition(pos));
        }
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.isLongClickable()) {
                return c.performLongClick();
            }
        }
        return v.performLongClick();
    }

    // ---- host duties -----------------------------------------------------------------------

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Bitmap frameBitmap;
    private long clockAt = System.nanoTime();

    /** Draws the window on top once, as the phone's display does on every frame (views that animate in onDraw need it). */
    private void frame() {
        if (stack.isEmpty()) {
            return;
        }
        View root = root();
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        if (frameBitmap == null || frameBitmap.getWidth() != root.getWidth() || frameBitmap.getHeight() != root.getHeight()) {
            frameBitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        }
        root.draw(new Canvas(frameBitmap));
        idle();
    }

    /** Lets real time pass while the main looper runs what background threads post to it. */
    private void settle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            Thread.sleep(25);
            // the main looper's clock keeps pace with real time, as the camera's does
            long now = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(Math.max(0, now - clockAt)));
            clockAt = now;
            follow();
            frame();
            sounds();
            String toast = ShadowToast.getTextOfLatestToast();
            if (toast != null && !toast.equals(lastToast)) {
                System.out.println("toast: " + toast);
            }
            lastToast = toast;
        } while (System.currentTimeMillis() < end);
    }

    /** The app's raw sounds play (as short tones would) and each one played is printed. */
    private void registerSounds(final Application app) {
        for (java.lang.reflect.Field f : com.gku.xtugo.R.raw.class.getFields()) {
            try {
                // Each raw sound gets a fixed length of 200 ms and prepares at once, whatever the
                // file holds; on the phone a sound lasts as long as its file.
                org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(
                        "android.resource://" + app.getPackageName() + "/" + f.getInt(null)),
                        new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(200, 0));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    private final List<org.robolectric.shadows.ShadowMediaPlayer> players = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Prints each sound of the app that has started playing. */
    private void sounds() {
        for (org.robolectric.shadows.ShadowMediaPlayer p : players) {
            if (p.getSourceResId() != 0 && p.getState() != org.robolectric.shadows.ShadowMediaPlayer.State.PREPARED) {
                System.out.println("sound: " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(p.getSourceResId()));
                players.remove(p);
            }
        }
    }

    private void grantPermissions(Application app) throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            shadowOf(app).grantPermissions(info.requestedPermissions);
        }
    }

    private String findActivity(Application app, String simpleName) throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES);
        for (android.content.pm.ActivityInfo a : info.activities) {
            if (a.name.endsWith("." + simpleName)) {
                return a.name;
            }
        }
        throw new IllegalArgumentException("no activity " + simpleName);
    }

    private String describe(Screen s) {
        return s.get().getClass().getSimpleName();
    }

    /** The simulated Wi-Fi: connected to the camera stand-in's address, or off. */
    private void setWifi(Application app, boolean on) {
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = new DhcpInfo();
        if (on) {
            byte[] ip = camera.address();
            int addr = (ip[0] & 0xff) | (ip[1] & 0xff) << 8 | (ip[2] & 0xff) << 16 | (ip[3] & 0xff) << 24;
            dhcp.serverAddress = addr;
            dhcp.gateway = addr;
        }
        shadowOf(wm).setDhcpInfo(dhcp);
        android.net.wifi.WifiInfo wi = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        if (on) {
            shadowOf(wi).setSSID("\"" + camera.getWifiSsid() + "\"");
            shadowOf(wi).setBSSID("02:00:00:00:00:02");
            shadowOf(wi).setSupplicantState(android.net.wifi.SupplicantState.COMPLETED);
            shadowOf(wi).setRssi(-50);
            try {
                shadowOf(wi).setInetAddress(java.net.InetAddress.getByName("127.0.0.1"));
            } catch (java.net.UnknownHostException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(wm).setConnectionInfo(wi);
        wm.setWifiEnabled(on);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(on ? ni : null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ni);
    }

    /**
     * The on argument is not read: the broadcast carries whatever Wi-Fi network info setWifi last
     * stored, and it is sent only when the harness calls this method, whereas the phone's system
     * sends it on every change.
     */
    private void sendWifiBroadcast(Application app, boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Intent i = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        i.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
        app.sendBroadcast(i);
    }
}
