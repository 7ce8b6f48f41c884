/*
 * Checks FileUtils and JsonUtils on a phone faked by PictureTest.setUpPhone, with storage
 * permission granted. It covers how saveBitmap names and places files and what it returns, and
 * reading files as bitmaps and base64. It also covers file sizes, temp files, cache cleaning, the
 * storage path, and JSON conversion including bad input.
 */
package com.garvelor.renww.util;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import com.garvelor.renww.activity.PictureTest;
import com.garvelor.renww.entity.ProDataBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    Application app = RuntimeEnvironment.getApplication();
    Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);

    @Before
    public void phone() throws Exception {
        PictureTest.setUpPhone(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void saveBitmapNameRules() {
        String dir = FileUtils.getSDCardPath() + "/任务屋/";
        // The short form returns only a generated name: fourteen digits followed by .jpg.
        assertTrue(FileUtils.saveBitmap(app, bitmap, "/任务屋").matches("\\d{14}\\.jpg"));
        // The flags change the answer. With false, true the full path comes back and .jpg is
        // appended to a. With false, false only the name comes back, and an existing .png or .jpg
        // suffix is kept as given.
        assertEquals(dir + "a.jpg", FileUtils.saveBitmap(app, false, true, bitmap, "/任务屋", "a"));
        assertEquals("b.png", FileUtils.saveBitmap(app, false, false, bitmap, "/任务屋", "b.png"));
        assertEquals("c.jpg", FileUtils.saveBitmap(app, false, false, bitmap, "/任务屋", "c.jpg"));
        assertTrue(FileUtils.saveBitmap(app, false, true, bitmap, "/任务屋").startsWith(dir));
        // A name that climbs out of the folder with ../ is refused with null.
        assertNull(FileUtils.saveBitmap(app, false, false, bitmap, "/任务屋", "../x"));
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Without storage permission, the return is a prompt to grant it instead of a name, so a
        // non-null result is not always a file.
        assertEquals("请先打开存储权限", FileUtils.saveBitmap(app, bitmap, "/任务屋"));
    }

    @Test
    public void filesBitmapsAndBase64() throws Exception {
        File png = new File(app.getCacheDir(), "p.png");
        PictureTest.writePicture(new FileOutputStream(png));
        assertEquals(40, FileUtils.getBitmap(app, Uri.fromFile(png)).getWidth());
        byte[] bytes = Files.readAllBytes(png.toPath());
        assertArrayEquals(bytes, Base64.decode(FileUtils.fileToBase64(png.getPath()), Base64.DEFAULT));
        assertNull(FileUtils.fileToBase64(""));
        // fileToBase_64 gives the same data behind a data: prefix whose type comes from the file
        // extension. A missing file, or one without an extension, gives null.
        assertEquals("data:image/png;base64," + FileUtils.fileToBase64(png.getPath()), FileUtils.fileToBase_64(png.getPath()));
        assertNull(FileUtils.fileToBase_64(app.getCacheDir() + "/none.png"));
        File noType = new File(app.getCacheDir(), "picture");
        Files.write(noType.toPath(), bytes);
        assertNull(FileUtils.fileToBase_64(noType.getPath()));
        assertEquals(bytes.length, FileUtils.getFileSize(png));
        // A missing file has size 0 rather than causing an error.
        assertEquals(0, FileUtils.getFileSize(new File(app.getCacheDir(), "none")));

        // getPath writes the bitmap to a new file whose name starts with IMG_.
        File tmp = new File(FileUtils.getPath(app, bitmap, "/任务屋"));
        assertTrue(tmp.isFile() && tmp.getName().startsWith("IMG_"));
        FileUtils.delete(tmp.getPath());
        assertFalse(tmp.exists());
        FileUtils.cleanCacheData(app.getCacheDir());
        // Cleaning empties the cache folder, including p.png and picture written above.
        assertEquals(0, app.getCacheDir().list().length);

        assertEquals(Environment.getExternalStorageDirectory().getPath(), FileUtils.getSDCardPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With storage removed, there is no storage path at all.
        assertNull(FileUtils.getSDCardPath());
    }

    @Test
    public void jsonRoundTripsAndBadJsonGivesNull() {
        List<ProDataBean> list = JsonUtils.jsonToList("[{\"key\":\"a\"},{\"key\":\"b\"}]", ProDataBean[].class);
        assertEquals("b", list.get(1).getKey());
        assertEquals("[{\"key\":\"a\"},{\"key\":\"b\"}]", JsonUtils.listToJson(list));
        // Fields are written in the order key, then value.
        assertEquals("{\"key\":\"k\",\"value\":\"v\"}", JsonUtils.objectToJson(new ProDataBean("k", "v")));
        assertEquals("k", JsonUtils.jsonToObject("{\"key\":\"k\"}", ProDataBean.class).getKey());
        // Malformed JSON gives null from both readers instead of throwing.
        assertNull(JsonUtils.jsonToObject("{bad", ProDataBean.class));
        assertNull(JsonUtils.jsonToList("[1,", ProDataBean[].class));
    }
}
