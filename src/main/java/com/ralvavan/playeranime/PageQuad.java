/*
 * Builds one textured rectangle for OpenGL ES 1.x, covering either a single scene cut from a page
 * or a whole page, and draws it. Each constructor sizes the quad and picks a 512, 1024 or 2048
 * texture size from the image. It then fills direct, native-order vertex, texture-coordinate and
 * index buffers that draw reads as they are. The texture id arrives later through updateTexture
 * and is released through unload, both via a TextureLoader. The display-scale helpers compare the
 * quad's shape with ScreenConfig's aspect ratio.
 */
package com.ralvavan.playeranime;

import android.graphics.RectF;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import com.ralvavan.cinematic.Comic;
import com.ralvavan.cinematic.PageInfo;
import com.ralvavan.cinematic.Scene;
import com.ralvavan.cinematic.ScreenConfig;

public final class PageQuad {
   /**
    * −1 means no texture loaded, 0 means draw the gray placeholder, and other values are GL
    * texture names.
    */
   int textureId = -1;
   public boolean hidden = false;
   public String name = "";
   /**
    * Cleared only by the scene constructor, when no drawable scene is found.
    */
   boolean valid = true;
   private Scene scene = null;
   private PageInfo sceneInfo;
   float height;
   float width;
   /**
    * Height divided by width, compared with ScreenConfig.aspectRatio in getDisplayScale.
    */
   private float aspectRatio;
   private FloatBuffer vertexBuffer;
   private FloatBuffer texCoordBuffer;
   private ShortBuffer indexBuffer;
   /**
    * Side of the square texture the image is packed into. Texture coordinates are the image size
    * divided by this value.
    */
   private int textureSize = 512;

   public PageQuad(Comic comic, int page, int sceneIndex) {
      this.scene = comic.getCinematic(ScreenConfig.readingMode).getSceneAt(page, sceneIndex);
      // A missing scene, one with a transition shot, or one whose duration is 711 marks the quad
      // invalid and leaves its buffers null.
      if(this.scene != null && !this.scene.hasTransitionShot() && this.scene.duration != 711) {
         this.name = this.scene.fileName;
         // Page info is looked up by the page index the cinematic maps this scene to, using that
         // index as a decimal string key.
         this.sceneInfo = comic.pages.get(String.valueOf(comic.getCinematic(ScreenConfig.readingMode).pageIndexAt(page, sceneIndex)));

         RectF bounds;
         try {
            bounds = this.scene.bounds;
         } catch (NullPointerException e) {
            new StringBuilder("currentScene = ").append(this.scene).append(".  _page = ").append(page).append(", scene = ").append(sceneIndex);
            e.toString();
            return;
         }

         // Quad size is the scene bounds scaled by the page size. For example, bounds 0.5 × 0.25
         // on an 800 × 1200 page give width 400 and height 300.
         this.height = bounds.height() * this.sceneInfo.size.height;
         this.width = bounds.width() * this.sceneInfo.size.width;
         this.aspectRatio = this.height / this.width;
         // Four x, y, z corners, (0, −h), (−w, −h), (−w, 0) and (0, 0), so the quad hangs from the
         // origin toward negative x and y.
         float[] vertices = new float[]{0.0F, -bounds.height() * this.sceneInfo.size.height, 0.0F, -bounds.width() * this.sceneInfo.size.width, -bounds.height() * this.sceneInfo.size.height, 0.0F, -bounds.width() * this.sceneInfo.size.width, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F};
         // Picks the smallest of 512, 1024 and 2048 that fits both image dimensions, so a 600 ×
         // 400 image gets 1024. Anything wider or taller than 2048 still gets 2048.
         if(this.scene.fileWidth <= 512 && this.scene.fileHeight <= 512) {
            this.textureSize = 512;
         } else if(this.scene.fileWidth <= 1024 && this.scene.fileHeight <= 1024) {
            this.textureSize = 1024;
         } else {
            this.textureSize = 2048;
         }

         // Fraction of the texture the image covers, computed from size − 1. A 600-pixel width in
         // a 1024 texture gives 599 / 1024 ≈ 0.585.
         float texWidth = (float)(this.scene.fileWidth - 1) / (1.0F * (float)this.textureSize);
         float texHeight = (float)(this.scene.fileHeight - 1) / (1.0F * (float)this.textureSize);
         // The indices use only the first four u, v pairs: vertex 0 gets (0, texHeight), 1 gets
         // (texWidth, texHeight), 2 gets (texWidth, 0) and 3 gets (0, 0).
         float[] texCoords = new float[]{0.0F, texHeight, texWidth, texHeight, texWidth, 0.0F, 0.0F, 0.0F, texWidth, texHeight, texWidth, 0.0F};
         // Two triangles, 3-0-1 and 3-2-1, share the 3–1 diagonal and together cover the
         // rectangle.
         Short[] indices = new Short[]{Short.valueOf((short)3), Short.valueOf((short)0), Short.valueOf((short)1), Short.valueOf((short)3), Short.valueOf((short)2), Short.valueOf((short)1)};
         // The 72-byte vertex buffer holds 18 floats, of which 12 are written. The 96-byte index
         // buffer holds 48 shorts, of which 6 are written.
         ByteBuffer vertexBytes = ByteBuffer.allocateDirect(72);
         vertexBytes.order(ByteOrder.nativeOrder());
         this.vertexBuffer = vertexBytes.asFloatBuffer();
         ByteBuffer texCoordBytes = ByteBuffer.allocateDirect(48);
         texCoordBytes.order(ByteOrder.nativeOrder());
         this.texCoordBuffer = texCoordBytes.asFloatBuffer();
         ByteBuffer indexBytes = ByteBuffer.allocateDirect(96);
         indexBytes.order(ByteOrder.nativeOrder());
         this.indexBuffer = indexBytes.asShortBuffer();
         this.vertexBuffer.put(vertices);
         this.texCoordBuffer.put(texCoords);

         for(int index = 0; index < 6; ++index) {
            this.indexBuffer.put(indices[index].shortValue());
         }

         // put moved each position past the written data. Rewinding to 0 makes the GL pointer and
         // draw calls read from the first element.
         this.vertexBuffer.position(0);
         this.texCoordBuffer.position(0);
         this.indexBuffer.position(0);
      } else {
         this.valid = false;
      }
   }

   /**
    * Whole-page quad at one tenth of the page size, centred on the origin, and the page must be
    * present in comic.pages. A 1000 × 1500 page gives width 100, height 150 and corners at ±50,
    * ±75.
    */
   public PageQuad(Comic comic, int page) {
      this.sceneInfo = comic.pages.get(String.valueOf(page));
      this.name = this.sceneInfo.fileName;
      this.height = 0.1F * this.sceneInfo.size.height;
      this.width = 0.1F * this.sceneInfo.size.width;
      this.aspectRatio = this.height / this.width;
      // Corners run counter-clockwise from the bottom-left. The texture coordinates below put v =
      // 0 on the top edge, so the image is upright.
      float[] vertices = new float[]{-(this.width / 2.0F), -(this.height / 2.0F), 0.0F, this.width / 2.0F, -(this.height / 2.0F), 0.0F, this.width / 2.0F, this.height / 2.0F, 0.0F, -(this.width / 2.0F), this.height / 2.0F, 0.0F};
      // Texture size is picked from the full page size, as are the texture coordinates below.
      if(this.sceneInfo.size.height <= 512.0F && this.sceneInfo.size.width <= 512.0F) {
         this.textureSize = 512;
      } else if(this.sceneInfo.size.height <= 1024.0F && this.sceneInfo.size.width <= 1024.0F) {
         this.textureSize = 1024;
      } else {
         this.textureSize = 2048;
      }

      float texWidth = (this.sceneInfo.size.width - 1.0F) / ((float)this.textureSize * 1.0F);
      float texHeight = (this.sceneInfo.size.height - 1.0F) / ((float)this.textureSize * 1.0F);
      float[] texCoords = new float[]{0.0F, texHeight, texWidth, texHeight, texWidth, 0.0F, 0.0F, 0.0F, texWidth, texHeight, texWidth, 0.0F};
      Short[] indices = new Short[]{Short.valueOf((short)3), Short.valueOf((short)0), Short.valueOf((short)1), Short.valueOf((short)3), Short.valueOf((short)2), Short.valueOf((short)1)};
      ByteBuffer vertexBytes = ByteBuffer.allocateDirect(72);
      vertexBytes.order(ByteOrder.nativeOrder());
      this.vertexBuffer = vertexBytes.asFloatBuffer();
      ByteBuffer texCoordBytes = ByteBuffer.allocateDirect(48);
      texCoordBytes.order(ByteOrder.nativeOrder());
      this.texCoordBuffer = texCoordBytes.asFloatBuffer();
      ByteBuffer indexBytes = ByteBuffer.allocateDirect(96);
      indexBytes.order(ByteOrder.nativeOrder());
      this.indexBuffer = indexBytes.asShortBuffer();
      this.vertexBuffer.put(vertices);
      this.texCoordBuffer.put(texCoords);

      for(int index = 0; index < 6; ++index) {
         this.indexBuffer.put(indices[index].shortValue());
      }

      this.vertexBuffer.position(0);
      this.texCoordBuffer.position(0);
      this.indexBuffer.position(0);
   }

   public final float getWidth() {
      return this.width;
   }

   /**
    * Deletes the GL texture through the loader while this.textureId still holds it, and ignores
    * any failure. It then resets the id to −1, whether or not the delete ran or succeeded.
    */
   public final void unload(PlayerRenderer.TextureLoader loader) {
      if(this.textureId != -1) {
         if(loader != null) {
            try {
               loader.deleteTextures(this);
            } catch (Exception e) {
               ;
            }
         }

         this.textureId = -1;
      }

   }

   /**
    * A newTextureId of −1 unloads. Otherwise the id is taken only if the loader records no id, or
    * exactly this id, for the name; a different held real id (not −1 or 0) is unloaded first. With
    * 3 held and the loader mapping the name to 5, passing 5 deletes 3 and stores 5, while 7 is
    * ignored. A null loader throws inside the try, leaving the id unchanged.
    */
   public final void updateTexture(PlayerRenderer.TextureLoader loader, int newTextureId) {
      if(newTextureId == -1) {
         this.unload(loader);
      } else {
         try {
            if(loader.textureIds.get(this.name) == null || newTextureId == loader.textureIds.get(this.name).intValue()) {
               if(newTextureId != this.textureId && this.textureId != -1 && this.textureId != 0) {
                  this.unload(loader);
               }

               this.textureId = newTextureId;
            }
         } catch (Exception e) {
            e.toString();
         }
      }

   }

   /**
    * Returns half the height when the screen ratio is below the quad's height/width ratio,
    * otherwise 0.32 of the width. A 100 × 150 quad (ratio 1.5) gives 75 on a screen with ratio
    * 1.2, and 32 on one with ratio 2.
    */
   public final float getDisplayScale() {
      return ScreenConfig.aspectRatio < this.aspectRatio?this.height * 0.5F:this.width * 0.32F;
   }

   public final float getHeightAt(float offset) {
      // Half the height scaled by |scale + offset| / scale. With height 150, scale 75 and offset
      // −25, this is 75 × 50 / 75 = 50. A display scale of 0 divides by zero and yields NaN or
      // infinity.
      return this.height / 2.0F * Math.abs(this.getDisplayScale() + offset) / this.getDisplayScale();
   }

   public final float getWidthAt(float offset) {
      // Applies the same scaling as getHeightAt to half the width.
      return this.width / 2.0F * Math.abs(this.getDisplayScale() + offset) / this.getDisplayScale();
   }

   /**
    * The caller must have enabled the vertex and texture-coordinate client arrays, because this
    * method does not. A −1 id is turned into 0, so an unloaded quad draws as the gray placeholder.
    */
   public final boolean draw(GL11 gl, float alpha) {
      if(this.textureId == -1) {
         this.textureId = 0;
      }

      // A real texture gets a white tint, so the image shows unchanged at the given alpha.
      // Otherwise the quad is tinted half-gray and bound to the fixed id 7777.
      if(this.textureId != 0) {
         gl.glColor4f(1.0F, 1.0F, 1.0F, alpha);
         gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureId);
      } else {
         gl.glColor4f(0.5F, 0.5F, 0.5F, alpha);
         gl.glBindTexture(GL10.GL_TEXTURE_2D, 7777);
      }

      gl.glFrontFace(GL10.GL_CCW);
      gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.vertexBuffer);
      gl.glEnable(GL10.GL_TEXTURE_2D);
      gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.texCoordBuffer);
      gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, this.indexBuffer);
      // Restores the fixed binding and an opaque gray colour, so later draws do not inherit this
      // quad's texture or alpha.
      gl.glBindTexture(GL10.GL_TEXTURE_2D, 7777);
      gl.glColor4f(0.5F, 0.5F, 0.5F, 1.0F);
      // True only for a real texture on a visible quad. hidden does not stop the draw itself.
      return this.textureId != 0 && !this.hidden;
   }
}
