/*
 * Receives Firebase Cloud Messaging traffic for the app. New registration tokens are saved to
 * preferences and then uploaded by registerDevice, and incoming data messages become one system
 * notification through showNotification. registerDevice reads the token, user name and refresh
 * token from storage, encrypts the JSON device record and sends it in the background. It remembers
 * per user which token was uploaded, so repeated calls send nothing. updateTopics keeps topic
 * subscriptions in step with the build, using a stored set of the topics last subscribed.
 * MainApplication calls registerDevice and updateTopics at start-up, and onNewToken calls
 * registerDevice whenever the token changes.
 */
package com.evrevia;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.evrevia.activity.SplashScreenActivity;
import com.evrevia.api.SessionPrefs;
import com.evrevia.net.HttpRequest;
import com.evrevia.util.AppInfo;
import com.evrevia.util.Base64Codec;
import com.evrevia.util.BitmapUtils;
import com.evrevia.util.DeviceInfo;
import com.evrevia.util.PreferenceMigrator;
import com.evrevia.util.RsaCipher;
import com.evrevia.util.TraceLog;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.mikepenz.iconics.IconicsDrawable;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class FBMService extends FirebaseMessagingService {

    public FBMService() {
        System.out.println();
    }

    /**
     * Brings the stored topic set in line with the wanted one and sends only the differences.
     * Example: after an update from version code 150 to 151, "evrevia_150" goes to the first loop
     * and "evrevia_151" to the second, while "evrevia" and the pro/free channel are left alone.
     */
    public static void updateTopics() {
        // On a first run the default empty set makes every wanted topic a new subscription, and
        // nothing is unsubscribed.
        Set<String> channels = PreferenceMigrator.getPrefs().getStringSet(ResourceHelper.PrefKeys.messagingSubscriptionsKey, new HashSet<String>());
        Set<String> newChannels = new HashSet<>();
        newChannels.add("evrevia");
        // Exactly one of the pro and free topics is wanted, so when the result of this check
        // changes, the next call moves the device from one topic to the other.
        newChannels.add("evrevia_" + ((DeviceInfo.verifyPackageManager()) ? "pro" : "free"));
        newChannels.add("evrevia_" + AppInfo.getVersionCode());
        // A debuggable build also joins the debug topic; a later non-debuggable build drops it
        // through the first loop.
        if (AppInfo.isDebuggable()) newChannels.add("evrevia_debug");
        for (String channel: channels)
        {
            if (!newChannels.contains(channel))
            {
                 FirebaseMessaging.getInstance().unsubscribeFromTopic(channel);
            }
        }
        for (String channel: newChannels)
        {
            if (!channels.contains(channel)) {
                FirebaseMessaging.getInstance().subscribeToTopic(channel);
            }
        }

        // The fresh set, not the stored one, is saved, so the next call compares against what this
        // call asked for.
        PreferenceMigrator.getPrefs()
                .edit()
                .putStringSet(ResourceHelper.PrefKeys.messagingSubscriptionsKey, newChannels)
                .apply();
    }

    @Override
    public void onNewToken(String token) {
        TraceLog.logDebug("Refreshed token: " + token);

        // The token is stored before registerDevice runs because that method reads it back from
        // preferences rather than taking it as an argument; apply updates the in-memory copy at
        // once, so that read sees the new value.
        PreferenceMigrator.getPrefs()
                .edit()
                .putString(ResourceHelper.PrefKeys.messagingTokenKey, token)
                .apply();
        // The token is also attached to crash reports under the FBMS key.
        Crashlytics.setString("FBMS", token);

        registerDevice();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Any failure while building the notification, such as a payload without the expected JSON
        // fields, is logged here instead of escaping the messaging callback.
        try {
            showNotification(remoteMessage);
        }catch (Exception ex){
            TraceLog.logException(ex);
        }
    }

    /**
     * Uploads the device record only when token, user name and refresh token are all non-empty and
     * this token has not already been uploaded for this user; otherwise it returns without a
     * request, so repeated calls with an unchanged token send nothing.
     */
    public static void registerDevice() {
        try {
            String fbmsToken = PreferenceMigrator.getPrefs().getString(ResourceHelper.PrefKeys.messagingTokenKey, "");
            String username = SessionPrefs.getUserName();
            String password = SessionPrefs.getRefreshToken();

            if (fbmsToken.equals("") || username.equals("") || password.equals(""))
                return;

            JsonObject jobj = new JsonObject();
            jobj.addProperty("user", username);
            jobj.addProperty("token", fbmsToken);
            jobj.addProperty("password", password);
            jobj.addProperty("device", DeviceInfo.getAndroidId());

            Gson gson = new GsonBuilder().disableHtmlEscaping().create();

            String devinfo = gson.toJson(jobj);

            // The upload marker is keyed per user by appending the Base64 form of the user name,
            // so signing in as another user triggers a fresh upload of the same token.
            final String prefKey = ResourceHelper.PrefKeys.messagingTokenUploadedKey + "." + Base64Codec.encodeToString(username.getBytes(), false);

            final String token = fbmsToken;
            // A stored marker equal to the current token means the server already accepted this
            // user and token pair.
            if (PreferenceMigrator.getPrefs().getString(prefKey, "").equals(token))
                return;

            // Encrypt the payload in chunks of 64 characters, one per line
            String data = "";
            // Each slice of at most 64 characters is encrypted on its own and prefixed with a
            // newline; a 150-character JSON string gives slices 0–63, 64–127 and 128–149, so three
            // encrypted lines.
            for (int n = 0; n < devinfo.length(); n+= 64)
            {
                data += "\n" + RsaCipher.rsaEncrypt(devinfo.substring(n, Math.min(devinfo.length(), n+ 64)));
            }
            // substring(1) drops the newline before the first encrypted line, and the whole
            // multi-line text is then URL-encoded for the query parameter.
            data = URLEncoder.encode(data.substring(1));

            Request.Builder requestBuilder = new Request.Builder();

            requestBuilder.url(String.format("https://webapp.example/registerDevice?reginfo=%s", data));

            Request request = requestBuilder.build();

            // enqueue runs the request on OkHttp's own threads, so registerDevice returns before
            // the outcome is known and the outer catch covers only the synchronous part.
            HttpRequest.
                    defaultClient()
                    .newCall(request)
                    .enqueue(new Callback() {
                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // A non-2xx status is routed into onFailure, so both kinds of failure
                            // end in the same bookkeeping.
                            if (!response.isSuccessful()) {
                                onFailure(call, new IOException("HTTP " + response.code()));
                                return;
                            }
                            // Only a successful response records the token, which is what makes
                            // later calls skip the upload.
                            PreferenceMigrator.getPrefs().edit().putString(prefKey, token).apply();
                            TraceLog.logInfo("Device Registered");
                            Answers.getInstance().logCustom(new CustomEvent("Device Registration OK")
                                    .putCustomAttribute("Username", username)
                                    .putCustomAttribute("Token", token));
                        }
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // Writing null clears the marker, so the next registerDevice call for
                            // this user tries again.
                            PreferenceMigrator.getPrefs().edit().putString(prefKey, null).apply();
                            TraceLog.logInfo("Device registration failed");
                            Answers.getInstance().logCustom(new CustomEvent("Device Registration Failed")
                                    .putCustomAttribute("Username", username)
                                    .putCustomAttribute("Token", token));
                        }
                    });

        }catch (Exception ex)
        {
            TraceLog.logException(ex);
            Crashlytics.logException(ex);
        }
    }

    private void showNotification(RemoteMessage remoteMessage) {

        if (remoteMessage.getData() == null)
            return;

        // The device language code, for example "de", selects a per-language JSON entry in the
        // data map.
        final String locale = Locale.getDefault().getLanguage();

        // Messages whose gcdvalid entry is missing or empty are ignored without a notification.
        if (remoteMessage.getData().get("gcdvalid") == null
            || remoteMessage.getData().get("gcdvalid").equalsIgnoreCase(""))
            return;

        // A missing language entry falls back to the default entry; if that is missing too, Gson
        // yields no object and the exception from the field reads ends in onMessageReceived's
        // catch.
        String data = remoteMessage.getData().get(locale);
        if (data == null) {
            data = remoteMessage.getData().get("default");
        }

        // The chosen entry must be a JSON object with string fields title and message.
        JsonObject obj = new Gson().fromJson(data, JsonObject.class);
        final String title = obj.get("title").getAsString();
        final String message = obj.get("message").getAsString();

        PendingIntent contentIntent = null;

        // Without an intent key the tap target is an empty intent; market opens a store listing
        // and app opens the splash screen; any other value leaves contentIntent null, so the
        // notification has no tap action.
        if (remoteMessage.getData().get("intent") == null)
        {
            contentIntent = PendingIntent.getActivity(this, 0, new Intent(), 0);
        } else {
            if (remoteMessage.getData().get("intent").equalsIgnoreCase("market")) {
                String app_package_id = "com.evrevia";
                // market-id, when present, replaces the app's own package as the listing to open.
                if (remoteMessage.getData().get("market-id") != null) {
                    app_package_id = remoteMessage.getData().get("market-id");
                }
                Intent intent = new Intent(
                        Intent.ACTION_VIEW, Uri.parse(
                        "market://details?id=" + app_package_id)
                );
                // If no installed app handles the market scheme, the same listing is opened as a
                // web page instead.
                if (intent.resolveActivity(MainApplication.getAppContext().getPackageManager()) == null) {
                    intent = new Intent(
                            Intent.ACTION_VIEW, Uri.parse(
                            "http://play.google.com/store/apps/details?id=" + app_package_id)
                    );
                }

                contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else if (remoteMessage.getData().get("intent").equalsIgnoreCase("app"))
            {
                // The launcher action and category with a new task make the tap start the app the
                // way its home-screen icon does.
                Intent intent = new Intent(this, SplashScreenActivity.class);
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
        }

        // The channel id set here must match the update channel that
        // MainApplication.createNotificationChannels registers on Android 8 and later; auto-cancel
        // removes the notification once tapped, and BigTextStyle shows the full message when
        // expanded.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.getApplicationContext())
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.drawable.notification_icon)
                .setDefaults(Notification.DEFAULT_ALL)
                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.notification_color))
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setPriority(Notification.PRIORITY_HIGH)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setChannelId(getString(R.string.update_channel_name))
                .setContentIntent(contentIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true);
        try {
            // large-icon names an icon from the registered icon fonts; any failure to render it is
            // ignored and the notification is posted without a large icon.
            if (remoteMessage.getData().get("large-icon") != null) {
                IconicsDrawable drawable = new IconicsDrawable(this, remoteMessage.getData().get("large-icon"));
                builder.setLargeIcon(BitmapUtils.drawableToBitmap(drawable.actionBar()
                        .colorRes(R.color.notification_color)));
            }
        }catch (Exception ex){}
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this.getApplicationContext());
        // The fixed id 4099 means each new message replaces the notification left by the previous
        // one.
        notificationManager.notify(4099, builder.build());
    }
}
