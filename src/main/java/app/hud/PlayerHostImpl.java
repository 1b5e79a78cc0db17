/*
 * Implements the native player host: it plays sounds through MediaPlayer, decodes pictures into
 * pixel buffers, and streams videos into external GL textures through SurfaceTexture. The maps,
 * the id counter, the ended list and the paused flag are guarded by one lock, which the prepared
 * and completion callbacks also take. Sounds and videos share one id counter starting at 1, so 0
 * can mean failure. Non-looping media that finish wait in ended until takeEnded drains them.
 * openVideo, videoTexture, closeVideo and releaseGl call GL, so they belong on the thread holding
 * the GL context.
 */
package app.hud;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.AudioAttributes;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import app.util.ImageOrientation;
import kotlin.ranges.RangesKt;

import kotlin.collections.CollectionsKt;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

import works.ar.arengine.internal.PlayerNative;

public final class PlayerHostImpl implements PlayerNative.Host {
   public static final PlayerHostCompanion Companion = new PlayerHostCompanion();
   /**
    * Same value as the live-sound limit that playAudioAt enforces.
    */
   public static final int MAX_SOUNDS = 8;
   private static final String TAG = "DradaTra";
   /**
    * Shared empty result for takeEnded when nothing has ended, so no array is allocated.
    */
   private static final int[] NO_IDS = new int[0];
   private final Object lock = new Object();
   /**
    * Next id for either a sound or a video; it starts at 1 because 0 is the failure result of
    * openVideo and playAudioAt.
    */
   private int nextId = 1;
   /**
    * Insertion-ordered, so the first entry is always the oldest sound and the first one evicted.
    */
   private final LinkedHashMap<Integer,MediaPlayer> sounds = new LinkedHashMap();
   private final HashMap<Integer,VideoSlot> videos = new HashMap();
   /**
    * Ids of non-looping sounds and videos that completed, in completion order, held until
    * takeEnded hands them out.
    */
   private final ArrayList<Integer> ended = new ArrayList();
   /**
    * Set by pauseAll and cleared by resumeAll. While it is set, new starts are deferred, and
    * resumeAll performs them later.
    */
   private boolean paused;

   /**
    * Pushes targetSpeed to the player only when it differs from the last applied speed, so
    * restarts at an unchanged speed skip setPlaybackParams. On failure appliedSpeed keeps its old
    * value, so the next start tries again.
    */
   private final void applySpeed(VideoSlot slot) {
      if(slot.targetSpeed != slot.appliedSpeed) {
         try {
            MediaPlayer player = slot.player;
            PlaybackParams params = player.getPlaybackParams();
            float speed = slot.targetSpeed;
            player.setPlaybackParams(params.setSpeed(speed));
            slot.appliedSpeed = slot.targetSpeed;
         } catch (Exception e) {
            StringBuilder message = new StringBuilder();
            message.append("player: video speed ");
            message.append(slot.targetSpeed);
            message.append(" not set: ");
            message.append(e);
            Log.w("DradaTra", message.toString());
         }

      }
   }

   public static boolean onVideoError(String path, MediaPlayer player, int what, int extra) {
      return logVideoError(path, player, what, extra);
   }

   public static boolean onSoundError(String path, MediaPlayer player, int what, int extra) {
      return logSoundError(path, player, what, extra);
   }

   /**
    * Frees the slot's player, surface and surface texture, plus its GL texture when deleteTexture
    * is set. Errors from releasing the player are swallowed so the surfaces still get released.
    */
   private final void drop(VideoSlot slot, boolean deleteTexture) {
      try {
         slot.player.release();
      } catch (Exception e) {
      }

      slot.surface.release();
      slot.surfaceTexture.release();
      if(deleteTexture) {
         int[] textures = new int[]{slot.textureId};
         GLES20.glDeleteTextures(1, textures, 0);
      }

   }

   /**
    * Uses the calling thread's looper, or the main looper when the caller has none, so frame
    * callbacks always land on a thread that runs a looper.
    */
   private final Handler handler() {
      Looper looper = Looper.myLooper();
      if(looper == null) {
         looper = Looper.getMainLooper();
      }

      return new Handler(looper);
   }

   /**
    * Returning true marks the error as handled, so MediaPlayer skips the completion listener and a
    * failed video is never queued in ended.
    */
   private static final boolean logVideoError(String path, MediaPlayer player, int what, int extra) {
      StringBuilder message = new StringBuilder();
      message.append("player: video ");
      message.append(path);
      message.append(" failed (");
      message.append(what);
      message.append(", ");
      message.append(extra);
      message.append(")");
      Log.w("DradaTra", message.toString());
      return true;
   }

   /**
    * Same as logVideoError for sounds; a failed sound stays in sounds until it is stopped or
    * evicted.
    */
   private static final boolean logSoundError(String path, MediaPlayer player, int what, int extra) {
      StringBuilder message = new StringBuilder();
      message.append("player: sound ");
      message.append(path);
      message.append(" failed (");
      message.append(what);
      message.append(", ");
      message.append(extra);
      message.append(")");
      Log.w("DradaTra", message.toString());
      return true;
   }

   @Override
   public void closeVideo(int id) {
      synchronized (this.lock) {
         VideoSlot slot = (VideoSlot)this.videos.remove(Integer.valueOf(id));
         if(slot != null) {
            this.drop(slot, true);
         }

      }
   }

   @Override
   public byte[] decodeImage(byte[] bytes, int[] size) {
      Intrinsics.checkNotNullParameter(bytes, "bytes");
      Intrinsics.checkNotNullParameter(size, "size");

      try {
         BitmapFactory.Options options = new BitmapFactory.Options();
         options.inPremultiplied = false;
         Bitmap.Config config = Bitmap.Config.ARGB_8888;
         options.inPreferredConfig = config;
         Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
         if(bitmap == null) {
            return null;
         }

         // The decoder may return another config; copying to ARGB_8888 keeps the buffer at exactly
         // 4 bytes per pixel.
         if(bitmap.getConfig() != config) {
            bitmap = bitmap.copy(config, false);
            if(bitmap == null) {
               return null;
            }
         }

         int width = bitmap.getWidth();
         int height = bitmap.getHeight();
         // For example, a 100 by 50 picture needs 20000 bytes, which copyPixelsToBuffer fills.
         byte[] pixels = new byte[width * height * 4];
         ByteBuffer buffer = ByteBuffer.wrap(pixels);
         bitmap.copyPixelsToBuffer(buffer);
         bitmap.recycle();

         int orientation;
         // EXIF is read from the original bytes. A missing or unreadable tag falls back to 1, the
         // EXIF value for no transform.
         try {
            orientation = (new ExifInterface(new ByteArrayInputStream(bytes))).getAttributeInt("Orientation", 1);
         } catch (Exception e) {
            orientation = 1;
         }

         // size is written only after the oriented image exists, so on any failure it keeps the
         // values the caller passed in.
         OrientedImage image = ImageOrientation.applyOrientation(pixels, width, height, orientation);
         size[0] = image.width;
         size[1] = image.height;
         return (byte[])image.pixels;
      } catch (Throwable e) {
         StringBuilder message = new StringBuilder();
         message.append("player: a picture could not be decoded: ");
         message.append(e);
         Log.w("DradaTra", message.toString());
         return null;
      }
   }

   @Override
   public int openVideo(String path, boolean looping, boolean muted) {
      Intrinsics.checkNotNullParameter(path, "path");
      synchronized (this.lock) {
         VideoSlot opened = null;
         try {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            // 36197 is GL_TEXTURE_EXTERNAL_OES: linear filtering, clamped to the edge
            GLES20.glBindTexture(36197, textures[0]);
            GLES20.glTexParameteri(36197, 10241, 9729);
            GLES20.glTexParameteri(36197, 10240, 9729);
            GLES20.glTexParameteri(36197, 10242, 33071);
            GLES20.glTexParameteri(36197, 10243, 33071);
            GLES20.glBindTexture(36197, 0);
            SurfaceTexture surfaceTexture = new SurfaceTexture(textures[0]);
            Surface surface = new Surface(surfaceTexture);
            MediaPlayer player = new MediaPlayer();
            VideoSlot videoSlot = new VideoSlot(player, textures[0], surfaceTexture, surface);
            opened = videoSlot;
            int id = this.nextId;
            this.nextId = id + 1;
            // The frame listener only raises a flag; videoTexture later latches the frame on the
            // GL thread.
            Handler handler = this.handler();
            surfaceTexture.setOnFrameAvailableListener((texture) -> {
               videoSlot.frameAvailable = true;
            }, handler);
            player.setSurface(surface);
            player.setDataSource(path);
            player.setLooping(looping);
            if(muted) {
               player.setVolume(0.0F, 0.0F);
            }

            // Preparation can finish after playVideo was already called; starting here honours
            // that earlier request unless the host is paused.
            player.setOnPreparedListener((preparedPlayer) -> {
               synchronized(this.lock) {
                  videoSlot.prepared = true;
                  if(videoSlot.playing && !this.paused) {
                     preparedPlayer.start();
                     this.applySpeed(videoSlot);
                  }

               }
            });
            player.setOnCompletionListener((finishedPlayer) -> {
               synchronized(this.lock) {
                  // The identity check ignores players whose slot was already closed, and looping
                  // videos never end.
                  if(!finishedPlayer.isLooping() && this.videos.get(id) == videoSlot) {
                     // An ended video no longer plays, so resumeAll leaves it at its end.
                     videoSlot.playing = false;
                     this.ended.add(Integer.valueOf(id));
                  }

               }
            });
            MediaPlayer.OnErrorListener errorListener = new MediaErrorListener(path, 0);
            player.setOnErrorListener(errorListener);
            player.prepareAsync();
            // Stored while the lock is still held, so the prepared and completion callbacks, which
            // wait on the same lock, always find the slot in videos.
            this.videos.put(Integer.valueOf(id), videoSlot);
            return id;
         } catch (Exception e) {
            StringBuilder message = new StringBuilder();
            message.append("player: video ");
            message.append(path);
            message.append(" cannot be opened: ");
            message.append(e);
            Log.w("DradaTra", message.toString());
            // The slot was never stored, so its player, surface, texture and GL texture go here.
            if(opened != null) {
               this.drop(opened, true);
            }
            return 0;
         }
      }
   }

   /**
    * Pauses whatever is playing and raises paused, but leaves each video's playing flag set so
    * resumeAll knows which videos to restart.
    */
   public final void pauseAll() {
      synchronized (this.lock) {
         this.paused = true;
         Iterator soundIterator = this.sounds.values().iterator();

         while(soundIterator.hasNext()) {
            MediaPlayer player = (MediaPlayer)soundIterator.next();
            if(player.isPlaying()) {
               player.pause();
            }
         }

         Iterator videoIterator = this.videos.values().iterator();

         while(videoIterator.hasNext()) {
            VideoSlot slot = (VideoSlot)videoIterator.next();
            if(slot.prepared && slot.player.isPlaying()) {
               slot.player.pause();
            }
         }
      }
   }

   @Override
   public void pauseVideo(int id) {
      synchronized (this.lock) {
         VideoSlot slot = (VideoSlot)this.videos.get(Integer.valueOf(id));
         if(slot != null) {
            slot.playing = false;
            if(slot.prepared && slot.player.isPlaying()) {
               slot.player.pause();
            }
         }

      }
   }

   @Override
   public int playAudio(String path, boolean looping) {
      Intrinsics.checkNotNullParameter(path, "path");
      return this.playAudioAt(path, looping, 1.0F);
   }

   @Override
   public int playAudioAt(String path, boolean looping, float volume) {
      Intrinsics.checkNotNullParameter(path, "path");
      synchronized (this.lock) {
         MediaPlayer created = null;
         try {
            // Evict the oldest sounds once the limit is reached
            while(this.sounds.size() >= 8) {
               Set entries = this.sounds.entrySet();
               Intrinsics.checkNotNullExpressionValue(entries, "<get-entries>(...)");
               Object first = CollectionsKt.first(entries);
               Intrinsics.checkNotNullExpressionValue(first, "first(...)");
               Map.Entry entry = (Map.Entry)first;
               Object key = entry.getKey();
               Intrinsics.checkNotNullExpressionValue(key, "component1(...)");
               MediaPlayer oldest = (MediaPlayer)entry.getValue();
               this.sounds.remove(key);
               oldest.release();
            }

            MediaPlayer player = new MediaPlayer();
            created = player;
            player.setAudioAttributes((new AudioAttributes.Builder()).setUsage(1).setContentType(4).build());
            player.setDataSource(path);
            player.setLooping(looping);
            // Clamped into 0 to 1, so 1.5 plays at full volume and -0.2 is silent.
            float clamped = RangesKt.coerceIn(volume, 0.0F, 1.0F);
            player.setVolume(clamped, clamped);
            int id = this.nextId;
            this.nextId = id + 1;
            player.setOnCompletionListener((finishedPlayer) -> {
               synchronized(this.lock) {
                  // Only a non-looping player still stored under its id is queued, removed and
                  // released, so a sound already stopped or evicted is not released twice.
                  if(!finishedPlayer.isLooping() && this.sounds.get(id) == finishedPlayer) {
                     this.ended.add(Integer.valueOf(id));
                     this.sounds.remove(Integer.valueOf(id));
                     finishedPlayer.release();
                  }

               }
            });
            MediaErrorListener errorListener = new MediaErrorListener(path, 1);
            player.setOnErrorListener(errorListener);
            player.prepare();
            // While the host is paused the sound stays prepared but unstarted, and resumeAll
            // starts it later.
            if(!this.paused) {
               player.start();
            }

            this.sounds.put(Integer.valueOf(id), player);
            return id;
         } catch (Exception e) {
            StringBuilder message = new StringBuilder();
            message.append("player: sound ");
            message.append(path);
            message.append(" cannot be played: ");
            message.append(e);
            Log.w("DradaTra", message.toString());
            // The player was never stored, so nothing else would release it.
            if(created != null) {
               created.release();
            }
            return 0;
         }
      }
   }

   @Override
   public void playVideo(int id) {
      synchronized (this.lock) {
         VideoSlot slot = (VideoSlot)this.videos.get(Integer.valueOf(id));
         if(slot != null) {
            slot.playing = true;
            if(slot.prepared && !this.paused) {
               slot.player.start();
               this.applySpeed(slot);
            }
         }

      }
   }

   /**
    * Stops and releases sounds only; videos and their GL textures are freed by releaseGl or
    * closeVideo.
    */
   public final void release() {
      this.stopAllAudio();
   }

   @Override
   public void releaseGl() {
      synchronized (this.lock) {
         Collection slots = this.videos.values();
         Iterator iterator = slots.iterator();

         while(iterator.hasNext()) {
            Object next = iterator.next();
            Intrinsics.checkNotNullExpressionValue(next, "next(...)");
            this.drop((VideoSlot)next, true);
         }

         this.videos.clear();
      }
   }

   /**
    * Clears paused and starts every stored sound, including sounds created while paused, ignoring
    * IllegalStateException from players that cannot start. Videos restart only if they are
    * prepared and still marked playing, and any pending speed is applied to them.
    */
   public final void resumeAll() {
      synchronized (this.lock) {
         this.paused = false;
         Collection players = this.sounds.values();
         Iterator soundIterator = players.iterator();

         MediaPlayer player;
         while(soundIterator.hasNext()) {
            Object next = soundIterator.next();
            Intrinsics.checkNotNullExpressionValue(next, "next(...)");
            player = (MediaPlayer)next;

            try {
               player.start();
            } catch (IllegalStateException e) {
            }
         }

         Collection slots = this.videos.values();
         Iterator videoIterator = slots.iterator();

         while(true) {
            if(videoIterator.hasNext()) {
               Object next = videoIterator.next();
               Intrinsics.checkNotNullExpressionValue(next, "next(...)");
               VideoSlot slot = (VideoSlot)next;
               if(!slot.prepared || !slot.playing) {
                  continue;
               }

               slot.player.start();
               this.applySpeed(slot);
               continue;
            }

            return;
         }
      }
   }

   @Override
   public void setVideoPlayback(int id, float volume, float speed, boolean looping) {
      synchronized (this.lock) {
         VideoSlot slot = (VideoSlot)this.videos.get(Integer.valueOf(id));
         if(slot != null) {
            float clamped = RangesKt.coerceIn(volume, 0.0F, 1.0F);
            slot.player.setVolume(clamped, clamped);
            slot.player.setLooping(looping);
            slot.targetSpeed = RangesKt.coerceIn(speed, 0.25F, 4.0F);
         }

      }
   }

   @Override
   public void stopAllAudio() {
      synchronized (this.lock) {
         Collection players = this.sounds.values();
         Iterator iterator = players.iterator();

         while(iterator.hasNext()) {
            Object next = iterator.next();
            Intrinsics.checkNotNullExpressionValue(next, "next(...)");
            MediaPlayer player = (MediaPlayer)next;

            // stop throws IllegalStateException when the player's state does not allow it;
            // ignoring the exception means release still runs.
            try {
               player.stop();
            } catch (IllegalStateException e) {
            }

            player.release();
         }

         this.sounds.clear();
      }
   }

   @Override
   public void stopAudio(int id) {
      synchronized (this.lock) {
         MediaPlayer player = (MediaPlayer)this.sounds.remove(Integer.valueOf(id));
         if(player != null) {
            try {
               player.stop();
            } catch (IllegalStateException e) {
            }

            player.release();
         }

      }
   }

   @Override
   public void stopVideo(int id) {
      synchronized (this.lock) {
         VideoSlot slot = (VideoSlot)this.videos.get(Integer.valueOf(id));
         if(slot != null) {
            slot.playing = false;
            if(slot.prepared) {
               if(slot.player.isPlaying()) {
                  slot.player.pause();
               }

               slot.player.seekTo(0);
            }
         }

      }
   }

   @Override
   public int[] takeEnded() {
      int[] ids;
      synchronized (this.lock) {
         if(this.ended.isEmpty()) {
            ids = NO_IDS;
         } else {
            Collection endedIds = this.ended;
            Intrinsics.checkNotNullParameter(endedIds, "<this>");
            int[] result = new int[endedIds.size()];
            Iterator iterator = endedIds.iterator();

            for(int index = 0; iterator.hasNext(); index++) {
               result[index] = ((Number)iterator.next()).intValue();
            }

            this.ended.clear();
            ids = result;
         }

         return ids;
      }
   }

   @Override
   public int videoTexture(int id) {
      VideoSlot slot;
      synchronized (this.lock) {
         slot = (VideoSlot)this.videos.get(Integer.valueOf(id));
      }

      int textureId;
      if(slot == null) {
         textureId = 0;
      } else {
         if(slot.frameAvailable) {
            // Cleared before updating, so a frame that arrives during updateTexImage raises the
            // flag again for the next call.
            slot.frameAvailable = false;

            try {
               slot.surfaceTexture.updateTexImage();
               slot.frameReady = true;
            } catch (RuntimeException e) {
               StringBuilder message = new StringBuilder();
               message.append("player: video frame not taken: ");
               message.append(e);
               Log.w("DradaTra", message.toString());
            }
         }

         // frameReady stays set, so later calls without a new frame return the same texture, still
         // holding the last frame.
         if(slot.frameReady) {
            textureId = slot.textureId;
         } else {
            textureId = 0;
         }
      }

      return textureId;
   }

}
