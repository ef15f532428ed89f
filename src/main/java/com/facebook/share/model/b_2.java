package com.facebook.share.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The tag that content class a carries: written whole with writeParcelable and read back through
 * its builder.
 */
public final class b_2
    implements Parcelable {

  private final String k;

  private b_2(b_3 builder) {
    this.k = builder.a;
  }

  b_2(Parcel in) {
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

  public static final Creator<b_2> CREATOR =
      new Creator<b_2>() {
        @Override
        public b_2 createFromParcel(Parcel in) {
          return new b_2(in);
        }

        @Override
        public b_2[] newArray(int size) {
          return new b_2[size];
        }
      };
  //endregion

  public static class b_3 {
    private String a;

    /** Reads a nested b_2 and copies its value into this builder. A null one leaves it unset. */
    b_3 c(Parcel in) {
      b_2 tag = in.readParcelable(b_2.class.getClassLoader());
      if (tag != null) {
        this.a = tag.k;
      }
      return this;
    }

    public b_2 b() {
      return new b_2(this);
    }
  }
}
