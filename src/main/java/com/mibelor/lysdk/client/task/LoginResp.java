/*
 * Login result built from a Response. The constructor copies the open id, nick name, avatar URL
 * and the adult and verified-identity flags out of its data Bundle, and the getters return them.
 */
package com.mibelor.lysdk.client.task;

import android.os.Bundle;

import com.mibelor.lysdk.client.Response;

public class LoginResp extends Response {

    public static final String KEY_ID = "key_ly_id";
    public static final String KEY_NAME = "key_ly_name";
    public static final String KEY_NICK_NAME = "key_ly_nick_name";
    public static final String KEY_AVATAR = "key_ly_avatar";
    public static final String KEY_LOGIN = "key_login_status";
    public static final String KEY_PHONE = "key_ly_phone";

    private String openId;
    private String nickName;
    private String avatarUrl;
    private boolean adult;
    private boolean verifyIdentity;

    public LoginResp(Response response) {
        super(response);
        Bundle extras = data();
        // With no data, every field keeps its default: null for the strings and false for the
        // flags.
        if (extras == null) {
            return;
        }
        openId = extras.getString(KEY_ID, null);
        nickName = extras.getString(KEY_NICK_NAME, null);
        avatarUrl = extras.getString(KEY_AVATAR, null);
        adult = extras.getBoolean("key_ly_adult", false);
        verifyIdentity = extras.getBoolean("key_ly_verify_identity",false);
    }

    public LoginResp(Bundle extras) {
        // Wraps a raw Bundle in a Response so both constructors read it the same way.
        this(new Response(extras));
    }

    public boolean isAdult() {
        return adult;
    }

    public boolean isVerityIdentity() {
        return verifyIdentity;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public String getOpenId() {
        return openId;
    }
}
