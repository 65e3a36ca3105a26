/*
 * Shows the login screen under the launcher theme and sends the entered credentials to a Login
 * service, which reports back through OnLoginSuccess or OnLoginError. The submit button stays
 * disabled until the policy checkbox is ticked. A click hides the keyboard, shows a blocking
 * progress dialog and passes the username, the password and the stay-logged-in choice to Login. On
 * success the dialog closes, the ad view returns and the app moves to the menu; on error the
 * dialog closes and a snackbar may appear. The click and login callbacks rely on fields assigned
 * in onViewCreated.
 */
package at.selvarex.tuwien.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import at.selvarex.tuwien.R;
import at.selvarex.tuwien.activity.MainActivity;
import at.selvarex.tuwien.libs.ImageViewScale;
import at.selvarex.tuwien.service.serverinteraction.Login;
import at.selvarex.tuwien.service.serverinteraction.WebViewHttpHelper;

public class LoginFragment extends Fragment implements View.OnClickListener, DialogInterface.OnCancelListener, Login.LoginListener {
    private MainActivity activity;
    private View rootView;
    private Button buttonSubmit;
    private ProgressDialog progressDialog;
    private Login login;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // create ContextThemeWrapper from the original Activity Context with the custom theme
        final Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Launcher);

        // clone the inflater using the ContextThemeWrapper
        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);

        // inflate the layout using the cloned inflater, not default inflater
        return localInflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        rootView = view;
        activity = (MainActivity) getActivity();
        if (activity == null) {
            return;
        }
        // The ad view is hidden while this screen shows; OnLoginSuccess shows it again.
        activity.hideAdView();
        ImageViewScale.set((ImageView) view.findViewById(R.id.imageViewLogo), R.drawable.logo_big);

        // get submit by id
        buttonSubmit = (Button) view.findViewById(R.id.btn_login_submit);
        // set on click listener
        buttonSubmit.setOnClickListener(this);
        // disable by default
        buttonSubmit.setEnabled(false);

        // get policy checkbox by id
        AppCompatCheckBox checkBox = (AppCompatCheckBox) view.findViewById(R.id.input_login_check_policy);
        // set on checked change listener
        checkBox.setOnCheckedChangeListener(new AppCompatCheckBox.OnCheckedChangeListener() {
            // Unticking the policy box disables submit again, so a login can only be sent while
            // the box is ticked.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                buttonSubmit.setEnabled(isChecked);
            }
        });

        // create progress dialog
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setIndeterminate(true);
        // Back key and outside touches cannot cancel the dialog, so the cancel listener below
        // fires only when cancel() is called in code, as both login callbacks do.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.process_dialog_text));
        // Dialog.cancel(), unlike dismiss(), invokes this listener, so each
        // progressDialog.cancel() in the callbacks also runs login.cancel().
        progressDialog.setOnCancelListener(this);

        // create new login service
        login = new Login((MainActivity) getActivity(), this);
    }

    @Override
    public void onClick(View view) {
        activity.hideSoftKeyboard();
        progressDialog.show();

        // get username
        TextView tvUsername = rootView.findViewById(R.id.input_login_username);
        // The text is read as typed, with no trimming or empty check; empty fields reach Login
        // unchanged.
        String username = tvUsername.getText().toString();
        // get password
        TextView tvPassword = rootView.findViewById(R.id.input_login_password);
        String password = tvPassword.getText().toString();
        // should stay logged in
        AppCompatCheckBox checkBox = rootView.findViewById(R.id.input_login_check_stay_loggedin);
        // The flag is handed to Login before login() is called, so the request that follows uses
        // it.
        boolean stayLoggedIn = checkBox.isChecked();
        // set stay logged in
        login.setStayLoggedIn(stayLoggedIn);

        // send login
        login.login(username, password);
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // cancel login service
        login.cancel();
    }

    @Override
    public void OnLoginSuccess() {
        // Returns without acting when onViewCreated found no activity.
        if (activity == null) {
            return;
        }
        progressDialog.cancel();
        // Only showAdView is posted to the UI thread; the dialog cancel and goToMenu run on the
        // thread that delivered the callback.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.showAdView();
            }
        });
        activity.goToMenu();
    }

    @Override
    public void OnLoginError(int type) {
        progressDialog.cancel();
        String text = null;
        // Only these two error types map to a message; for any other type text stays null, and the
        // dialog closes with no snackbar.
        if (type == WebViewHttpHelper.ERROR_LOGIN_WRONG_CREDENTIALS) {
            text = getResources().getString(R.string.login_error_wrong_credentials);
        } else if (type == WebViewHttpHelper.ERROR_VALIDATION) {
            text = getResources().getString(R.string.login_error_authentication);
        }
        if (text != null) {
            Snackbar snackbar = Snackbar.make(rootView, text, Snackbar.LENGTH_LONG);
            snackbar.show();
        }
    }
}
