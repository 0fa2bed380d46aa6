/*
 * Shows a user's profile summary (avatar, name, member type, find and hide counts) and lets the
 * person write a message to that user and send it in the background. The profile arrives through
 * onProfileLoaded, which stores the user whose PublicGuid the send task later reads, so that call
 * has to come before a send. Tapping the message field opens EditMessageActivity with the current
 * text, and onActivityResult copies the edited text back into the field. A successful send shows a
 * toast and finishes the hosting activity.
 */
package com.evrevia.activity.fragments.usercache;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.activity.EditMessageActivity;
import com.evrevia.activity.fragments.base.BaseFragment;
import com.evrevia.annotation.BundleField;
import com.evrevia.annotation.InjectView;
import com.evrevia.contentprovider.GCDContentProvider;
import com.evrevia.gcapi_new.results.GetUserProfileResult;
import com.evrevia.sync.ProgressTask;
import com.evrevia.ui.AvatarImageView;
import com.evrevia.util.AppInfo;
import com.evrevia.util.ScreenUtils;
import com.evrevia.util.TraceLog;
import com.evrevia.web.GeocachingSession;

public class SendMessageFragment extends BaseFragment implements UserProfileView {
    @InjectView(id = R.id.avatar) private AvatarImageView avatarView;
    @InjectView(id = R.id.username) private TextView usernameView;
    @InjectView(id = R.id.membertype) private TextView memberTypeView;
    @InjectView(id = R.id.findcount) private TextView findCountView;
    @InjectView(id = R.id.hidecount) private TextView hideCountView;
    @InjectView(id = R.id.message) private EditText messageEdit;
    @InjectView(id = R.id.btn_send) private Button sendButton;

    /**
     * The inflated tree is kept and handed back by onCreateView, so the views and their injected
     * fields are reused rather than inflated again.
     */
    private View rootView;
    /**
     * Stays null until onProfileLoaded runs; the send task reads its PublicGuid.
     */
    private GetUserProfileResult.User user;

    /**
     * Text put into the message field once the profile loads; stays empty when the bundle has no
     * value for this key.
     */
    @BundleField(key = "com.evrevia.extra.message") private String message = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(rootView != null) {
           return rootView;//save UI
        }

        rootView = inflater.inflate(R.layout.frag_sendmessage, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both listeners are set on every resume, but onPause clears only the send button's
        // listener.
        messageEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), EditMessageActivity.class);
                i.putExtra("com.evrevia.extra.lognote", messageEdit.getText().toString());
                // Request code 9 is the one onActivityResult matches to copy the edited text back.
                startActivityForResult(i, 9);
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the progress dialog appears.
                ScreenUtils.hideKeyboard(getActivity().getCurrentFocus(), InputMethodManager.HIDE_NOT_ALWAYS);

                final String text = messageEdit.getText().toString();
                // Only an exactly empty string is refused, so text made only of spaces is still
                // sent.
                if(text.equals("")){
                    Toast.makeText(getActivity(), getString(R.string.cant_send_empty_message), Toast.LENGTH_SHORT).show();
                    return;
                }

                new ProgressTask(getActivity(), getString(R.string.sending_message)){
                    @Override
                    protected Object doInBackground(Object... params){
                        try{
                            // The body is the X_sent_via_Y_Z string filled with the typed text,
                            // the app name and the version name. Any exception is logged and
                            // becomes null, which onPostExecute reports as a failure.
                            return GeocachingSession.sendEmail(user.PublicGuid, getString(R.string.X_sent_via_Y_Z, text, getResources().getString(R.string.evrevia), AppInfo.getVersionName()));
                        }catch(Exception e){
                            TraceLog.logException(e);
                            return null;
                        }
                    }

                    @Override
                    protected void onPostExecute(Object o){
                        super.onPostExecute(o);

                        // A null result (an exception) and a false result both count as failure;
                        // the activity stays open so the text can be sent again.
                        if(o == null || !(Boolean)o){
                            Toast.makeText(getActivity(), getString(R.string.error_sending_message), Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(getActivity(), getString(R.string.message_has_been_sent), Toast.LENGTH_SHORT).show();
                            getActivity().finish();
                        }
                    }
                }.execute((Object[])null);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        sendButton.setOnClickListener(null);
        ScreenUtils.hideKeyboard(getActivity().getCurrentFocus(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onProfileLoaded(GetUserProfileResult profileResult){
        // If the injected views are not there yet, the profile is dropped and the form is left
        // unchanged.
        if (avatarView == null) return;

        rootView.setVisibility(View.VISIBLE);
        user = profileResult.Profile.User;

        // The avatar URL is stored in the content provider under the user id first, because
        // loadAvatar is given only the id.
        ContentValues av = new ContentValues();
        av.put("userId", user.Id);
        av.put("avatarUrl", user.AvatarUrl);
        MainApplication.getAppContentResolver().insert(GCDContentProvider.avatarsUri, av);
        avatarView.loadAvatar(user.Id);

        usernameView.setText(user.UserName);
        memberTypeView.setText(user.MemberType.MemberTypeName);
        findCountView.setText(Integer.toString(user.FindCount));
        hideCountView.setText(Integer.toString(user.HideCount));
        // The bundled message reaches the field only here, so it appears once the profile has
        // loaded.
        messageEdit.setText(message);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled edit leaves the field unchanged, and other request codes are ignored.
        if (resultCode == Activity.RESULT_OK)
            switch (requestCode) {
                case 9:
                    messageEdit.setText(data.getStringExtra("com.evrevia.extra.lognote"));
                    break;
            }
    }

    @Override
    public boolean handleKeyEvent(KeyEvent keyEvent) {
        // Returning false leaves every key event unhandled here.
        return false;
    }
}
