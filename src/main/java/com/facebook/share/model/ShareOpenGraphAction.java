package com.facebook.share.model;

import android.os.Parcel;

public final class ShareOpenGraphAction
    extends ShareOpenGraphValueContainer<ShareOpenGraphAction, ShareOpenGraphAction.b_2> {

  ShareOpenGraphAction(Parcel in) {
    super(in);
  }

  private ShareOpenGraphAction(b_2 builder) {
    super(builder);
  }

  public String h() {
    return super.e("og:type");
  }

  public static final Creator<ShareOpenGraphAction> CREATOR =
      new Creator<ShareOpenGraphAction>() {
        @Override
        public ShareOpenGraphAction createFromParcel(Parcel in) {
          return new ShareOpenGraphAction(in);
        }

        @Override
        public ShareOpenGraphAction[] newArray(int size) {
          return new ShareOpenGraphAction[size];
        }
      };

  public static final class b_2
      extends ShareOpenGraphValueContainer.Builder<ShareOpenGraphAction, b_2> {

    public ShareOpenGraphAction d() {
      return new ShareOpenGraphAction(this);
    }

    /**
     * Reads a nested action and copies its values into this builder. A null one leaves the builder
     * unchanged.
     */
    b_2 e(Parcel in) {
      return f(in.<ShareOpenGraphAction>readParcelable(ShareOpenGraphAction.class.getClassLoader()));
    }

    public b_2 f(ShareOpenGraphAction content) {
      // Copies all values of content, then sets og:type again from it.
      return (content == null) ? this : super.c(content).g(content.h());
    }

    public b_2 g(String openGraphType) {
      super.b("og:type", openGraphType);
      return this;
    }
  }
}
