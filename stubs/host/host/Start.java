/*
 * Stands in for an Android device: starts the stand-in back end (Backend), then launches the app's launcher
 * activity under Robolectric as Android would (manifest, WaApplication, the activity), follows the
 * screens it opens, and works their controls from a list of steps. After each step it prints the
 * screen's visible texts and saves a PNG of it under target/start/.
 *
 * Steps (-Dsteps, separated by ';'):
 *   tap:<view id>            click a view of the screen or of the dialog in front
 *   tapText:<text>           click the view showing that text
 *   type:<view id>=<text>    type into a field
 *   item:<list id>=<n>       click row n of a RecyclerView
 *   hold:<view id>=<ms>      press a view for ms milliseconds, then release it
 *   wait:<seconds>           let the app and the back end work
 *   until:<view id>          wait (up to a minute) until that view shows a text
 *   back                     press the back key
 *   sms:<view id>            type the code of the last SMS the phone got (the back end prints it too)
 *   wechat:<code>            the WeChat app's part: it answers the sign-in request with this code
 */
package host;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    /** The activities open now, the one in front last. */
    final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private int shot;
    private String lastToast;
    /** Whether each step prints the screen and saves its picture. */
    boolean showing;
    public Backend backend;

    @Test
    public void start() throws Exception {
        backend = Backend.start(0, 0);
        backend.useForApp();
        showing = true;
        Device device = this.new Device();
        device.launch();
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            if (!step.trim().isEmpty()) {
                device.step(step.trim());
            }
        }
    }

    /** What a user's hands and eyes do; tests use it too. */
    public class Device {

        public Device() {
            // frames follow the clock that settle moves on, as a phone's display does
            ShadowChoreographer.setPaused(true);
        }

        public Activity launch() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            open(launcher);
            settle(1500);
            show("start");
            return top();
        }

        public void step(String step) throws Exception {
            String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
            String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
            String value = arg.contains("=") ? arg.substring(arg.indexOf('=') + 1) : "";
            String name = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg;
            switch (verb) {
                case "tap":
                    View tapped = find(name);
                    if (tapped.isEnabled()) {
                        tapped.performClick();
                    } else {
                        System.out.println("(" + name + " is not enabled)");
                    }
                    break;
                case "tapText":
                    View view = findText(front(), name);
                    if (view == null) {
                        throw new IllegalArgumentException("no view shows \"" + name + "\"");
                    }
                    while (!view.isClickable() && view.getParent() instanceof View) {
                        view = (View) view.getParent();
                    }
                    view.performClick();
                    break;
                case "type":
                    ((EditText) find(name)).setText(value);
                    break;
                case "item":
                    RecyclerView list = (RecyclerView) find(name);
                    list.scrollToPosition(Integer.parseInt(value));
                    settle(200);
                    list.findViewHolderForAdapterPosition(Integer.parseInt(value)).itemView.performClick();
                    break;
                case "hold":
                    View held = find(name);
                    long down = SystemClock.uptimeMillis();
                    held.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
                    settle(Long.parseLong(value));
                    long up = SystemClock.uptimeMillis();
                    held.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, 1, 1, 0));
                    break;
                case "sms":
                    ((EditText) find(name)).setText(backend.state.lastSms);
                    break;
                case "wechat":
                    SendAuth.Resp resp = new SendAuth.Resp();
                    resp.code = arg;
                    Bundle answer = new Bundle();
                    resp.toBundle(answer);
                    MMessageActV2.Args args = new MMessageActV2.Args();
                    args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
                    args.bundle = answer;
                    answer.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
                    MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
                    break;
                case "wait":
                    settle((long) (Double.parseDouble(arg) * 1000));
                    break;
                case "until":
                    for (int waited = 0; waited < 60000 && !showsText(name); waited += 200) {
                        settle(200);
                    }
                    break;
                case "back":
                    Dialog dialog = dialogInFront();
                    if (dialog != null) {
                        dialog.onBackPressed();
                    } else {
                        top().onBackPressed();
                    }
                    break;
                default:
                    throw new IllegalArgumentException("unknown step " + step);
            }
            settle(1500);
            show(step);
        }

        /** The screen in front, or null when none is open. */
        public Activity top() {
            return screens.isEmpty() ? null : screens.get(screens.size() - 1).get();
        }

        /** A view by its id name, in the dialog in front if one shows, else in the screen. */
        public View find(String idName) {
            Activity top = top();
            int id = top.getResources().getIdentifier(idName, "id", top.getPackageName());
            View view = front().findViewById(id);
            if (view == null) {
                view = top.getWindow().getDecorView().findViewById(id);
            }
            if (view == null) {
                throw new IllegalArgumentException("no view " + idName + " on " + top.getClass().getSimpleName());
            }
            return view;
        }

        private boolean showsText(String idName) {
            View view = find(idName);
            return view.isShown() && view instanceof TextView && ((TextView) view).length() > 0;
        }

        /** Runs the main thread, its clock going along, and follows the screens opened and closed, for about ms milliseconds. */
        public void settle(long ms) throws Exception {
            long end = System.currentTimeMillis() + ms;
            do {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                follow();
                if (!screens.isEmpty()) {
                    draw();
                }
                Thread.sleep(20);
            } while (System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }

        /** Closes every screen still open, the one in front first, as Android does when the app's task goes. */
        public void close() {
            boolean front = true;
            while (!screens.isEmpty()) {
                ActivityController<? extends Activity> controller = screens.remove(screens.size() - 1);
                if (front) {
                    controller.pause().stop();
                    front = false;
                }
                controller.destroy();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The dialog showing over the screen in front, if any. */
    private Dialog dialogInFront() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing() || screens.isEmpty()) {
            return null;
        }
        Context context = dialog.getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context == screens.get(screens.size() - 1).get() ? dialog : null;
    }

    private View front() {
        Dialog dialog = dialogInFront();
        if (dialog != null) {
            return dialog.getWindow().getDecorView();
        }
        return screens.get(screens.size() - 1).get().getWindow().getDecorView();
    }

    private void open(Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            System.out.println("(leaves the app: " + intent + ")");
            return;
        }
        if (!screens.isEmpty()) {
            screens.get(screens.size() - 1).pause();
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        screens.add(controller);
        reportTask(component);
        controller.setup();
        if (screens.size() > 1) {
            ActivityController<? extends Activity> below = screens.get(screens.size() - 2);
            if (!below.get().isFinishing()) {
                below.stop();
            }
        }
    }

    /** Like Android, ActivityManager's running tasks show the app's task with the screen in front on top. */
    private void reportTask(ComponentName top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class))
                .setTasks(java.util.Collections.singletonList(task));
    }

    private void follow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            open(next);
        }
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = screens.get(i);
            Activity activity = controller.get();
            if (activity.isFinishing()) {
                boolean wasTop = i == screens.size() - 1;
                if (wasTop) {
                    controller.pause().stop();
                }
                controller.destroy();
                screens.remove(i);
                if (i > 0) {
                    Activity below = screens.get(i - 1).get();
                    try {
                        shadowOf(below).receiveResult(activity.getIntent(),
                                shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                    } catch (RuntimeException notForResult) {
                        // it was not started for a result
                    }
                }
                if (wasTop && !screens.isEmpty() && !screens.get(screens.size() - 1).get().isFinishing()) {
                    reportTask(screens.get(screens.size() - 1).get().getComponentName());
                    screens.get(screens.size() - 1).restart().start().resume();
                }
            }
        }
    }

    private void show(String step) throws Exception {
        if (!showing) {
            return;
        }
        if (screens.isEmpty()) {
            System.out.println("=== " + step + ": no screen is open");
            return;
        }
        Activity top = screens.get(screens.size() - 1).get();
        System.out.println("=== " + step + " -> " + top.getClass().getSimpleName());
        List<String> texts = new ArrayList<>();
        collect(top.getWindow().getDecorView(), texts);
        System.out.println("  " + String.join(" | ", texts));
        View front = front();
        if (front != top.getWindow().getDecorView()) {
            texts.clear();
            collect(front, texts);
            System.out.println("  dialog: " + String.join(" | ", texts));
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast == null && ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null) {
            texts.clear();
            collect(ShadowToast.getLatestToast().getView(), texts);
            toast = String.join(" | ", texts);
        }
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("  toast: " + toast);
            lastToast = toast;
        }
        File dir = new File("target/start");
        dir.mkdirs();
        Bitmap bitmap = draw();
        File png = new File(dir, String.format("%02d-%s.png", shot++, top.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + png.getPath());
    }

    /** Draws the screen and the dialog in front, as the display does at each frame. */
    private Bitmap draw() {
        View decor = screens.get(screens.size() - 1).get().getWindow().getDecorView();
        View front = front();
        if (decor.isLayoutRequested() || front.isLayoutRequested()) {
            // the display draws at the next frame, once that frame has laid the views out
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (front != decor) {
            canvas.translate((decor.getWidth() - front.getWidth()) / 2f, (decor.getHeight() - front.getHeight()) / 2f);
            front.draw(canvas);
        }
        return bitmap;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE || view.isAttachedToWindow() && !view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                texts.add(text.getText().toString());
            } else if (text.getHint() != null && text instanceof EditText) {
                texts.add("[" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    private static View findText(View view, String text) {
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
