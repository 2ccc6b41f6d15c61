package app.user.login.manager;

/**
 * Stand-in: this code has no sign-in, so there is never a login token or user id to send.
 */
public class AppStartupManager {
    private static final AppStartupManager instance = new AppStartupManager();

    public static AppStartupManager getInstance() {
        return instance;
    }

    public String getLoginToken() {
        return null;
    }

    public String getUserId() {
        return null;
    }
}
