/*
 * A link share: the common ShareContent fields, then three deprecated values and a quote. All of
 * them are read and written in one fixed order by the Parcel constructor, writeToParcel and
 * CREATOR.
 */
package com.facebook.share.model;

import android.net.Uri;
import android.os.Parcel;

public final class ShareLinkContent
    extends ShareContent {
    
  @Deprecated
  private final String q;
  @Deprecated
  private final String r;
  @Deprecated
  private final Uri s;
  /**
   * The quote, which is the only one of the four values with a getter here.
   */
  private final String t;

  //region Fields and Constructors

  ShareLinkContent(Parcel in) {
    // Base fields come first in the parcel, so super(in) must run before this class reads its own
    // four values.
    super(in);
    this.q = in.readString();
    this.r = in.readString();
    // The Uri is read with its own class loader to match writeParcelable below. A null written
    // there reads back as null.
    this.s = (Uri) in.readParcelable(Uri.class.getClassLoader());
    this.t = in.readString();
  }
  //endregion

  //region Getters

  public String getQuote() {
    return this.t;
  }
  //endregion

  //region Parcelable

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // The order must mirror the Parcel constructor: base fields first, then q, r, s, t.
    super.writeToParcel(out, flags);
    out.writeString(this.q);
    out.writeString(this.r);
    out.writeParcelable(this.s, 0);
    out.writeString(this.t);
  }

  /**
   * Rebuilds the content through the Parcel constructor.
   */
  public static final Creator<ShareLinkContent> CREATOR =
      new Creator<ShareLinkContent>() {
        @Override
        public ShareLinkContent createFromParcel(Parcel in) {
          return new ShareLinkContent(in);
        }

        @Override
        public ShareLinkContent[] newArray(int size) {
          return new ShareLinkContent[size];
        }
      };
  //endregion
}
