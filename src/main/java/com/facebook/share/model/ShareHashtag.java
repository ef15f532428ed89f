/*
 * A parcelable that holds one hashtag string. ShareContent writes it nested with writeParcelable.
 * On reading, CREATOR rebuilds it from its single string, and the builder copies that value into a
 * new instance.
 */
package com.facebook.share.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The tag that ShareContent carries: written whole with writeParcelable and read back through
 * its builder.
 */
public final class ShareHashtag
    implements Parcelable {

  private final String hashtag;

  private ShareHashtag(Builder builder) {
    this.hashtag = builder.hashtag;
  }

  /**
   * Reads exactly the one string that writeToParcel writes; CREATOR calls this.
   */
  ShareHashtag(Parcel in) {
    this.hashtag = in.readString();
  }

  //region Parcelable

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(this.hashtag);
  }

  public static final Creator<ShareHashtag> CREATOR =
      new Creator<ShareHashtag>() {
        @Override
        public ShareHashtag createFromParcel(Parcel in) {
          return new ShareHashtag(in);
        }

        @Override
        public ShareHashtag[] newArray(int size) {
          return new ShareHashtag[size];
        }
      };
  //endregion

  public static class Builder {
    private String hashtag;

    /**
     * Reads a nested ShareHashtag and copies its value into this builder. A null one leaves it
     * unset.
     */
    Builder readFrom(Parcel in) {
      // Reads a nested value written by writeParcelable, which CREATOR turns back into a
      // ShareHashtag. A null written there reads back as null.
      ShareHashtag tag = in.readParcelable(ShareHashtag.class.getClassLoader());
      if (tag != null) {
        this.hashtag = tag.hashtag;
      }
      return this;
    }

    public ShareHashtag build() {
      return new ShareHashtag(this);
    }
  }
}
