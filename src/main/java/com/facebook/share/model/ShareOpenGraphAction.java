/*
 * An Open Graph action: a value container whose og:type key holds the action type. The Builder
 * collects keys and d() freezes them into an action. e(Parcel) reads an action nested in another
 * parcel by copying it into the builder.
 */
package com.facebook.share.model;

import android.os.Parcel;

public final class ShareOpenGraphAction
    extends ShareOpenGraphValueContainer<ShareOpenGraphAction, ShareOpenGraphAction.Builder> {

  ShareOpenGraphAction(Parcel in) {
    super(in);
  }

  private ShareOpenGraphAction(Builder builder) {
    super(builder);
  }

  /**
   * Gives null when og:type was never set or holds a value that is not a string.
   */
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

  public static final class Builder
      extends ShareOpenGraphValueContainer.Builder<ShareOpenGraphAction, Builder> {

    public ShareOpenGraphAction d() {
      return new ShareOpenGraphAction(this);
    }

    /**
     * Reads a nested action and copies its values into this builder. A null one leaves the builder
     * unchanged.
     */
    Builder e(Parcel in) {
      return readFrom(
          in.<ShareOpenGraphAction>readParcelable(ShareOpenGraphAction.class.getClassLoader()));
    }

    public Builder readFrom(ShareOpenGraphAction content) {
      // Copies all values of content, then sets og:type again from it.
      return (content == null) ? this : super.c(content).g(content.h());
    }

    /**
     * Setting og:type again replaces any earlier value; passing null stores a null for the key.
     */
    public Builder g(String openGraphType) {
      super.b("og:type", openGraphType);
      return this;
    }
  }
}
