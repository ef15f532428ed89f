package com.facebook.share.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The tag that content class a carries: written whole with writeParcelable and read back through
 * its builder.
 */
public final class ShareHashtag
    implements Parcelable {

  private final String k;

  private ShareHashtag(Builder builder) {
    this.k = builder.a;
  }

  ShareHashtag(Parcel in) {
    this.k = in.readString();
  }

  //region Parcelable

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(this.k);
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
    private String a;

    /**
     * Reads a nested ShareHashtag and copies its value into this builder. A null one leaves it
     * unset.
     */
    Builder c(Parcel in) {
      ShareHashtag tag = in.readParcelable(ShareHashtag.class.getClassLoader());
      if (tag != null) {
        this.a = tag.k;
      }
      return this;
    }

    public ShareHashtag b() {
      return new ShareHashtag(this);
    }
  }
}
