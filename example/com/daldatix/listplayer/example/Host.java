/*
 * Stands in for the uni-app runtime under Robolectric. The constructor starts the plug-in and
 * builds the component registered for asv_list_player by reflection, then makes that component's
 * view the Activity's content. run turns each script line into either a call to one of the
 * component's @UniJSMethod methods or a synthetic touch on its list or overlay views. Every line
 * ends in settle, which advances the main looper and draws frames until no Glide request is still
 * running, so checks made afterwards see a finished layout. Everything printed, including callback
 * answers, also goes into said, which tests read back.
 */
package com.daldatix.listplayer.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.aliyun.player.AliListPlayer;
import com.aliyun.player.aliyunlistplayer.view.ZhimiCustomView;
import com.daldatix.listplayer.ASVListPlayerAppProxy;
import com.bumptech.glide.request.Request;
import com.daldatix.listplayer.R;
import com.taobao.weex.WXSDKEngine;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

/**
 * Does the uni-app runtime's part under Robolectric: starts the plug-in, creates the component of
 * the tag asv_list_player on an Activity, and runs script lines: the page's calls and a finger's
 * gestures. What comes back is printed and kept in {@link #said}.
 */
public class Host {

    /**
     * Every printed line in order: script lines prefixed "> ", "callback" and "event" answers, and
     * show's report.
     */
    public final List<String> said = new ArrayList<>();
    public final Activity activity;
    public final UniComponent<?> component;

    /**
     * The proxy's onCreate runs before WXSDKEngine.getComponent, because ListPlayerTest shows the
     * tag resolves to the component class once onCreate has run. The Activity must exist first so
     * the UniSDKInstance can wrap it.
     */
    public Host() throws Exception {
        // View animations run as on a device, in the frames that settle draws.
        ShadowView.setUseRealViewAnimations(true);
        new ASVListPlayerAppProxy().onCreate(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The component's three-argument constructor is found by reflection, and it is given no
        // parent container and no component data.
        component = (UniComponent<?>) WXSDKEngine.getComponent("asv_list_player")
                .getConstructor(UniSDKInstance.class, AbsVContainer.class, AbsComponentData.class)
                .newInstance(new UniSDKInstance(activity), null, null);
        activity.setContentView(component.createView());
        // Settles the first layout so the component's views exist before the first script line
        // runs.
        settle(activity.getWindow().getDecorView());
    }

    private void say(String line) {
        System.out.println(line);
        said.add(line);
    }

    /** Runs one script line, then lets the main looper and Glide's loads finish. */
    public void run(String line) throws Exception {
        line = line.trim();
        // Blank lines and lines starting with # are skipped without printing or settling.
        if (line.isEmpty() || line.startsWith("#")) return;
        say("> " + line);
        // The limit of 2 keeps the JSON argument whole with its spaces; e.g. "moveTo [1]" gives
        // the command "moveTo" and the argument "[1]".
        String[] words = line.split("\\s+", 2);
        String arg = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "media": {
                // "media v1 15000" records a duration for vid v1, which getDuration later answers
                // while v1 plays, as ListPlayerTest checks.
                String[] media = arg.split("\\s+");
                AliListPlayer.putDuration(media[0], Long.parseLong(media[1]));
                break;
            }
            case "click": touch(overlay(arg), false); break;
            case "longClick": touch(overlay(arg), true); break;
            // Drags from 10 px above the list's bottom to 10 px above its top, an upward drag that
            // pages to the next row.
            case "swipe": drag(list().getHeight() - 10, -10); break;
            // Drags down from near the list's top to near its bottom, which the SwipeRefreshLayout
            // takes as a pull to refresh.
            case "pull": drag(10, list().getHeight() - 10); break;
            case "show": show(); break;
            case "destroy": component.onActivityDestroy(); break;
            // Any other word is taken as a method name, and the rest as a JSON array of its
            // arguments; no argument gives an empty array.
            default: call(words[0], arg.isEmpty() ? new JSONArray() : JSON.parseArray(arg));
        }
        settle(activity.getWindow().getDecorView());
    }

    /**
     * Invokes the first method from getMethods with that name and the annotation. Parameters are
     * filled in order: a UniJSCallback parameter gets a printing callback and takes no JSON value,
     * and next counts only the JSON values. So "getDuration []" works for a method whose only
     * parameter is the callback.
     */
    private void call(String name, JSONArray args) throws Exception {
        for (Method method : component.getClass().getMethods()) {
            if (!method.getName().equals(name) || !method.isAnnotationPresent(UniJSMethod.class)) continue;
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            for (int i = 0, next = 0; i < types.length; i++) {
                values[i] = types[i] == UniJSCallback.class ? callback() : args.getObject(next++, types[i]);
            }
            method.invoke(component, values);
            return;
        }
        throw new IllegalArgumentException("no @UniJSMethod " + name);
    }

    /**
     * One-shot answers print as "callback <json>" and kept-alive ones as "event <json>";
     * ListPlayerTest's events() parses only the latter.
     */
    private UniJSCallback callback() {
        return new UniJSCallback() {
            @Override
            public void invoke(Object data) {
                say("callback " + JSON.toJSONString(data));
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                say("event " + JSON.toJSONString(data));
            }
        };
    }

    /**
     * The host view's first child is the refresh layout, and the loop scans its children for the
     * RecyclerView. The loop has no end condition of its own, so it relies on a RecyclerView being
     * there, as AliyunListPlayerView adds one.
     */
    public RecyclerView list() {
        ViewGroup refresh = (ViewGroup) ((ViewGroup) component.getHostView()).getChildAt(0);
        for (int i = 0; ; i++) {
            if (refresh.getChildAt(i) instanceof RecyclerView) return (RecyclerView) refresh.getChildAt(i);
        }
    }

    /** The row that fills the page, or null. */
    public View rowShown() {
        // Rows are full-height pages, so once a snap has settled the row shown is the one whose
        // top is 0; mid-scroll no row matches.
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getTop() == 0) return list.getChildAt(i);
        }
        return null;
    }

    /** The overlay views of a row, by id. */
    @SuppressWarnings("unchecked")
    public static Map<String, View> overlays(View row) throws Exception {
        // Reads ZhimiCustomView's private mViewsMap from the row's customView by reflection.
        Field views = ZhimiCustomView.class.getDeclaredField("mViewsMap");
        views.setAccessible(true);
        return (Map<String, View>) views.get(row.findViewById(R.id.customView));
    }

    /** The overlay view with that id in the row shown. */
    public View overlay(String id) throws Exception {
        View view = overlays(rowShown()).get(id);
        if (view == null) throw new IllegalArgumentException("no overlay view " + id);
        return view;
    }

    private void touch(View view, boolean longPress) {
        // Touches the centre of the view in window coordinates; DOWN and UP share the same down
        // time.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        send(down, MotionEvent.ACTION_DOWN, x, y);
        // A long press holds for the platform's long-press timeout plus 100 ms so the long press
        // fires before UP; a click holds for 50 ms.
        idle(longPress ? ViewConfiguration.getLongPressTimeout() + 100 : 50);
        send(down, MotionEvent.ACTION_UP, x, y);
    }

    /** A slow drag from y0 to y1 down the middle of the list, held still before it lifts. */
    private void drag(float y0, float y1) {
        // y0 and y1 are offsets from the list's top and are turned into window coordinates here.
        int[] at = new int[2];
        list().getLocationInWindow(at);
        float x = at[0] + list().getWidth() / 2f;
        y0 += at[1];
        y1 += at[1];
        long down = SystemClock.uptimeMillis();
        send(down, MotionEvent.ACTION_DOWN, x, y0);
        // Twenty moves 16 ms apart, spaced evenly; e.g. step 10 reaches the midpoint between y0
        // and y1.
        for (int step = 1; step <= 20; step++) {
            idle(16);
            send(down, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * step / 20);
        }
        idle(300);
        send(down, MotionEvent.ACTION_MOVE, x, y1);
        send(down, MotionEvent.ACTION_UP, x, y1);
    }

    private void send(long down, int action, float x, float y) {
        // Each event is stamped with the current time but keeps the gesture's down time. It is
        // dispatched to the decor view as a window would and recycled afterwards.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
    }

    private void show() throws Exception {
        // Prints the adapter position, whether the cover is visible, whether it holds a drawable,
        // and whether the refresh indicator is on; e.g. "shown: 1 cover hidden with image". Then
        // prints each overlay as text with its text, an image, or a layer.
        View row = rowShown();
        if (row == null) {
            say("shown: none");
            return;
        }
        ImageView cover = row.findViewById(R.id.img_thumb);
        say("shown: " + list().getChildAdapterPosition(row) + " cover " + (cover.getVisibility() == View.VISIBLE ? "visible" : "hidden")
                + (cover.getDrawable() != null ? " with image" : " without image")
                + (((SwipeRefreshLayout) list().getParent()).isRefreshing() ? ", refreshing" : ""));
        for (Map.Entry<String, View> entry : overlays(row).entrySet()) {
            View view = entry.getValue();
            String kind = view instanceof TextView ? "text \"" + ((TextView) view).getText() + "\"" : view instanceof ImageView ? "image" : "layer";
            say("  " + entry.getKey() + ": " + kind + (view.getVisibility() == View.VISIBLE ? "" : " invisible"));
        }
    }

    private static void idle(long millis) {
        // Advances the paused main looper's clock by that much, running whatever falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the main looper run, and Glide's threads finish their loads, for a bounded time. */
    public static void settle(View window) throws InterruptedException {
        // The Canvas matches the window's size so each draw covers the whole tree.
        Canvas screen = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // Runs at least 10 rounds (500 ms of looper time) and at most 200 (10 s), going past 10
        // only while some Glide request is still running.
        for (int i = 0; i < 200 && (i < 10 || loading(window)); i++) {
            idle(50);
            // Draws a frame, as a display would: view animations run and end in drawing.
            ReflectionHelpers.setField(ReflectionHelpers.getField(window, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            window.draw(screen);
            // Real sleep gives Glide's background threads wall-clock time, since idle only moves
            // the looper's clock.
            Thread.sleep(5);
        }
    }

    private static boolean loading(View view) {
        // Walks the view tree depth-first and reports true on the first view whose Glide target
        // tag holds a running request.
        Object request = view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        if (request instanceof Request && ((Request) request).isRunning()) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (loading(((ViewGroup) view).getChildAt(i))) return true;
        }
        return false;
    }
}
