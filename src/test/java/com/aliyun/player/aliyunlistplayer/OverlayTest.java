/*
 * Checks the pixels that ZhimiCustomView's descriptor-built views and GlideImageUtil's transforms
 * produce, with native graphics so bitmaps hold real pixels. The first test builds views straight
 * from JSON at xhdpi. The second loads images into bare ImageViews and waits with Host.settle, and
 * the third reaches an overlay image through Host's script.
 */
package com.aliyun.player.aliyunlistplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.aliyun.player.aliyunlistplayer.util.GlideImageUtil;
import com.aliyun.player.aliyunlistplayer.view.ZhimiCustomView;
import com.daldatix.listplayer.ASVListPlayerManager;
import com.daldatix.listplayer.example.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** ZhimiCustomView's overlay views and GlideImageUtil's loads, on real pixels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlayTest {

    /**
     * The unsigned shift leaves the top byte of the ARGB pixel: 0 is transparent, 255 opaque. The
     * drawable must be a BitmapDrawable.
     */
    private static int alpha(ImageView view, int x, int y) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(x, y) >>> 24;
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void customViewBuildsNestedViewsFromDescriptorsAndUpdatesThemById() {
        // Resets state kept by the ASVListPlayerManager singleton, which outlives a single test,
        // before building the view.
        ASVListPlayerManager.getInstance().setViewsArray(null);
        ZhimiCustomView custom = new ZhimiCustomView(Robolectric.buildActivity(Activity.class).setup().get());
        custom.setViews(JSON.parseArray("[{'id':'box','type':'layer','width':100,'height':-1,'marginLeft':10,'paddingTop':4,"
                + "'backgroundColor':'#112233','cornerRadius':8,'views':[{'id':'label','type':'text','text':'hi','textSize':12,"
                + "'textColor':'#FF0000','textStyle':'bold','visible':false}]},{'id':'pic','type':'image','width':20,'height':20}]"));
        FrameLayout box = custom.findViewWithTag("box");
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) box.getLayoutParams();
        // At xhdpi one dp is 2 px: width 100 gives 200, marginLeft 10 gives 20, paddingTop 4 gives
        // 8, and later cornerRadius 8 gives 16 and textSize 12 gives 24. A height of -1 becomes
        // MATCH_PARENT.
        assertEquals(200, lp.width);
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, lp.height);
        assertEquals(20, lp.leftMargin);
        assertEquals(8, box.getPaddingTop());
        GradientDrawable background = (GradientDrawable) box.getBackground();
        assertEquals(16f, background.getCornerRadius(), 0f);
        assertEquals(0xFF112233, background.getColor().getDefaultColor());
        assertEquals(2, custom.getChildCount());

        TextView label = custom.findViewWithTag("label");
        // The nested views array puts label inside box, and 'visible':false makes it INVISIBLE
        // rather than GONE.
        assertSame(box, label.getParent());
        assertEquals(24f, label.getTextSize(), 0f);
        assertEquals(0xFFFF0000, label.getCurrentTextColor());
        assertTrue(label.getTypeface().isBold());
        assertEquals(View.INVISIBLE, label.getVisibility());

        // An update by id changes the existing view in place and adds no child.
        custom.setView(JSON.parseObject("{'id':'label','text':'bye','visible':true}"));
        assertSame(label, custom.findViewWithTag("label"));
        assertEquals("bye", label.getText().toString());
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals(1, box.getChildCount());
    }

    @Test
    public void glideLoadsCroppedCircleAndRoundImages() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        // The four ImageViews have distinct sizes so each transform's output can be told apart by
        // its pixels.
        ImageView crop = new ImageView(activity), circle = new ImageView(activity), round = new ImageView(activity), square = new ImageView(activity);
        root.addView(crop, new FrameLayout.LayoutParams(60, 80));
        root.addView(circle, new FrameLayout.LayoutParams(61, 61));
        root.addView(round, new FrameLayout.LayoutParams(62, 62));
        root.addView(square, new FrameLayout.LayoutParams(62, 62));
        GlideImageUtil.loadImage(activity, "example/cover-blue.png", crop);
        GlideImageUtil.loadCircleImage(activity, "example/cover-red.png", circle);
        // The assertions below show that the first flag governs the top-left corner and the second
        // the top-right: a false flag leaves that corner opaque, a true one rounds it.
        GlideImageUtil.loadRoundImage(activity, "example/cover-red.png", round, 20, false, true, true, true);
        GlideImageUtil.loadRoundImage(activity, "example/cover-red.png", square, 20, true, false, true, true);
        Host.settle(activity.getWindow().getDecorView());

        Bitmap cropped = ((BitmapDrawable) crop.getDrawable()).getBitmap();
        // Centre-crop gives a bitmap exactly the view's 60x80 size.
        assertEquals(60, cropped.getWidth());
        assertEquals(80, cropped.getHeight());
        assertEquals(0xFF283CC8, cropped.getPixel(0, 0));
        // In the 61 px circle, pixel (2,2) lies outside the disc and the centre inside it.
        assertEquals(0, alpha(circle, 2, 2));
        assertEquals(255, alpha(circle, 30, 30));
        assertEquals(255, alpha(round, 0, 0));
        assertEquals(0, alpha(round, 61, 0));
        assertEquals(0, alpha(round, 0, 61));
        assertEquals(0, alpha(round, 61, 61));
        assertEquals(0, alpha(square, 0, 0));
        assertEquals(255, alpha(square, 61, 0));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void imageCornerRadiusIsScaledOnceLikeTheBackgrounds() throws Exception {
        Host host = new Host();
        host.run("initListPlayer [{'views':[{'id':'pic','type':'image','width':40,'height':40,'src':'example/cover-red.png',"
                + "'cornerRadius':8,'backgroundColor':'#000000'}]}]");
        host.run("loadDatas [[{'videoId':'v0'}]]");
        ImageView pic = (ImageView) Host.overlays(host.rowShown()).get("pic");
        assertEquals(24f, ((GradientDrawable) pic.getBackground()).getCornerRadius(), 0f);
        assertEquals(0, alpha(pic, 1, 1));
        assertEquals(255, alpha(pic, 8, 8));
    }
}
