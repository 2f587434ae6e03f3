/*
 * Static factory for FileHandle. Each method fixes the Location that decides how a path is
 * resolved and opened, and synchronizedHandle adds the lock-guarded wrapper.
 */
package as.leap.utils;

import java.io.File;

public final class FileHandles
{

   private static final String logTag = FileHandles.class.getName();

   private  FileHandles(){}

   public static FileHandle assets(String path)
   {
      return new FileHandle(path,Location.ASSETS);
   }

   public static FileHandle sdcard(String path)
   {
      return new FileHandle(path,Location.SDCARD);
   }

   public static FileHandle files(String path)
   {
      return new FileHandle(path,Location.FILES);
   }

   public static FileHandle absolute(File file)
   {
      return new FileHandle(file,Location.ABSOLUTE);
   }

   /**
    * Builds the child path from the parent's file only; the parent's location and Base64 flag are
    * not carried over.
    */
   public static FileHandle absolute(FileHandle parent,String fileName)
   {
      File file = new File(parent.getFile(),fileName);
      return new FileHandle(file,Location.ABSOLUTE);
   }

   public static FileHandle cache(String path)
   {
      return new FileHandle(path,Location.CACHE);
   }

   /**
    * Returns an existing wrapper unchanged, so a wrapper built here never wraps another wrapper. A
    * plain handle gets a new wrapper, with its own lock, on each call.
    */
   public static FileHandle synchronizedHandle(FileHandle fileHandle)
   {
      if(fileHandle instanceof FileHandle.ConcurrentFileHandle)
      {
         return fileHandle;
      }else
      {
         return new FileHandle.ConcurrentFileHandle(fileHandle);
      }
   }

   public enum Location
   {
      ASSETS,
      SDCARD,
      FILES,
      ABSOLUTE,
      CACHE,
   }


}
