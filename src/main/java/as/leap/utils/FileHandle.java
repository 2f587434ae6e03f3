/*
 * Wraps a java.io.File together with a storage location so callers can read and write text, bytes,
 * JSON and CSV, and can copy, move, rename or delete the file. The location decides how a path is
 * resolved at construction and how streams are opened. Assets are read through the app's
 * AssetManager and refuse writing and deleting, while the other locations use plain file streams.
 * An optional Base64 flag value in base64Flags makes string, byte and JSON writes encode the whole
 * payload, and makes the string, byte and JSON reads decode it. ConcurrentFileHandle wraps a
 * handle and forwards operations to it under a per-wrapper read/write lock.
 */
package as.leap.utils;

import android.content.Context;
import android.util.Base64;

import as.leap.LASConfig;
import as.leap.LASLog;
import as.leap.exception.LASException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONException;
import org.json.JSONObject;

public class FileHandle extends SourceHandle
{

   private static final String logTag = FileHandle.class.getName();
   /**
    * Read once when the class is initialized, so LASConfig must already hold the application
    * context before FileHandle is first touched. A null captured here stays null, and the FILES,
    * CACHE and ASSETS code paths that call appContext would then fail.
    */
   private static final Context appContext = LASConfig.getApplicationContext();


   private FileHandles.Location location;
   private File file;
   /**
    * -1 means no Base64. Any other value is passed unchanged as the flags argument of the
    * android.util.Base64 encode and decode calls.
    */
   private int base64Flags = -1;

   /**
    * Leaves file and location null. ConcurrentFileHandle reaches this constructor through its
    * implicit super() call and fills both fields itself.
    */
   FileHandle()
   {
   }

   /**
    * Uses the given File as it is. Location then only affects how streams are opened and which
    * operations are refused.
    */
   FileHandle(File file, FileHandles.Location location)
   {
      this.file = file;
      this.location = location;
      resetBase64Type();
   }

   /**
    * Resolves path against the location's root. SDCARD goes under FileUtils.getSDCardDir(), FILES
    * and CACHE go under the context's files and cache directories, and ASSETS or ABSOLUTE keep the
    * plain path. For example, FILES with "a/b.json" yields <filesDir>/a/b.json.
    */
   FileHandle(String path, FileHandles.Location location)
   {
      this.location = location;
      resetBase64Type();
      if(location == FileHandles.Location.SDCARD)
      {
         File sdcard = FileUtils.getSDCardDir();
         // Fails at construction rather than leaving file null when no SD card directory is found.
         if(sdcard==null) throw new RuntimeException("cannot found any sd card for using");
         file=new File(sdcard,path);
      }else if(location == FileHandles.Location.FILES)
      {
         file=new File(appContext.getFilesDir(),path);
      }else if(location == FileHandles.Location.CACHE)
      {
         file=new File(appContext.getCacheDir(),path);
      }else
      {
         file = new File(path);
      }
   }


   /**
    * Applies to every later read and write on this handle. Data already on disk is not re-encoded,
    * so the value must match the one used when the file was written.
    */
   public void setBase64Type(int base64)
   {
      base64Flags = base64;
   }

   public void resetBase64Type()
   {
      base64Flags = -1;
   }

   public boolean isFile()
   {
      return file.isFile();
   }

   public boolean isDirectory()
   {
      return file.isDirectory();
   }

   /**
    * Asset entries count as existing without any check, so for ASSETS this is always true. A
    * missing asset only shows up as an IOException from getInputStream.
    */
   public boolean exist()
   {
      return location == FileHandles.Location.ASSETS || file.exists();
   }

   public boolean notExist()
   {
      return !exist();
   }

   public File getFile()
   {
      return file;
   }

   public File[] listFiles()
   {
      return file.listFiles();
   }

   /**
    * Returns null whenever listFiles does, for example when this is not a directory. Each child
    * becomes an ABSOLUTE handle with no Base64 flag, whatever this handle's own settings are.
    */
   public FileHandle[] listHandles()
   {
      File[] files = listFiles();
      if(files == null) return null;
      FileHandle[] handles = new FileHandle[files.length];
      for(int i = 0; i < handles.length; ++i)
      {
         handles[i] = FileHandles.absolute(files[i]);
      }

      return handles;
   }

   public InputStream getInputStream() throws IOException
   {
      InputStream is = null;
      switch(location)
      {
         // AssetManager names are relative, so the first slash of the canonical path is dropped:
         // "/data/a.json" opens the asset "data/a.json".
         case ASSETS: is = appContext.getAssets().open(file.getCanonicalPath().replaceFirst("/", ""));break;
         case SDCARD:
         case FILES:
         case ABSOLUTE:
         case CACHE: is=new FileInputStream(file);break;
         default:break;
      }

      return is;
   }

   public OutputStream getOutputStream() throws IOException
   {
      return getOutputStream(false);
   }

   /**
    * The append flag is handed to FileUtils.getOutputStream for every writable location.
    */
   public OutputStream getOutputStream(boolean append) throws IOException
   {
      OutputStream os = null;
      switch(location)
      {
         // Assets are read-only, so an ASSETS handle fails here with an unchecked RuntimeException
         // rather than an IOException. The same holds for every write, copy target and delete that
         // passes through this method or delete().
         case ASSETS: throw new RuntimeException("no permission for writing");
         case SDCARD:
         case FILES:
         case ABSOLUTE:
         case CACHE: os = FileUtils.getOutputStream(file,append);break;
         default:break;
      }
      return os;
   }

   public boolean delete()
   {
      boolean res = false;
      switch(location)
      {
         case ASSETS:
            throw new RuntimeException("no permission for deleting");
         case SDCARD:
         case FILES:
         case ABSOLUTE:
         case CACHE:
            res = FileUtils.deleteFile(file);
            break;
         default:
            break;
      }
      return res;
   }

   /**
    * Unlike delete, this method and deleteChildren do not check the location; they hand the file
    * straight to FileUtils.
    */
   public void deleteDirectory()
   {
      FileUtils.recursiveDelete(file);
   }

   public void deleteChildren()
   {
      FileUtils.deleteChildren(file);
   }

   public void writeString(String data) throws IOException
   {
      writeString(data,false);
   }

   /**
    * Turns an IOException into a logged false. Unchecked exceptions, such as the ASSETS write
    * refusal, still propagate.
    */
   public boolean tryWriteString(String data)
   {
      boolean result = true;
      try
      {
         writeString(data);
      }catch(IOException e)
      {
         LASLog.e(logTag, e);
         result=false;
      }
      return result;
   }

   public void writeString(String data,boolean append) throws IOException
   {
      if(base64Flags == -1) // no base64
      {
         FileUtils.writeString(getOutputStream(append), data);
      }else
      {
         // The string is encoded from its platform-default-charset bytes as a single block. With
         // append set, each call therefore adds its own separately encoded block.
         String base64 = Base64.encodeToString(data.getBytes(), base64Flags);
         FileUtils.writeString(getOutputStream(append), base64);
      }
   }

   public boolean tryWriteString(String data,boolean append)
   {
      boolean result = true;
      try
      {
         writeString(data,append);
      }catch(IOException e)
      {
         LASLog.e(logTag, e);
         result=false;
      }
      return result;
   }

   public void writeBytes(byte data[]) throws IOException
   {
      writeBytes(data,false);
   }

   public boolean tryWriteBytes(byte data[])
   {
      boolean result = true;
      try
      {
         writeBytes(data);
      }catch(IOException e)
      {
         LASLog.e(logTag, e);
         result=false;
      }
      return result;
   }

   public void writeBytes(byte data[],boolean append) throws IOException
   {
      if(base64Flags == -1) // no base64
      {
         FileUtils.writeBytes(getOutputStream(append), data);
      }else
      {
         // Encodes the whole array at once; the rules match writeString.
         byte[] base64 =  Base64.encode(data,base64Flags);
         FileUtils.writeBytes(getOutputStream(append), base64);
      }
   }

   public boolean tryWriteBytes(byte[] data,boolean append)
   {
      boolean result = true;
      try
      {
         writeBytes(data,append);
      }catch(IOException e)
      {
         LASLog.e(logTag, e);
         result=false;
      }
      return result;
   }

   public void writeJSONObject(JSONObject json) throws IOException
   {
      writeJSONObject(json, false);
   }

   public boolean tryWriteJSONObject(JSONObject json)
   {
      boolean result = true;
      try
      {
         writeJSONObject(json);
      }catch(IOException e)
      {
         LASLog.e(logTag, e);
         result=false;
      }
      return result;
   }

   public void writeJSONObject(JSONObject json,boolean append) throws IOException
   {
      if(base64Flags == -1)
      {
         FileUtils.writeJSONObject(getOutputStream(append), json);
      }else
      {
         // With encoding on, the JSON text is written through writeString rather than
         // writeJSONObject. The on-disk form is therefore the Base64 of json.toString().
         String base64 = Base64.encodeToString(json.toString().getBytes(), base64Flags);
         FileUtils.writeString(getOutputStream(append), base64);
      }
   }

   public boolean tryWriteJSONObject(JSONObject json,boolean append)
   {
      boolean result = true;
      try
      {
         writeJSONObject(json,append);
      }catch(IOException e)
      {
         LASLog.e(logTag, e);
         result=false;
      }
      return result;
   }

   /**
    * Returns false instead of throwing when the target exists, because copyTo would throw in that
    * case. After a successful copy the source is deleted, and this handle points at the target's
    * file while keeping its own location and Base64 flag.
    */
   public boolean moveTo(FileHandle target)
   {
      boolean result;
      if(target.exist())
      {
         result = false;
      }else
      {
         result = copyTo(target);
         if(result)
         {
            delete();file=target.file;
         }
      }
      return result;
   }

   /**
    * Follows the same pattern as moveTo, but over a whole tree: copy the tree, delete the source
    * tree, then point file at the target.
    */
   public boolean moveDirectoryTo(FileHandle target)
   {
      boolean result;
      if(target.exist())
      {
         result = false;
      }else
      {
         result = copyDirectoryTo(target);
         if(result)
         {
            deleteDirectory();file=target.file;
         }
      }

      return result;
   }

   /**
    * Copies the raw stream bytes, so Base64 flags on either handle play no part. Throws a
    * RuntimeException when the target exists; only an IOException becomes a logged false.
    */
   public boolean copyTo(FileHandle target)
   {
      if(target.exist())
      {
         throw new RuntimeException("file already exist");
      }else
      {
         boolean result = true;
         try
         {
            FileUtils.copyTo(getInputStream(), target.getOutputStream());
         }catch(IOException e)
         {
            LASLog.e(logTag, e);
            result=false;
         }
         return result;
      }
   }

   /**
    * Returns false up front for a missing path or a non-directory. It then creates the target
    * directory and walks the children: subdirectories recurse, and files go through copyTo into an
    * ABSOLUTE handle named after the child. A child whose target already exists throws out of the
    * loop via copyTo. Otherwise true is returned once the loop ends, whatever the children's
    * copies returned.
    */
   public boolean copyDirectoryTo(FileHandle target)
   {
      if(!this.isDirectory() || !this.exist()) return false;
      target.mkDirs();
      FileHandle[] children = this.listHandles();
      for(int i = 0, len = children.length; i < len; ++i)
      {
         FileHandle child = children[i];
         FileHandle to = FileHandles.absolute(target, child.file.getName());
         if(child.isDirectory())
         {
            child.copyDirectoryTo(to);
         }else
         {
            child.copyTo(to);
         }
      }
      return true;
   }

   /**
    * Uses the same checks and error handling as copyTo, but the transfer is done by
    * FileUtils.copyLargeTo.
    */
   public boolean copyLargeTo(FileHandle target)
   {
      if(target.exist())
      {
         throw new RuntimeException("file already exist");
      }else
      {
         boolean result = true;
         try
         {
            FileUtils.copyLargeTo(getInputStream(), target.getOutputStream());
         }catch(IOException e)
         {
            LASLog.e(logTag, e);
            result=false;
         }
         return result;
      }
   }

   /**
    * Calls File.renameTo directly, so location is never consulted. Only on success does this
    * handle take over the target's file.
    */
   public boolean renameTo(FileHandle target)
   {
      boolean result = file.renameTo(target.getFile());
      if(result) file = target.file;
      return result;
   }

   public List<String[]> readCSV(String charsetName)
   {
      // A null result covers both a missing file and a read failure. No Base64 decoding is applied
      // to CSV.
      if(notExist()) return null;
      try
      {
         return FileUtils.readCSV(getInputStream(),charsetName);
      }catch(IOException e)
      {
         LASLog.e(logTag, e);
         return null;
      }
   }

   /**
    * Wraps a single row in a list so that every CSV write ends in one overload. Errors are logged
    * and never reported to the caller.
    */
   public void writeCSV(String[] line,String charsetName,boolean append)
   {
      List<String[]> lines = new ArrayList<>();
      lines.add(line);
      writeCSV(lines,charsetName,append);
   }

   public void writeCSV(List<String[]> lines,String charsetName)
   {
      writeCSV(lines,charsetName,false);
   }

   public void writeCSV(List<String[]> lines,String charsetName,boolean append)
   {
      try
      {
         FileUtils.writeCSV(getOutputStream(append),lines,charsetName);
      }catch(IOException e)
      {
         LASLog.e(logTag, e);
      }
   }

   /**
    * Returns null for a missing file. Otherwise the whole stream is read as one string. With
    * Base64 on, that string is decoded and the bytes are turned back into text with the platform
    * default charset.
    */
   @Override
   public String readString() throws LASException,IOException
   {
      String result;
      if(notExist())
      {
         result=null;
      }else
      {
         if(base64Flags == -1) // no base64
         {
            result=FileUtils.readString(getInputStream());
         }else
         {
            byte[] bases = Base64.decode(FileUtils.readString(getInputStream()), base64Flags);
            result=new String(bases);
         }
      }
      return result;
   }

   /**
    * Returns null both for a missing file and for a logged failure, so callers cannot tell the two
    * apart.
    */
   @Override
   public String tryReadString()
   {
      String result;
      try
      {
         result = readString();
      }catch(IOException e)
      {
         LASLog.e(logTag, e);
         result=null;
      }catch(LASException e)
      {
         LASLog.e(logTag, e);
         result = null;
      }

      return result;
   }

   /**
    * Goes through readBytes, so any Base64 decoding happens before the charset is applied. The
    * charset's display name is used to look the charset up again, and a name that is not supported
    * becomes an unchecked exception.
    */
   public String readString(Charset charset) throws LASException,IOException
   {
      if(notExist()) return null;
      byte[] bases = readBytes();
      try
      {
         return new String(bases,charset.displayName());
      }catch(UnsupportedEncodingException e)
      {
         throw new RuntimeException(e);
      }
   }

   public String tryReadString(Charset charset)
   {
      try
      {
         return readString(charset);
      }catch(LASException e)
      {
         LASLog.e(logTag, e);
      }catch(IOException e)
      {
         LASLog.e(logTag, e);
      }
      return null;
   }

   @Override
   public byte[] readBytes() throws LASException,IOException
   {
      if(notExist())
      {
         return null;
      }else
      {
         // With Base64 on, the raw file bytes are decoded as a whole.
         return  base64Flags == -1?  // no base64
                 FileUtils.readBytes(getInputStream()):
                 Base64.decode(FileUtils.readBytes(getInputStream()), base64Flags);
      }
   }

   @Override
   public byte[] tryReadBytes()
   {
      byte[] result;
      try
      {
         result = readBytes();
      }catch(LASException e)
      {
         LASLog.e(logTag, e);
         result = null;
      }catch(IOException e)
      {
         LASLog.e(logTag, e);
         result= null;
      }
      return result;
   }

   /**
    * With Base64 on, the text must be decoded first, so it goes through readString instead of
    * FileUtils.readJSONObject. Text that does not parse surfaces as a JSONException.
    */
   public JSONObject readJSONObject() throws IOException,LASException,JSONException
   {
      JSONObject result;
      if(notExist())
      {
         result = null;
      }else
      {
         if(base64Flags == -1)
         {
            result = FileUtils.readJSONObject(getInputStream());
         }else
         {
            String jsonStr = readString();
            result = new JSONObject(jsonStr);
         }
      }
      return result;
   }


   /**
    * Each of the three failure kinds is logged and folded into a null result.
    */
   public JSONObject tryReadJSONObject()
   {
      JSONObject obj = null;
      try
      {
         obj = readJSONObject();
      }catch(IOException e)
      {
         LASLog.e(logTag, e);
      }catch(LASException e)
      {
         LASLog.e(logTag,e);
      }catch(JSONException e)
      {
         LASLog.e(logTag,e);
      }

      return obj;
   }

   /**
    * Returns false when the path already exists, and so always for ASSETS, which counts as
    * existing. Otherwise it returns the result of File.mkdirs.
    */
   public boolean mkDirs()
   {
      return !exist() && file.mkdirs();
   }

   /**
    * An IOException is logged and reported as false, the same result File.createNewFile gives when
    * the file already exists.
    */
   public boolean createNewFile()
   {
      try
      {
         return file.createNewFile();
      }catch(IOException e)
      {
         LASLog.e(logTag, e);
         return false;
      }
   }


   /**
    * Forwards each overridden operation to delegate while holding this wrapper's lock. Reads take
    * the shared read lock; writes, deletes and moves take the exclusive write lock. Readers may
    * therefore overlap, but a writer runs alone. Inherited methods such as tryWriteString or the
    * single-row writeCSV reach the locked overrides through virtual dispatch. Others, such as
    * exist, getInputStream and createNewFile, run unlocked on the copied file. The Base64 settings
    * that apply are the delegate's, since forwarded reads and writes use its fields.
    */
   public static class ConcurrentFileHandle extends FileHandle
   {
      private FileHandle delegate;
      /**
       * Each wrapper has its own lock, so it only orders threads that go through this same wrapper
       * instance.
       */
      private ReentrantReadWriteLock lock;
      /**
       * Shared by all wrappers. Two-handle operations take both locks inside this monitor, so two
       * threads working on the same pair in opposite directions cannot each hold one lock while
       * waiting for the other.
       */
      private static final Object pairLock = new Object();

      ConcurrentFileHandle(FileHandle delegate)
      {
         this.delegate = delegate;
         this.lock = new ReentrantReadWriteLock();
         // Copying file and location lets inherited, unforwarded methods such as exist, isFile and
         // getInputStream act on the same path as the delegate.
         super.file = delegate.getFile(); // keep the wrapped handle's file
         super.location = delegate.location;
      }

      @Override
      public void writeString(String data) throws IOException
      {
         // The lock is released in finally, so a thrown IOException cannot leave it held; every
         // override here follows this shape.
         lock.writeLock().lock();
         try{
            delegate.writeString(data);
         }finally
         {
            lock.writeLock().unlock();
         }
      }

      @Override
      public void writeString(String data,boolean append) throws IOException
      {
         lock.writeLock().lock();
         try
         {
            delegate.writeString(data,append);
         }finally
         {
            lock.writeLock().unlock();
         }
      }

      @Override
      public void writeBytes(byte[] data) throws IOException
      {
         lock.writeLock().lock();
         try
         {
            delegate.writeBytes(data);
         }finally
         {
            lock.writeLock().unlock();
         }
      }

      @Override
      public void writeBytes(byte[] data, boolean append) throws IOException
      {
         lock.writeLock().lock();
         try
         {
            delegate.writeBytes(data,append);
         }finally
         {
            lock.writeLock().unlock();
         }
      }

      @Override
      public void writeCSV(List<String[]> lines, String charsetName)
      {
         lock.writeLock().lock();
         try
         {
            delegate.writeCSV(lines,charsetName);
         }finally
         {
            lock.writeLock().unlock();
         }
      }

      @Override
      public void writeCSV(List<String[]> lines, String charsetName, boolean append)
      {
         lock.writeLock().lock();
         try
         {
            delegate.writeCSV(lines,charsetName,append);
         }finally
         {
            lock.writeLock().unlock();
         }
      }

      @Override
      public void writeJSONObject(JSONObject json) throws IOException
      {
         lock.writeLock().lock();
         try
         {
            delegate.writeJSONObject(json);
         }finally
         {
            lock.writeLock().unlock();
         }
      }

      @Override
      public void writeJSONObject(JSONObject json, boolean append) throws IOException
      {
         lock.writeLock().lock();
         try
         {
            delegate.writeJSONObject(json,append);
         }finally
         {
            lock.writeLock().unlock();
         }
      }

      @Override
      public String readString() throws LASException, IOException
      {
         lock.readLock().lock();
         try
         {
            return delegate.readString();
         }finally
         {
            lock.readLock().unlock();
         }
      }

      @Override
      public String readString(Charset charset) throws LASException, IOException
      {
         lock.readLock().lock();
         try
         {
            return delegate.readString(charset);
         }finally
         {
            lock.readLock().unlock();
         }
      }

      @Override
      public byte[] readBytes() throws LASException, IOException
      {
         lock.readLock().lock();
         try
         {
            return delegate.readBytes();
         }finally
         {
            lock.readLock().unlock();
         }
      }

      @Override
      public List<String[]> readCSV(String charsetName)
      {
         lock.readLock().lock();
         try
         {
            return delegate.readCSV(charsetName);
         }finally
         {
            lock.readLock().unlock();
         }
      }

      @Override
      public JSONObject readJSONObject() throws LASException, JSONException, IOException
      {
         lock.readLock().lock();
         try
         {
            return delegate.readJSONObject();
         }finally
         {
            lock.readLock().unlock();
         }
      }

      @Override
      public boolean renameTo(FileHandle target)
      {
         // Both handles must be wrappers so that both locks can be held. The source's write lock
         // and then the target's are taken inside pairLock, and they are released in the opposite
         // order. After a successful rename the delegate has already switched to the target file,
         // and the wrapper copies that so its inherited methods follow the new path.
         if(target instanceof ConcurrentFileHandle)
         {
            ConcurrentFileHandle cfh = (ConcurrentFileHandle)target;
            synchronized(pairLock)
            {
               lock.writeLock().lock();
               cfh.lock.writeLock().lock();
            }
            try
            {
               boolean result = delegate.renameTo(cfh);
               if(result) super.file = delegate.getFile();
               return result;
            }finally
            {
               cfh.lock.writeLock().unlock();
               lock.writeLock().unlock();
            }
         }else
         {
            throw new IllegalArgumentException("the target handle must be synchronized");
         }

      }

      @Override
      public boolean copyTo(FileHandle target)
      {
         // The source is only read, so it needs just its read lock, while the target is written
         // and gets its write lock.
         if(target instanceof ConcurrentFileHandle)
         {
            ConcurrentFileHandle cfh = (ConcurrentFileHandle)target;
            synchronized(pairLock)
            {
               lock.readLock().lock();
               cfh.lock.writeLock().lock();
            }
            try
            {
               return delegate.copyTo(cfh);
            }finally
            {
               cfh.lock.writeLock().unlock();
               lock.readLock().unlock();
            }
         }else
         {
            throw new IllegalArgumentException("the target handle must be synchronized");
         }
      }

      @Override
      public boolean copyLargeTo(FileHandle target)
      {
         // Uses the same locking as copyTo: read on the source, write on the target.
         if(target instanceof ConcurrentFileHandle)
         {
            ConcurrentFileHandle cfh = (ConcurrentFileHandle)target;
            synchronized(pairLock)
            {
               lock.readLock().lock();
               cfh.lock.writeLock().lock();
            }
            try
            {
               return delegate.copyLargeTo(cfh);
            }finally
            {
               cfh.lock.writeLock().unlock();
               lock.readLock().unlock();
            }
         }else
         {
            throw new IllegalArgumentException("the target handle must be synchronized");
         }
      }

      @Override
      public boolean copyDirectoryTo(FileHandle target)
      {
         // The whole tree copy runs under one pair of locks. Child handles created inside the
         // delegate are plain handles and take no locks.
         if(target instanceof ConcurrentFileHandle)
         {
            ConcurrentFileHandle cfh = (ConcurrentFileHandle)target;
            synchronized(pairLock)
            {
               lock.readLock().lock();
               cfh.lock.writeLock().lock();
            }
            try
            {
               return delegate.copyDirectoryTo(cfh);
            }finally
            {
               cfh.lock.writeLock().unlock();
               lock.readLock().unlock();
            }
         }else
         {
            throw new IllegalArgumentException("the target handle must be synchronized");
         }
      }

      @Override
      public boolean moveDirectoryTo(FileHandle target)
      {
         // A move deletes the source, so both sides take the write lock.
         if(target instanceof ConcurrentFileHandle)
         {
            ConcurrentFileHandle cfh = (ConcurrentFileHandle)target;
            synchronized(pairLock)
            {
               lock.writeLock().lock();
               cfh.lock.writeLock().lock();
            }
            try
            {
               return delegate.moveDirectoryTo(cfh);
            }finally
            {
               cfh.lock.writeLock().unlock();
               lock.writeLock().unlock();
            }
         }else
         {
            throw new IllegalArgumentException("the target handle must be synchronized");
         }
      }

      @Override
      public boolean moveTo(FileHandle target)
      {
         // Locks both sides for writing, as in moveDirectoryTo. The delegate's moveTo checks that
         // the target does not exist before it copies and deletes.
         if(target instanceof ConcurrentFileHandle)
         {
            ConcurrentFileHandle cfh = (ConcurrentFileHandle)target;
            synchronized(pairLock)
            {
               lock.writeLock().lock();
               cfh.lock.writeLock().lock();
            }
            try
            {
               return delegate.moveTo(cfh);
            }finally
            {
               cfh.lock.writeLock().unlock();
               lock.writeLock().unlock();
            }
         }else
         {
            throw new IllegalArgumentException("the target handle must be synchronized");
         }
      }

      @Override
      public boolean delete()
      {
         lock.writeLock().lock();
         try{
            return delegate.delete();
         }finally
         {
            lock.writeLock().unlock();
         }
      }

      @Override
      public void deleteDirectory()
      {
         lock.writeLock().lock();
         try
         {
            delegate.deleteDirectory();
         }finally
         {
            lock.writeLock().unlock();
         }
      }

      @Override
      public void deleteChildren()
      {
         lock.writeLock().lock();
         try{
            delegate.deleteChildren();
         }finally
         {
            lock.writeLock().unlock();
         }
      }

      @Override
      public File[] listFiles()
      {
         lock.readLock().lock();
         try{
            return delegate.listFiles();
         }finally
         {
            lock.readLock().unlock();
         }
      }

      /**
       * The returned handles are plain FileHandle objects, not wrappers, so work done on them
       * later takes no lock.
       */
      @Override
      public FileHandle[] listHandles()
      {
         lock.readLock().lock();
         try
         {
            return delegate.listHandles();
         }finally
         {
            lock.readLock().unlock();
         }
      }
   }

}
