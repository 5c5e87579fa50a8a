/*
 * Runnable job that reads one file under basePath into memory and decrypts it with FileDecryptor
 * when encrypted is set. It stores the bytes in the shared ResourceCache under fileName, then asks
 * the renderer's texture loader to prioritize that name. Empty names and names already cached are
 * skipped.
 */
package com.ralvavan.playeranime;

import android.content.Context;

import com.ralvavan.security.crypto.storage.FileDecryptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Dictionary;
import java.util.Vector;

public final class ResourceLoader implements Runnable {
   /**
    * Directory the file is read from. The constructor does not set it, so it must be assigned
    * before run.
    */
   public String basePath;
   Context context;
   /**
    * Names waiting to go to the renderer's texture loader. run adds its file name and drains the
    * list once a renderer exists.
    */
   Vector<String> pendingNames;
   String fileName;
   boolean encrypted;
   String key;

   public ResourceLoader(Context context, String fileName, boolean encrypted, String key) {
      this.context = context;
      this.pendingNames = new Vector<>();
      this.fileName = fileName;
      this.encrypted = encrypted;
      this.key = key;
   }

   @Override
   public final void run() {
      byte[] bytes = null;
      Dictionary<String, byte[]> cache = ResourceCache.getInstance().fileBytes;
      if(!this.fileName.equals("") && cache.get(this.fileName) == null) {
         File file = null;
         FileInputStream stream = null;

         try {
            file = new File(this.basePath + "/" + this.fileName);
            stream = new FileInputStream(file);
            // The buffer is sized from the file length. The loop reads until the buffer is full or
            // read returns 0 or −1, so a short read leaves the tail as zeros.
            bytes = new byte[(int)file.length()];
            int remaining = bytes.length;

            int offset;
            int read;
            for(offset = 0; remaining > 0; remaining -= read) {
               read = stream.read(bytes, offset, remaining);
               if(read <= 0) {
                  break;
               }

               offset += read;
            }
         } catch (FileNotFoundException e) {
            new StringBuilder("FileNotFound ! :").append(file.getAbsolutePath());
         } catch (IOException e) {
            new StringBuilder("IOException ! file: ").append(file.getAbsolutePath());
         } finally {
            if(stream != null) {
               try {
                  stream.close();
               } catch (IOException e) {
               }
            }
         }

         if(this.encrypted) {
            // Decryption takes the raw bytes through its data field and returns the bytes that get
            // cached.
            FileDecryptor decryptor = new FileDecryptor(this.basePath, this.fileName, this.key);
            decryptor.data = bytes;
            bytes = decryptor.decrypt();
         }

         cache.put(this.fileName, bytes);
         this.pendingNames.add(this.fileName);
         // The context must be a MainPlayerGL, or the cast throws. If no renderer exists yet, the
         // name stays in pendingNames.
         PlayerRenderer renderer = ((MainPlayerGL)this.context)._myRenderer;
         if(renderer != null) {
            while(!this.pendingNames.isEmpty()) {
               renderer.textureLoader.prioritizeKey(this.pendingNames.remove(0));
            }

         }
      } else if(cache.get(this.fileName) != null) {
         new StringBuilder("No need to load : ").append(this.fileName);
      }

   }
}
