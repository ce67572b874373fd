/*
 * Uploads a local avatar image to the server as Base64 text inside a JSON body, then reports the
 * server's answer to the caller's Handler. The constructor fixes the target URL once per instance.
 * uploadAvatar reads the file, stores its extension in the extension field, builds the body
 * through buildUploadBody (which reads that field), posts it and passes the reply to
 * parseResponse. Results arrive as a Message with the caller's what code, the server's ret in arg1
 * and its msg as obj. Failures caught along the way are sent with arg1 -1 and the exception
 * message. The call returns only after the reply has been parsed.
 */
package com.ralneza.waller.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.ralneza.waller.net.HttpClient;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.AppUtils;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.MagicFingerResources;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户头像上传请求
 */
public class AvatarUploadRequest {
    private static final String tag = AvatarUploadRequest.class.getSimpleName();
    private Context context;
    private Handler handler;
    private int messageWhat;
    /**服务地址*/
    private static final String uploadPath = "user/upavatar.php";
    private static final String testUploadUrl = "http://192.168.5.222/user/upavatar.php";
    /**服务地址*/
    private String requestUrl = "";
    /** 上传的头像扩展名*/
    private String extension = "";

    public AvatarUploadRequest(Context context, Handler handler, int messageWhat) {
        this.context = context;
        this.handler = handler;
        this.messageWhat = messageWhat;
        // Picks the endpoint: the fixed test URL when MagicFingerResources reports
        // isAutoSaveEnabled, otherwise the stored host from AppPreferences with uploadPath
        // appended as is, with no separator added.
        if (MagicFingerResources.getInstance().isAutoSaveEnabled())
            requestUrl = testUploadUrl;
        else
            requestUrl = AppPreferences.getUrlHost(context) + uploadPath;
    }

    /**
     * 提交用户头像上传
     * @param avatarPath 本地资产上传地址（头像地址）
     * @param fileType 扩展名（传入""时从文件路径中获取）
     */
    public void uploadAvatar(String avatarPath, String fileType) {
        StringBuilder urlBuilder = new StringBuilder(requestUrl);
        try {
            // An empty fileType takes the text after the last dot, e.g. "/sdcard/a.b/me.png" gives
            // "png". A path with no dot makes lastIndexOf return -1, so the whole path becomes the
            // extension. A null fileType throws here and is reported as -1 by the catch.
            if (fileType.isEmpty())
                extension = avatarPath.substring(avatarPath.lastIndexOf(".") + 1);
            else
                extension = fileType;
            File userAvatarFile = new File(avatarPath);
            FileInputStream in = new FileInputStream(avatarPath);
            long fileSize = userAvatarFile.length();
            // The whole file is held in one array sized from File.length(), so it must fit in an
            // int-sized array and in memory.
            byte[] buffer = new byte[(int) fileSize];
            Log.i(tag, "userAvatar:" + avatarPath + ",length:" + fileSize);
            in.read(buffer);
            in.close();
            // Base64.DEFAULT wraps the output into lines, so the encoded string contains newlines,
            // which JSONObject escapes when the body is serialized.
            String bufferContent = new String(Base64.encode(buffer, Base64.DEFAULT));
            JSONObject jsObj = buildUploadBody(bufferContent);
            String result = HttpClient.uploadJson(urlBuilder.toString(), jsObj.toString());
            parseResponse(result);
        } catch (Exception e) {
            e.printStackTrace();
            // arg1 -1 marks a local failure (I/O, encoding or network) rather than a server ret.
            sendResult(-1, e.getMessage());
        }
    }

    private void parseResponse(String result) {
        // An empty reply is only logged and parsing goes on; an empty string then fails in the
        // JSONObject constructor and is reported as -1.
        if (TextUtils.isEmpty(result))
            DebugLog.logError(" ******** response is null, something error !");
        try {
            JSONObject jsObj = new JSONObject(result);
            // getInt and getString throw JSONException when the key is missing or of the wrong
            // type, which sends ret -1 with the exception text.
            int ret = jsObj.getInt("ret");
            String msg = jsObj.getString("msg");
            sendResult(ret, msg);
        } catch (JSONException e) {
            e.printStackTrace();
            sendResult(-1, e.getMessage());
        }
    }

    private void sendResult(int ret, String msg) {
        // obtainMessage takes a pooled Message with what set to messageWhat and obj set to msg;
        // arg1 then carries the ret code.
        Message msgMsg = handler.obtainMessage(messageWhat, msg);
        msgMsg.arg1 = ret;
        handler.sendMessage(msgMsg);
    }
    /**
     * Must run after uploadAvatar has set extension, since the "ext" key reads that field. A
     * failing put is swallowed, so the JSON already built is still returned and sent.
     */
    private JSONObject buildUploadBody(String bufferContent) {
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("platform", "magic_android_v" + AppUtils.getVersionName(context));
            jsObj.put("token", AppPreferences.getUserToken(context));
            jsObj.put("ext", this.extension);
            jsObj.put("pt", bufferContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsObj;
    }
}
