package com.evrovan.passportsdk;

import android.app.Activity;

/**
 * One way of signing in to the passport (a provider's login manager): sign in, out, and read the
 * signed-in user.
 */
public interface ILoginManager {

    void login(Activity activity, String name, IResponseUIListener listener, boolean getThirdUser);

    void logout();

    void getUserInfo(IResponseUIListener listener);

    String getThirdPartOpenId();

    String getSgid();

    void verifySgid(String sgid, IResponseUIListener listener);

    void requestUserInfo(String[] fields, IResponseUIListener listener);

    void destroy();

    /** The user-info fields asked for, as the passport takes them: "uniqname,avatarurl". */
    class FieldsJoiner {

        public static String join(String[] fields) {
            if (fields == null) {
                return "";
            }
            StringBuilder joined = new StringBuilder();
            for (String field : fields) {
                if (field != null && field.length() > 0) {
                    joined.append(joined.length() > 0 ? "," : "").append(field);
                }
            }
            return joined.toString();
        }
    }
}
