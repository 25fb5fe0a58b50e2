/*
 * Robolectric tests for FacebookBridge, which takes Unity's string and JSON arguments and turns
 * them into calls on the Facebook class, which records each request with its target, params,
 * permissions, HTTP method and cargo. requestsOf runs one action, runs the main looper, and
 * returns only the requests added during it. The tests cover login state and permissions,
 * Graph-style API calls, photo upload, dialogs, and arguments that send nothing.
 */
package galnofen.unity.androidbridge.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import galnofen.android.facebook.Facebook;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookBridgeTest {

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The requests Facebook got while action ran. */
    private static List<Facebook.Request> requestsOf(Runnable action) {
        // Facebook.getRequests may already hold earlier entries, so the list is cut at the size
        // taken before the action.
        int before = Facebook.getRequests().size();
        action.run();
        shadowOf(Looper.getMainLooper()).idle();
        List<Facebook.Request> requests = Facebook.getRequests();
        return requests.subList(before, requests.size());
    }

    @Test
    public void loginsAndLogoutChangeTheLoggedInState() {
        // Login with no arguments logs in; a JSON permission list becomes the stored permissions,
        // and a publish login replaces them.
        FacebookBridge.loginForRead();
        assertTrue(FacebookBridge.isLoggedIn());
        FacebookBridge.logout();
        assertFalse(FacebookBridge.isLoggedIn());
        FacebookBridge.loginForRead("[\"email\",\"user_likes\"]");
        assertEquals("[email, user_likes]", Facebook.getPermissions().toString());
        FacebookBridge.loginForPublish("[\"publish_actions\"]");
        assertTrue(FacebookBridge.isLoggedIn());
        assertEquals("[publish_actions]", Facebook.getPermissions().toString());
    }

    @Test
    public void executeApiHandsOverParamsPermissionsMethodAndCargo() {
        // JSON params become request params, so the number 900 is read back as the string "900";
        // "POST" becomes HttpMethod.POST and the cargo is passed through.
        List<Facebook.Request> sent = requestsOf(() -> FacebookBridge.executeApi("me/feed",
                "{\"message\":\"High score\",\"score\":900}", "[\"publish_actions\"]", "POST", "{\"call\":7}"));

        assertEquals(1, sent.size());
        Facebook.Request request = sent.get(0);
        assertEquals("me/feed", request.target);
        assertEquals("900", request.params.getString("score"));
        assertEquals("High score", request.params.getString("message"));
        assertEquals("[publish_actions]", request.permissions.toString());
        assertEquals(Facebook.HttpMethod.POST, request.method);
        assertEquals(7, request.cargo.optInt("call"));
    }

    @Test
    public void uploadPhotoPostsTheOpenFileWithPublishPermission() throws Exception {
        // An empty file is enough: it is sent under "picture" as a ParcelFileDescriptor to
        // me/photos, with publish_stream permission although none was given.
        File photo = File.createTempFile("photo", ".png");
        new FileOutputStream(photo).close();
        List<Facebook.Request> sent = requestsOf(() -> FacebookBridge.executeUploadPhotoApi(photo.getPath(),
                "{\"caption\":\"Level 3\"}", "{}"));

        Facebook.Request request = sent.get(0);
        assertEquals("me/photos", request.target);
        assertEquals(Facebook.HttpMethod.POST, request.method);
        assertTrue(request.params.getParcelable("picture") instanceof ParcelFileDescriptor);
        assertEquals("Level 3", request.params.getString("caption"));
        assertEquals("[publish_stream]", request.permissions.toString());
    }

    @Test
    public void showDialogHandsTheDialogItsParams() {
        Facebook.Request request = requestsOf(() -> FacebookBridge.showDialog("apprequests",
                "{\"message\":\"Join me\"}", "{\"call\":8}")).get(0);
        assertEquals("showDialog", request.call);
        assertEquals("apprequests", request.target);
        assertEquals("Join me", request.params.getString("message"));
        assertEquals(8, request.cargo.optInt("call"));
    }

    @Test
    public void unknownMethodOrMissingPhotoSendsNothing() {
        // An unknown method string such as "PATCH" and a photo path that does not exist both send
        // no request.
        assertEquals(0, requestsOf(() -> FacebookBridge.executeApi("me", "{}", "[]", "PATCH", "{}")).size());
        assertEquals(0, requestsOf(() -> FacebookBridge.executeUploadPhotoApi("/no/such/photo.png", "{}", "{}"))
                .size());
    }
}
