package com.mibelor.lysdk.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in of the platform app's activity (a sign-in and billing service, not rebuilt here). It
 * answers the library's request by its "type", from what the request carries: login (1) and pay (2).
 * Its user is whoever the test signs in; billing answers unpaid unless a test sets it to pay.
 */
public class StubActivity extends Activity {

    private static String account;
    private static boolean adult;
    private static boolean paying;

    /** The user signed in on the platform; null for none. */
    public static void signIn(String name, boolean isAdult) {
        account = name;
        adult = isAdult;
    }

    /** Billing answers unpaid until a test's own call sets it to pay. */
    public static void setPaying(boolean pay) {
        paying = pay;
    }

    public static void reset() {
        signIn(null, false);
        setPaying(false);
    }

    /** The platform's id of its user for one game package. */
    public static String openIdOf(String name, String gamePackage) {
        return UUID.nameUUIDFromBytes((name + "/" + gamePackage).getBytes(StandardCharsets.UTF_8)).toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle request = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        Bundle answer = new Bundle();
        switch (request.getInt("type")) {
            case 1:
                answer(login(request, answer), answer);
                break;
            case 2:
                answer(pay(request, answer), answer);
                break;
            default:
                answer.putString("error", "unknown type " + request.getInt("type"));
                answer(RESULT_CANCELED, answer);
        }
    }

    private int login(Bundle request, Bundle answer) {
        if (account == null) {
            answer.putString("error", "no user signed in");
            return RESULT_CANCELED;
        }
        String openId = openIdOf(account, request.getString("pkg"));
        if (request.getBoolean("force") && !openId.equals(request.getString("openId"))) {
            answer.putString("error", "openId is not the signed-in user's");
            return RESULT_CANCELED;
        }
        answer.putString("key_ly_id", openId);
        answer.putString("key_ly_nick_name", account);
        answer.putString("key_ly_avatar", "avatar/" + openId);
        answer.putBoolean("key_ly_adult", adult);
        answer.putBoolean("key_ly_verify_identity", request.getBoolean("verifyIdentity"));
        return RESULT_OK;
    }

    private int pay(Bundle request, Bundle answer) {
        boolean known = account != null
                && openIdOf(account, request.getString("pkg")).equals(request.getString("openId"));
        answer.putString("data", request.getString("data"));
        answer.putLong("price", request.getLong("price"));
        answer.putBoolean("paid", known && paying);
        return known && paying ? RESULT_OK : RESULT_CANCELED;
    }

    private void answer(int resultCode, Bundle answer) {
        setResult(resultCode, new Intent().putExtras(answer));
        finish();
    }
}
