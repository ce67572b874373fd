/*
 * Uploads a local file as a base64 form field and turns the server's JSON reply into an
 * UploadImageInfo. upload reads the whole file into memory and encodes it. buildParams then
 * assembles the form body with app identity, token, timestamp and extension, and the body is
 * posted through HttpClient. The fileExtension field is written by upload before buildParams reads
 * it, so the two share instance state.
 */
package com.ralneza.waller.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.ralneza.waller.bean.UploadImageInfo;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.AppUtils;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.MagicFingerResources;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLEncoder;

import org.json.JSONObject;

public class FileUploadRequest {

	private String uploadUrl ;
	private String fileExtension = "";
	private Context context;
	private static final String UPLOAD_PATH = "magicfinger/upfile.php";
	private static final String UPLOAD_URL = "http://192.168.5.222/magicfinger/upfile.php";
	private static final String TAG = FileUploadRequest.class.getSimpleName();

	public FileUploadRequest(Context context) {
		this.context = context;
		if (MagicFingerResources.getInstance().isAutoSaveEnabled())
			uploadUrl = UPLOAD_URL;
		else
			uploadUrl = AppPreferences.getUrlHost(context) + UPLOAD_PATH;
	}

	/**
	 * Returns null when the reply is empty, when its code is not "0", or when any step throws,
	 * since every exception is caught and only printed.
	 */
	public UploadImageInfo upload(String token, String path, String type) {
		StringBuilder sbUrl = new StringBuilder(uploadUrl);

		UploadImageInfo info = null;
		try {
			// An empty type takes the text after the last dot, so dir/pic.jpg gives jpg; a path
			// with no dot gives the whole path, because lastIndexOf returns -1 and substring
			// starts at 0.
			if (type.isEmpty())
				fileExtension = path.substring(path.lastIndexOf(".") + 1);
			else
				fileExtension = type;
			File file = new File(path);
			FileInputStream streamReader = new FileInputStream(path);
			byte[] buffer = new byte[(int) file.length()];
			streamReader.read(buffer);
			streamReader.close();
			// Base64.DEFAULT inserts line breaks, and URL-encoding then escapes them along with
			// plus, slash and equals signs so the value survives inside the form body.
			String base64Image = URLEncoder.encode(new String(Base64.encode(buffer, Base64.DEFAULT)), "UTF-8");
			StringBuilder sbContent = buildParams(token, base64Image);
			String result = HttpClient.postForm(sbUrl.toString(), sbContent.toString());

			if (!TextUtils.isEmpty(result)) {
				JSONObject object = new JSONObject(result);
				// code is compared as a string to "0"; on success the name is the local file name,
				// while url and md5sum come from data.file in the reply.
				if (object.getString("code").equalsIgnoreCase("0")) {
					info = new UploadImageInfo();
					JSONObject fileObj = object.getJSONObject("data").getJSONObject("file");
					info.url = fileObj.getString("html");
					info.name = file.getName();
					info.md5sum = fileObj.getString("body_hash");
				} else {
					DebugLog.logError(TAG + " ******** result is :" + result);
				}
			} else {
				DebugLog.logError(TAG + " ******** result is null! result:" + result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	private StringBuilder buildParams(String token, String base64Image) {
		StringBuilder sbContent = new StringBuilder();
		try {
			// The body begins with an ampersand, so an empty pair comes before apkname; ts is in
			// seconds, so 1700000000123 ms becomes 1700000000.
			sbContent.append("&apkname=").append(context.getPackageName());
			sbContent.append("&appkey=").append(AppUtils.getMetaDataString(context, "MAGIC_APPKEY"));
			sbContent.append("&channel=").append(AppUtils.getMetaDataString(context, "UMENG_CHANNEL"));
			sbContent.append("&apkvn=").append(AppUtils.getVersionName(context));
			sbContent.append("&apkvc=").append(String.valueOf(AppUtils.getVersionCode(context)));
			sbContent.append("&platform=").append("magicfinger_android_" + AppUtils.getVersionName(context));
			sbContent.append("&token=").append(token);
			sbContent.append("&vvv=").append("1");
			sbContent.append("&ts=").append(Long.toString(System.currentTimeMillis() / 1000));
			sbContent.append("&ext=").append(fileExtension);
			sbContent.append("&pt=").append(base64Image);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sbContent;
	}
}
