/*
 * An Open Graph share: the common ShareContent fields, then a nested action and one string. The
 * Parcel constructor and writeToParcel keep these in the same order.
 */
package com.facebook.share.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class ShareOpenGraphContent
    extends ShareContent {

  private final ShareOpenGraphAction q;
  private final String r;

  ShareOpenGraphContent(Parcel in) {
    super(in);
    // Rebuilt through the builder, so q is never null. A null nested value gives an action with no
    // values.
    this.q = new ShareOpenGraphAction.Builder()
        .e(in)
        .d();
    // r is read last, after the nested action has consumed its own bytes.
    this.r = in.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    super.writeToParcel(out, flags);
    // Written after the base fields and before r, matching the constructor's read order.
    out.writeParcelable(this.q, 0);
    out.writeString(this.r);
  }

  public ShareOpenGraphAction getAction() {
    // Never null when built from a Parcel, since the constructor always builds an action.
    return this.q;
  }

  public static final Parcelable.Creator<ShareOpenGraphContent> CREATOR =
      new Parcelable.Creator<ShareOpenGraphContent>() {
        @Override
        public ShareOpenGraphContent createFromParcel(Parcel in) {
          return new ShareOpenGraphContent(in);
        }

        @Override
        public ShareOpenGraphContent[] newArray(int size) {
          return new ShareOpenGraphContent[size];
        }
      };
}
