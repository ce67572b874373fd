/*
 * Uploads a locally saved wallpaper product and publishes it as a share. upload first totals the
 * sizes of the files involved so it can report progress, then runs a fixed chain of steps. Media
 * files in the shared folder are uploaded and their returned names and URLs recorded. The
 * thumbnail is uploaded for its md5, and each js file is rewritten so image names point at the
 * uploaded URLs. Next, assets.json and the effect XML files it lists are read, with their Asset
 * url attributes filled from the server, and app.xml supplies the wallpaper name. The collected
 * maps and counters are finally packed into one JSON post; upload never clears them, so a second
 * upload on the same instance also carries the first one's entries.
 */
package com.ralneza.waller.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ralneza.waller.bean.AssetJsonInfo;
import com.ralneza.waller.bean.OnlineEffectInfo;
import com.ralneza.waller.bean.UploadImageInfo;
import com.ralneza.waller.bean.UploadProductInfo;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.AppUtils;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.FileHelper;
import com.ralneza.waller.utils.MagicFingerResources;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ShareUploader {
    private static final String TAG = ShareUploader.class.getSimpleName();

    /**
     * Compared in lower case with the text after the last dot of the path; a path with no dot is
     * compared as a whole.
     */
    private static final String[] SUPPORTED_EXTENSIONS = new String[] { "jpg", "png", "gpj", "gnp", "mp4", "mpg" };

    private Context context;

    private String uploadUrl;

    /**
     * Shared by every scanFiles call, and each call empties it first, so it only holds the result
     * of the latest scan and each step must rescan before reading it.
     */
    private List<String> filePaths = new ArrayList<String>();
    //key:js file name, value:js content with image names replaced by urls
    private HashMap<String, String> sharedFiles = new HashMap<String, String>();
    //key:old js image name, value:new js image url for server db
    private HashMap<String, String> imageUrls = new HashMap<String, String>();
    //key:file name, value:file content
    private HashMap<String, String> assetContents = new HashMap<String, String>();
    //key:file name, value:file content
    private HashMap<String, String> assetJsonContents = new HashMap<String, String>();
    //key:id, value:asset url (effect)
    private HashMap<String, String> effectAssetUrls = new HashMap<String, String>();

    private String wallpaperName = "";
    
    /**
     * Taken from the md5sum the upload server returns for the thumbnail and sent as the share's
     * thumbnail field.
     */
    private String thumbnailMd5 = "";
    
    /**
     * Progress reported to the callback is uploadedSize / totalSize, both counted in bytes from
     * FileHelper.getFileSize.
     */
    private long totalSize = 0;
    private long uploadedSize = 0;
    
    /**
     * Starts at 0 and becomes 1 as soon as any scan meets a file ending in mp4, in any case;
     * nothing resets it afterwards.
     */
    private int mediaType = 0;

    private static final String UPLOAD_SHARE_PATH = "magic/uploadshare";
    private static final String UPLOAD_SHARE_TEST_URL = "http://192.168.5.222/" + UPLOAD_SHARE_PATH;

    /**
     * constructor function
     */
    public ShareUploader(Context argContext) {
        context = argContext;
        
        if (MagicFingerResources.getInstance().isAutoSaveEnabled()) {
            uploadUrl = UPLOAD_SHARE_TEST_URL;
        } else {
            // The stored host is prefixed directly to the path, so it must end with a slash.
            uploadUrl = AppPreferences.getUrlHost(context) + UPLOAD_SHARE_PATH;
        }
    }

    /**
     * @param argToken : user token
     * @param argDir : sharing product path
     * @param argPublic : public flag
     * @param argRemark : remark
     * @param callback : callback for progress bar
     * @return upload share result
     */
    public UploadProductInfo upload(String argToken, String argDir, int argPublic, String argRemark, DownloadCallback callback) {
        // Stays null unless the server answers ret 0, so a null return covers a failure in any
        // step.
        UploadProductInfo uploadProductInfo = null;

        StringBuilder sb = new StringBuilder(uploadUrl);
        
        try {
            // Media and js files are taken only from the top level of the shared subfolder,
            // because every scan here passes subDir as false.
            String sharedDir = argDir + File.separator + "shared";
            if (callback != null) {
                callback.onCancel2();
            }
            // scan files to sum up their sizes
            ArrayList<String> arrayList  = new ArrayList<String>(Arrays.asList(SUPPORTED_EXTENSIONS));
            // This scan, like the js scan below, counts sizes only; uploadImages and
            // processJsFiles each rescan before they use filePaths.
            scanFiles(sharedDir, arrayList,false);
            if (!filePaths.isEmpty()) {
                for (String filePath : filePaths) {
                    totalSize += FileHelper.getFileSize(new File(filePath));
                }
            }
            
            // The path uses the name thumbnil as it stands; it has no extension, and
            // uploadThumbnail passes jpg as the third upload argument where the media uploads pass
            // an empty string.
            String thumbnailPath = argDir + File.separator + "thumbnil";
            totalSize += FileHelper.getFileSize(new File(thumbnailPath));
            totalSize += FileHelper.getFileSize(new File(argDir + File.separator + "assets.json"));
            totalSize += FileHelper.getFileSize(new File(argDir + File.separator + "app.xml"));
            
            ArrayList<String> jsList = new ArrayList<String>(Arrays.asList(new String[] { "js"}));
            scanFiles(sharedDir, jsList, false);
            if (!filePaths.isEmpty()) {
                for (String filePath : filePaths) {
                    totalSize += FileHelper.getFileSize(new File(filePath));
                }
            }

            // add 15 percent to the total and count it as already done
            long extraSize = (long) (totalSize * 0.15f);
            totalSize += extraSize;
            uploadedSize = extraSize;
            
            // The order matters: processJsFiles needs imageUrls from uploadImages, and
            // buildRequestJson needs the thumbnail md5, the rewritten js, the asset contents and
            // the wallpaper name. The first step that fails returns null without calling
            // onResult2.
            if (!uploadImages(argToken, sharedDir, callback)) {
                return uploadProductInfo;
            }

            if (!uploadThumbnail(argToken, thumbnailPath, callback)) {
                return uploadProductInfo;
            }

            if (!processJsFiles(sharedDir)) {
                return uploadProductInfo;
            }

            if (!readAssets(argDir)) {
                return uploadProductInfo;
            }

            if (!readAppXml(argDir)) {
                return uploadProductInfo;
            }
            
            String requestJson = buildRequestJson(argToken, argPublic, argRemark);
            String result = HttpClient.post(sb.toString(), requestJson);
            DebugLog.logDebug("uploadshare---------post result:" + result);
            String shareUrl = "";
            if (!TextUtils.isEmpty(result)) {
                JSONObject obj = new JSONObject(result);
                // On success, name and thumbnail come from earlier steps, while id and url come
                // from the reply.
                if (obj.getString("ret").equalsIgnoreCase("0")) {
                    uploadProductInfo = new UploadProductInfo();
                    uploadProductInfo.shareId = obj.getString("id");
                    uploadProductInfo.name = wallpaperName;
                    uploadProductInfo.thumbnail = thumbnailMd5;
                    shareUrl = obj.getString("url");
                    uploadProductInfo.shareUrl = shareUrl;
                    DebugLog.logDebug("result,name:" + uploadProductInfo.name + ",url:" + uploadProductInfo.shareUrl);
                } else {
                    DebugLog.logError(TAG + " ******** result is :" + result);
                }
            } else {
                DebugLog.logError(TAG + " ******** result is null! result:" + result);
            }
            // Receives the share URL, or an empty string when the reply was empty or ret was not
            // 0; an exception anywhere above skips this call.
            if (callback != null) {
                callback.onResult2(shareUrl);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return uploadProductInfo;
    }
    
    /**
     * collect the paths of files with the given extensions into filePaths
     * @param argPath : path to scan
     * @param argExts : extention to get
     * @param subDir : for sub dir recursive
     */
    public void scanFiles(String argPath, ArrayList<String> argExts, boolean subDir) {
        // A caller must read the list before anything else scans again, since this clear discards
        // the previous result.
        filePaths.clear();
        File dir = new File(argPath);
        File[] files = dir.listFiles();
        // listFiles gives null when the path is not a readable directory, and filePaths then stays
        // empty.
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            File f = files[i];
            if (f.isFile()) {
                // For a path ending in a.PNG, type is PNG; it is lowercased before the lookup, so
                // it matches png. The mp4 check runs on every file, whatever extensions were asked
                // for.
                String type = f.getPath().substring(f.getPath().lastIndexOf(".") + 1, f.getPath().length());
                if (type.equalsIgnoreCase("mp4")) {
                    mediaType = 1;
                }
                if (argExts.contains(type.toLowerCase())) {
                    filePaths.add(f.getPath());
                }
            } else if (f.isDirectory() && f.getPath().indexOf("/.") == -1) {
                if (subDir) {
                    scanFiles(f.getPath(), argExts, true);
                }
            }
        }
    }

    /**
     * upload the images in argPath and record their urls
     * @return success or fail
     */
    private boolean uploadImages(String argToken, String argPath, DownloadCallback callback) {
        try {
            ArrayList<String> exts = new ArrayList<String>(Arrays.asList(SUPPORTED_EXTENSIONS));
            // Rescans because the js scan in upload replaced filePaths with script paths.
            scanFiles(argPath, exts, false);
            FileUploadRequest fileUploader = new FileUploadRequest(context);
            for (String filePath : filePaths) {
                // imageUrls is keyed by the name the upload server returns, and processJsFiles
                // replaces exactly that text in the scripts, so only names that scripts spell the
                // same way get rewritten.
                UploadImageInfo rUIIF = fileUploader.upload(argToken, filePath, "");
                if (rUIIF == null) {
                    // One failed file aborts the rest; files already uploaded stay recorded in
                    // imageUrls.
                    return false;
                }
                imageUrls.put(rUIIF.name, rUIIF.url);
                
                if (callback != null) {
                    // Sizes are only accumulated when a callback exists, since nothing else reads
                    // them.
                    uploadedSize += FileHelper.getFileSize(new File(filePath));
                    callback.onProgress((float)uploadedSize * 1.0f / totalSize);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * @param argToken : user token
     * @param argThumbnail : thumbnail path
     * @param callback : callback for progressbar
     * @return upload result
     */
    private boolean uploadThumbnail(String argToken, String argThumbnail, DownloadCallback callback) {
        try {
            FileUploadRequest fileUploader = new FileUploadRequest(context);
            // Returns false without touching thumbnailMd5 when the upload yields null or throws.
            UploadImageInfo uii = fileUploader.upload(argToken, argThumbnail, "jpg");
            if (uii != null) {
                this.thumbnailMd5 = uii.md5sum;
                
                if (callback != null) {
                    uploadedSize += FileHelper.getFileSize(new File(argThumbnail));
                    callback.onProgress((float)uploadedSize * 1.0f / totalSize);
                }
                
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
    
    /**
     * replace js content image name to new url 
     * @param argPath : js file path
     * @return success or fail
     */
    private boolean processJsFiles(String argPath) {
        try {
            ArrayList<String> jsList = new ArrayList<String>(Arrays.asList(new String[] { "js"}));
            // Replaces filePaths with the js files, so this must run after uploadImages has
            // finished with its list.
            scanFiles(argPath, jsList, false);
            for (String filePath : filePaths) {
                File jsFile = new File(filePath);
                FileInputStream is = new FileInputStream(jsFile);
                // The file is read with a single read call into a buffer sized by File.length and
                // decoded with the platform default charset.
                byte[] buffer = new byte[(int) jsFile.length()];
                is.read(buffer);
                is.close();
                String content = new String(buffer);
                // Each recorded name is replaced everywhere it appears as plain text. For example,
                // if bg.png maps to a URL U, every bg.png in the script becomes U.
                for (String name : imageUrls.keySet()) {
                    content = content.replace(name, imageUrls.get(name));
                }
                // Keyed by bare file name; because the scan covers only the top level of one
                // folder, names do not repeat.
                sharedFiles.put(jsFile.getName(), content);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    
    /**
     * 读取特效xml文件，把其中各特效id对应节点的url属性替换为从服务器获取的特效包地址前缀
     * @param effectXml : 特效xml文件
     * @return 替换后的xml字符串，失败时为空串
     */
    private String processEffectXml(final File effectXml) {
        try {
            String effectXmlData = "";
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(effectXml);
            // Only elements named Asset are read; a file without any returns an empty string, and
            // readAssets treats that as failure.
            NodeList effectNodes = doc.getElementsByTagName("Asset");
            if (effectNodes != null && effectNodes.getLength() > 0) {
                List<OnlineEffectInfo> effectInfos = new ArrayList<OnlineEffectInfo>();
                for (int i = 0; i < effectNodes.getLength(); ++i) {
                    OnlineEffectInfo effect = new OnlineEffectInfo();
                    Element node = (Element) effectNodes.item(i);
                    effect.id = node.getAttribute("id");
                    effect.version = node.getAttribute("version");
                    // version为空时默认为1
                    if (effect.version.isEmpty() || effect.version.equals("null")) {
                        effect.version = "1";
                    }
                    // After the defaulting, version is never empty, so this only drops Asset
                    // elements without an id.
                    if (!TextUtils.isEmpty(effect.id) && !TextUtils.isEmpty(effect.version)) {
                        effectInfos.add(effect);
                    }
                }

                // 一次请求，由服务器获取到所有的特效包信息
                EffectInfoRequest effectInfoRequest = new EffectInfoRequest(context);
                // All collected ids go to the server in a single call; a null result adds nothing
                // to effectAssetUrls.
                List<OnlineEffectInfo> infos = effectInfoRequest.getEffectInfos(effectInfos);
                if (infos != null) {
                    for (OnlineEffectInfo info : infos) {
                        if (!TextUtils.isEmpty(info.asseturl)) {
                            // 保存地址前缀
                            effectAssetUrls.put(info.id, info.asseturl.substring(0, info.asseturl.lastIndexOf("/")));
                        }
                        DebugLog.logDebug("result,name:" + info.id + ",url:" + info.asseturl);
                    }
                }
                
                // 完成对xml数据的替换
                for (int i = 0; i < effectNodes.getLength(); ++i) {
                    Element node = (Element) effectNodes.item(i);
                    String effectId = node.getAttribute("id");
                    // Each Asset with a nonempty id other than 0 gets its url attribute from
                    // effectAssetUrls, which also keeps entries from XML files processed earlier
                    // in the same upload.
                    if (!TextUtils.isEmpty(effectId) && !"0".equals(effectId)) {
                        node.setAttribute("url", effectAssetUrls.get(effectId));
                    }
                }

                effectXmlData = documentToString(doc);
            }
            return effectXmlData;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }
    
    private String documentToString(Document doc) {
        // Any transformer error leaves the result empty, which processEffectXml passes on and
        // readAssets treats as failure.
        String result = "";
        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer transformer;
        ByteArrayOutputStream out;
        try {
            doc.setXmlStandalone(true);
            transformer = tf.newTransformer();
            DOMSource source = new DOMSource(doc);
            transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
            // Output is indented and its encoding is declared as utf-8.
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            out = new ByteArrayOutputStream();
            transformer.transform(source, new StreamResult(out));
            result = out.toString();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * @param argPath : asset file path
     * @return success or fail
     */
    private boolean readAssets(String argPath) {
        try {
            String assetPath = argPath + File.separator + "assets.json";
            File assetsJson = new File(assetPath);
            FileInputStream is = new FileInputStream(assetsJson);
            byte[] buffer = new byte[(int) assetsJson.length()];
            is.read(buffer);
            is.close();
            String content = new String(buffer);
            // assets.json is sent unchanged under its file name, while the processed effect XML
            // goes into assetContents under each entry path as listed.
            assetJsonContents.put(assetsJson.getName(), content);
            Gson gson = new Gson();
            AssetJsonInfo assetJsonInfo = gson.fromJson(content, AssetJsonInfo.class);
            // Each entry names an effect XML file relative to the product folder.
            for (String entry : assetJsonInfo.entry) {
                String xmlPath = argPath + File.separator + entry;
                String xmlStr = processEffectXml(new File(xmlPath));
                // One entry that yields no XML fails this step and therefore the whole upload.
                if (xmlStr.isEmpty()) {
                    return false;
                }
                assetContents.put(entry, xmlStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * @param argPath : app file path
     * @return if app.xml exists, write wallpaperName and contents of argPath
     */
    private boolean readAppXml(String argPath) {
        try {
            String appPath = argPath + File.separator + "app.xml";
            File appFile = new File(appPath);
            // A missing app.xml fails the upload.
            if (appFile.exists()) {
                FileInputStream is = new FileInputStream(appFile);
                byte[] buffer = new byte[(int) appFile.length()];
                is.read(buffer);
                is.close();
                String content = new String(buffer);
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                // The raw text read above is what gets sent; this parsed tree only supplies the
                // wallpaper name.
                Document doc = db.parse(appFile);
                NodeList nameNode = doc.getElementsByTagName("wallpaperName");
                if (nameNode != null && nameNode.getLength() > 0) {
                    // Only the first wallpaperName element counts; without one the name stays
                    // empty.
                    wallpaperName = nameNode.item(0).getTextContent();
                }
                assetContents.put("app.xml", content);
            } else {
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }
    
    /**
     * @param argToken : user token
     * @param argPublic : public flag
     * @param argRemark : remark
     * @return build json object to json string
     */
    private String buildRequestJson(String argToken, int argPublic, String argRemark) {
        JSONObject jsonObject = new JSONObject();

        try {
            // This platform string uses a different prefix from the other requests in this package
            // and has no v before the version.
            jsonObject.put("platform", "magicfinger_android_" + AppUtils.getVersionName(context));
            jsonObject.put("token", argToken);
            jsonObject.put("name", wallpaperName);
            jsonObject.put("remark", argRemark);
            jsonObject.put("thumbnail", thumbnailMd5);
            jsonObject.put("public", argPublic);
            // mediaType is 1 when any scanned file ended in mp4, otherwise 0.
            jsonObject.put("type", mediaType);

            // asset is a single object, not an array, so each put would replace the previous one;
            // readAssets only ever adds assets.json to this map.
            for (String name : assetJsonContents.keySet()) {
                JSONObject asset = new JSONObject();
                asset.put("name", name);
                asset.put("content", assetJsonContents.get(name));
                jsonObject.put("asset", asset);
            }
            JSONArray xmlJa = new JSONArray();
            for (String name : assetContents.keySet()) {
                JSONObject xml = new JSONObject();
                xml.put("name", name);
                xml.put("content", assetContents.get(name));
                xmlJa.put(xml);
            }
            jsonObject.put("xml", xmlJa);

            JSONArray sharedJa = new JSONArray();
            for (String name : sharedFiles.keySet()) {
                JSONObject shared = new JSONObject();
                shared.put("name", name);
                shared.put("content", sharedFiles.get(name));
                sharedJa.put(shared);
            }
            jsonObject.put("shared", sharedJa);
            
            // labels is a bar followed by the category and age labels with nothing between them,
            // and stays empty unless both are set; category A and age B give |AB.
            String categoryLabel = AppPreferences.getCategoryLabel(context);
            String ageLabel = AppPreferences.getAgeLabel(context);
            String labels = "";
            if (!categoryLabel.isEmpty() && !ageLabel.isEmpty()) {
                labels = "|" + categoryLabel + ageLabel;
            }
            jsonObject.put("label", labels);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }
    
    /**
     * upload every file of the list
     * @param tk : user token
     * @param list : list contains paths
     * @param dc : progress bar callback
     * @return md5 sums of the uploaded files, null if one upload fails
     */
    public ArrayList<String> uploadFileList(String tk, ArrayList<String> list, DownloadCallback dc) {
        ArrayList<String> exports = new ArrayList<String>();
        // Unlike upload, this resets both counters, so progress is the uploaded fraction of just
        // these files' total size.
        totalSize = 0;
        uploadedSize = 0;
        
        try {
            FileUploadRequest fileUploader = new FileUploadRequest(context);
            for (String item : list) {
                totalSize += FileHelper.getFileSize(new File(item));
            }
            for (String strPath : list) {
                // Empty paths are skipped, so exports can be shorter than list and positions need
                // not line up.
                if (!strPath.isEmpty()) {
                    UploadImageInfo rUII = fileUploader.upload(tk, strPath, "");
                    if (rUII != null) {
                        exports.add(rUII.md5sum);
                    } else {
                        // A failed file returns null immediately: onResult2 is not called and the
                        // md5s collected so far are discarded.
                        return null;
                    }
                    
                    if (dc != null) {
                        uploadedSize += FileHelper.getFileSize(new File(strPath));
                        dc.onProgress((float)uploadedSize * 1.0f / totalSize);
                    }
                }
            }
            if (dc != null) {
                // An empty string signals completion because this path has no share URL to report.
                dc.onResult2("");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return exports;
    }

}
