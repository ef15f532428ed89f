/*
 * Base of the parcelable share contents. It holds the fields common to every kind, writes them in
 * a fixed order and reads them back in that order; after that, each subclass reads its own fields
 * from the same Parcel.
 */
package com.facebook.share.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ShareContent<P extends ShareContent, E>
    implements Parcelable {

  private final Uri k;
  private final List<String> l;
  private final String m;
  private final String n;
  private final String o;
  private final ShareHashtag p;

  /**
   * Reads fields in the same order writeToParcel writes them. Reordering either side misreads
   * every later field, including the subclass fields read after this constructor.
   */
  protected ShareContent(Parcel in) {
    this.k = in.readParcelable(Uri.class.getClassLoader());
    this.l = e(in);
    this.m = in.readString();
    this.n = in.readString();
    this.o = in.readString();
    // The tag is read back through the builder, so p is never null even when a null tag was
    // written; in that case it holds a null value.
    this.p = new ShareHashtag.Builder().readFrom(in).build();
  }

  private List<String> e(Parcel in) {
    List<String> ids = new ArrayList<>();
    in.readStringList(ids);
    // An empty list is stored as null, so a list that was empty before writing comes back as null.
    return ids.size() == 0 ? null : Collections.unmodifiableList(ids);
  }

  //region Getters

  public Uri a() {
    return this.k;
  }

  public ShareHashtag getShareHashtag() {
    return this.p;
  }
  //endregion

  //region Parcelable

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // The tag is written last with writeParcelable, and ShareHashtag.Builder.readFrom reads it
    // with readParcelable.
    out.writeParcelable(this.k, 0);
    out.writeStringList(this.l);
    out.writeString(this.m);
    out.writeString(this.n);
    out.writeString(this.o);
    out.writeParcelable(this.p, 0);
  }
  //endregion
}
