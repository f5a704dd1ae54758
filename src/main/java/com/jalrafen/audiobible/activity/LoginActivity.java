/*
 * Checks that both fields are filled, then hands the pair to LoginManager and waits for its
 * callback. Success closes the screen and failure shows the returned message. Nothing is sent
 * while a field is empty.
 */
package com.jalrafen.audiobible.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jalrafen.audiobible.R;
import com.jalrafen.audiobible.login.LoginManager;
import com.jalrafen.audiobible.manager.ManagerHelper;

/**
 * Signs the user in with a user name and password, and closes once signed in.
 */
public class LoginActivity extends BaseActivity {
    private EditText _userName;
    private EditText _password;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setGAScreenName("Login");
        setContentView(R.layout.activity_login);

        // Both fields are looked up once here and read by onLoginButtonPressed, so that handler
        // must not run before onCreate.
        _userName = findViewById(R.id.login_user_name);
        _password = findViewById(R.id.login_password);
    }

    public void onLoginButtonPressed(View v) {
        String userName = _userName.getText().toString();
        String password = _password.getText().toString();

        // The user name is checked first, so one press marks at most one field. Whitespace-only
        // text is not empty and passes.
        if (userName.isEmpty()) {
            _userName.setError(getString(R.string.login_field_required));
        } else if (password.isEmpty()) {
            _password.setError(getString(R.string.login_field_required));
        } else {
            LoginManager.manager().login(userName, password, new ManagerHelper.CallbackWithResult<String>() {
                @Override
                public void onSuccess(String result) {
                    // Closing returns to the screen below this one.
                    finish();
                }

                @Override
                public void onError(int nErrorCode, String error) {
                    Toast.makeText(LoginActivity.this, error, Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
