/*
 * Recursive file-system helpers used by Helper: copy one file with 4 KB buffers, copy a directory
 * tree, and delete a file or a tree. The String form of dir_copy prepares the target directory,
 * optionally clearing it first. It then passes both paths to the File form, which copies nothing
 * unless both sides are existing directories.
 */
package com.bravavo.game.helper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Helper_File
{
	/**
	 * With isCleanallTargetDir true, an existing target is deleted and recreated empty; otherwise
	 * existing files stay and same-named ones are overwritten. mkdir creates only the last level,
	 * so the target's parent must already exist.
	 */
	public static void dir_copy(String sourceDir, String targetDir, boolean isCleanallTargetDir) throws IOException
	{
		// 新建目标目录
		File fp_taget = new File(targetDir);
		if (fp_taget != null && fp_taget.exists() == true && isCleanallTargetDir == true)
		{
			Helper_File.dir_delete(fp_taget);
			fp_taget = null;
		}
		if (fp_taget == null || fp_taget.exists() == false)
		{
			fp_taget = new File(targetDir);
			fp_taget.mkdir();
		}

		File fp_src = new File(sourceDir);
		Helper_File.dir_copy(fp_src, fp_taget);
	}

	// 删除文件
	public static void file_delete(File fp)
	{
		if (fp != null && fp.exists() && fp.isFile())
			fp.delete();
	}

	/**
	 * Deletes files, recurses into subdirectories, and then removes the directory itself. Failed
	 * deletes are not reported, and a directory that still holds content stays in place.
	 */
	public static void dir_delete(File fp)
	{
		if (fp != null && fp.exists())
		{
			if (fp.isDirectory())
			{
				File[] subFiles = fp.listFiles();
				for (int i = 0; i < subFiles.length; i++)
				{
					if (subFiles[i] == null)
						continue;

					if (subFiles[i].isFile())
					{
						subFiles[i].delete();
					}
					else if (subFiles[i].isDirectory())
					{
						Helper_File.dir_delete(subFiles[i]);
					}
				}
				fp.delete();
			}
			else if (fp.isFile())
			{
				fp.delete();
			}
		}
	}

	// 复制文件
	public static void file_copy(File sourceFile, File targetFile) throws IOException
	{
		// 新建文件输入流并对它进行缓冲
		FileInputStream input = new FileInputStream(sourceFile);
		BufferedInputStream inBuff = new BufferedInputStream(input);

		// 新建文件输出流并对它进行缓冲
		FileOutputStream output = new FileOutputStream(targetFile);
		BufferedOutputStream outBuff = new BufferedOutputStream(output);

		// 缓冲数组
		byte[] b = new byte[1024 * 4];
		int len;
		// Copies in chunks of up to 4096 bytes until read returns -1. A 10000-byte file takes
		// writes of 4096, 4096 and 1808 bytes.
		while ((len = inBuff.read(b)) != -1)
		{
			outBuff.write(b, 0, len);
		}
		// 刷新此缓冲的输出流
		outBuff.flush();

		// 关闭流
		inBuff.close();
		// Closing the buffered wrappers also closes the underlying streams, so the later close
		// calls have no further effect.
		outBuff.close();
		output.close();
		input.close();
	}

	// 复制文件夹
	public static void dir_copy(File fp_src, File fp_dest) throws IOException
	{
		// Returns without copying unless both arguments are non-null, existing directories.
		if (fp_src == null || fp_dest == null || (fp_src != null && fp_src.exists() == false) || (fp_src != null && fp_src.isDirectory() == false)
				|| (fp_dest != null && fp_dest.exists() == false) || (fp_dest != null && fp_dest.isDirectory() == false))
			return;
		// 获取源文件夹当前下的文件或目录
		File[] fp_sub_src = fp_src.listFiles();
		for (int i = 0; i < fp_sub_src.length; i++)
		{
			if (fp_sub_src[i] == null || fp_sub_src[i].exists() == false)
				continue;

			if (fp_sub_src[i].isFile())
			{
				String name = fp_sub_src[i].getName();
				File fp_sub_dest = new File(fp_dest.getAbsolutePath() + File.separator + name);

				// 如果是一个文件，则直接复制
				file_copy(fp_sub_src[i], fp_sub_dest);
			}
			else if (fp_sub_src[i].isDirectory())
			{
				// 如果是一个目录，先创建目录
				String name = fp_sub_src[i].getName();
				File fp_sub_dest = new File(fp_dest.getAbsolutePath() + File.separator + name);
				// Each subdirectory is created before the recursion, so the whole tree is rebuilt
				// level by level under fp_dest.
				if (fp_sub_dest.exists() == false)
					fp_sub_dest.mkdir();

				dir_copy(fp_sub_src[i], fp_sub_dest);
			}

		}
	}
}
