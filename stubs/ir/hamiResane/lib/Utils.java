/*
 * Replacement for the unserved ir.hamiResane.lib.Utils, written from the app's callers.
 * Nothing is hidden here: the request token and the method string travel as plain text.
 *   getuserToken(mobile, appKey) -> {"token": <mobile, URL-encoded>}: sent as the header "token" on
 *     REST calls and as the query "?token=<mobile>" on the hub URL; the server reads the user's
 *     mobile number from it. The app key is not sent.
 *   getMethode(appKey, method) -> the method string unchanged, e.g. "get_child_likes&TileId=5";
 *     Retrofit URL-encodes it as the query "data", so the server reads it back as it stands.
 *   encrypt(key, text) -> text, URL-encoded (it is put into template URLs as {token}).
 */
package ir.hamiResane.lib;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.content.Context;
import android.provider.Settings;
import android.widget.Toast;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Utils {

    public static final Utils instance = new Utils();

    public static Utils getInstance() {
        return instance;
    }

    public Map<String, String> getuserToken(String mobile, String appKey) {
        Map<String, String> token = new HashMap<>();
        token.put("token", encrypt(appKey, mobile));
        return token;
    }

    public String getMethode(String appKey, String method) {
        return method;
    }

    public String encrypt(String key, String text) {
        try {
            return URLEncoder.encode(text == null ? "" : text, StandardCharsets.UTF_8.name());
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The device's Android id. */
    public String getDeviceID() {
        Context context = ActivityThread.currentApplication();
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** A dialog with one button on an activity; a toast on any other context. */
    public void showMessage(Context context, String message, String title, String button) {
        if (context instanceof Activity) {
            new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                    .setPositiveButton(button, null).show();
        } else {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }
}
