/*
 * Runs the account calls of ApiClient on background threads and hands each outcome to a Callback
 * on the main thread. Each public method wraps its blocking POST in a Request. run parses the
 * reply and, only for status "1", lets the Request's onSuccess turn the data object into the
 * callback's data. login also records the login state, and on success saveProfile writes the new
 * profile to the local store and the session.
 */
package cn.galridor.common.user;

import android.os.Handler;
import android.os.Looper;

import cn.galridor.common.BaseApplication;
import cn.galridor.common.CommonUtil;
import cn.galridor.common.db.UserDao;
import cn.galridor.common.net.ApiClient;
import cn.galridor.model.User;

import org.json.JSONObject;

/**
 * The account calls of the cloud server. Each runs on its own thread and answers on the UI thread:
 * result "1" is success, "" means the server could not be reached or read, and any other value is
 * the server's refusal, with its msg as data.
 */
public class UserManager {

    /**
     * result and data come in pairs: "1" with the success data, another status with the server's
     * msg, and "" with null.
     */
    public interface Callback {
        void onResult(String result, Object data);
    }

    /**
     * Turns a successful reply's data into the callback's data.
     */
    private abstract static class Request {
        abstract String send();

        /**
         * The default gives null, so register, sendVerifyCode and resetPassword report success
         * with null data.
         */
        Object onSuccess(JSONObject data) throws Exception {
            return null;
        }
    }

    private static UserManager instance;
    private final ApiClient client = new ApiClient();
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever worker thread finished
     * the call.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    /**
     * On success the data is the User, and the login state is saved.
     */
    public void login(final String loginType, final String account, final String password, Callback callback) {
        run(new Request() {
            @Override
            String send() {
                return client.login(loginType, account, password);
            }

            @Override
            Object onSuccess(JSONObject data) throws Exception {
                User user = new User();
                user.setId(data.getString("userID"));
                // loginId comes from the account passed in, not from the reply.
                user.setLoginId(account);
                user.setSubUserID(data.getString("subUserID"));
                user.setAccessToken(data.getString("accessToken"));
                user.setNickName(data.getString("nickName"));
                user.setYear(data.getString("year"));
                user.setMonth(data.getString("month"));
                user.setDay(data.getString("day"));
                // A non-empty state, together with a saved user id, lets BaseApplication restore
                // the user at the next start; the User itself only goes to the callback here.
                CommonUtil.saveLoginState(BaseApplication.getInstance(), "1");
                return user;
            }
        }, callback);
    }

    public void register(final String account, final String password, Callback callback) {
        run(new Request() {
            @Override
            String send() {
                return client.register(account, password);
            }
        }, callback);
    }

    public void sendVerifyCode(final String account, Callback callback) {
        run(new Request() {
            @Override
            String send() {
                return client.sendVerifyCode(account);
            }
        }, callback);
    }

    public void resetPassword(final String account, final String code, final String password, Callback callback) {
        run(new Request() {
            @Override
            String send() {
                return client.resetPassword(account, code, password);
            }
        }, callback);
    }

    /**
     * Saves the baby profile of the current user (month counts from 1) on the server, then in the
     * local store and the session; the data is the updated User.
     */
    public void saveProfile(String nickName, String year, String month, String day, Callback callback) {
        User current = BaseApplication.getInstance().getCurrentUser();
        // A fresh User copies the ids and token of the current one, so the session keeps its old
        // profile until the server accepts the new one.
        final User user = new User();
        user.setId(current.getId());
        user.setLoginId(current.getLoginId());
        user.setSubUserID(current.getSubUserID());
        user.setAccessToken(current.getAccessToken());
        user.setNickName(nickName);
        user.setYear(year);
        user.setMonth(month);
        user.setDay(day);
        run(new Request() {
            @Override
            String send() {
                return client.saveUserInfo(user.getId(), user.getSubUserID(), user.getAccessToken(),
                        user.getNickName(), user.getYear(), user.getMonth(), user.getDay());
            }

            @Override
            Object onSuccess(JSONObject data) {
                // Reached only on status "1": the local row is replaced first, then the session
                // user, so BaseApplication and UserSession both see the new profile.
                UserDao.getInstance(BaseApplication.getInstance()).save(user);
                BaseApplication.getInstance().setCurrentUser(user);
                return user;
            }
        }, callback);
    }

    private void run(final Request request, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result;
                Object data;
                try {
                    // ApiClient returns "" when the server can't be reached; new JSONObject("")
                    // throws, so that case ends in the catch with result "" and data null. A reply
                    // without a status fails the same way.
                    JSONObject reply = new JSONObject(request.send());
                    result = reply.getString("status");
                    if (result.equals("1")) {
                        // A success reply without a data object passes null; login's onSuccess
                        // then throws and the outcome becomes "", while saveProfile ignores the
                        // data.
                        data = request.onSuccess(reply.optJSONObject("data"));
                    } else {
                        // optString gives "" when a refusal carries no msg.
                        data = reply.optString("msg");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = "";
                    data = null;
                }
                final String finalResult = result;
                final Object finalData = data;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(finalResult, finalData);
                    }
                });
            }
        }).start();
    }
}
