/*
 * Drives the real component through Host scripts and checks three things: the AliListPlayer the
 * view holds, what is on screen, and the events the page receives. page builds a Host, then calls
 * initListPlayer with a title text template and a pic image template. It follows with loadDatas of
 * n items whose videoIds are v0, v1, … and whose titles read t0, t1, …. events reads the "event"
 * lines back out of Host.said.
 */
package com.daldatix.listplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.player.AliListPlayer;
import com.aliyun.player.aliyunlistplayer.view.AliyunListPlayerView;
import com.daldatix.listplayer.example.Host;
import com.daldatix.listplayer.util.CheckUtil;
import com.taobao.weex.WXSDKEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/** The jobs, through the component that the host creates for the tag asv_list_player. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListPlayerTest {

    private Host host;
    /**
     * The player held by the view, read once, so its state can still be checked after destroy.
     */
    private AliListPlayer player;

    /** Starts a page with a title template and n items v0, v1, ... */
    private void page(String opts, int n) throws Exception {
        host = new Host();
        player = ((AliyunListPlayerView) host.component.getHostView()).getAliListPlayer();
        host.run("initListPlayer [{" + opts + (opts.isEmpty() ? "" : ",") + "'views':[{'id':'title','type':'text','clickable':true},{'id':'pic','type':'image','width':40,'height':40,'longClickable':true}]}]");
        host.run("loadDatas [" + items(0, n) + "]");
    }

    /**
     * Builds items from up to but not including to; e.g. items(6, 9) makes v6, v7 and v8.
     * List.toString gives "[a, b]", which parses as a JSON array.
     */
    private static String items(int from, int to) {
        List<String> items = new ArrayList<>();
        for (int i = from; i < to; i++) items.add("{'videoId':'v" + i + "','coverUrl':'example/cover-red.png','views':[{'id':'title','text':'t" + i + "'}]}");
        return items.toString();
    }

    /** The data of each event of that name that the page got. */
    private List<JSONObject> events(String name) {
        List<JSONObject> found = new ArrayList<>();
        for (String line : host.said) {
            // substring(6) drops the "event " prefix; matches are kept in the order they were
            // said.
            JSONObject event = line.startsWith("event ") ? JSON.parseObject(line.substring(6)) : null;
            if (event != null && name.equals(event.getString("event"))) found.add(event.getJSONObject("data"));
        }
        return found;
    }

    private int shown() {
        // The adapter position of the row whose top is 0.
        return host.list().getChildAdapterPosition(host.rowShown());
    }

    @Test
    public void startOpensTheGateAndRegistersTheTag() throws Exception {
        // The gate is closed by hand, because an earlier test in this process may have run the
        // proxy's onCreate. The component is built directly, bypassing Host, so the proxy does not
        // run here.
        CheckUtil.enable = false;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ASVListPlayerComponent component = new ASVListPlayerComponent(new UniSDKInstance(activity), null, null);
        AliyunListPlayerView view = component.createView();
        List<Object> answers = new ArrayList<>();
        UniJSCallback callback = new UniJSCallback() {
            public void invoke(Object data) { answers.add(data); }
            public void invokeAndKeepAlive(Object data) { answers.add(data); }
        };
        component.initListPlayer(new JSONObject(), callback);
        component.loadDatas(JSON.parseArray("[{'videoId':'v0'}]"));
        component.moveTo(0);
        // Only initListPlayer answers while closed, with one onError carrying CheckUtil.msg;
        // loadDatas and moveTo leave the player without a current vid.
        assertEquals(1, answers.size());
        assertEquals("onError", ((JSONObject) answers.get(0)).getString("event"));
        assertEquals(CheckUtil.msg, ((JSONObject) answers.get(0)).getString("data"));
        assertNull(view.getAliListPlayer().getCurrentVid());

        new ASVListPlayerAppProxy().onCreate(RuntimeEnvironment.getApplication());
        assertSame(ASVListPlayerComponent.class, WXSDKEngine.getComponent("asv_list_player"));
        component.initListPlayer(new JSONObject(), callback);
        // Once opened, initListPlayer sends no further answer.
        assertEquals(1, answers.size());
    }

    @Test
    public void hostViewFillsThePageAndDestroyReleasesThePlayer() throws Exception {
        page("", 1);
        View view = host.component.getHostView();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().height);
        host.run("destroy");
        assertEquals(AliListPlayer.State.RELEASED, player.getState());
        // After destroy the component still answers, with 0.
        host.run("getDuration []");
        assertEquals("callback 0", host.said.get(host.said.size() - 1));
    }

    @Test
    public void loadDatasShowsTheRowsAndPlaysTheFirstWithTheStsInfo() throws Exception {
        page("'stsInfo':{'accessKeyId':'id1','region':'r1'}", 3);
        assertEquals(0, shown());
        assertEquals("t0", ((TextView) host.overlay("title")).getText().toString());
        assertEquals("v0", player.getCurrentVid());
        // stsInfo given in the init options reaches the player along with the first item's vid.
        assertEquals("r1", player.getStsInfo().getRegion());
        assertEquals(AliListPlayer.State.PLAYING, player.getState());
        ImageView cover = host.rowShown().findViewById(R.id.img_thumb);
        assertNotNull(cover.getDrawable());
        // The cover has loaded its image yet is INVISIBLE, because the player's first frame hides
        // it.
        assertEquals(View.INVISIBLE, cover.getVisibility());

        // A second loadDatas replaces the list instead of adding to it, and plays its first item.
        host.run("loadDatas [[{'videoId':'w0'}]]");
        assertEquals(1, host.list().getAdapter().getItemCount());
        assertEquals("w0", player.getCurrentVid());
    }

    @Test
    public void loadMoreFiresOnceNearTheEndAndAgainAfterMoreData() throws Exception {
        page("'pageSize':4", 6);
        // With pageSize 4, half is 2. Position 2 leaves 3 items after it and does not ask.
        // Position 3 leaves 2 and asks once, and position 4 does not ask again while waiting for
        // data.
        host.run("moveTo [2]");
        assertEquals(0, events("onLoadMore").size());
        host.run("moveTo [3]");
        assertEquals(1, events("onLoadMore").size());
        host.run("moveTo [4]");
        assertEquals(1, events("onLoadMore").size());
        // Three more items make 9, so position 5 leaves 3 after it and does not ask, while
        // position 8 leaves 0 and asks a second time.
        host.run("loadMoreDatas [" + items(6, 9) + "]");
        host.run("moveTo [5]");
        assertEquals(1, events("onLoadMore").size());
        host.run("moveTo [8]");
        assertEquals(2, events("onLoadMore").size());
        assertEquals("v8", player.getCurrentVid());
        assertEquals("t8", ((TextView) host.overlay("title")).getText().toString());
    }

    @Test
    public void pullFiresOnRefreshAndTheIndicatorFollowsShowAndHide() throws Exception {
        page("", 2);
        // Pulling asks the page to refresh, and the indicator then follows hideRefresh and
        // showRefresh.
        host.run("pull");
        assertEquals(1, events("onRefresh").size());
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) host.list().getParent();
        host.run("hideRefresh");
        assertFalse(refresh.isRefreshing());
        host.run("showRefresh");
        assertTrue(refresh.isRefreshing());
    }

    @Test
    public void setItemDataShowsTheNewItem() throws Exception {
        page("", 2);
        host.run("setItemData [0,{'videoId':'v0','views':[{'id':'title','text':'new'}]}]");
        assertEquals("new", ((TextView) host.overlay("title")).getText().toString());
        // Position 2 is past the end of a two-item list, and the count stays at 2.
        host.run("setItemData [2,{'videoId':'x'}]");
        assertEquals(2, host.list().getAdapter().getItemCount());
    }

    @Test
    public void setItemViewsMergesByIdAndAnItemWithoutViewsTakesThemWhole() throws Exception {
        page("", 2);
        // The assertions expect the id 'TITLE' here to reach the title overlay, whose text turns
        // red.
        host.run("setItemView [0,{'id':'TITLE','textColor':'#FF0000'}]");
        host.run("setItemViews [0,[{'id':'title','text':'merged'},{'id':'none','type':'text','text':'dropped'}]]");
        TextView title = (TextView) host.overlay("title");
        assertEquals("merged", title.getText().toString());
        assertEquals(0xFFFF0000, title.getCurrentTextColor());
        host.run("click title");
        // The click's data holds one view: the template-less 'none' entry is not kept on the item.
        assertEquals(1, events("onClick").get(0).getJSONObject("data").getJSONArray("views").size());

        // Item 1 loses its views, so the views set next are its whole list.
        host.run("setItemData [1,{'videoId':'v1'}]");
        host.run("setItemViews [1,[{'id':'title','text':'whole'}]]");
        host.run("moveToNext");
        assertEquals("whole", ((TextView) host.overlay("title")).getText().toString());
    }

    @Test
    public void swipeAndMovesPlayTheRowShown() throws Exception {
        page("", 3);
        View first = host.rowShown();
        // Swiping moves to row 1. The surface becomes that row's first child, the new row's cover
        // hides, and the old row's cover shows again.
        host.run("swipe");
        assertEquals(1, shown());
        assertEquals("v1", player.getCurrentVid());
        ViewGroup row = (ViewGroup) host.rowShown();
        assertTrue(row.getChildAt(0) instanceof SurfaceView);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.img_thumb).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.img_thumb).getVisibility());

        host.run("moveToNext");
        assertEquals("v2", player.getCurrentVid());
        // With 3 items, this second moveToNext aims at 3, out of range, and moveTo [-1] is below
        // 0; both are ignored, so row 2 stays shown.
        host.run("moveToNext");
        host.run("moveTo [-1]");
        assertEquals(2, shown());
        host.run("moveToPrev");
        assertEquals(1, shown());
        assertEquals("v1", player.getCurrentVid());
    }

    @Test
    public void playbackControlsAndTheBackground() throws Exception {
        page("", 2);
        host.run("pausePlay");
        assertEquals(AliListPlayer.State.PAUSED, player.getState());
        // Paused before going to the background, so coming back does not resume it.
        host.run("setOnBackground [true]");
        host.run("setOnBackground [false]");
        assertEquals(AliListPlayer.State.PAUSED, player.getState());
        host.run("resumePlay");
        // Playing this time, so the background pauses it and the foreground plays it again.
        host.run("setOnBackground [true]");
        assertEquals(AliListPlayer.State.PAUSED, player.getState());
        host.run("setOnBackground [false]");
        assertEquals(AliListPlayer.State.PLAYING, player.getState());
        host.run("stopPlay");
        assertEquals(AliListPlayer.State.STOPPED, player.getState());
    }

    @Test
    public void settingsReachTheViewAndThePlayer() throws Exception {
        page("", 0);
        // pageSize 2 halves to 1 with 6 items. Position 3 leaves 2 after it and does not ask;
        // position 4 leaves 1 and asks.
        host.run("setPageSize [2]");
        host.run("loadDatas [" + items(0, 6) + "]");
        host.run("setStsInfo [{'accessKeyId':'id2'}]");
        host.run("setScaleMode [1]");
        host.run("setLoop [true]");
        host.run("setPreloadCount [3]");
        host.run("moveTo [3]");
        assertEquals(0, events("onLoadMore").size());
        host.run("moveTo [4]");
        assertEquals(1, events("onLoadMore").size());
        assertEquals("id2", player.getStsInfo().getAccessKeyId());
        assertEquals(AliListPlayer.ScaleMode.SCALE_ASPECT_FILL, player.getScaleMode());
        host.run("setScaleMode [2]");
        assertEquals(AliListPlayer.ScaleMode.SCALE_TO_FILL, player.getScaleMode());
        assertTrue(player.isLoop());
        assertEquals(3, player.getPreloadCount());
    }

    @Test
    public void getDurationAnswersForTheItemPlaying() throws Exception {
        page("", 2);
        host.run("media v1 15000");
        host.run("moveTo [1]");
        host.run("getDuration []");
        assertEquals("callback 15000", host.said.get(host.said.size() - 1));
    }

    @Test
    public void overlayClicksSendEventsWithTheItem() throws Exception {
        page("", 2);
        host.run("moveTo [1]");
        host.run("click title");
        host.run("longClick pic");
        host.run("click pic");
        assertEquals(1, events("onClick").size());
        assertEquals(1, events("onLongClick").size());
        JSONObject click = events("onClick").get(0);
        assertEquals("title", click.getString("id"));
        assertEquals(1, click.getIntValue("position"));
        // The click event carries the overlay id, the row's position and that item's data.
        assertEquals("v1", click.getJSONObject("data").getString("videoId"));

        // Item data can turn off the template's clickable and longClickable flags.
        host.run("setItemData [1,{'videoId':'v1','views':[{'id':'title','clickable':false},{'id':'pic','longClickable':false}]}]");
        assertFalse(host.overlay("title").isClickable());
        assertFalse(host.overlay("pic").isLongClickable());
    }
}
