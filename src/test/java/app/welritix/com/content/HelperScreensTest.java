/*
 * Checks the helper screens: the video screen, which reads a YouTube URL from its intent, the
 * request-failed screen, and the OkDialog wrapper. The video test finds the player's web view,
 * calls the player's ready callback by hand, and reads back what the web view was told to load.
 */
package app.welritix.com.content;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import app.welritix.com.R;
import app.welritix.com.activity.helper.RequestFailedActivity;
import app.welritix.com.activity.helper.VideoActivity;
import app.welritix.com.utils.OkDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class HelperScreensTest extends ContentTest {

    /**
     * Depth-first search for the first WebView in a view tree, returning null when there is none;
     * it works whether the given view is the WebView itself or contains one.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private VideoActivity video(String url) {
        // The URL travels in the "urlVideo" extra, the same key the recipe list sets.
        return start(VideoActivity.class, new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("urlVideo", url));
    }

    /** YouTube's player page is out of reach: its "ready" call through the player's bridge stands in for it. */
    @Test
    public void videoLoadsTheUrlsVideoIdWhenThePlayerIsReady() {
        VideoActivity video = video("https://www.youtube.com/watch?v=mrtbk01");
        WebView player = webView(video.findViewById(R.id.video_player));
        // The cast relies on the found web view implementing the bridge callbacks, so sendReady
        // reaches the player's own ready handling.
        new YouTubePlayerBridge((YouTubePlayerBridge.YouTubePlayerBridgeCallbacks) player).sendReady();
        settle();
        // The video id after "v=" in the URL reaches the page as a JavaScript call passed to
        // loadUrl.
        assertTrue(((ShadowWebView) Shadow.extract(player)).getLastLoadedUrl().contains("loadVideo('mrtbk01'"));
        assertNull(dialogText());
    }

    @Test
    public void videoWithoutUrlShowsError() {
        video("");
        // The error is read without waiting, so it is already shown by the end of start.
        assertEquals("Maaf terjadi kesalahan pada saat load video.", dialogText());
    }

    @Test
    public void requestFailedClosesOnItsButton() {
        RequestFailedActivity failed = start(RequestFailedActivity.class);
        click(failed, R.id.request_failed_button);
        assertTrue(failed.isFinishing());
    }

    @Test
    public void okDialogKeepsOnlyItsNewestMessageAndHidesIt() {
        OkDialog ok = new OkDialog(start(RequestFailedActivity.class));
        ok.showDialog("Pertama", "Kembali");
        // A second show while the first dialog is still open.
        ok.showDialog("Kedua", "Kembali");
        settle();
        ok.hideDialog();
        // A show after a hide must still work.
        ok.showDialog("Ketiga", "Kembali");
        settle();
        assertEquals("Ketiga", dialogText());
        ok.hideDialog();
        // Every dialog shown during the test, including the earlier ones, must be closed, so no
        // stacked dialog is left behind.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog.isShowing());
    }
}
