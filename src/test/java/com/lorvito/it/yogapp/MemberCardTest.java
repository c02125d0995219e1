/*
 * Tests how MainActivity identifies a member: from an NFC card, from a QR code that
 * ScannedBarcodeActivity reads through the camera, and by activating an unknown card for a user of
 * an existing member. assertMemberShown is the shared check: it waits for the name label and then
 * reads the member number and both balances. The camera tests register or clear ShadowCamera info
 * first, because the scanner acts on whether a camera is listed. The scanner's result reaches
 * MainActivity only when the test passes it on with receiveResult.
 */
package com.lorvito.it.yogapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class MemberCardTest extends AppTestBase {

    /**
     * Waits on the name label only; the other three labels are asserted as soon as the name
     * matches, so they must be filled no later than the name.
     */
    static void assertMemberShown(MainActivity main, String no, String name, String debit, String credit) {
        waitUntil("member " + name, () -> text(main, R.id.ename).equals("Name : " + name));
        assertEquals("Member No : " + no, text(main, R.id.eid));
        assertEquals("Debit Bal : " + debit, text(main, R.id.prepaid));
        assertEquals("Credit Bal : " + credit, text(main, R.id.postpaid));
    }

    @Test
    public void nfcCardShowsMemberBalancesAndPhoto() {
        ActivityController<MainActivity> controller = login("steward", "steward123");
        MainActivity main = controller.get();
        controller.newIntent(nfcIntent("04a1b2c3"));
        assertMemberShown(main, "M1001", "Ravi Kumar", "1500.00", "250.00");
        // The tag's bytes are shown as lowercase hex pairs separated by spaces.
        assertEquals("Card ID : 04 a1 b2 c3", text(main, R.id.cid));
        waitUntil("the photo", () -> photoShown(main));

        // The same card again within two seconds is ignored.
        controller.newIntent(nfcIntent("04a1b2c3"));
        assertEquals("Same card scanned - please wait", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qrCodeInACameraFrameShowsTheMember() throws Exception {
        // Registers a back-facing camera so the scanner finds one;
        // scannerWithoutCameraReturnsNothing clears this list instead.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        MainActivity main = login("steward", "steward123").get();

        // No camera permission yet: Scan QR asks for it, and the grant opens the scanner.
        click(main, R.id.btnqrcode);
        // The scanner starts only after the permission result reports a grant; the test grants the
        // permission in the shadow application and then calls the callback itself.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, request.requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(new ComponentName(main, ScannedBarcodeActivity.class), scan.intent.getComponent());
        ScannedBarcodeActivity scanner = Robolectric.buildActivity(ScannedBarcodeActivity.class, scan.intent).setup().get();
        // mCamera is read by reflection to reach the camera the scanner opened and its preview
        // size.
        Camera camera = ReflectionHelpers.getField(scanner, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();

        // An all-zero buffer in NV21 size (a width × height luma plane plus half as much chroma)
        // holds no code, so the scanner must keep running.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        assertFalse("no code in the frame: still scanning", scanner.isFinishing());

        BitMatrix qr = new QRCodeWriter().encode("QR-M1001", BarcodeFormat.QR_CODE, size.width, size.height);
        // Only the luma plane is filled, with set QR modules dark (0) and the rest light (255);
        // the chroma bytes stay zero.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) frame[y * size.width + x] = (byte) (qr.get(x, y) ? 0 : 255);
        }
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(scanner.isFinishing());
        assertEquals("QR-M1001", shadowOf(scanner).getResultIntent().getStringExtra("SCAN_RESULT"));

        // The scanned text QR-M1001 must lead to the same member as card 04a1b2c3.
        shadowOf(main).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertMemberShown(main, "M1001", "Ravi Kumar", "1500.00", "250.00");
    }

    @Test
    public void scannerWithoutCameraReturnsNothing() {
        // With no camera listed, the scanner must finish during setup with RESULT_CANCELED and a
        // toast.
        ShadowCamera.clearCameraInfo();
        ScannedBarcodeActivity scanner = Robolectric.buildActivity(ScannedBarcodeActivity.class).setup().get();
        assertTrue(scanner.isFinishing());
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
        assertEquals("No camera found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownCardIsActivatedForAPickedUser() {
        ActivityController<MainActivity> controller = login("steward", "steward123");
        MainActivity main = controller.get();
        controller.newIntent(nfcIntent("08f1f2f3"));
        // Card 08f1f2f3 is not activated, so the app asks whether to activate it; yes must show
        // the activation frame with its fields enabled.
        waitForAlert("Member Not Activated! you want to activate?");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.frameLayout).getVisibility());
        assertTrue(main.findViewById(R.id.memaccno).isEnabled());
        assertTrue(main.findViewById(R.id.Activate).isEnabled());

        ((TextView) main.findViewById(R.id.memaccno)).setText("M1001");
        // Show user fills the spinner for the typed account with two entries; position 1 must set
        // Global.UserId to 12 before Activate is pressed.
        click(main, R.id.btnshowuser);
        Spinner users = main.findViewById(R.id.spinneruser);
        waitUntil("the member's users", () -> users.getAdapter() != null && users.getAdapter().getCount() == 2);
        users.setSelection(1);
        waitUntil("the user picked", () -> "12".equals(Global.UserId));
        click(main, R.id.Activate);
        waitForAlert("Member Activated !. Rescan the Card to Proceed");
        assertEquals(View.INVISIBLE, main.findViewById(R.id.frameLayout).getVisibility());

        // A different card is read in between, so the next read of 08f1f2f3 does not follow a read
        // of itself, the case nfcCardShowsMemberBalancesAndPhoto answers with a toast.
        controller.newIntent(nfcIntent("04a1b2c3"));
        assertMemberShown(main, "M1001", "Ravi Kumar", "1500.00", "250.00");
        controller.newIntent(nfcIntent("08f1f2f3"));
        // The activated card now shows member M1001 under another name, Anita Kumar, with zero
        // balances.
        assertMemberShown(main, "M1001", "Anita Kumar", "0.00", "0.00");
    }

    @Test
    public void answeringNoKeepsTheActivationHidden() {
        ActivityController<MainActivity> controller = login("steward", "steward123");
        controller.newIntent(nfcIntent("08f1f2f3"));
        waitForAlert("Member Not Activated");
        // Answering no must leave the frame hidden and Activate disabled.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(View.INVISIBLE, controller.get().findViewById(R.id.frameLayout).getVisibility());
        assertFalse(controller.get().findViewById(R.id.Activate).isEnabled());
        assertNotNull(controller.get());
    }
}
