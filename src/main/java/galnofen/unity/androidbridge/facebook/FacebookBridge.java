/*
 * Forwards Facebook calls from Unity to the Facebook wrapper library, turning JSON text into the
 * Bundle and permission list that library takes. API calls and dialogs are posted to the UI
 * thread, where the cargo JSON is parsed and passed along. Login, logout and the logged-in check
 * run on the caller's thread. toBundle and toPermissionsList print parse errors and return an
 * empty result, so bad input becomes empty parameters rather than an exception.
 */
package galnofen.unity.androidbridge.facebook;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import galnofen.android.facebook.Facebook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookBridge {

    /**
     * method must be an exact Facebook.HttpMethod name. Because the catch is for Exception, a bad
     * name, bad cargo or anything thrown by the call is caught here and only printed.
     */
    public static void executeApi(final String graphPath, final String params, final String permissions, final String method, final String cargo) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject cargoJson = new JSONObject(cargo);
                    Facebook.executeApi(UnityPlayer.currentActivity, graphPath, toBundle(params), toPermissionsList(permissions), Facebook.HttpMethod.valueOf(method), cargoJson);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts a photo to me/photos. The file goes in as a read-only descriptor under "picture", each
     * params entry goes in as a string, and publish_stream is requested as the only permission.
     */
    public static void executeUploadPhotoApi(final String filePath, final String params, final String cargo) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Both JSON texts are parsed before the file is opened, so bad ones leave no
                    // descriptor open.
                    JSONObject json = new JSONObject(params);
                    JSONObject cargoJson = new JSONObject(cargo);
                    // A missing file throws FileNotFoundException here, which is caught below, so
                    // no request is made.
                    ParcelFileDescriptor parcelFileDescriptor = ParcelFileDescriptor.open(new File(filePath), ParcelFileDescriptor.MODE_READ_ONLY);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("picture", parcelFileDescriptor);
                    for (Iterator<String> iterator = json.keys(); iterator.hasNext(); ) {
                        String key = iterator.next();
                        // optString turns numbers and booleans into text (for example 3 becomes
                        // "3"), so every parameter is sent as a string.
                        String value = json.optString(key);
                        bundle.putString(key, value);
                    }

                    List<String> publishPermissions = new ArrayList<String>();
                    publishPermissions.add("publish_stream");
                    Facebook.executeApi(UnityPlayer.currentActivity, "me/photos", bundle, publishPermissions, Facebook.HttpMethod.POST, cargoJson);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static boolean isLoggedIn() {
        return Facebook.isLoggedIn();
    }

    /**
     * Runs directly on the caller's thread; bad permission JSON yields an empty list rather than
     * an error.
     */
    public static void loginForPublish(String permissions) {
        Facebook.loginForPublish(UnityPlayer.currentActivity, toPermissionsList(permissions));
    }

    public static void loginForRead() {
        Facebook.loginForRead(UnityPlayer.currentActivity);
    }

    public static void loginForRead(String permissions) {
        Facebook.loginForRead(UnityPlayer.currentActivity, toPermissionsList(permissions));
    }

    public static void logout() {
        Facebook.logout();
    }

    /**
     * Only JSONException is caught, so anything else thrown by showDialog propagates out of the
     * UI-thread task.
     */
    public static void showDialog(final String dialog, final String params, final String cargo) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject cargoJson = new JSONObject(cargo);
                    Facebook.showDialog(UnityPlayer.currentActivity, dialog, toBundle(params), cargoJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Copies each top-level key as a string, so nested objects or arrays become their JSON text.
     * Unparsable input yields an empty Bundle.
     */
    private static Bundle toBundle(String json) {
        Bundle b = new Bundle();
        try {
            JSONObject o = new JSONObject(json);

            for (Iterator<String> iterator = o.keys(); iterator.hasNext(); ) {
                String key = iterator.next();
                String value = o.optString(key);
                b.putString(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Reads a JSON array such as ["email","user_likes"] into a list in the same order. Unparsable
     * input yields an empty list.
     */
    private static ArrayList<String> toPermissionsList(String json) {
        ArrayList<String> result = new ArrayList<String>();
        try {
            JSONArray a = new JSONArray(json);
            for (int i = 0; i < a.length(); i++) {
                result.add(a.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
