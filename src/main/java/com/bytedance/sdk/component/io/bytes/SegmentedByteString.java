/*
 * Presents a prefix of a Buffer's segment chain as a ByteString without copying the bytes. The
 * constructor keeps each segment's data array, marks the segment shared, and fills offsets, which
 * maps logical positions onto those arrays. getByte and rangeEquals binary-search offsets to find
 * the segment holding a position, then translate the position into an index in that array. Text,
 * base64, substring and toString first flatten everything into a plain ByteString through
 * toByteArray. hashCode walks the segments in order and caches its result in the inherited field.
 */
package com.bytedance.sdk.component.io.bytes;

import java.util.Arrays;

final class SegmentedByteString extends ByteString {
   /**
    * Holds the data arrays of the referenced segments in buffer order; they are the segments' own
    * arrays, not copies.
    */
   final transient byte[][] segments;
   // First half: cumulative end offset of each segment; second half: start position inside each segment's data.
   final transient int[] offsets;

   /**
    * The first pass counts how many segments are needed to cover byteCount so the arrays can be
    * sized; the second pass fills them. For example, segments with 5 and 8 readable bytes and
    * byteCount 10 give offsets [5, 10, pos0, pos1], with the last end clamped from 13 to 10.
    */
   SegmentedByteString(Buffer buffer, int byteCount) {
      super(null);
      HostnameUtil.checkOffsetAndCount(buffer.size, 0L, byteCount);
      int segmentCount = 0;

      Segment segment;
      int offset = 0;
      for(segment = buffer.head; offset < byteCount; segment = segment.next) {
         // Each segment in the chain must hold at least one byte; an empty one raises
         // AssertionError.
         if(segment.limit == segment.pos) {
            throw new AssertionError("s.limit == s.pos");
         }

         offset += segment.limit - segment.pos;
         ++segmentCount;
      }

      this.segments = new byte[segmentCount][];
      this.offsets = new int[segmentCount * 2];
      offset = 0;
      segmentCount = 0;

      for(segment = buffer.head; offset < byteCount; segment = segment.next) {
         this.segments[segmentCount] = segment.data;
         offset += segment.limit - segment.pos;
         if(offset > byteCount) {
            offset = byteCount;
         }

         this.offsets[segmentCount] = offset;
         this.offsets[this.segments.length + segmentCount] = segment.pos;
         segment.shared = true;
         ++segmentCount;
      }

   }

   /**
    * Searches the cumulative ends for pos + 1. An exact hit means pos is the last byte of that
    * segment; otherwise ~index is the first segment whose end exceeds pos. With ends [5, 10], pos
    * 4 finds 5 at index 0, while pos 5 searches for 6 and gets index 1.
    */
   private int segmentIndex(int pos) {
      int index = Arrays.binarySearch(this.offsets, 0, this.segments.length, pos + 1);
      return index >= 0 ? index : ~index;
   }

   private ByteString toByteString() {
      return new ByteString(this.toByteArray());
   }

   @Override
   public String utf8() {
      return this.toByteString().utf8();
   }

   @Override
   public String base64() {
      return this.toByteString().base64();
   }

   @Override
   public int size() {
      // The last cumulative end equals the total byte count.
      return this.offsets[this.segments.length - 1];
   }

   @Override
   public byte[] toByteArray() {
      // Each segment contributes the slice starting at its recorded pos, whose length is the
      // difference between successive cumulative ends.
      byte[] result = new byte[this.offsets[this.segments.length - 1]];
      byte[][] segments = this.segments;
      int segmentCount = segments.length;
      int s = 0;

      int segmentOffset;
      for(segmentOffset = 0; s < segmentCount; ++s) {
         int[] offsets = this.offsets;
         int pos = offsets[segmentCount + s];
         int nextSegmentOffset = offsets[s];
         System.arraycopy(this.segments[s], pos, result, segmentOffset, nextSegmentOffset - segmentOffset);
         segmentOffset = nextSegmentOffset;
      }

      return result;
   }

   @Override
   public boolean equals(Object other) {
      boolean result = true;
      if(other == this) {
         result = true;
      } else {
         if(other instanceof ByteString) {
            ByteString that = (ByteString)other;
            if(that.size() == this.size() && this.rangeEquals(0, that, 0, this.size())) {
               return result;
            }
         }

         result = false;
      }

      return result;
   }

   @Override
   public int hashCode() {
      // 0 serves as the "not computed" marker, so content whose hash is exactly 0 is hashed again
      // on each call.
      int result = this.hashCode;
      if(result != 0) {
         return result;
      } else {
         int segmentCount = this.segments.length;
         int segmentOffset = 0;
         result = 1;

         for(int s = 0; s < segmentCount; ++s) {
            byte[] data = this.segments[s];
            int pos = this.offsets[segmentCount + s];
            int nextSegmentOffset = this.offsets[s];
            // Turns the segment's logical length into an end index within data.
            int limit = nextSegmentOffset - segmentOffset + pos;

            for(int i = pos; i < limit; ++i) {
               result = result * 31 + data[i];
            }

            segmentOffset = nextSegmentOffset;
         }

         return this.hashCode = result;
      }
   }

   @Override
   public String toString() {
      return this.toByteString().toString();
   }

   @Override
   public ByteString substring(int beginIndex, int endIndex) {
      // Flattens to a contiguous ByteString first, so substring copies every byte.
      return this.toByteString().substring(beginIndex, endIndex);
   }

   @Override
   public byte getByte(int pos) {
      // Bounds-checks against the total size and throws ArrayIndexOutOfBoundsException for pos
      // outside [0, size).
      HostnameUtil.checkOffsetAndCount(this.offsets[this.segments.length - 1], pos, 1L);
      int segment = this.segmentIndex(pos);
      int segmentOffset;
      if(segment == 0) {
         segmentOffset = 0;
      } else {
         // A segment's logical start is the previous segment's cumulative end.
         segmentOffset = this.offsets[segment - 1];
      }

      int[] offsets = this.offsets;
      byte[][] segments = this.segments;
      // Logical pos minus the segment start, plus the segment's pos, gives the index into data.
      // For example, with ends [5, 10], pos 7 lies in segment 1; if that segment's pos is 3, the
      // index is 7 - 5 + 3 = 5.
      return segments[segment][pos - segmentOffset + offsets[segments.length + segment]];
   }

   @Override
   public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
      if(offset >= 0 && offset <= this.size() - byteCount) {
         int segment = this.segmentIndex(offset);

         while(byteCount > 0) {
            int segmentOffset;
            if(segment == 0) {
               segmentOffset = 0;
            } else {
               segmentOffset = this.offsets[segment - 1];
            }

            // The segmentOffset terms cancel, so stepSize is the bytes left in this segment from
            // offset, capped by byteCount.
            int stepSize = Math.min(byteCount, this.offsets[segment] - segmentOffset + segmentOffset - offset);
            int[] offsets = this.offsets;
            byte[][] segments = this.segments;
            int arrayOffset = offset - segmentOffset + offsets[segments.length + segment];
            if(!other.rangeEquals(otherOffset, segments[segment], arrayOffset, stepSize)) {
               return false;
            }

            offset += stepSize;
            otherOffset += stepSize;
            byteCount -= stepSize;
            // After the first chunk, offset sits at the next segment's start, so later steps take
            // whole segments until byteCount runs out.
            ++segment;
         }

         return true;
      } else {
         return false;
      }
   }

   @Override
   public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
      if(offset >= 0 && offset <= this.size() - byteCount && otherOffset >= 0 && otherOffset <= other.length - byteCount) {
         int segment = this.segmentIndex(offset);

         while(byteCount > 0) {
            int segmentOffset;
            if(segment == 0) {
               segmentOffset = 0;
            } else {
               segmentOffset = this.offsets[segment - 1];
            }

            int stepSize = Math.min(byteCount, this.offsets[segment] - segmentOffset + segmentOffset - offset);
            int[] offsets = this.offsets;
            byte[][] segments = this.segments;
            int arrayOffset = offset - segmentOffset + offsets[segments.length + segment];
            if(!HostnameUtil.arrayRangeEquals(segments[segment], arrayOffset, other, otherOffset, stepSize)) {
               return false;
            }

            offset += stepSize;
            otherOffset += stepSize;
            byteCount -= stepSize;
            ++segment;
         }

         return true;
      } else {
         return false;
      }
   }
}
