/*
 * Exercises the QR scanning screen reached from the dashboard by feeding frames with generated QR
 * codes straight into the ZXing scanner view, then waiting for the toast and sound that the
 * server's answer leads to. Before each test, openScanner signs in and opens the scanner. It
 * registers 300 ms media info for the three sounds so ShadowMediaPlayer can play them, records
 * every player created, and sets the camera preview size that showToCamera builds its frames to
 * match. The tests cover repeated lookups, the order in which cameras are released, the in/out,
 * camera and flash toggles, and the no-connection dialog.
 */
package com.belmeRa.qrcodescanner.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmeRa.qrcodescanner.R;
import com.belmeRa.qrcodescanner.ServerTestSupport;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

@RunWith(RobolectricTestRunner.class)
public class QrCodeScannerActivityTest extends ServerTestSupport {
    private QrCodeScannerActivity scanner;
    private ZXingScannerView view;
    private Camera camera;
    /**
     * Filled by the create listener in creation order, so the last entry is the most recently
     * created player; assertPlaying relies on this.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void openScanner() throws Exception {
        DashboardActivity dashboard = signIn();
        dashboard.findViewById(R.id.lay_QrScan).performClick();
        scanner = follow(dashboard, QrCodeScannerActivity.class);
        // Each sound's android.resource URI gets a registered duration, so the shadow player has
        // media info for the data sources the app sets.
        for (int sound : new int[]{R.raw.thankyou_new, R.raw.reject_new, R.raw.invalidid}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + scanner.getPackageName() + "/" + sound),
                    new ShadowMediaPlayer.MediaInfo(300, 0));
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        view = scanner.findViewById(R.id.scanner);
        // The camera's landscape frame fills the portrait view, as on a phone.
        camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        // Width and height are swapped because the preview is landscape while the view is
        // portrait; showToCamera uses the same swap, so its frame size matches this preview size.
        parameters.setPreviewSize(view.getHeight(), view.getWidth());
        camera.setParameters(parameters);
    }

    /** Hands the scanner a camera frame (NV21) that shows a QR code holding the text in its middle. */
    private void showToCamera(String text) throws Exception {
        // The frame width is the view's height, e.g. a view 480 wide and 800 tall gives an 800x480
        // frame.
        int width = view.getHeight(), height = view.getWidth();
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 150, 150);
        // In NV21, width*height luma bytes are followed by half as many chroma bytes, e.g.
        // 800*480*3/2 = 576000. Only the luma part is set to 255 (white), and chroma stays zero.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, 0, width * height, (byte) 255);
        // Centres the 150x150 code, e.g. left = (800 - 150) / 2 = 325 and top = (480 - 150) / 2 =
        // 165.
        int left = (width - code.getWidth()) / 2, top = (height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    // Each dark module becomes luma 0 at its row offset (top + y) * width plus its
                    // column left + x.
                    frame[(top + y) * width + left + x] = 0;
                }
            }
        }
        // Called directly on the test thread, in place of the camera's own callback.
        view.onPreviewFrame(frame, camera);
    }

    @Test
    public void scannedCodesAreLookedUpAndScanningGoesOn() throws Exception {
        showToCamera("PRT1001");
        waitFor(() -> "Welcome Asha Rao".equals(ShadowToast.getTextOfLatestToast()));
        assertPlaying(R.raw.thankyou_new);
        // Counted after the first lookup, so the request queue that lookup created is already
        // included in the baseline.
        int threads = volleyThreads();
        showToCamera("STF3002");
        waitFor(() -> "Pass of Gopal Pillai is blocked".equals(ShadowToast.getTextOfLatestToast()));
        assertPlaying(R.raw.reject_new);
        // No pass has this code, so the server answers Flg "Invalid User".
        showToCamera("NOSUCHCODE");
        waitFor(() -> "Invalid User".equals(ShadowToast.getTextOfLatestToast()));
        assertPlaying(R.raw.invalidid);
        // Scanning the first code again checks that the scanner still accepts frames after three
        // results.
        showToCamera("PRT1001");
        waitFor(() -> "Welcome Asha Rao".equals(ShadowToast.getTextOfLatestToast()));
        // Later scans start no more request threads.
        assertEquals(threads, volleyThreads());
    }

    /** Robolectric's camera, keeping each camera that the app opens. */
    @Implements(Camera.class)
    public static class ShadowKeptCamera extends ShadowCamera {
        /**
         * Synchronized because the test thread copies it while the app may add cameras from
         * another thread.
         */
        static final List<Camera> opened = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        protected static Camera open(int cameraId) {
            // Delegates to Robolectric's own open, so the camera behaves as usual apart from being
            // recorded.
            Camera camera = ShadowCamera.open(cameraId);
            opened.add(camera);
            return camera;
        }
    }

    @Test
    @Config(shadows = ShadowKeptCamera.class)
    public void theScannerReleasesEachCameraBeforeItOpensTheNext() throws Exception {
        showToCamera("PRT1001");
        waitFor(() -> "Welcome Asha Rao".equals(ShadowToast.getTextOfLatestToast()));
        // Holds only when exactly two cameras are recorded, every one but the last is released,
        // and the last is still open. For example, [A released, B open] passes, while [A open, B
        // open] or three cameras fails.
        waitFor(() -> {
            // Copied first so the loop does not iterate the shared list while another thread may
            // be adding to it.
            List<Camera> opened = new ArrayList<>(ShadowKeptCamera.opened);
            for (int i = 0; i < opened.size(); i++) {
                if (shadowOf(opened.get(i)).isReleased() != (i < opened.size() - 1)) {
                    return false;
                }
            }
            return opened.size() == 2;
        });
    }

    private void assertPlaying(int sound) {
        // The most recently created player; this throws if the app created none.
        ShadowMediaPlayer last = players.get(players.size() - 1);
        assertEquals(sound, last.getSourceResId());
        // STARTED shows that start was called, not merely that the player was created.
        assertEquals(ShadowMediaPlayer.State.STARTED, last.getState());
    }

    @Test
    public void togglesSwitchInOutCameraAndFlash() {
        scanner.findViewById(R.id.lay_chkInOut).performClick();
        // inOutStatus is read directly from the activity's field, and a second click must restore
        // "IN".
        assertEquals("OUT", scanner.inOutStatus);
        assertEquals(R.drawable.check_out_section, shadowOf(scanner.findViewById(R.id.lay_chkInOut).getBackground()).getCreatedFromResId());
        scanner.findViewById(R.id.lay_chkInOut).performClick();
        assertEquals("IN", scanner.inOutStatus);

        TextView camera = scanner.findViewById(R.id.text_frontback);
        assertEquals("Back", camera.getText().toString());
        // The camera label alternates between Back and Front on each click.
        scanner.findViewById(R.id.lay_cameraswitch).performClick();
        assertEquals("Front", camera.getText().toString());
        scanner.findViewById(R.id.lay_cameraswitch).performClick();
        assertEquals("Back", camera.getText().toString());

        // The first flash click shows ON with the flashon drawable, and the second returns the
        // label to OFF.
        scanner.findViewById(R.id.lay_flashonoff).performClick();
        assertEquals("ON", ((TextView) scanner.findViewById(R.id.text_flashOnOff)).getText().toString());
        assertEquals(R.drawable.flashon, shadowOf(((ImageView) scanner.findViewById(R.id.img_flash)).getDrawable()).getCreatedFromResId());
        scanner.findViewById(R.id.lay_flashonoff).performClick();
        assertEquals("OFF", ((TextView) scanner.findViewById(R.id.text_flashOnOff)).getText().toString());
    }

    @Test
    public void noConnectionShowsTheConnectionDialog() throws Exception {
        disconnect();
        showToCamera("PRT1001");
        // waitFor idles the looper, since the dialog may only appear after the decoded frame is
        // handled.
        waitFor(() -> "Internet Connection Not Available.".equals(latestDialogMessage()));
    }
}
