/*
 * Keeps file bytes and text in shared Hashtables and runs ResourceLoader jobs one at a time,
 * oldest first, on a low-priority daemon thread. getInstance creates the cache on first use, and
 * its constructor starts the worker. The worker waits on its own monitor while the queue is empty,
 * so whoever enqueues must notify loaderThread to wake it. shutdown empties the queue, clears
 * running, wakes the worker so its loop ends, and drops the instance.
 */
package com.ralvavan.playeranime;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.NoSuchElementException;

public final class ResourceCache {
   private static ResourceCache instance;
   boolean running = true;
   /**
    * Keyed by file name and filled by ResourceLoader.run.
    */
   public Dictionary<String, byte[]> fileBytes = new Hashtable<>();
   public Dictionary<String, char[]> textCache = new Hashtable<>();
   /**
    * The worker and shutdown both remove entries inside synchronized(loadQueue).
    */
   final LinkedList<ResourceLoader> loadQueue = new LinkedList<>();
   final LoaderThread loaderThread = new LoaderThread();

   public ResourceCache() {
      this.loaderThread.setDaemon(true);
      this.loaderThread.setPriority(Thread.MIN_PRIORITY);
      this.loaderThread.start();
   }

   /**
    * The first call creates the cache and so starts the worker. Later calls return the same object
    * until shutdown.
    */
   public static ResourceCache getInstance() {
      if(instance == null) {
         instance = new ResourceCache();
      }

      return instance;
   }

   public static void shutdown() {
      if(instance != null) {
         ResourceCache cache = instance;
         // the worker takes loaders from the queue under its lock
         synchronized(cache.loadQueue) {
            while(!cache.loadQueue.isEmpty()) {
               cache.loadQueue.removeLast();
            }
         }

         cache = instance;
         // With running cleared, the worker leaves its loop at its next check, and the notify
         // wakes it if it is waiting on an empty queue.
         cache.running = false;
         cache.loadQueue.clear();
         // run holds this thread's monitor except inside wait, so this block waits until the
         // worker finishes its current job and either waits or exits.
         synchronized(cache.loaderThread) {
            cache.loaderThread.notify();
         }
      }

      // The next getInstance builds a new cache with a new worker.
      instance = null;
   }

   final class LoaderThread extends Thread {
      public LoaderThread() {}

      @Override
      public final synchronized void run() {
         ResourceLoader loader = null;
         while(ResourceCache.this.running) {
            if(ResourceCache.this.loadQueue.isEmpty()) {
               try {
                  this.wait();
               } catch (InterruptedException e) {
                  ;
               }
            } else {
               synchronized(ResourceCache.this.loadQueue) {
                  try {
                     loader = ResourceCache.this.loadQueue.removeFirst();
                  } catch (NoSuchElementException e) {
                     ;
                  }
               }

               try {
                  loader.run();
               } catch (Exception e) {
                  e.toString();
               }
            }
         }

      }
   }
}
