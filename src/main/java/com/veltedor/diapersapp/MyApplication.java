/*
 * Keeps app-wide state: a list of live activities, maintained by addActivity and removeActivity,
 * and the signed-in user. setUser saves the user's id through AppPrefs and hands the user to the
 * ApiClient singleton. onCreate reverses this at process start by reading the saved id and
 * reloading that user from UserStore.
 */
package com.veltedor.diapersapp;

import android.app.Activity;
import android.app.Application;

import com.galridor.xuxucorelib.data.UserStore;
import com.galridor.xuxucorelib.model.User;
import com.veltedor.diapersapp.service.ApiClient;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
    private List<Activity> activities = new ArrayList<>();
    private User currentUser = null;

    /**
     * The most recently added activity is the last element. At least one activity must be
     * registered, because on an empty list get(-1) throws.
     */
    public Activity getTopActivity() {
        return activities.get(activities.size() - 1);
    }

    public void addActivity(Activity act) {
        activities.add(act);
    }

    public void setUser(User user) {
        currentUser = user;
        // A null user blanks the saved id, so the next onCreate skips restoring a user.
        if (user == null) {
            AppPrefs.setUserId(this.getApplicationContext(), "");
        } else {
            AppPrefs.setUserId(this.getApplicationContext(), user.getId());
        }
        ApiClient.getInstance(this.getApplicationContext()).setUser(user);
    }

    public User getUser() {
        return currentUser;
    }

    public void removeActivity(Activity act) {
        activities.remove(act);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        String userId = AppPrefs.getUserId(this.getApplicationContext());
        if (!userId.equals("")) {
            // current user found
            currentUser = UserStore.getInstance(this).getUser(userId);
            ApiClient.getInstance(this).setUser(currentUser);
        }
    }
}
