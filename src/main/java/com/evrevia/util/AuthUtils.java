/*
 * Decides from stored session values whether the user counts as signed in or premium, and keeps
 * those values current from the server. ensureSignedIn and ensurePremium guard UI actions,
 * returning a boolean and showing a toast on refusal. refreshMembership loads the user's own
 * profile off the UI thread and writes membership, find count, home location and avatar back on
 * it. Both refreshMembership and checkTokenExpired open AuthenticateGCActivity with the
 * token_expired extra when the server returns status 2, 3 or 141.
 */
package com.evrevia.util;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.evrevia.R;
import com.evrevia.ResourceHelper;
import com.evrevia.activity.AuthenticateGCActivity;
import com.evrevia.api.ApiResult;
import com.evrevia.api.ErrorMessages;
import com.evrevia.api.SessionPrefs;
import com.evrevia.api.UserProfile;
import com.evrevia.api.live.GetOwnProfile;
import com.evrevia.contentprovider.avatar.AvatarStore;
import com.evrevia.gcapi_new.GetApiLimitsApi;
import com.evrevia.gcapi_new.interfaces.IGCApiCallback;
import com.evrevia.gcapi_new.interfaces.IGCApiResult;
import com.evrevia.gcapi_new.results.GetApiLimitsResult;

public class AuthUtils {
    public static boolean isSignedIn() {
        // Signed in means a positive stored user id and a refresh token other than the empty
        // string.
        return SessionPrefs.getUserId() > 0 && !SessionPrefs.getRefreshToken().equals("");
    }

    public static boolean isPremium() {
        return SessionPrefs.isAuthorized() && isSignedIn();
    }

    /**
     * Answers from stored values only: when signed in it calls checkTokenExpired, whose callback
     * may later open the sign-in screen, yet returns true without looking at that outcome.
     */
    public static boolean ensureSignedIn(final Activity activity) {
        if (isSignedIn()) {
            checkTokenExpired(activity);
            return true;
        }
        Toast.makeText(activity, activity.getString(R.string.need_to_be_signed_in), Toast.LENGTH_SHORT).show();
        return false;
    }

    public static boolean ensurePremium(Activity activity) {
        // A signed-out user gets only the sign-in toast, not the premium one.
        if (!ensureSignedIn(activity))
            return false;
        if (isPremium()) {
            return true;
        }
        Toast.makeText(activity, activity.getString(R.string.need_to_be_signed_in_as_premium), Toast.LENGTH_SHORT).show();
        return false;
    }
    
    public static void refreshMembership(final Activity activity) {
        // The shared thread pool lets this request run alongside other AsyncTasks; onPostExecute
        // applies the result on the UI thread, where the toasts and startActivity need to run.
        new AsyncTask<Void, Void, ApiResult> () {
            @Override
            protected ApiResult doInBackground(Void... params) {
                return fetchProfile(params);
            }

            @Override
            protected void onPostExecute(ApiResult result) {
                handleProfile(result);
            }

            protected ApiResult fetchProfile(Void... params) {
                return GetOwnProfile.requireAccessToken();
            }

            protected void handleProfile(ApiResult result) {
                // Runs before the status check; when the result holds no UserProfile the cast or
                // field access throws and is ignored, so the handling below still runs.
                try {
                    SessionPrefs.setTokenSecret(((UserProfile) result.data).publicGuid);
                } catch (Exception e) {

                }
                try {
                    // Only an OK message applies the profile; otherwise status codes 2, 3 and 141
                    // lead to the sign-in screen and any other status causes no action.
                    if (result.message.equals("OK")) {
                        PreferenceMigrator.getPrefs().edit().putInt(ResourceHelper.PrefKeys.userFindCountPref,
                                ((UserProfile) result.data).findCount).apply();

                        // Member type 2 or above counts as premium, e.g. 1 gives basic and 3
                        // premium; the toast shows only when this differs from the stored flag.
                        boolean isPremium = ((UserProfile) result.data).memberTypeId >= 2;
                        if (isPremium != SessionPrefs.isAuthorized()) {
                            SessionPrefs.setAuthorized(isPremium);
                            Toast.makeText(activity,
                                    activity.getString(R.string.change_in_membership_detected_to_X,
                                            isPremium ? activity.getString(R.string.premium_member)
                                                    : activity.getString(R.string.basic_member)),
                                    Toast.LENGTH_SHORT).show();
                        }

                        String coordinates = ((UserProfile) result.data).homeCoordinates;
                        if (coordinates != null) {
                            PreferenceMigrator.getPrefs().edit().putString(ResourceHelper.PrefKeys.userHomeLocationPref, coordinates).apply();
                        }
                        AvatarStore.save(new AvatarStore.AvatarEntry(((UserProfile) result.data).id,
                                ((UserProfile) result.data).avatarUrl));
                        Toast.makeText(activity,
                                activity.getString(R.string.updated_findcount_X,
                                        ((UserProfile) result.data).findCount), Toast.LENGTH_SHORT).show();
                    } else if (ErrorMessages.parseStatusCode(result) == 2 || ErrorMessages.parseStatusCode(result) == 3 || ErrorMessages.parseStatusCode(result) == 141) {
                        // token expired !
                        Intent intent = new Intent(activity, AuthenticateGCActivity.class).putExtra("com.evrevia.extra.token_expired", true);
                        activity.startActivity(intent);
                    }
                } catch (Exception e) {
                    // Exceptions from casts, preferences or the avatar store end up in the log
                    // rather than escaping onPostExecute.
                    TraceLog.logException(e);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
    }

    public static void checkTokenExpired(final Activity activity) {
        new GetApiLimitsApi(activity, new IGCApiCallback() {
            @Override
            public void onCompleted(Exception e, IGCApiResult result) {
                GetApiLimitsResult apiRes = (GetApiLimitsResult) result;
                // A null result ends the callback, whatever e holds.
                if (result == null)
                    return;
                if (apiRes.Status.StatusCode == 2 || apiRes.Status.StatusCode == 3 || apiRes.Status.StatusCode == 141) {
                    // token expired !
                    Intent intent = new Intent(activity, AuthenticateGCActivity.class).putExtra("com.evrevia.extra.token_expired", true);
                    activity.startActivity(intent);
                }
            }
        });
    }
}
