/*
 * Task of type 3 that shows a dialog through execute and wraps the result in a DialogResp carrying
 * the chosen button index.
 */
package com.mibelor.lysdk.client.task;

import android.content.Context;
import android.os.Bundle;

import com.mibelor.lysdk.client.InstallPromptTask;
import com.mibelor.lysdk.client.Response;

public class DialogTask extends InstallPromptTask {
    private String openId;
    private String appId;

    public DialogTask(Context context,String appId,String openId) {
        super(context);
        this.openId = openId;
        this.appId = appId;
    }

    @Override
    public final int getType() {
        return 3;
    }

    /**
     * Runs with whatever extras are already set; appId and openId are added only by the
     * two-argument form.
     */
    public DialogResp show(){
        Response response = execute();
        return new DialogResp(response);
    }
    public DialogResp show(String dialogTitle,String dialogMessage){
        Bundle bundle = getExtra();
        bundle.putString("dialogTitle",dialogTitle);
        bundle.putString("dialogMessage",dialogMessage);
        bundle.putString("openId",openId);
        bundle.putString("appId",appId);
        Response response = execute();
        return new DialogResp(response);
    }
}
