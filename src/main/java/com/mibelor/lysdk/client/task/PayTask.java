/*
 * Task of type 2 that sends a payment request for an open id and wraps the result in a PayResp. It
 * resolves its target package from the value LoginTask saved, falling back to the inherited
 * lookup.
 */
package com.mibelor.lysdk.client.task;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.lysdk.client.InstallPromptTask;
import com.mibelor.lysdk.client.PayResp;
import com.mibelor.lysdk.client.Response;
import com.mibelor.lysdk.client.SdkPreferences;
import com.mibelor.lysdk.client.request.PayRequest;

public class PayTask extends InstallPromptTask {

	private String openId;

	public PayTask(Activity activity,String openId) {
		super(activity);
		this.openId = openId;
	}

	@Override
	public final int getType() {
		return 2;
	}

	public PayResp pay(PayRequest request) {
		Log.d("lysdk.client", "pay : " + request);
		Bundle extra = getExtra();
		extra.putString("openId",openId);
		// Bundle.putAll replaces existing keys, so an openId inside the request overrides the one
		// set above.
		extra.putAll(request.getBundle());
		Response response = execute();
		return new PayResp(response);
	}

	@Override
	public String getTargetPackageName() {
		if (openId == null){
			Log.e("lysdk.client","mOpenId is null");
			return null;
		}
		SharedPreferences sharedPreferences = SdkPreferences.getPreference(appConfigFile);
		String targetPkg = sharedPreferences.getString("openId",null);
		// An empty or missing saved package falls back to the superclass lookup.
		if (!TextUtils.isEmpty(targetPkg)){
			return targetPkg;
		}
		return super.getTargetPackageName();
	}
}
