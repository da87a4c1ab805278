/*
 * Task of type 1 that runs the login flow. Optional request parameters and verification flags go
 * into the task extras, and execute performs the login. A successful result becomes a LoginResp
 * and a User. When the user carries a report Uri and reporting is on, Sdk is initialized and the
 * target package is saved for PayTask to find later.
 */
package com.mibelor.lysdk.client.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.lysdk.client.InstallPromptTask;
import com.mibelor.lysdk.client.Response;
import com.mibelor.lysdk.client.Sdk;
import com.mibelor.lysdk.client.SdkPreferences;
import com.mibelor.lysdk.client.User;
import com.mibelor.lysdk.client.request.LoginRequest;

public class LoginTask extends InstallPromptTask {

    public LoginTask(Context context) {
        super(context);
    }

    @Override
    public final int getType() {
        return 1;
    }

    public LoginResp login() {
        Log.d("lysdk.client","login");
        return login(null);
    }

    public LoginResp login(LoginRequest request) {
        Log.d("lysdk.client","login : " + request);
        if (request != null) {
            Bundle params = request.getBundle();
            getExtra().putAll(params);
        }
        Response response = execute();
        LoginResp loginResp = new LoginResp(response);
        if (loginResp.isSuccessful()) {
            User user = new User(loginResp, getTargetPackageName());

            // Sdk.initialize runs only when the report Uri is non-empty and isReport is also true;
            // otherwise the response is returned without further setup.
            if (!TextUtils.isEmpty(user.getReportUri()) && user.isReport()) {
                if (request != null) {
                    Sdk.initialize(getContext(), request.getAppId(), user);
                } else {
                    // Without a request, the appId comes from the extras, which
                    // loginWithVerifyIdentity and loginWithForceVerifyIdentity fill in first.
                    Sdk.initialize(getContext(), getExtra().getString("appId"), user);
                }
                if (!TextUtils.isEmpty(loginResp.getOpenId())) {
                    // remembers the target package under the "openId" key
                    SharedPreferences sharedPreferences = SdkPreferences.getPreference(appConfigFile);
                    sharedPreferences.edit().putString("openId",getTargetPackageName()).apply();
                }
            }
        }
        return loginResp;
    }

    public LoginResp loginWithVerifyIdentity(String appId)  {
        Log.d("lysdk.client", "loginWithVerifyIdentity");
        // The flags must be in the extras before login(), because the no-request path adds nothing
        // itself.
        getExtra().putBoolean("verifyIdentity",true);
        getExtra().putString("appId",appId);

        return login();
    }

    public LoginResp loginWithForceVerifyIdentity(String appId,String openId){
        Log.d("lysdk.client", "loginWithForceVerifyIdentity ： " + openId);
        getExtra().putString("appId",appId);
        getExtra().putBoolean("force",true);
        getExtra().putString("openId",openId);
        getExtra().putBoolean("verifyIdentity",true);
        return login();
    }
}
