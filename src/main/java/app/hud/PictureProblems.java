/*
 * Holds two regular expressions for player log lines saying a picture cannot be followed or could
 * not be read. Each pattern captures the picture's non-space token and the trailing reason.
 */
package app.hud;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;

public final class PictureProblems {
   /**
    * Group 1 is the picture token, and group 2 is the rest of the line after the colon.
    */
   public static final Regex TOO_PLAIN_PATTERN = new Regex("^arplayer: picture (\\S+) cannot be followed: (.*)$");
   public static final Regex UNREADABLE_PATTERN = new Regex("^arplayer: picture (\\S+) could not be read: (.*)$");

   @Override
   public final boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(!(other instanceof PictureProblems)) {
         return false;
      } else {
         return !Intrinsics.areEqual((Object)null, (Object)null)?false:(!Intrinsics.areEqual((Object)null, (Object)null)?false:true);
      }
   }

   @Override
   public final int hashCode() {
      throw null;
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("PictureProblems(tooPlain=");
      builder.append((Object)null);
      builder.append(", unreadable=");
      builder.append((Object)null);
      builder.append(")");
      return builder.toString();
   }
}
