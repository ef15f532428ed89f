package com.facebook.share.model;

import android.os.Parcel;

public final class e_2
    extends ShareOpenGraphValueContainer<e_2, e_2.b_2> {

  e_2(Parcel in) {
    super(in);
  }

  private e_2(b_2 builder) {
    super(builder);
  }

  public String h() {
    return super.e("og:type");
  }

  public static final Creator<e_2> CREATOR =
      new Creator<e_2>() {
        @Override
        public e_2 createFromParcel(Parcel in) {
          return new e_2(in);
        }

        @Override
        public e_2[] newArray(int size) {
          return new e_2[size];
        }
      };

  public static final class b_2
      extends ShareOpenGraphValueContainer.Builder<e_2, b_2> {

    public e_2 d() {
      return new e_2(this);
    }

    /**
     * Reads a nested e_2 and copies its values into this builder. A null one leaves the builder
     * unchanged.
     */
    b_2 e(Parcel in) {
      return f(in.<e_2>readParcelable(e_2.class.getClassLoader()));
    }

    public b_2 f(e_2 content) {
      // Copies all values of content, then sets og:type again from it.
      return (content == null) ? this : super.c(content).g(content.h());
    }

    public b_2 g(String openGraphType) {
      super.b("og:type", openGraphType);
      return this;
    }
  }
}
