package cn.galridor.common;

import android.app.Activity;
import android.app.Application;

import cn.galridor.common.db.UserDao;
import cn.galridor.common.user.UserSession;
import cn.galridor.common.util.SecurePrefs;
import cn.galridor.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the logged-in user for the whole process and the open screens. At start it restores the
 * user of the last login, unless that login was ended by a logout.
 */
public class BaseApplication extends Application {
    private static BaseApplication instance;
    private final List<Activity> activities = new ArrayList<>();
    private User currentUser = null;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        String userId = CommonUtil.getUserId(this);
        if (!userId.equals("") && !CommonUtil.getLoginState(this).equals("")) {
            setCurrentUser(UserDao.getInstance(this).getUser(userId));
        }
    }

    public User getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(User user) {
        currentUser = user;
        UserSession.currentUser = user;
    }

    public void addActivity(Activity act) {
        activities.add(act);
    }

    public void removeActivity(Activity act) {
        activities.remove(act);
    }

    /**
     * Ends the session's screens: every open activity is finished.
     */
    public void close() {
        for (Activity act : new ArrayList<>(activities)) {
            act.finish();
        }
        activities.clear();
    }

    /**
     * The sensor the user connected last; its address is "" when none was connected.
     */
    public BoundDevice getBoundDevice() {
        return new BoundDevice(SecurePrefs.getInstance(this).getDecrypted("XUXUKOU_ADDR", ""));
    }

    public static class BoundDevice {
        private final String address;

        BoundDevice(String address) {
            this.address = address;
        }

        public String getAddress() {
            return address;
        }
    }
}
