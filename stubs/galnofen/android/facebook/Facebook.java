/*
 * Stand-in for the Facebook sign-in and social service (galnofen.android.facebook), which is not
 * rebuilt here. It reaches no network: it keeps the logged-in state and every request it got, and
 * prints them, for the host's side to read.
 */
package galnofen.android.facebook;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Facebook {

    public enum HttpMethod {
        GET, POST, DELETE
    }

    /**
     * One call as it was asked for: "executeApi" with its graph path, or "showDialog" with its
     * dialog.
     */
    public static class Request {
        public final String call;
        public final String target;
        public final Bundle params;
        public final List<String> permissions;
        public final HttpMethod method;
        public final JSONObject cargo;

        Request(String call, String target, Bundle params, List<String> permissions, HttpMethod method,
                JSONObject cargo) {
            this.call = call;
            this.target = target;
            this.params = params;
            this.permissions = permissions;
            this.method = method;
            this.cargo = cargo;
        }

        @Override
        public String toString() {
            return call + " " + target + " " + method + " params=" + params + " permissions=" + permissions
                    + " cargo=" + cargo;
        }
    }

    private static boolean loggedIn;
    private static List<String> permissions = new ArrayList<String>();
    private static final List<Request> requests = new ArrayList<Request>();

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * The permissions granted at the last login.
     */
    public static List<String> getPermissions() {
        return new ArrayList<String>(permissions);
    }

    public static List<Request> getRequests() {
        synchronized (requests) {
            return new ArrayList<Request>(requests);
        }
    }

    public static void loginForRead(Activity activity) {
        loginForRead(activity, new ArrayList<String>());
    }

    public static void loginForRead(Activity activity, List<String> readPermissions) {
        login("read", readPermissions);
    }

    public static void loginForPublish(Activity activity, List<String> publishPermissions) {
        login("publish", publishPermissions);
    }

    private static void login(String kind, List<String> granted) {
        loggedIn = true;
        permissions = new ArrayList<String>(granted);
        System.out.println("Facebook: logged in for " + kind + " " + permissions);
    }

    public static void logout() {
        loggedIn = false;
        permissions.clear();
        System.out.println("Facebook: logged out");
    }

    public static void executeApi(Activity activity, String graphPath, Bundle params, List<String> permissions,
            HttpMethod method, JSONObject cargo) {
        record(new Request("executeApi", graphPath, params, permissions, method, cargo));
    }

    public static void showDialog(Activity activity, String dialog, Bundle params, JSONObject cargo) {
        record(new Request("showDialog", dialog, params, null, null, cargo));
    }

    private static void record(Request request) {
        synchronized (requests) {
            requests.add(request);
        }
        System.out.println("Facebook: " + request);
    }
}
