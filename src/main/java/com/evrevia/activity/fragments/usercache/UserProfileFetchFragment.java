/*
 * Fetches another user's profile from a fragment that has no view of its own, and gives the result
 * to the hosting UserProfileActivity. setRetainInstance keeps the instance, and with it the
 * request, when the activity is recreated, so onActivityCreated starts a load only when no request
 * exists yet. onDestroy cancels the request. loadProfile reads the user id from the arguments, so
 * the constructor that takes an id must have been used.
 */
package com.evrevia.activity.fragments.usercache;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.evrevia.activity.UserProfileActivity;
import com.evrevia.gcapi_new.GcApiRequest;
import com.evrevia.gcapi_new.GetAnotherUsersProfileApi;
import com.evrevia.gcapi_new.interfaces.IGCApiCallback;
import com.evrevia.gcapi_new.interfaces.IGCApiResult;
import com.evrevia.gcapi_new.results.GetUserProfileResult;

public class UserProfileFetchFragment extends Fragment {
    /**
     * Null until loadProfile runs; its being set is what stops a second load after the activity is
     * recreated.
     */
    GcApiRequest request;
    private long userId;

    public UserProfileFetchFragment() {
        setRetainInstance(true);
    }

    public UserProfileFetchFragment(long userId) {
        this();
        this.userId = userId;
        // Kept in the arguments too, so a fragment the system makes again after the process died
        // asks for the same user.
        Bundle arguments = new Bundle();
        arguments.putLong("com.evrevia.extra.userid", userId);
        setArguments(arguments);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (request == null) {
            loadProfile();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (request != null) {
            request.cancel();
        }
    }

    public void loadProfile() {
        userId = getArguments().getLong("com.evrevia.extra.userid");
        request = new GetAnotherUsersProfileApi(getActivity(), userId, new IGCApiCallback() {
            @Override
            public void onCompleted(Exception e, IGCApiResult igcApiResult) {
                // The exception is not looked at; the activity is given whatever result came back.
                GetUserProfileResult result = (GetUserProfileResult)igcApiResult;

                ((UserProfileActivity)getActivity()).onProfileLoaded(result);
            }
        });
    }
}
