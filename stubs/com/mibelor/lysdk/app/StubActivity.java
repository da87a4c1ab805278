package com.mibelor.lysdk.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.mibelor.lysdk.client.share.media.AudioMediaObject;
import com.mibelor.lysdk.client.share.media.FileMediaObject;
import com.mibelor.lysdk.client.share.media.ImageMediaObject;
import com.mibelor.lysdk.client.share.media.MediaObject;
import com.mibelor.lysdk.client.share.media.TextMediaObject;
import com.mibelor.lysdk.client.share.media.UrlMediaObject;
import com.mibelor.lysdk.client.share.media.VideoMediaObject;
import com.mibelor.lysdk.host.UriGrants;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in of the platform app's activity (a sign-in and billing service, not rebuilt here). It
 * answers the library's request by its "type", from what the request carries: login (1), pay (2),
 * dialog (3), share (5) and custom request (6). Its user is whoever the test signs in; billing
 * answers unpaid unless a test sets it to pay; a test may have it order the game to exit.
 */
public class StubActivity extends Activity {

    private static String account;
    private static boolean adult;
    private static boolean paying;
    private static boolean exitOrdered;

    /** The user signed in on the platform; null for none. */
    public static void signIn(String name, boolean isAdult) {
        account = name;
        adult = isAdult;
    }

    /** Billing answers unpaid until a test's own call sets it to pay. */
    public static void setPaying(boolean pay) {
        paying = pay;
    }

    /** The platform answers every request with the order to exit (code Integer.MAX_VALUE). */
    public static void orderExit(boolean exit) {
        exitOrdered = exit;
    }

    public static void reset() {
        signIn(null, false);
        setPaying(false);
        orderExit(false);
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
        if (exitOrdered) {
            answer(Integer.MAX_VALUE, answer);
            return;
        }
        switch (request.getInt("type")) {
            case 1:
                answer(login(request, answer), answer);
                break;
            case 2:
                answer(pay(request, answer), answer);
                break;
            case 3:
                showDialog(request);
                break;
            case 5:
                answer(share(request, answer), answer);
                break;
            case 6:
                answer.putAll(request);
                answer(RESULT_OK, answer);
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

    private void showDialog(Bundle request) {
        DialogInterface.OnClickListener pressed = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bundle answer = new Bundle();
                answer.putInt("dialogWhich", which);
                answer(RESULT_OK, answer);
            }
        };
        new AlertDialog.Builder(this)
                .setTitle(request.getString("dialogTitle"))
                .setMessage(request.getString("dialogMessage"))
                .setPositiveButton("OK", pressed)
                .setNegativeButton("Cancel", pressed)
                .setCancelable(false)
                .show();
    }

    /**
     * Rebuilds the shared media from its bundle and answers with what it holds: a text, a url, or
     * the text of a shared file; a mini program carries only its title.
     */
    private int share(Bundle request, Bundle answer) {
        Bundle bundle = request.getBundle("share_media");
        MediaObject media;
        switch (request.getInt("share_type")) {
            case MediaObject.MEDIA_TEXT:
                media = new TextMediaObject(bundle);
                break;
            case MediaObject.MEDIA_URL:
                media = new UrlMediaObject(bundle);
                break;
            case MediaObject.MEDIA_VIDEO:
                media = new VideoMediaObject(bundle);
                break;
            case MediaObject.MEDIA_AUDIO:
                media = new AudioMediaObject(bundle);
                break;
            case MediaObject.MEDIA_IMAGE:
                media = new ImageMediaObject(bundle);
                break;
            case MediaObject.MEDIA_FILE:
                media = new FileMediaObject(bundle);
                break;
            case MediaObject.MEDIA_PROGRAM:
                media = null;
                break;
            default:
                answer.putString("error", "cannot share type " + request.getInt("share_type"));
                return RESULT_CANCELED;
        }
        String content = bundle.getString("share_title");
        if (media instanceof TextMediaObject) {
            content = ((TextMediaObject) media).content;
        } else if (media instanceof UrlMediaObject) {
            content = ((UrlMediaObject) media).dataUrl;
        } else if (media instanceof FileMediaObject) {
            try {
                content = read(((FileMediaObject) media).filePath);
            } catch (IOException | SecurityException e) {
                answer.putString("error", e.toString());
                return RESULT_CANCELED;
            }
        }
        answer.putInt("share_type", request.getInt("share_type"));
        answer.putString("share_transaction", bundle.getString("share_transaction"));
        answer.putString("share_content", content);
        return RESULT_OK;
    }

    private String read(Uri uri) throws IOException {
        if (!UriGrants.isGranted(getIntent().getComponent().getPackageName(), uri)) {
            throw new SecurityException("no read permission granted on " + uri);
        }
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private void answer(int resultCode, Bundle answer) {
        setResult(resultCode, new Intent().putExtras(answer));
        finish();
    }
}
