/*
 * Gathers static file helpers: copying files or decrypting them through a renderer, extracting zip
 * archives, rewriting a text list and an XML file so asset paths become local names, and small
 * tasks such as deleting trees, writing .nomedia markers and reading a file into a string. Both
 * extractors check each output path with isInsideDirectory before creating it, extractZip doing so
 * through getRealFileName. Many methods print and swallow I/O errors, so failure shows only as a
 * false, empty or null result or as no output. unzipFile, extractZip, getFileSize and the XML and
 * list writers throw instead.
 */
package com.ralneza.waller.utils;

import android.text.TextUtils;
import android.util.Xml;

import com.magic.finger.wallpaper.BaseWallpaperRenderer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class FileHelper {

	/**
	 * Chunk size, in bytes, for the zip extraction loops; copyFileWithLog and readFileToString use
	 * their own literal 1024.
	 */
	public static final int BUFFER_SIZE = 1024;

	/**
	 * Decrypts inputFile into outputFile with render.decrypt(bytes, "aes"). It returns silently
	 * when either path is empty, render is null or the input does not exist, and then no output
	 * file is created. A null result from decrypt writes nothing for that chunk, and any exception
	 * is printed and swallowed.
	 */
	public static void decryptFile(String inputFile, String outputFile,
			BaseWallpaperRenderer render) {
		if (TextUtils.isEmpty(inputFile) || TextUtils.isEmpty(outputFile)
				|| render == null)
			return;

		InputStream input = null;
		OutputStream output = null;
		try {
			File file = new File(inputFile);
			if (file.exists()) {
				input = new FileInputStream(file);
				output = new FileOutputStream(outputFile);
				int size = input.available();
				byte[] tmpByte = new byte[size];
				// The buffer is sized from available(); for an empty file it has length 0, read
				// returns 0 and the loop is skipped.
				while (null != tmpByte && 0 < input.read(tmpByte)) {
					byte[] decrypted = render.decrypt(tmpByte, "aes");
					if (null != decrypted)
						output.write(decrypted);
				}
				// The finally block repeats these closes so the streams are also released when an
				// exception skips this point; a second close of a file stream has no effect.
				output.close();
				input.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(output);
			closeQuietly(input);
		}
	}

	/**
	 * Returns true only when the source exists and the copy ends without exception; an empty path,
	 * a missing source or an I/O error gives false. Example: an empty source yields a zero-length
	 * buffer, the loop never runs, and an empty destination is written with result true.
	 */
	public static boolean copyFile(String inputFile, String outFile) {
		boolean result = false;
		if (TextUtils.isEmpty(inputFile) || TextUtils.isEmpty(outFile))
			return result;

		InputStream input = null;
		OutputStream output = null;
		try {
			File file = new File(inputFile);
			if (file.exists()) {
				input = new FileInputStream(file);
				output = new FileOutputStream(outFile);
				int size = input.available();
				byte[] tmpByte = new byte[size];
				while (null != tmpByte && 0 < input.read(tmpByte)) {
					output.write(tmpByte);
				}
				output.close();
				input.close();
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(output);
			closeQuietly(input);
		}
		return result;
	}

	/**
	 * Copies in 1024-byte chunks, writing only the bytes each read returned, and logs the total
	 * through DebugLog. A missing source does nothing, errors are printed rather than thrown, and
	 * there is no success result.
	 */
	public static void copyFileWithLog(String sourceFilePath,
			String destinationFilePath) {
		InputStream inStream = null;
		FileOutputStream fs = null;
		try {
			int bytesum = 0;
			int byteread = 0;
			File oldfile = new File(sourceFilePath);
			if (oldfile.exists()) { // 文件存在时
				inStream = new FileInputStream(sourceFilePath); // 读入原文件
				fs = new FileOutputStream(destinationFilePath);
				byte[] buffer = new byte[1024];
				while ((byteread = inStream.read(buffer)) != -1) {
					bytesum += byteread; // 字节数 文件大小
					fs.write(buffer, 0, byteread);
				}
				DebugLog.logDebug("---------filecopy.length=" + bytesum);
				fs.flush();
				fs.close();
				inStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(fs);
			closeQuietly(inStream);
		}
	}

	/**
	 * Extracts every entry of the zip at inputFile under outputPath, then deletes the archive.
	 * Exceptions reach the caller, and because the deletion comes after the try block, a failed
	 * extraction leaves the archive in place.
	 */
	public static void unzipFile(String inputFile, String outputPath)
			throws Exception {
		InputStream is;
		ZipInputStream zis;
		File folder;
		is = new FileInputStream(inputFile);
		zis = new ZipInputStream(is);
		folder = new File(outputPath);
		// The .nomedia marker is added only when this call creates the folder.
		if (!folder.exists()) {
			folder.mkdirs();
			ensureNoMediaFile(outputPath);
		}
		ZipEntry ze;
		String filename;
		FileOutputStream fout = null;
		try {
		while ((ze = zis.getNextEntry()) != null) {
			filename = ze.getName();
			if (ze.isDirectory()) {
				// ZipEntry.isDirectory means the name ends with "/", so the last character is
				// dropped: "pack/img/" becomes "pack/img".
				String temp = filename
						.substring(0, filename.length() - 1);
				File dirEntity = new File(outputPath + File.separator + temp);
				// Directories whose canonical path would fall outside outputPath, such as names
				// containing "..", are not created.
				if (isInsideDirectory(folder, dirEntity)) {
					dirEntity.mkdirs();
				}
				continue;
			}
			// Any name beginning with "data" gets a data folder under outputPath before its file
			// is written.
			if (filename.startsWith("data")) {
				File dataFolder = new File(outputPath + File.separator
						+ "data");
				if (dataFolder.exists() == false) {
					dataFolder.mkdirs();
				}
			}
			File fileEntity = new File(outputPath + File.separator + filename);
			// A file entry that escapes outputPath is skipped and its bytes are never read.
			if (!isInsideDirectory(folder, fileEntity)) {
				continue;
			}
			fileEntity.createNewFile();
			fout = new FileOutputStream(fileEntity);

			byte[] buffer = new byte[BUFFER_SIZE];
			int len;
			// zis.read returns -1 at the end of the current entry, not of the archive, so this
			// loop copies exactly one entry.
			while ((len = zis.read(buffer)) != -1) {
				fout.write(buffer, 0, len);
				fout.flush();
			}
			// fout is reused for every entry, so the finally block closes only the last one, which
			// covers a failure partway through an entry.
			fout.close();
		}
		zis.close();
		} finally {
			closeQuietly(fout);
			closeQuietly(zis);
		}

		File packFile = new File(inputFile);
		if (packFile.exists()) {
			packFile.delete();
		}
	}

	/**
	 * 
	 * 解压文件
	 * 
	 * @param zipFile
	 *            输入zip文件
	 * 
	 * @throws IOException
	 * 
	 */

	public static String extractZip(File zipFile, String outputDirectory)
			throws IOException {
		// Returns null without opening the archive when outputDirectory is empty. Otherwise it
		// returns the name of the first directory entry met, trailing "/" included, or an empty
		// string when the archive has none.
		if (TextUtils.isEmpty(outputDirectory)) {
			return null;
		}

		String baseName = "";
		int cnt = 0;

		ZipEntry entry;
		ZipFile zipOut = new ZipFile(zipFile);

		Enumeration<?> entries = zipOut.entries();
		byte data[] = new byte[BUFFER_SIZE];
		File destFile;
		try {
		while (entries.hasMoreElements()) {
			entry = (ZipEntry) entries.nextElement();
			if (entry.isDirectory()) {
				// 一般来讲压缩文件中的第一个entry是他的根目录
				if (cnt == 0) {
					baseName = entry.getName();
					cnt += 1;
				}

				// outputDirectory is joined to the entry name with no separator, so it must end
				// with one: "/out/" plus "pack/" gives "/out/pack/".
				final String strName = outputDirectory + entry.getName();
				// Turns the name's characters back into ISO-8859-1 bytes and decodes those as
				// GB2312, so a name whose GB2312 bytes were read as Latin-1 regains its GB2312
				// text.
				String name = new String(strName.getBytes("8859_1"), "GB2312");
				destFile = new File(name);
				if (isInsideDirectory(new File(outputDirectory), destFile)) {
					// mkdir creates only the last level, so a nested folder appears only if its
					// parent already exists or came from an earlier entry.
					destFile.mkdir();
				}
				continue;
			}
			String fileName = "";
			// Math.max keeps the end index at 0 when the name has no "/", which leaves parentdir
			// empty. For "pack/thumbnail/a.png", parentdir is "pack/thumbnail", parentshort is
			// "thumbnail", and fileName becomes "pack/thumbnail/a".
			String parentdir = entry.getName().substring(0,
					Math.max(0, entry.getName().lastIndexOf("/")));
			String parentshort = parentdir.substring(
					parentdir.lastIndexOf("/") + 1, parentdir.length());
			if ((entry.getName().endsWith(".png") && parentshort
					.equals("thumbnail"))
					|| (entry.getName().endsWith(".png") && parentshort
							.equals("wholesource"))) {
				fileName = entry.getName().substring(0,
						entry.getName().lastIndexOf("."));
			} else {
				fileName = entry.getName();
			}
			// getRealFileName creates the parent folders and returns null for a name that resolves
			// outside outputDirectory, so that entry is skipped.
			if ((destFile = getRealFileName(outputDirectory, fileName)) == null)
				continue;

			OutputStream out = null;
			InputStream in = null;
			// An error on one entry is printed, and extraction goes on with the next entry.
			try {

				destFile.createNewFile();

				out = new BufferedOutputStream(
						new FileOutputStream(destFile));

				in = new BufferedInputStream(
						zipOut.getInputStream(entry));

				int count;

				while ((count = in.read(data, 0, BUFFER_SIZE)) != -1) {
					out.write(data, 0, count);
				}
				in.close();
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeQuietly(in);
				closeQuietly(out);
			}

		}
		} finally {
			// Closes the archive even when an exception leaves the loop.
			zipOut.close();
		}

		DebugLog.logInfo("FileHelper.upZipFile, finish ssssssssssssssssssss");
		return baseName;
	}

	/**
	 * Maps a "/"-separated entry name to a File under baseDir, decoding each part from ISO-8859-1
	 * bytes as GB2312, and creates the parent folders. It returns null for an empty argument or a
	 * result outside baseDir. Example: baseDir "/out" and "a/b/c.txt" give the parent "/out/a/b",
	 * created if missing, and the File "/out/a/b/c.txt".
	 */
	public static File getRealFileName(String baseDir, String absFileName) {
		if (TextUtils.isEmpty(baseDir) || TextUtils.isEmpty(absFileName)) {
			return null;
		}

		String[] dirs = absFileName.split("/");
		File ret = new File(baseDir);
		File substr = null;
		// split drops trailing empty strings, so a name such as "/" gives no parts and baseDir
		// itself is returned.
		if (dirs.length > 0) {
			for (int i = 0; i < dirs.length - 1; i++) {
				String tmp = dirs[i];
				try {
					tmp = new String(tmp.getBytes("8859_1"), "GB2312");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				ret = new File(ret, tmp);
			}
			DebugLog.logInfo("FileHelper-----getRealFileName 1ret = " + ret);
			// If decoding fails, the undecoded last part built here is kept.
			substr = new File(ret, dirs[dirs.length - 1]);
			try {
				String filename = dirs[dirs.length - 1];
				filename = new String(filename.getBytes("8859_1"), "GB2312");
				substr = new File(ret, filename);
				DebugLog.logInfo("FileHelper.getRealFileName,  substr = "
						+ filename);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The check runs before mkdirs, so no folder is made for a name that escapes baseDir.
			if (!isInsideDirectory(new File(baseDir), substr)) {
				return null;
			}
			if (!ret.exists())
				ret.mkdirs();
			DebugLog.logInfo("FileHelper-----getRealFileName 2ret = " + substr);
			ret = substr;
		}
		return ret;
	}

	/**
	 * Compares canonical paths, which resolve ".", ".." and symbolic links. Appending the
	 * separator stops a sibling such as "/out2/x" from matching the base "/out". An IOException
	 * while resolving either path counts as outside.
	 */
	private static boolean isInsideDirectory(File baseDir, File target) {
		try {
			String base = baseDir.getCanonicalPath();
			String path = target.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base
					+ File.separator;
			return path.equals(base) || path.startsWith(prefix);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Ignores null and prints, rather than throws, a close failure, so it can follow an explicit
	 * close in a finally block.
	 */
	public static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes the bytes with the platform default charset. An empty path, a missing file or a read
	 * error all give an empty string, just as an empty file does.
	 */
	public static String readFileToString(String filePath) {

		if (TextUtils.isEmpty(filePath))
			return "";
		File file = new File(filePath);
		if (!file.exists())
			return "";
		FileInputStream fis = null;
		ByteArrayOutputStream baos = null;
		byte[] buffer = new byte[1024];
		try {
			fis = new FileInputStream(filePath);
			baos = new ByteArrayOutputStream();
			int len;
			while ((len = fis.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			baos.flush();
			return new String(baos.toByteArray());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (null != baos) {
					baos.close();
				}
				if (null != fis) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * Deletes depth-first because File.delete removes only empty directories. When listFiles
	 * returns null, deleting the directory is still tried. The argument must not be null.
	 */
	public static void deleteRecursively(File theParentFile) {
		if (theParentFile.exists()) {
			if (theParentFile.isFile()) {
				theParentFile.delete();
			} else if (theParentFile.isDirectory()) {
				File files[] = theParentFile.listFiles();
				if (files == null || files.length == 0) {
					theParentFile.delete();
				} else {
					for (int i = 0; i < files.length; i++) {
						File file = files[i];
						deleteRecursively(file);
					}
					theParentFile.delete();
				}
			}
		}
	}

	/**
	 * Returns what available() reports for a freshly opened stream of the file; a null or missing
	 * file logs an error and returns 0.
	 */
	public static long getFileSize(File file) throws Exception {
		long size = 0;
		FileInputStream fis = null;
		if (file != null && file.exists()) {
			fis = new FileInputStream(file);
			size = fis.available();
			fis.close();
		} else {
			DebugLog.logError("UploadProductRequest ******* "
					+ "file does not exsit");
		}
		return size;
	}

	/**
	 * Writes a UTF-8 document declared standalone, with an app root holding one wallpaperName
	 * element and line separators between the tags. It then flushes and closes output, so the
	 * caller cannot use that stream afterwards. Example: "Sea" gives an app element containing
	 * wallpaperName with the text Sea.
	 */
	public static void writeWallpaperXml(String wallpaperName,
			OutputStream output) throws Exception {
		XmlSerializer xmlSerializer = Xml.newSerializer();
		xmlSerializer.setOutput(output, "UTF-8");
		xmlSerializer.startDocument("UTF-8", true);
		String lineSeparator = System.getProperty("line.separator");
		writeText(xmlSerializer, lineSeparator);

		xmlSerializer.startTag(null, "app");
		writeText(xmlSerializer, lineSeparator);

		xmlSerializer.startTag(null, "wallpaperName");
		xmlSerializer.text(wallpaperName);
		xmlSerializer.endTag(null, "wallpaperName");
		writeText(xmlSerializer, lineSeparator);

		xmlSerializer.endTag(null, "app");
		xmlSerializer.endDocument();

		output.flush();
		output.close();
	}

	/**
	 * Prints an IOException and goes on, so a failed separator does not stop the document.
	 */
	private static void writeText(XmlSerializer xmlSerializer, String text) {
		try {
			xmlSerializer.text(text);
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * Collects the asset paths named in a text list, replaces them in the text with bare file
	 * names and writes the result back over filePath. The returned list holds the quoted VIDEO
	 * paths in line order, then the items of the first bracketed block. When the file cannot be
	 * opened, the text stays empty and an empty file is written at filePath.
	 */
	public static ArrayList<String> parseWallpaperList(String filePath)
			throws Exception {
		ArrayList<String> assetList = new ArrayList<String>();
		String str = "";
		File file = new File(filePath);
		FileInputStream fs = null;
		BufferedReader br = null;
		try {
			fs = new FileInputStream(file);
			if (fs != null) {
				InputStreamReader reader = new InputStreamReader(fs);
				br = new BufferedReader(reader);
				String line;
				while ((line = br.readLine()) != null) {
					// keep only the file name of VIDEO paths
					if (line.contains("VIDEO")) {
						// Takes the text between the first and last double quote: for VIDEO
						// "media/clip.mp4" the list gets media/clip.mp4 and the line becomes VIDEO
						// "clip.mp4".
						String vstr = line.substring(line.indexOf("\"") + 1,
								line.lastIndexOf("\""));
						assetList.add(vstr);
						line = line.replace(vstr, vstr.substring(vstr
								.lastIndexOf("/") + 1));
					}
					// Each line is rejoined with "\n", whatever separator the file used.
					str = str + line + "\n";
				}
				reader.close();
				br.close();
				fs.close();
				// startPos is 0 without "[" and endPos is -1 without "]", so the test below skips
				// both cases; "[]" gives equal positions and is skipped too.
				int startPos = str.indexOf("[") + 1;
				int endPos = str.indexOf("]");
				if (endPos > startPos) {
					String tstr = str.substring(startPos, endPos);
					String[] sourceStrArray = tstr.split(",");
					for (String sResource : sourceStrArray) {
						// Each item is trimmed and loses its first and last character, its quotes. Then it is
						// replaced in the text by its file name with a ".gpj" extension. For
						// example, "img/a.jpg" becomes a.gpj.
						sResource = sResource.trim();
						sResource = sResource.substring(1,
								sResource.length() - 1);
						assetList.add(sResource);
						String tmpStr = sResource.substring(sResource
								.lastIndexOf("/") + 1);
						if (tmpStr.lastIndexOf(".") >= 0) tmpStr = tmpStr.substring(0, tmpStr.lastIndexOf("."));
						tmpStr += ".gpj";
						// replace changes every occurrence in the whole text, including any inside
						// VIDEO lines.
						str = str.replace(sResource, tmpStr);
					}
				}
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} finally {
			closeQuietly(br);
			closeQuietly(fs);
		}
		writeTextFile(filePath, str);
		return assetList;
	}

	/**
	 * Overwrites the file with the platform default charset after setWritable(true); write errors
	 * are thrown to the caller.
	 */
	private static void writeTextFile(String filePath, String str)
			throws Exception {
		File file = new File(filePath);
		file.setWritable(true);
		FileWriter wf = new FileWriter(filePath, false);
		BufferedWriter bw = new BufferedWriter(wf);
		bw.write(str);
		bw.close();
		wf.close();
	}

	/**
	 * Parses filePath as XML and collects the non-empty url attribute of each Asset element in
	 * document order. It gives each such element a src attribute made of the url's last folder and
	 * file name, then saves the document back over filePath in UTF-8. Example: url "a/b/dir/f.jpg"
	 * gives subfix "/f.jpg", newsrc "dir" and src "dir/f.jpg".
	 */
	public static ArrayList<String> parseAssetUrls(String filePath)
			throws Exception {
		ArrayList<String> assetList = new ArrayList<String>();
		File file = new File(filePath);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.parse(file);

		NodeList nodeList = doc.getElementsByTagName("Asset");
		for (int i = 0; i < nodeList.getLength(); i++) {
			Element element = (Element) nodeList.item(i);
			String srcUrl = element.getAttribute("url");
			if (srcUrl != null && !srcUrl.isEmpty() && srcUrl.length() > 0) {
				assetList.add(srcUrl);
				String subfix = srcUrl.substring(srcUrl.lastIndexOf("/"));
				String tmp = srcUrl.substring(0, srcUrl.lastIndexOf("/"));
				String newsrc = tmp.substring(tmp.lastIndexOf("/") + 1);
				element.setAttribute("src", newsrc + subfix);
			}
		}

		Transformer transformer = TransformerFactory.newInstance()
				.newTransformer();
		DOMSource source = new DOMSource(doc);
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		// The stream opens only after parsing has finished, so the file has been read in full
		// before it is overwritten; the finally closes it even when transform fails.
		FileOutputStream fos = new FileOutputStream(filePath);
		try {
			StreamResult result = new StreamResult(fos);
			transformer.transform(source, result);
		} finally {
			fos.close();
		}
		return assetList;
	}

	/**
	 * Makes sure dirPath exists and holds an empty ".nomedia" file, which Android's media scanner
	 * treats as a sign to skip the folder. Each branch creates the marker only when it is missing,
	 * and a creation error is printed, not thrown.
	 */
	public static void ensureNoMediaFile(String dirPath) {
		String noMediaName = dirPath + File.separator + ".nomedia";
		File noMediaFolder = new File(dirPath);
		File noMedia = new File(noMediaName);
		if (!noMediaFolder.exists()) {
			noMediaFolder.mkdirs();
			if (!noMedia.exists()) {
				try {
					noMedia.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			if (!noMedia.exists()) {
				try {
					noMedia.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Creates dirPath if needed, then deletes its direct children. File.delete does not remove a
	 * non-empty folder, so a subfolder with contents stays, and delete results are not checked.
	 */
	public static void clearDirectory(String dirPath) {

		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		File[] files = dir.listFiles();
		if (files.length > 0) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
