/*
 * Produces one stable device identifier by trying sources in a fixed order: the MediaDrm
 * device-unique ID, the Android ID, the advertising ID, and finally a UUID kept in
 * SharedPreferences. Each source yields an Identifier holding a numeric type, an encoded id and
 * the raw source value. The encoded id always comes from a 20-byte buffer, rendered by
 * encodeBase32 as a 32-character base-32 string. getIdentifier returns the static cached
 * Identifier when one exists and otherwise runs resolve, which must be called off the main thread
 * and caches whatever it returns.
 */
package com.ixtafen.android.telemetry;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaDrm;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Declared abstract and holds only static members, so it is used without creating instances.
 */
public abstract class DeviceIdentifier {
  /**
   * Immutable result that can be passed through a Parcel; type picks the label returned by
   * getTypeName, with any value outside 0 to 3 shown as Unknown.
   */
  public static final class Identifier implements Parcelable {
    public static final Creator<Identifier> CREATOR = new Creator<Identifier>() {
      @Override
      public Identifier createFromParcel(Parcel source) {
        return new Identifier(source);
      }

      @Override
      public Identifier[] newArray(int size) {
        return new Identifier[size];
      }
    };
    public final int type;
    public final String id;
    public final String raw;

    /**
     * Process-wide result shared by resolve and getIdentifier; it stays null until a resolve call
     * returns, and the shown code never clears it.
     */
    private static Identifier cached = null;

    public Identifier(int type, String id, String raw) {
      this.type = type;
      this.id = id;
      this.raw = raw;
    }

    /**
     * Stores this instance as the shared cached value and returns it, so resolve can cache and
     * return in one expression.
     */
    private Identifier cache() {
      cached = this;
      return this;
    }

    public String getTypeName() {
      switch (type) {
        case 0:
          return "Android Id";
        case 1:
          return "Drm Id";
        case 2:
          return "Android Ads Id";
        case 3:
          return "GUID";
        default:
          return "Unknown";
      }
    }

    @Override
    public String toString() {
      return "Identifier{" +
          "type=" + getTypeName() +
          ", id='" + id + '\'' +
          ", raw='" + raw + '\'' +
          '}';
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      // Fields are written as type, id, raw, and the Parcel constructor reads them back in that
      // same order, so the two must change together.
      dest.writeInt(this.type);
      dest.writeString(this.id);
      dest.writeString(this.raw);
    }

    Identifier(Parcel in) {
      this.type = in.readInt();
      this.id = in.readString();
      this.raw = in.readString();
    }
  }

  private static Identifier resolve(Context ctx) {
    // Refuses the main thread because the sources below block, for example the advertising ID
    // lookup.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      throw new IllegalStateException("Don't run main thread!");
    }
    Identifier ident;
    // The first source that returns non-null wins, and the later sources are never queried.
    ident = fromMediaDrm();
    if (ident != null) return ident.cache();
    ident = fromAndroidId(ctx);
    if (ident != null) return ident.cache();
    ident = fromAdvertisingId(ctx);
    if (ident != null) return ident.cache();
    //fallback: stored id or a fresh UUID
    return fromStoredUuid(ctx).cache();
  }

  static Identifier fromAdvertisingId(Context ctx) {
    try {
      // A missing Play services library, a failed lookup or a null id all end as null, because
      // parseUuid rejects null or malformed text and the catch takes any Throwable.
      AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(ctx);
      String adId = info.getId();
      UUID u = parseUuid(adId);
      if (u == null) return null;

      // The UUID is packed with type 2, so the same UUID stored as a GUID (type 3) still encodes
      // to a different id.
      return new Identifier(2, encodeUuid(u, 2), adId);
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return null;
  }

  static Identifier fromMediaDrm() {
    MediaDrm m = null;
    try {
      UUID widevine = new UUID(-1301668207276963122L, -6645017420763422227L);

      m = new MediaDrm(widevine);

      byte[] did = m.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
      if (did == null || did.length == 0) return null;

      // id is the base-32 form of the SHA-1 of the device bytes, which is exactly 20 bytes; raw
      // keeps the unhashed bytes as lowercase hex.
      return new Identifier(1, encodeBase32(sha1(did)), toHex(did));
    } catch (Throwable e) {
      e.printStackTrace();
    } finally {
      if (m != null) {
        releaseQuietly(m);
      }
    }
    return null;
  }

  @SuppressWarnings("deprecation")
  private static void releaseDrm(MediaDrm m1, MediaDrm m2) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      m1.release();
    } else {
      m1.release();
    }
  }

  public interface Applier {
    void apply(Object s);
  }

  private static void applyQuietly(Applier a, Object s) {
    try {
      a.apply(s);
    } catch (Throwable ignored) {
      // Ignore.
    }
  }

  /**
   * Release errors are swallowed through applyQuietly, so a failure during cleanup cannot escape
   * the finally block in fromMediaDrm.
   */
  private static void releaseQuietly(final MediaDrm m) {
    if (m == null) return;

    applyQuietly(new Applier(){
      @Override
      public void apply(Object s) {
        releaseDrm(m, (MediaDrm)s);
      }
    }, m);
  }

  // Size in bytes of the buffer that is encoded into an identifier.
  static final int SHA1_DIGEST_LEN = 20;

  public static byte[] sha1(byte[] given) {
    MessageDigest sha1;
    try {
      sha1 = MessageDigest.getInstance("SHA-1");
    } catch (NoSuchAlgorithmException e) {
      // Only the message is kept; the original exception is not attached as the cause.
      throw new RuntimeException(e.getMessage());
    }
    return sha1.digest(given);
  }

  static Identifier fromAndroidId(Context ctx) {
    try {
      String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);

      // Rejects null, any length other than 16 and one fixed value; a 16-character string that is
      // not hex makes BigInteger throw, and the catch turns that into null.
      if (androidId == null || androidId.length() != 16 ||
          "9774d56d682e549c".equals(androidId)) return null;

      // Sixteen hex digits fill exactly 64 bits, and longValue keeps the low 64, so values from
      // 8000000000000000 upward become negative longs with an unchanged bit pattern that putLong
      // writes as is.
      long id = new BigInteger(androidId, 16).longValue();

      //store as byte[] 20

      ByteBuffer bb = ByteBuffer.allocate(SHA1_DIGEST_LEN);
      bb.order(ByteOrder.BIG_ENDIAN);
      // 8-byte id followed by 12 zero bytes
      bb.putLong(id);
      bb.putLong(0);
      bb.putInt(0);

      // Example: androidId 0000000000000001 gives a buffer worth 2^96, which in base 32 is 2
      // followed by nineteen zeros, then padded with twelve leading zeros to 32 characters.
      return new Identifier(0, encodeBase32(bb.array()), androidId);
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return null;
  }

  private static UUID parseUuid(String v) {
    if (v == null) return null;
    try {
      return UUID.fromString(v);
    } catch (Throwable e) {
      return null;
    }
  }

  /**
   * Treats the whole buffer as one unsigned big-endian number through its hex form, so leading
   * zero bytes vanish. 20 bytes hold 160 bits, which is at most 32 base-32 digits (0-9 then a-v),
   * and shorter results are left-padded with '0'. Input longer than 20 bytes could give more than
   * 32 characters, and an empty array makes BigInteger throw.
   */
  private static String encodeBase32(byte[] src) {
    StringBuilder sb = new StringBuilder(src.length*2);
    for (byte b : src) {
      sb.append(String.format("%02x", b));
    }
    // Use a BigNum to encode the whole input block. Strip leading
    // zero bytes from the output.

    String enc = new BigInteger(sb.toString(), 16).toString(32);
    //pad ---
    if (enc.length() < 32) {
      sb.setLength(0);
      sb.append(enc);
      while (sb.length() < 32) {
        sb.insert(0, '0');
      }
      enc = sb.toString();
    }
    return enc;
  }

  static Identifier fromStoredUuid(Context ctx) {
    SharedPreferences sp = ctx.getSharedPreferences("ew.general.parameters", Context.MODE_PRIVATE);
    String storedUuid = sp.getString("device.identifier", null);
    UUID u = parseUuid(storedUuid);
    // A missing or unparseable stored value is replaced by a random UUID and saved, so later runs
    // return the same identifier.
    if (u == null) {
      u = UUID.randomUUID();
      storedUuid = u.toString();
      // apply writes asynchronously, so the returned Identifier does not wait for the write to
      // reach storage.
      sp.edit().putString("device.identifier", storedUuid).apply();
    }
    return new Identifier(3, encodeUuid(u, 3), storedUuid);
  }

  private static String toHex(byte[] bb) {
    StringBuilder sb = new StringBuilder(bb.length*2);
    for (byte b : bb) {
      sb.append(String.format("%02x", b));
    }
    return sb.toString();
  }

  private static String encodeUuid(UUID u, int type) {
    byte[] ident;
    ByteBuffer bb = ByteBuffer.allocate(SHA1_DIGEST_LEN);
    bb.order(ByteOrder.BIG_ENDIAN);
    // 16 bytes of UUID followed by the 4-byte type
    bb.putLong(u.getMostSignificantBits());
    bb.putLong(u.getLeastSignificantBits());
    bb.putInt(type);

    ident = bb.array();
    return encodeBase32(ident);
  }

  public static Identifier getIdentifier(Context ctx) {
    // Once a value is cached, ctx is ignored and the main-thread check in resolve is skipped.
    return Identifier.cached != null ? Identifier.cached : resolve(ctx);
  }
}
