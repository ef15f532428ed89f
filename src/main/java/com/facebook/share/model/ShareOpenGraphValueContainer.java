/*
 * Holds Open Graph key-value pairs in a Bundle. A Builder fills its own Bundle and the container
 * takes a copy of it at construction. The same Bundle is written whole to a Parcel and read back
 * whole, so subclasses add only typed accessors over the keys.
 */
package com.facebook.share.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Set;

public abstract class ShareOpenGraphValueContainer<P extends ShareOpenGraphValueContainer,
    E extends ShareOpenGraphValueContainer.Builder>
    implements Parcelable {

  private final Bundle k;

  protected ShareOpenGraphValueContainer(Builder<P, E> builder) {
    // Clones the builder's bundle so later builder calls do not change this container.
    k = (Bundle) builder.a.clone();
  }

  ShareOpenGraphValueContainer(Parcel in) {
    // Reads the Bundle with the Builder's class loader, so nested parcelable values can be found
    // when the Bundle is unpacked.
    k = in.readBundle(Builder.class.getClassLoader());
  }

  public Object a(String key) {
    return this.k.get(key);
  }

  public Bundle d() {
    // Returns a clone so callers cannot change the stored values. c() relies on this when merging.
    return (Bundle) this.k.clone();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public String e(String key) {
    // Bundle.getString gives null when the key is missing or its value is not a String.
    return this.k.getString(key);
  }

  public Set<String> g() {
    return this.k.keySet();
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeBundle(this.k);
  }

  public static abstract class Builder<P extends ShareOpenGraphValueContainer, E extends Builder> {
    private Bundle a = new Bundle();

    public E b(String key, String value) {
      this.a.putString(key, value);
      return (E) this;
    }

    public E c(P openGraphValueContainer) {
      if (openGraphValueContainer != null) {
        // Keys already set with the same name are overwritten. A null container is ignored.
        this.a.putAll(openGraphValueContainer.d());
      }
      return (E) this;
    }
  }
}
