/*
 * Static helpers that parse and normalize host strings and check byte ranges. canonicalizeHost is
 * the main path. A host containing ':' is parsed as IPv6 by decodeIpv6, which hands an embedded
 * dotted quad to decodeIpv4Suffix, and is then reprinted by formatIpv6 with the longest zero run
 * shortened to '::'. Any other host goes through IDN ASCII conversion, lowercasing and a
 * forbidden-character scan. Parse failures come back as null rather than exceptions. The scanning
 * helpers work on half-open [pos, limit) ranges of a String and return limit when nothing matches.
 */
package com.bytedance.sdk.component.io.bytes;

import java.net.IDN;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Locale;

public final class HostnameUtil {
   public static final Charset UTF_8 = Charset.forName("UTF-8");

   /**
    * Scans backward from limit - 1 and returns the index just past the last char that is not tab,
    * LF, FF, CR or space. It returns pos if all of [pos, limit) is whitespace. For example, "ab  "
    * with pos 0 and limit 4 gives 2.
    */
   public static int trimEnd(String input, int pos, int limit) {
      for(int i = limit - 1; i >= pos; --i) {
         char c = input.charAt(i);
         if(c != 9 && c != 10 && c != 12 && c != 13 && c != 32) {
            return i + 1;
         }
      }

      return pos;
   }

   /**
    * Renders a 16-byte address as colon-separated groups of 16 bits each, with the chosen zero run
    * written as '::'.
    */
   private static String formatIpv6(byte[] address) {
      int i = 0;
      int longestRunOffset = -1;
      int longestRunLength = 0;

      // Find the longest run of at least two zero groups, to be written as "::".
      int runEnd;
      for(int start = 0; start < address.length; start = runEnd + 2) {
         for(runEnd = start; runEnd < 16 && address[runEnd] == 0 && address[runEnd + 1] == 0; runEnd += 2) {
         }

         int runLength = runEnd - start;
         // runLength counts bytes, so 4 means two groups; a lone zero group is printed as a group.
         // The strict > keeps the earliest of equally long runs.
         if(runLength > longestRunLength && runLength >= 4) {
            longestRunOffset = start;
            longestRunLength = runLength;
         }
      }

      Buffer result = new Buffer();

      while(i < address.length) {
         // One ':' is written here and the next group adds its own leading ':', which yields '::'.
         // For example, ::1 has its run at offset 0 with length 14, giving ':' then ':' and the
         // final group. A run that reaches byte 16 has no following group, so a second ':' is
         // written explicitly.
         if(i == longestRunOffset) {
            result.writeByte(58);
            i += longestRunLength;
            if(i == 16) {
               result.writeByte(58);
            }
         } else {
            // Every group except the first is preceded by a ':' separator.
            if(i > 0) {
               result.writeByte(58);
            }

            // Combines the big-endian byte pair into one unsigned 16-bit group value.
            result.writeHexadecimal((address[i] & 255) << 8 | address[i + 1] & 255);
            i += 2;
         }
      }

      return result.readUtf8();
   }

   /**
    * Returns true if the host has a char outside 32..126 (control chars, DEL, non-ASCII) or any of
    * space, '#', '%', '/', ':', '?', '@', '[', '\', ']'.
    */
   private static boolean containsInvalidHostChars(String host) {
      for(int i = 0; i < host.length(); ++i) {
         char c = host.charAt(i);
         if(c <= 31 || c >= 127) {
            return true;
         }

         if(" #%/:?@[\\]".indexOf(c) != -1) {
            return true;
         }
      }

      return false;
   }

   /**
    * Parses [pos, limit) as IPv6 into 16 bytes and returns null on any syntax error. b is the next
    * byte to fill. compress is the byte index where groups after '::' begin. groupOffset is where
    * the current group's digits start.
    */
   private static InetAddress decodeIpv6(String input, int pos, int limit) {
      byte[] address = new byte[16];
      int b = 0;
      int compress = -1;
      int groupOffset = -1;

      while(pos < limit) {
         // All 16 bytes are already filled but input remains, meaning there are too many groups.
         if(b == 16) {
            return null;
         }

         int next = pos + 2;
         if(next <= limit && input.regionMatches(pos, "::", 0, 2)) {
            // A second '::' is rejected.
            if(compress != -1) {
               return null;
            }

            // '::' stands for at least one zero group, so it skips two bytes before recording
            // where the compressed tail starts.
            b += 2;
            compress = b;
            // A trailing '::' ends parsing, leaving no groups after it.
            if(next == limit) {
               break;
            }

            groupOffset = next;
         } else {
            // After the first group, each group must be preceded by a single ':', which is
            // consumed here.
            if(b != 0) {
               if(!input.regionMatches(pos, ":", 0, 1)) {
                  // An embedded IPv4 address ends the IPv6 part.
                  if(input.regionMatches(pos, ".", 0, 1)) {
                     // The group just stored at b - 2 was really the first IPv4 octet, so parsing
                     // restarts at its groupOffset and overwrites those two bytes with four.
                     if(!decodeIpv4Suffix(input, groupOffset, limit, address, b - 2)) {
                        return null;
                     }

                     // b already counted the two bytes of the misread group; two more cover the
                     // full four IPv4 bytes.
                     b += 2;
                     break;
                  }

                  return null;
               }

               ++pos;
            }

            groupOffset = pos;
         }

         pos = groupOffset;
         int value = 0;

         for(; pos < limit; ++pos) {
            int hexDigit = decodeHexDigit(input.charAt(pos));
            if(hexDigit == -1) {
               break;
            }

            value = (value << 4) + hexDigit;
         }

         int groupLength = pos - groupOffset;
         // Rejects an empty group, such as a ':' with no digits after it, and any group longer
         // than four hex digits, which would not fit in 16 bits.
         if(groupLength == 0 || groupLength > 4) {
            return null;
         }

         // Stores the group big-endian, high byte first.
         int lowIndex = b + 1;
         address[b] = (byte)(value >>> 8 & 255);
         b = lowIndex + 1;
         address[lowIndex] = (byte)(value & 255);
      }

      // Fewer than 16 bytes is only legal when '::' supplied the missing zeros.
      if(b != 16) {
         if(compress == -1) {
            return null;
         }

         // Moves the bytes written after '::' to the end and zero-fills the gap. For "1::2": b = 6
         // and compress = 4, so tailLength = 2. Bytes 4..5 move to 14..15, and bytes 4..13 are
         // zeroed.
         int tailLength = b - compress;
         System.arraycopy(address, compress, address, 16 - tailLength, tailLength);
         Arrays.fill(address, compress, 16 - b + compress, (byte)0);
      }

      try {
         return InetAddress.getByAddress(address);
      } catch (UnknownHostException e) {
         // getByAddress throws only for array lengths other than 4 or 16, and this array is 16
         // bytes long.
         throw new AssertionError();
      }
   }

   /**
    * Throws ArrayIndexOutOfBoundsException unless [offset, offset + count) fits within
    * arrayLength. ORing offset and count is negative if either one is. Comparing arrayLength -
    * offset with count avoids the overflow that offset + count could reach.
    */
   public static void checkOffsetAndCount(long arrayLength, long offset, long count) {
      if((offset | count) < 0L || offset > arrayLength || arrayLength - offset < count) {
         throw new ArrayIndexOutOfBoundsException();
      }
   }

   /**
    * Returns the index of the first delimiter in [pos, limit), or limit when there is none, so the
    * result can serve directly as an end bound.
    */
   public static int indexOf2(String input, int pos, int limit, char delimiter) {
      while(pos < limit) {
         if(input.charAt(pos) == delimiter) {
            return pos;
         }

         ++pos;
      }

      return limit;
   }

   /**
    * Parses a dotted quad into address starting at addressOffset. It returns true only if exactly
    * four decimal octets in 0..255 were read before limit.
    */
   private static boolean decodeIpv4Suffix(String input, int pos, int limit, byte[] address, int addressOffset) {
      int b = addressOffset;

      int i;
      for(; pos < limit; pos = i) {
         // There is no room for another octet, for example a fifth octet after the fourth fills
         // byte 16.
         if(b == address.length) {
            return false;
         }

         if(b != addressOffset) {
            // Every octet after the first must be preceded by '.'.
            if(input.charAt(pos) != 46) {
               return false;
            }

            ++pos;
         }

         i = pos;
         int value = 0;

         for(; i < limit; ++i) {
            char c = input.charAt(i);
            if(c < 48 || c > 57) {
               break;
            }

            // Leading zeros are not allowed.
            if(value == 0 && pos != i) {
               return false;
            }

            // Checking after each digit rejects a value such as 256 as soon as it passes 255.
            value = value * 10 + c - 48;
            if(value > 255) {
               return false;
            }
         }

         // An octet with no digits, as in "1..2", is rejected.
         if(i - pos == 0) {
            return false;
         }

         address[b] = (byte)value;
         ++b;
      }

      // Fewer than four octets, such as "1.2.3", leaves b short of addressOffset + 4.
      return b == addressOffset + 4;
   }

   /**
    * The mirror of trimEnd: returns the first index in [pos, limit) that is not tab, LF, FF, CR or
    * space, or limit if there is none.
    */
   public static int skipLeadingWhitespace(String input, int pos, int limit) {
      while(pos < limit) {
         char c = input.charAt(pos);
         if(c != 9 && c != 10 && c != 12 && c != 13 && c != 32) {
            return pos;
         }

         ++pos;
      }

      return limit;
   }

   /**
    * Like indexOf2 but matches any char of delimiters; returns limit when no char matches.
    */
   public static int indexOfAny(String input, int pos, int limit, String delimiters) {
      while(pos < limit) {
         if(delimiters.indexOf(input.charAt(pos)) != -1) {
            return pos;
         }

         ++pos;
      }

      return limit;
   }

   /**
    * Compares byteCount bytes pairwise with no bounds checks, so callers must validate both ranges
    * first. A byteCount of zero yields true.
    */
   public static boolean arrayRangeEquals(byte[] first, int firstOffset, byte[] second, int secondOffset, int byteCount) {
      boolean result = true;

      for(int i = 0; i < byteCount; ++i) {
         if(first[i + firstOffset] != second[i + secondOffset]) {
            result = false;
            break;
         }
      }

      return result;
   }

   public static String canonicalizeHost(String host) {
      if(host.contains(":")) {
         InetAddress inetAddress;
         // Brackets are stripped only when both '[' and ']' are present.
         if(host.startsWith("[") && host.endsWith("]")) {
            inetAddress = decodeIpv6(host, 1, host.length() - 1);
         } else {
            inetAddress = decodeIpv6(host, 0, host.length());
         }

         // An IPv6 literal that does not parse makes the whole result null.
         if(inetAddress == null) {
            host = null;
         } else {
            byte[] address = inetAddress.getAddress();
            if(address.length != 16) {
               throw new AssertionError("Invalid IPv6 address: \'" + host + '\'');
            }

            host = formatIpv6(address);
         }
      } else {
         String result;
         try {
            // IDN.toASCII throws IllegalArgumentException for invalid labels, which is mapped to
            // null. Locale.US keeps lowercasing independent of the default locale.
            result = IDN.toASCII(host).toLowerCase(Locale.US);
         } catch (IllegalArgumentException e) {
            return null;
         }

         // An empty result, or one containing forbidden characters, is rejected.
         if(result.isEmpty() || containsInvalidHostChars(result)) {
            return null;
         }

         host = result;
      }

      return host;
   }

   /**
    * Returns 0..15 for '0'-'9', 'a'-'f' or 'A'-'F', and -1 otherwise. For example, 'c' gives 99 -
    * 97 + 10 = 12.
    */
   public static int decodeHexDigit(char c) {
      int result;
      if(c >= 48 && c <= 57) {
         result = c - 48;
      } else if(c >= 97 && c <= 102) {
         result = c - 97 + 10;
      } else {
         if(c < 65 || c > 70) {
            result = -1;
            return result;
         }
         result = c - 65 + 10;
      }

      return result;
   }
}
