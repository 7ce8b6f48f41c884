/*
 * Tests picture handling through the bridge. It covers saving a downloaded picture into a public
 * folder and the media store, and sending a picture from the album or the camera to the page as
 * base64 JPEG. A local HttpServer serves the picture, and a fake media store records what the app
 * inserts. setUpPhone and writePicture are also used by FileUtilsTest.
 */
package com.garvelor.renww.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;

import com.garvelor.renww.util.FileUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PictureTest extends MainWebTestBase {
    /**
     * Holds the values of the last insert into the fake media store. It is static so that the
     * provider set up in the static setUpPhone can store them.
     */
    public static ContentValues added;

    @Before
    public void phone() throws Exception {
        setUpPhone(app);
    }

    /** The phone's side: storage mounted with its public folders in it, a media store that takes file paths
     * (_data) as Android does for this app, and the app's FileProvider set up anew (it caches its roots,
     * which move with each test). */
    public static void setUpPhone(Context app) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Public folders resolve to the storage root itself, so a folder the app names lands
        // directly under it.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            // Queries give no rows. Each insert is recorded in added and answered with row id 1.
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues values) { added = values; return ContentUris.withAppendedId(u, 1); }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        String authority = "com.garvelor.renww.fileProvider";
        FileProvider files = new FileProvider();
        // GET_META_DATA fills the provider info's meta-data, from which FileProvider reads its
        // path rules.
        files.attachInfo(app, app.getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA));
        ShadowContentResolver.registerProviderInternal(authority, files);
    }

    public static void writePicture(OutputStream out) throws Exception {
        // Writes a 40 × 30 red PNG. The stream is closed here, so callers pass streams they don't
        // close themselves.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @Test
    public void savePictureDownloadsAndSavesInTaskFolder() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        writePicture(png);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.png";
        // savePicture works in the background, so the test polls until a script reaches the page.
        js.savePicture(url, "pic");
        waitFor(() -> lastJs() != null);
        assertEquals("imgSaved('pic')", lastJs());
        File saved = new File(FileUtils.getSDCardPath() + "/任务屋/pic.jpg");
        assertTrue(saved.isFile());
        // The media store is given the saved file's path in its _data column.
        assertEquals(saved.getPath(), added.getAsString(MediaStore.Images.ImageColumns.DATA));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        js.savePicture(url, "pic");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("图片保存失败", ShadowToast.getTextOfLatestToast());
        // Clearing the toast makes the next wait hold out for a new toast instead of seeing the
        // old message at once.
        ShadowToast.reset();
        // No context serves none.png, so HttpServer answers 404 and the save fails with the same
        // toast.
        js.savePicture(url.replace("a.png", "none.png"), "pic");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        server.stop(0);
        assertEquals("图片保存失败", ShadowToast.getTextOfLatestToast());
    }

    /** The page gets the picture as imgSelected({"file":{"name":…},"content":"data:image/jpg;base64,…"}). */
    void assertPictureSent() {
        String js = lastJs();
        assertTrue(js, js.matches("imgSelected\\('\\{\"file\":\\{\"name\":\"[^\"]+\\.jpg\"},\"content\":\"data:image/jpg;base64,.*"));
        // The script ends in "}') after the base64 data, so length - 4 cuts exactly those four
        // characters.
        byte[] jpeg = Base64.decode(js.substring(js.indexOf("base64,") + 7, js.length() - 4), Base64.DEFAULT);
        // Every JPEG begins with bytes FF D8, which read little-endian make 0xD8FF. So the PNG
        // written above reached the page re-encoded as JPEG.
        assertEquals(0xD8FF, (jpeg[0] & 0xFF) | (jpeg[1] & 0xFF) << 8);
    }

    @Test
    public void albumAndCameraSendPictureToPage() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        js.openPhotoAlbum();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = new File(app.getCacheDir(), "picked.png");
        writePicture(new FileOutputStream(picked));
        // The album returns a file Uri as its data, which the activity loads and sends on to the
        // page.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertPictureSent();

        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        js.openCamera();
        // With the camera permission denied, openCamera first asks for it under request code 1 and
        // starts the camera only after the grant.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        answer(activity, true);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.garvelor.renww.fileProvider", photo.getAuthority());
        // The test plays the camera app, writing the photo through the content resolver into the
        // Uri that the app passed as EXTRA_OUTPUT.
        writePicture(app.getContentResolver().openOutputStream(photo));
        // The camera result carries no data, so the picture must come from that Uri.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        assertPictureSent();
        // Now that the permission is held, the camera opens without asking.
        js.openCamera();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
