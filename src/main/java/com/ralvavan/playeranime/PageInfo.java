/*
 * Serializable record of one page's metadata, paths and thumbnail settings, with getTitle as its
 * only accessor. Priority and both offsets start at −1, and the thumbnail defaults to 98 by 133.
 */
package com.ralvavan.playeranime;

import java.io.Serializable;

public final class PageInfo implements Serializable {
   protected String title;
   private boolean loaded = false;
   public String format;
   public int version;
   public String language;
   private int priority = -1;
   private int thumbWidth = 98;
   private int thumbHeight = 133;
   int sceneIndex;
   private String tag = "";
   String url;
   String category;
   String author;
   String thumbPath;
   String videoPath;
   float startTime;
   private long startOffset = -1L;
   private long endOffset = -1L;


   public final String getTitle() {
      return this.title;
   }
}
