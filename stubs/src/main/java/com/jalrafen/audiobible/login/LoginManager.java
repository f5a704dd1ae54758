// Stand-in for the sign-in, content and licence service: it signs in any non-empty user name and
// password, keeps the items registered to the account in memory and grants no licence. Answers come
// later on the main looper, as a server's would.
package com.jalrafen.audiobible.login;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.jalrafen.audiobible.BuildConfig;
import com.jalrafen.audiobible.login.AppContent.BibleAppContentItem;
import com.jalrafen.audiobible.manager.IManager;
import com.jalrafen.audiobible.manager.ManagerHelper;
import com.jalrafen.audiobible.manager.Managers;
import com.jalrafen.billing.Product;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoginManager implements IManager {
    private final Handler _handler = new Handler(Looper.getMainLooper());
    private final List<BibleAppContentItem> _items = new ArrayList<>();
    private String _user;

    public static LoginManager manager() {
        return Managers.get(LoginManager.class);
    }

    public static String getAppLoginServerID() {
        return BuildConfig.LOGIN_SERVER_ID;
    }

    public boolean isLoggedIn() {
        return _user != null;
    }

    public void login(String user, String password, ManagerHelper.CallbackWithResult<String> callback) {
        _handler.post(() -> {
            if (user == null || user.isEmpty() || password == null || password.isEmpty()) {
                callback.onError(401, "User name and password are required.");
            } else {
                _user = user;
                callback.onSuccess(user);
            }
        });
    }

    public void registerAppItem(Product product, String id, ManagerHelper.CallbackWithResult<Boolean> callback) throws UserNotLoggedInException {
        if (!isLoggedIn()) {
            throw new UserNotLoggedInException();
        }

        _items.add(new BibleAppContentItem(id, false, Collections.emptyList()));
    }

    public void checkForAvailableLicense(String licenseId, ManagerHelper.CallbackWithResult<Pair<String, Boolean>> callback) {
        _handler.post(() -> callback.onSuccess(new Pair<>(licenseId, false)));
    }

    public void getAppContentList(String type, String filter, ManagerHelper.CallbackWithResult<List<BibleAppContentItem>> callback) {
        List<BibleAppContentItem> items = new ArrayList<>(_items);
        _handler.post(() -> callback.onSuccess(items));
    }
}
