/*
 * Packs a wallpaper project directory into an output directory. It reads the list of asset folders
 * from the project's config.cfg, builds scene.xml from a fixed scene template plus one Asset
 * element per folder, and writes an assets.json that names scene.xml as its entry. It then copies
 * the thumbnails, the shared files and each asset's source folder, and finally writes app.xml.
 * packProject is the only public entry and runs the private steps in that fixed order, because
 * copyAssets walks the document that writeSceneXml built from assetDirs. The single instance keeps
 * assetDirs and document between calls, so each packProject call replaces the previous call's
 * state.
 */
package com.ralneza.waller.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.StringReader;
import java.util.ArrayList;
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

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ScenePackager {
	private List<String> assetDirs = new ArrayList<String>();
	private Document document = null;

	private ScenePackager() {
	}

	/**
	 * Returns false as soon as either directory is missing, config.cfg cannot be loaded, or
	 * scene.xml or assets.json cannot be written; app is the text handed to
	 * FileHelper.writeWallpaperXml to produce app.xml.
	 */
	public boolean packProject(String projDir, String destDir, String app) {
		File proj = new File (projDir);
		if(!proj.exists() || !proj.isDirectory()) return false;		
		File dest = new File(destDir);
		if(!dest.exists() || !dest.isDirectory()) return false;
		if(!loadAssetDirs(projDir)) return false;
		if(!writeSceneXml(projDir, destDir)) return false;
		if(!writeAssetsJson(projDir, destDir)) return false;
		// app.xml is written even when copying the assets fails
		copyAssets(projDir, destDir);
		try {
			File appXml = new File (destDir + "/app.xml");
			if(!appXml.exists()) appXml.createNewFile();
			FileHelper.writeWallpaperXml(app, new FileOutputStream(appXml));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * config.cfg holds Base64 text of a Java-serialized List<String> of asset folder paths; a
	 * missing file, empty text, or any decoding or deserialization error yields false.
	 */
	private boolean loadAssetDirs(String projDir){
		boolean isCfgExist = false;
		ByteArrayInputStream dis = null;
		ObjectInputStream oi = null;
		try{
			String path = projDir + File.separator + "config.cfg";
			File file = new File(path);
			if(file.exists()){
				FileInputStream fis = new FileInputStream(file);
				byte[] fileData = new byte[(int)file.length()];
				fis.read(fileData);
				fis.close();

				String s2 = new String(fileData);//OK for base 64 content
				if(s2.isEmpty()) return false;
				fileData = Base64.decode(s2, Base64.DEFAULT);
				dis = new ByteArrayInputStream(fileData);
				// Only ArrayList and String may be resolved during deserialization; any other
				// class raises InvalidClassException, which the catch below turns into a false
				// result.
				oi = new ObjectInputStream(dis) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc)
							throws IOException, ClassNotFoundException {
						String name = desc.getName();
						if (!ArrayList.class.getName().equals(name)
								&& !String.class.getName().equals(name)) {
							throw new InvalidClassException(name, "Unexpected class in config.cfg");
						}
						return super.resolveClass(desc);
					}
				};
				this.assetDirs = (List<String>) oi.readObject();
				isCfgExist = true;
			}
		}catch(Exception e) {
			e.printStackTrace();
			isCfgExist = false;
		}finally{  
		    try  
		    {  
		        if (oi != null)  
		            oi.close();  
		        if (dis != null)  
		            dis.close();  
		    }  
		    catch (IOException e) {e.printStackTrace();}
		} 
		return isCfgExist;
	}
	
	/**
	 * Serializes the DOM as UTF-8 text with two-space indentation; a transformer error is printed
	 * and the result stays an empty string.
	 */
	private String documentToString(Document doc) {
		String xmlAttrStr = "";
		TransformerFactory factory=TransformerFactory.newInstance(); 
		Transformer transformer;
		try {
			// Marking the document standalone keeps standalone="no" out of the XML declaration.
			doc.setXmlStandalone(true);
			transformer = factory.newTransformer();  
			DOMSource domSource = new DOMSource(doc); 
			transformer.setOutputProperty(OutputKeys.ENCODING,"utf-8");  
			transformer.setOutputProperty(OutputKeys.INDENT,"yes");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");  

			ByteArrayOutputStream out = new ByteArrayOutputStream() ;  
			StreamResult xmlResult=new StreamResult(out); 
			transformer.transform(domSource, xmlResult); 

			xmlAttrStr = out.toString(); 
		} catch (TransformerConfigurationException e) { 
			System.out.println(e.getMessage());

		} catch (IllegalArgumentException e) {  
			System.out.println(e.getMessage()); 

		} catch (TransformerException e) {  
			System.out.println(e.getMessage()); 
		} 

		return xmlAttrStr;  
	}
	/**
	 * The template's root Assets element holds one Asset that wraps the scene, camera and
	 * viewport, and each folder adds a sibling Asset. Folder entries are appended directly to
	 * projDir and start with a separator, which substring(1) strips for src: for "/fish" the code
	 * reads projDir + "/fish/assets.json" and writes src="fish".
	 */
	private boolean writeSceneXml(String projDir, String destDir) {
		boolean rc = false;
		String sceneDefaultXml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<Assets>"
				+ "<Asset>"
				+ "<Scene name=\"scene1\" clear_depth=\"1.0\" >"
				+ "<Camera name=\"camera1\" width=\"1\" height=\"1\" auto_screen_size=\"true\" />"
				+"<RenderTarget width=\"1\" height=\"1\" name=\"111\">"
				+ "<Viewport name=\"main_viewport\" camera=\"camera1\" background_color=\"1.0 0.0 0.0 1.0\" left=\"0\" top=\"0\" width=\"1\" height=\"1\"/>"
				+ "</RenderTarget>"
				+ "</Scene>"
				+"</Asset>"
				+"</Assets>";
		try {
			DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();  
			DocumentBuilder db=dbf.newDocumentBuilder();  
			StringReader sr=new StringReader(sceneDefaultXml);  
			document=db.parse(new InputSource(sr));  
			Element rootElm = document.getDocumentElement();
			for(String dir : assetDirs){
				String fullPath = projDir + dir;
				String cfgPath = fullPath + File.separator + "assets.json";
				File file = new File(cfgPath);
				if(file.exists()){
					//read assets.json
					FileInputStream fis = new FileInputStream(file);
					byte[] fileData = new byte[(int)file.length()];
					fis.read(fileData);
					fis.close();
					String str = new String(fileData);
					// resource_id and resource_type must both be present, or getString throws and
					// the whole scene.xml write fails.
					JSONObject jsonData = new JSONObject(str);
					String id = jsonData.getString("resource_id");
					String type = jsonData.getString("resource_type");
					String src = dir.substring(1);
					//create asset elements by id, type, version, src
					Element leaf = document.createElement("Asset");
					leaf.setAttribute("id", id);
					leaf.setAttribute("type", type);
					leaf.setAttribute("src", src);
					leaf.setAttribute("version", "1");
					rootElm.appendChild(leaf);
				}else if(dir.contains("bgSceneRes")){
					Element leaf = document.createElement("Asset");
					leaf.setAttribute("id", "429911");
					leaf.setAttribute("type", "0");
					leaf.setAttribute("src", "background/transBackground");
					leaf.setAttribute("version", "1");
					rootElm.appendChild(leaf);
				}
			}
			String str = documentToString(document);
			String destSceneXml = destDir + File.separator + "scene.xml";
			File scenePath = new File(destSceneXml);
			FileOutputStream fout = new FileOutputStream(scenePath);
			fout.write(str.getBytes());
			fout.close();
			rc = true;
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return rc;
	}
	
	/**
	 * Writes a fixed JSON object whose entry list names scene.xml.
	 */
	private boolean writeAssetsJson(String projDir, String destDir) {
		boolean rc = false;
		try {
			String cfgFile = "{\"entry\" : [\"scene.xml\"]}";
			String destSceneXml = destDir + File.separator + "assets.json";
			File cfgPath = new File(destSceneXml);
			FileOutputStream fout = new FileOutputStream(cfgPath);
			fout.write(cfgFile.getBytes());
			fout.close();
			rc = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rc;
	}
	
	/**
	 * Stops at the first failed copy and returns false. Asset folders are copied from
	 * MagicFingerResources.WHOLE_SOURCE_DIR + src into destDir/src, so writeSceneXml must already
	 * have built document.
	 */
	private boolean copyAssets(String projDir, String destDir) {
		boolean rc = false;
		String thumbnailDir = projDir + File.separator + "thumbnil";
		String thumbnailDestDir = destDir + File.separator + "thumbnil";
		rc = FileHelper.copyFile(thumbnailDir, thumbnailDestDir);
		if(!rc) return rc;
		String sharedDir = projDir + File.separator + "shared";
		String sharedDestDir = destDir + File.separator + "shared";
		rc = DisplayUtils.copyDirectory(sharedDir, sharedDestDir);
		if(!rc) return rc;
		NodeList assetNode = this.document.getElementsByTagName("Asset");
		if(assetNode == null || assetNode.getLength() == 0) return false;
	    int rowCnt = assetNode.getLength(); 
	    for(int i = 0; i<rowCnt; i++){
	    	Element elm = (Element) assetNode.item(i);
	    	String id = elm.getAttribute("id");
	    	String src = elm.getAttribute("src");
	    	// The template's Asset has no id attribute, so getAttribute returns an empty string
	    	// and it is skipped; only the Asset elements added per folder are copied.
	    	if(!TextUtils.isEmpty(id)){
	    		rc = DisplayUtils.copyDirectory(MagicFingerResources.WHOLE_SOURCE_DIR + src, destDir + File.separator + src);
	    		if(!rc) return false;
	    	}
	    }
		return true;
	}
	
	private static ScenePackager instance = null;

	/**
	 * Creates the instance lazily, without synchronization.
	 */
	public static ScenePackager getInstance() {
		if (instance == null) {
			instance = new ScenePackager();
		}
		return instance;
	}
}
