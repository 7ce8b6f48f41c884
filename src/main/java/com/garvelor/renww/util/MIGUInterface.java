/*
 * Bridges a WebView page to native features: the @JavascriptInterface methods are called from page
 * script, and results go back through quickCallJs to named page functions such as callBackByShare,
 * imgSaved, setClipboard, wxLogind, setLoginSecret and imgSelected. The picture flow is ordered:
 * openCamera or openPhotoAlbum checks the CAMERA permission, openTakePicture or openAlbum lazily
 * creates the shared mCameraAlbumUtils, and the host must forward onActivityResult here. That
 * result path passes through compressPicture, which scales and saves the image via FileUtils, and
 * uploadPicture, which sends it to the page as Base64 JSON. savePicture downloads on an RxJava IO
 * thread and saves on the main thread.
 */
package com.garvelor.renww.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.just.agentweb.AgentWeb;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.galnofen.weblibrary.AndroidInterface;
import com.galnofen.weblibrary.BaseAgentWebActivity;
import com.garvelor.renww.R;
import com.garvelor.renww.activity.OtherActivity;
import com.garvelor.renww.config.AppConfig;
import com.garvelor.renww.entity.CameraEntity;
import com.garvelor.renww.entity.CameraFileEntity;
import com.garvelor.renww.entity.ShareEntity;
import com.garvelor.renww.util.share.WXShareManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MIGUInterface extends AndroidInterface{
    /**
     * Created lazily by openTakePicture or openAlbum and kept, so onActivityResult can reach the
     * same instance that launched the intent.
     */
    private CameraAlbumUtils mCameraAlbumUtils;

    public MIGUInterface(AgentWeb agent, BaseAgentWebActivity activity) {
        super(agent, activity);
    }

    /**
     * Builds and registers the SDK client on each call, then sends an auth request with scope
     * snsapi_userinfo and state "migu"; nothing is returned to the page from here.
     */
    @JavascriptInterface
    public void wxLogin(){
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(activity,
                "YOUR_WX_APP_ID", false);
        iwxapi.registerApp("YOUR_WX_APP_ID");

        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo" ;
        req.state = "migu";
        iwxapi.sendReq(req);
    }

    /**
     * Expects JSON with a name and an extra.type; name equal to "share" is passed as a boolean
     * flag. "page" and "image" shares call the page's callBackByShare when done, "text" needs
     * non-empty text and has no callback, and any other type does nothing.
     */
    @JavascriptInterface
    public void share(String data){
        if(StringUtils.isEmpty(data)){
            return;
        }

        ShareEntity shareEntity = JsonUtils.jsonToObject(data, ShareEntity.class);
        if(shareEntity == null || shareEntity.getExtra() == null){
            return;
        }

        ShareEntity.Extra extra = shareEntity.getExtra();
        String name = shareEntity.getName();
        String type = extra.getType();
        if(StringUtils.isEmpty(name) || StringUtils.isEmpty(type)){
            return;
        }

        switch (type){
            case "page":
                WXShareManager.shareByOther(activity, name.equals("share"), extra.getContentUrl(), extra.getTitle(),
                        extra.getDescription(), extra.getPic(), extra.isTimeline(), () ->
                       agent.getJsAccessEntrace().quickCallJs("callBackByShare"));
                break;
            case "image":
                WXShareManager.shareByImg(activity, name.equals("share"), extra.getPic(),
                        extra.isTimeline(), () ->
                       agent.getJsAccessEntrace().quickCallJs("callBackByShare"));
                break;
            case "text":
                if(StringUtils.isEmpty(extra.getText())){
                    return;
                }

                WXShareManager.shareByText(activity, name.equals("share"), extra.getText(),
                        extra.isTimeline());
                break;
            default:
        }
    }

    /**
     * Opens OtherActivity only for a URL beginning with "http", which also admits https; missing
     * data or URL shows one toast, a non-http URL another.
     */
    @JavascriptInterface
    public void openWin(String data){
        if(StringUtils.isEmpty(data)){
            Toast.makeText(activity, "地址为空", Toast.LENGTH_SHORT).show();
            return;
        }

        ShareEntity shareEntity = JsonUtils.jsonToObject(data, ShareEntity.class);
        if(shareEntity != null && shareEntity.getExtra() != null){
            String url = shareEntity.getExtra().getUrl();
            if(!StringUtils.isEmpty(url) && url.startsWith("http")){
                OtherActivity.start(activity, url);
            }else{
                Toast.makeText(activity, "网页地址错误", Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(activity, "地址为空", Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("CheckResult")
    @JavascriptInterface
    public void savePicture(String imgUrl, String fileName){
        if(StringUtils.isEmpty(imgUrl)){
            return;
        }

        Observable.just(imgUrl)
                .map(url -> {
                    Bitmap bitmap = null;
                    if(TextUtils.isEmpty(imgUrl)){
                        bitmap = BitmapFactory.decodeResource(activity.getResources(),
                                R.mipmap.ic_launcher);
                    }

                    try(InputStream in = new URL(imgUrl).openStream()){
                        bitmap = BitmapFactory.decodeStream(in);
                    }catch(IOException ioe){
                        ioe.printStackTrace();
                    }

                    return bitmap;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmap -> {
                    if(bitmap != null){
                        // No MediaStore insert is skipped here: isInsert is true, and isPath false
                        // means the returned value is just the file name.
                        String path = FileUtils.saveBitmap(activity, true, false, bitmap,
                                File.separator + "任务屋", fileName);
                        if(!StringUtils.isEmpty(path)){
                            agent.getJsAccessEntrace().quickCallJs("imgSaved", fileName);
                        }else{
                            Toast.makeText(activity, activity.getResources()
                                    .getString(R.string.save_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, e -> Toast.makeText(activity, activity.getResources()
                        .getString(R.string.save_error), Toast.LENGTH_SHORT).show());
    }

    @JavascriptInterface
    public void copyContent(){
        // Reads the clipboard natively and pushes it to setClipboard only when non-empty.
        String content = AppUtils.copyClipboard();
        if(!StringUtils.isEmpty(content)){
            agent.getJsAccessEntrace().quickCallJs("setClipboard", content);
        }
    }


    @JavascriptInterface
    public void openCamera(){
        // Request code 1 marks this as the camera request; without permission the camera is not
        // opened by this call.
        if(ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1);
        }else{
            openTakePicture();
        }
    }

    @JavascriptInterface
    public void openPhotoAlbum(){
        // Asks for CAMERA too, under request code 2, before opening the album.
        if(ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 2);
        }else{
            openAlbum();
        }
    }

    @JavascriptInterface
    public void closeFrame(){
        activity.finish();
    }

    /**
     * An empty code sends only the name to wxLogind; otherwise the first argument is "" and the
     * code is the second.
     */
    public void sendWxLogin(String code, String name){
        if(StringUtils.isEmpty(code)){
            agent.getJsAccessEntrace().quickCallJs("wxLogind", name);
        }else{
            agent.getJsAccessEntrace().quickCallJs("wxLogind", "", code);
        }
    }

    /**
     * Notifies the page, then clears the global share flag.
     */
    public void sendWxShareSuccess(){
        agent.getJsAccessEntrace().quickCallJs("callBackByWeixin");
        AppConfig.IS_SHARE = false;
    }

    /**
     * Map.toString gives {tel=<phone>}, which the lenient org.json parser accepts as a one-key
     * object. Its JSON form is RSA-encrypted through AppUtils and sent with the plain number; an
     * empty result is sent as "".
     */
    public void sendPhoneNumber(String phone) {
        if(StringUtils.isEmpty(phone)){
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("tel", phone);

        JSONObject jo;
        try {
            jo = new JSONObject(params.toString());
            String data = AppUtils.encryptRSAData(activity, jo.toString());
            agent.getJsAccessEntrace().quickCallJs("setLoginSecret", phone,
                    StringUtils.isEmpty(data) ? "" : data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void openTakePicture(){
        if(mCameraAlbumUtils == null){
            mCameraAlbumUtils = new CameraAlbumUtils(activity);
        }
        // The authority string must match a FileProvider declared for the app, or the camera
        // output URI cannot be created.
        mCameraAlbumUtils.openCamera("com.garvelor.renww.fileProvider");
    }

    public void openAlbum(){
        if(mCameraAlbumUtils == null){
            mCameraAlbumUtils = new CameraAlbumUtils(activity);
        }
        mCameraAlbumUtils.openAlbum();
    }

    /**
     * Does nothing if neither picker was opened through this object; otherwise camera and album
     * paths both go to compressPicture, told apart by the flag.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(mCameraAlbumUtils == null){
            return;
        }

        mCameraAlbumUtils.onActivityResult(requestCode, resultCode, data,
                new CameraAlbumUtils.OnCameraResultListener() {
                    @Override
                    public void onCamera(String path) {
                        compressPicture(true, path);
                    }

                    @Override
                    public void onAlbum(String path) {
                        compressPicture(false, path);
                    }

                    @Override
                    public void onCropPicture(String path) {

                    }
                });
    }

    /**
     * Camera shots are scaled to the screen width by the screen height minus 300, e.g. a 1080x1920
     * screen gives 1080x1620; album images are decoded unscaled. The result is compressed and
     * saved with isPath true, and only camera shots are inserted into MediaStore.
     */
    private void compressPicture(boolean isCamera, String picturePath){
        File file = new File(picturePath);
        if(!file.exists()){
            return;
        }

        Bitmap bitmap = null;
        if(isCamera){
            try(FileInputStream in = new FileInputStream(picturePath)){
                Bitmap original = BitmapFactory.decodeStream(in);
                bitmap = Bitmap.createScaledBitmap(original, AppUtils.getScreenWidth(),
                        (AppUtils.getScreenHeight()-300), true);
                FileUtils.recycleBitmap(original);
            }catch(Exception e){
                e.printStackTrace();
            }
        }else{
            bitmap = BitmapFactory.decodeFile(picturePath);
        }

        if(bitmap == null){
            return;
        }

        Bitmap compressed = BitmapUtils.compressImage(bitmap);

        String path = FileUtils.saveBitmap(activity, isCamera, true, compressed,
                File.separator + "任务屋");

        // Both bitmaps can be recycled here because saveBitmap has already written the file.
        FileUtils.recycleBitmap(bitmap);
        FileUtils.recycleBitmap(compressed);

        if(!StringUtils.isEmpty(path)){
                uploadPicture(path);

                // The album copy is removed after upload, since uploadPicture has already read it
                // into memory; camera shots stay in the gallery.
                if (!isCamera) {
                    FileUtils.delete(path);
                }
            }
    }

    private void uploadPicture(String path) {
        // The name is everything after the last "/", e.g. ".../任务屋/a.jpg" gives "a.jpg".
        String pictureName = path.substring(path.lastIndexOf("/") + 1);
        String content = FileUtils.fileToBase_64(path);
        if(StringUtils.isEmpty(content)){
            return;
        }else{
            // strip whitespace, '*' and line breaks from the encoded data
            content = content.replaceAll("[\\s*\t\n\r]", "");
            if(StringUtils.isEmpty(pictureName) || StringUtils.isEmpty(content)){
                return;
            }
            // The page receives JSON holding the file name and the data-URI content, sent to
            // imgSelected.
            CameraEntity cameraEntity = new CameraEntity();
            CameraFileEntity cameraFileEntity = new CameraFileEntity(pictureName);
            cameraEntity.setFile(cameraFileEntity);
            cameraEntity.setContent(content);

            String jsonStr = JsonUtils.objectToJson(cameraEntity);

            if(!StringUtils.isEmpty(jsonStr)){
                LogUtils.e("___________"+jsonStr);
                agent.getJsAccessEntrace().quickCallJs("imgSelected", jsonStr);
            }
        }



    }

    /**
     * Single-method callback type, so it can be supplied as a lambda.
     */
    public interface OnCallBackByShare{
        void callBackByShare();
    }

}
