/*
 * Static helpers that reach the platform through App.getInstance. They read the clipboard text,
 * encrypt with an RSA key bundled as a raw resource, and give the screen size in pixels.
 */
package com.garvelor.renww.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Base64;

import com.garvelor.renww.R;
import com.garvelor.renww.app.App;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class AppUtils {

    /** The clipboard's text, or null. */
    public static String copyClipboard() {
        ClipboardManager cm = (ClipboardManager) App.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = cm == null ? null : cm.getPrimaryClip();
        // An empty clip, or a first item without text (a URI-only item, say), gives null rather
        // than an empty string.
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return null;
        }
        return clip.getItemAt(0).getText().toString();
    }

    /** The data encrypted with the app's RSA public key (res/raw/rsa_public_key), base64-encoded; null on failure. */
    public static String encryptRSAData(Context context, String data) {
        // The resource holds the public key as base64 text. It is read whole, decoded, and parsed
        // as an X.509 SubjectPublicKeyInfo.
        try (InputStream in = context.getResources().openRawResource(R.raw.rsa_public_key)) {
            ByteArrayOutputStream key = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0; ) {
                key.write(buf, 0, n);
            }
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(key.toByteArray(), Base64.DEFAULT))));
            // PKCS#1 v1.5 padding limits the input to the key length in bytes minus 11, which is
            // 245 bytes for a 2048-bit key. Longer UTF-8 input makes doFinal throw, and the method
            // returns null. NO_WRAP keeps the result on a single line.
            return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int getScreenWidth() {
        return App.getInstance().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return App.getInstance().getResources().getDisplayMetrics().heightPixels;
    }
}
