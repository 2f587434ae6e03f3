/*
 * Static Android utilities for a game. They cover package queries (installed apps, label, version,
 * meta-data, signing key hash), launching other apps and the store listing, an MD5 device id,
 * small private-file reads and writes, and zip extraction confined to a target folder.
 * isUpdateFoldByNewVersion combines readFromFile, writeToFile and the version code to remember the
 * last seen version. exportGameFiles and importGameFiles move files between the app's files
 * directory and external storage through Helper_File. A SharedPreferences counter limits the
 * import to one successful run.
 */
package com.bravavo.game.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class Helper
{
	/**
	 * 检查是否安装了某应用
	 * 
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static boolean isAvilibleApp(Context context, String packageName)
	{
		final PackageManager packageManager = context.getPackageManager();
		// Scans every installed package with a case-insensitive match, so "Com.Example.App"
		// matches "com.example.app"; the loop stops at the first hit.
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		boolean flag = false;
		for (int i = 0; i < pinfo.size(); i++)
		{
			if (pinfo.get(i).packageName.equalsIgnoreCase(packageName)){
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * Starts the explicit activity only when isAvilibleApp finds the package and otherwise does
	 * nothing. ComponentName needs activityName as a fully qualified class name.
	 */
	public static void runApp(Context context, String packageName, String activityName)
	{
		if (isAvilibleApp(context, packageName))
		{
			Intent i = new Intent();
			ComponentName cn = new ComponentName(packageName, activityName);
			i.setComponent(cn);
			context.startActivity(i);
		}
	}

	/**
	 * Returns "" for a null activity; otherwise returns the application label from the
	 * PackageManager, cast to String.
	 */
	public static String getAppName(Activity context)
	{
		if (context == null)
			return "";

		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try
		{
			packageManager = context.getApplicationContext().getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			applicationInfo = null;
		}

		String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);

		return applicationName;
	}

	/**
	 * Reads a string from the application-level manifest meta-data. The result is "" when the key
	 * is absent or the lookup fails, and null when the key holds a non-string value, because
	 * Bundle.getString returns null for other types.
	 */
	public static String getMetaData(Activity context, String strKey)
	{
		String strValue = "";
		try
		{
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (appInfo != null && appInfo.metaData != null && appInfo.metaData.containsKey(strKey))
				strValue = appInfo.metaData.getString(strKey);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return strValue;
	}

	/**
	 * Same lookup as getMetaData, but it reads the meta-data of this activity's own manifest
	 * entry, found through getComponentName.
	 */
	public static String getMetaData_Activity(Activity context, String strKey)
	{
		String strValue = "";
		try
		{
			ActivityInfo appInfo = context.getPackageManager().getActivityInfo(context.getComponentName(), PackageManager.GET_META_DATA);
			if (appInfo != null && appInfo.metaData != null && appInfo.metaData.containsKey(strKey))
				strValue = appInfo.metaData.getString(strKey);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return strValue;
	}

	/**
	 * Hashes the Wi-Fi MAC address with MD5 and returns 32 uppercase hex characters. When the MAC
	 * is null or empty, it hashes the telephony device id instead.
	 */
	public static String getUniqueID(Activity context)
	{
		String m_szWLANMAC;
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		m_szWLANMAC = wm.getConnectionInfo().getMacAddress();

		if (m_szWLANMAC == null || m_szWLANMAC.equals(""))
		{
			TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			m_szWLANMAC = TelephonyMgr.getDeviceId();
		}

		// 转换成MD5
		MessageDigest m = null;
		try
		{
			m = MessageDigest.getInstance("MD5");
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		// The string length is used as the byte count, which equals the getBytes length only when
		// every character encodes to a single byte, as with MAC or numeric id text.
		m.update(m_szWLANMAC.getBytes(), 0, m_szWLANMAC.length());
		byte[] p_md5Data = m.digest();// 转换成MD5

		// 转化为16进制
		String szUniqueID = new String();
		// Each of the 16 digest bytes becomes two hex digits: byte -1 masks to 255 and gives "ff",
		// and byte 10 gives "0" then "a".
		for (int i = 0; i < p_md5Data.length; i++)
		{
			int b = (0xFF & p_md5Data[i]);
			// 若是本来是16进制的形，如8E变成了负数，则转化为int类型时会变成 FFFFFF8E
			// 所以要 0xFF 去掉高位
			if (b <= 0xF) // 若果是一位的话，补0，因为（ 如果将10进制08，变为16进制，会变成8，
				// 所以如果是1时，要变为0x01,即0x0*）
				szUniqueID += "0";
			szUniqueID += Integer.toHexString(b); // 16进制
		} // for循环结束

		szUniqueID = szUniqueID.toUpperCase();

		return szUniqueID;
	}

	public static void doReview_googlePlay(Activity gameActivity)
	{
		String pkgName = gameActivity.getPackageName();
		Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + pkgName);
		boolean gpResult = false;
		Intent launchIntent = gameActivity.getPackageManager().getLaunchIntentForPackage("com.android.vending");
		if (null != launchIntent)
		{
			Intent storeIntent = new Intent(Intent.ACTION_VIEW, uri);
			storeIntent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
			storeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			gameActivity.startActivity(storeIntent);
			gpResult = true;
		}

		if (!gpResult)
		{
			Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName));
			storeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try
			{
				gameActivity.startActivity(storeIntent);
			}
			catch (ActivityNotFoundException e)
			{
				// If no app handles the http URL either, ActivityNotFoundException propagates to
				// the caller.
				gameActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		}
	}

	/**
	 * Logs the SHA-1 digest of each signing certificate in Base64. With several signatures only
	 * the last hash is returned; the result is "" when the lookup fails. Base64.DEFAULT ends the
	 * string with a newline.
	 */
	public static String echo_hashKey(Activity activity)
	{
		String strRet = "";
		try
		{
			PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures)
			{
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				strRet = Base64.encodeToString(md.digest(), Base64.DEFAULT);
				Log.d("KeyHash:", strRet);
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.d("KeyHash:", e.toString());
		}
		catch (NoSuchAlgorithmException e)
		{
			Log.d("KeyHash:", e.toString());
		}

		return strRet;
	}

	/**
	 * 获取当前应用版本
	 * 
	 * @param context
	 * @return
	 */
	public static String getAppVersion(Activity context)
	{
		// Returns versionName, or "0.0" when the package lookup fails.
		PackageManager pm = context.getPackageManager();
		String strRet = "0.0";
		try
		{
			PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), 0);
			strRet = pinfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		return strRet;
	}

	public static int getAppVersionCode(Activity context)
	{
		// Returns versionCode, or 0 when the package lookup fails.
		PackageManager pm = context.getPackageManager();
		int nRet = 0;
		try
		{
			PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), 0);
			nRet = pinfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		return nRet;
	}

	/**
	 * Replaces the whole content of a file in the app's private storage, since MODE_PRIVATE does
	 * not append. strPath must be a bare file name, because openFileOutput rejects path
	 * separators.
	 */
	public static void writeToFile(Activity context, String strPath, String data)
	{
		try
		{
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(strPath, Context.MODE_PRIVATE));
			outputStreamWriter.write(data);
			outputStreamWriter.close();
		}
		catch (IOException e)
		{
			Log.e("Main", "File write failed: " + e.toString());
		}
	}

	/**
	 * Joins the lines without their line breaks, so a file holding "1\n2" comes back as "12". A
	 * missing or unreadable file yields "".
	 */
	public static String readFromFile(Activity context, String strPath)
	{
		String ret = "";

		try
		{
			InputStream inputStream = context.openFileInput(strPath);

			if (inputStream != null)
			{
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				String receiveString = "";
				StringBuilder stringBuilder = new StringBuilder();

				while ((receiveString = bufferedReader.readLine()) != null)
					stringBuilder.append(receiveString);

				inputStream.close();
				ret = stringBuilder.toString();
			}
		}
		catch (FileNotFoundException e)
		{
			Log.e("Main", "File not found: " + e.toString());
		}
		catch (IOException e)
		{
			Log.e("Main", "Can not read file: " + e.toString());
		}

		return ret;
	}

	/**
	 * 判断当前版本与文件记录版本号，并确定是否需要删掉本地文件夹
	 * 
	 * @param context
	 * @param versionFileName
	 * @return
	 */
	public static boolean isUpdateFoldByNewVersion(Activity context, String versionFileName)
	{
		PackageManager pm = context.getPackageManager();
		// Stays 1 when the package lookup fails.
		int nVersionCode = 1;
		try
		{
			PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), 0);
			nVersionCode = pinfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		boolean bIsDel = false;

		String vInfo = readFromFile(context, versionFileName);
		// A missing file or an older stored code returns true and writes the current code. For
		// example, stored "3" with versionCode 4 returns true and the file becomes "4", while
		// stored "4" returns false. A non-numeric file throws NumberFormatException.
		if ("".equals(vInfo) || Integer.parseInt(vInfo) < nVersionCode)
		{
			bIsDel = true;
			writeToFile(context, versionFileName, "" + nVersionCode);
		}

		return bIsDel;
	}

	/**
	 * Depth-first: each child is deleted first and the method returns false at the first failure;
	 * the now-empty directory, or a plain file, is deleted last.
	 */
	public static boolean deleteDir(File dir)
	{
		if (dir.isDirectory())
		{
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++)
			{
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success)
				{
					return false;
				}
			}
		}

		// 目录此时为空，可以删除
		return dir.delete();
	}

	/**
	 * Extracts every entry of the stream under folderPath. folderPath must end with a separator,
	 * because entry names are appended to it directly. Each name is re-encoded as ISO-8859-1 bytes
	 * and decoded with strCharset, and entryFileInFolder throws ZipException for any target
	 * outside folderPath. The caller owns zis and closes it.
	 */
	static public void unZipFile(ZipInputStream zis, String folderPath, String strCharset) throws IOException, FileNotFoundException, ZipException
	{
		ZipEntry ze;

		byte[] buf = new byte[1024];
		while ((ze = zis.getNextEntry()) != null)
		{
			if (ze.isDirectory())
			{
				Log.d("upZipFile", "getName() = " + ze.getName());

				String dirstr = folderPath + ze.getName();
				String str = new String(dirstr.getBytes("8859_1"), strCharset);
				Log.d("upZipFile", "str = " + str);
				File f = entryFileInFolder(folderPath, str);
				// mkdir creates only the last level, so a directory entry whose parent is not
				// created yet stays missing here.
				f.mkdir();
			}
			else
			{
				Log.d("upZipFile", "Name() = " + ze.getName());

				File of = entryFileInFolder(folderPath, folderPath + new String(ze.getName().getBytes("8859_1"), strCharset));
				// Creating all missing parents lets file entries extract even when their directory
				// entries are absent or come later.
				of.getParentFile().mkdirs();
				OutputStream os = new BufferedOutputStream(new FileOutputStream(of));
				int readLen = 0;
				// read returns -1 at the end of the current entry, not of the whole stream, so the
				// next getNextEntry call continues with the following entry.
				while ((readLen = zis.read(buf, 0, 1024)) != -1)
					os.write(buf, 0, readLen);

				os.close();
			}
		}

		Log.d("upZipFile", "finish");
	}

	/**
	 * Canonicalizes both paths, which resolves "..", and accepts the entry only if it equals the
	 * base or starts with the base plus a separator. With base /data/out, the entry /data/out/../x
	 * resolves to /data/x and is rejected. The separator also keeps a sibling like /data/out2 from
	 * passing the prefix test.
	 */
	private static File entryFileInFolder(String folderPath, String entryPath) throws IOException
	{
		File f = new File(entryPath);
		String base = new File(folderPath).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		String target = f.getCanonicalPath();
		if (!target.equals(base) && !target.startsWith(prefix))
			throw new ZipException("Entry is outside of the target dir: " + entryPath);
		return f;
	}

	/**
	 * Splits a slash-separated name, decodes each part from ISO-8859-1 bytes with strCharset,
	 * creates the parent directories, and returns the file under baseDir. For example, "a/b/c.txt"
	 * creates baseDir/a/b and returns baseDir/a/b/c.txt. A name without a slash returns baseDir
	 * itself.
	 */
	public static File getRealFileName(String baseDir, String absFileName, String strCharset)
	{
		String[] dirs = absFileName.split("/");
		File ret = new File(baseDir);
		String substr = null;
		if (dirs.length > 1)
		{
			for (int i = 0; i < dirs.length - 1; i++)
			{
				substr = dirs[i];
				try
				{
					substr = new String(substr.getBytes("8859_1"), strCharset);
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
				ret = new File(ret, substr);

			}
			Log.d("upZipFile", "1ret = " + ret);
			if (!ret.exists())
				ret.mkdirs();
			substr = dirs[dirs.length - 1];
			try
			{
				substr = new String(substr.getBytes("8859_1"), strCharset);
				Log.d("upZipFile", "substr = " + substr);

			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			ret = new File(ret, substr);
			Log.d("upZipFile", "2ret = " + ret);
			return ret;
		}
		return ret;
	}

	/**
	 * Uses the external storage root when it is mounted and the download cache directory
	 * otherwise.
	 */
	public static File getCommonPath()
	{
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
		if (sdCardExist)
			sdDir = Environment.getExternalStorageDirectory();// 获取根目录
		else
			sdDir = Environment.getDownloadCacheDirectory();

		return sdDir;
	}

	/**
	 * Returns true if the folder under external storage already exists, even as a plain file, or
	 * if mkdirs creates it.
	 */
	public static boolean isSDCardOK(String folderName)
	{
		File file = new File(Environment.getExternalStorageDirectory() + "/" + folderName);

		if (!file.exists())
			if (file.mkdirs())
				return true;
			else
				return false;
		else
			return true;
	}

	/**
	 * Recreates the export directory empty, then copies each listed file, given relative to the
	 * app's files directory, into it and creates parent folders as needed. The first IOException
	 * stops the remaining copies.
	 */
	public static boolean exportGameFiles(Context context, String path_export, String[] files)
	{
		boolean bRet = false;
		File fp = getCommonPath();
		if (fp != null && files != null)
		{
			// path_export is appended after "..", so it needs a leading separator: root /sdcard
			// with "/out" gives /sdcard/../out.
			String path_full = fp + File.separator + ".." + path_export;
			File fp1 = new File(path_full);
			Helper_File.dir_delete(fp1);

			File fp2 = new File(path_full);
			// mkdir makes only the last level, so the parent of path_full must already exist.
			if (fp2 != null)
				fp2.mkdir();

			// export to path
			String path_src = context.getFilesDir().getAbsolutePath();
			if (path_src.length() > 0)
			{
				File fp_src = new File(path_src);
				try
				{
					for (int i = 0; i < files.length; i++)
					{
						File fp_src_sub = new File(fp_src, files[i]);
						File fp_dest_sub = new File(fp2, files[i]);

						File fp_dest_parent = new File(fp_dest_sub.getParent());
						if (fp_dest_parent != null && !fp_dest_parent.exists())
							fp_dest_parent.mkdirs();

						System.out.println("file export: " + fp_src_sub + " to " + fp_dest_sub);

						Helper_File.file_copy(fp_src_sub, fp_dest_sub);
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return bRet;
	}

	/**
	 * Acts only while the "count" preference in "exportApp" is 0. If the source folder exists, its
	 * contents are copied into the files directory without clearing it, the folder is deleted, and
	 * count becomes 1 so later calls skip the import. If the folder is absent, count stays 0 and
	 * the next call checks again.
	 */
	public static boolean importGameFiles(Context context)
	{
		boolean bRet = false;

		if (context != null)
		{
			SharedPreferences mSharedPreferences;
			SharedPreferences.Editor mEditor;
			try
			{
				mSharedPreferences = context.getSharedPreferences("exportApp", Context.MODE_PRIVATE);
				int counter = mSharedPreferences.getInt("count", 0);
				if (counter == 0)
				{
					File fp = getCommonPath();
					// The folder name is two dots followed directly by the package name, so
					// package "a.b" gives the entry "..a.b" inside fp.
					File fp1 = new File(fp, "." + "." + context.getPackageName());
					String path_import = fp1.getPath();
					String path_dest = context.getFilesDir().getAbsolutePath();
					System.out.println("import: " + path_import);
					System.out.println("path_dest: " + path_dest);
					if (fp1 != null && fp1.exists() && fp1.isDirectory() == true)
					{
						Helper_File.dir_copy(path_import, path_dest, false);
						Helper_File.dir_delete(new File(path_import));

						mEditor = mSharedPreferences.edit();
						++counter;
						mEditor.putInt("count", counter);
						// The counter is saved, synchronously through commit, only when dir_copy
						// finished without throwing IOException.
						mEditor.commit();
					}
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return bRet;
	}

	/**
	 * Opens this app's own APK, finds classes.dex, and returns "[crc,time,size,compressedSize]"
	 * followed by the entry's bytes decoded as UTF-8. The result is "" on an I/O failure or when
	 * the size is not positive.
	 */
	public static String checkDex(Context context)
	{
		String ret = "";
		String apkPath = context.getPackageCodePath();
		try
		{
			File file = new File(apkPath);
			ZipFile zipfile = new ZipFile(file);
			ZipEntry dexentry = zipfile.getEntry("classes.dex");
			long dexCrc = dexentry.getCrc();
			long dexTime = dexentry.getTime();
			long dexSize = dexentry.getSize();
			long dexCompressedSize = dexentry.getCompressedSize();
			String retHeader = "[" + dexCrc + "," + dexTime + "," + dexSize + "," + dexCompressedSize + "]";
			if (dexSize > 0)
			{
				ZipInputStream zis = new ZipInputStream(new FileInputStream(file));
				InputStream is = zipfile.getInputStream(dexentry);
				StringBuffer output = new StringBuffer();
				int start = 0;
				int len = 0;
				int size = (int) dexSize;
				byte[] byteBuffer = new byte[size];
				// read may return fewer bytes than requested, so the offset and the remaining
				// count advance until size reaches 0 or the stream ends. For example, 10 bytes
				// read as 6 and then 4 leave start at 10 and size at 0.
				while ((size > 0) && (len = is.read(byteBuffer, start, size)) != -1)
				{
					start += len;
					size -= len;
				}
				is.close();
				ret = retHeader + new String(byteBuffer, "UTF-8");
			}
		}
		catch (IOException e)
		{
			ret = "";
			e.printStackTrace();
		}
		return ret;
	}
}
