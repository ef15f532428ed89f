/*
 * Checks that ShareOpenGraphContent rebuilt from a Parcel written by hand reads its fields in the
 * expected order, then writes exactly the same bytes back.
 */
package com.facebook.share.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.Uri;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareContentParcelTest {

  /**
   * Base fields, the tag, the nested ShareOpenGraphAction and ShareOpenGraphContent's own field
   * come back in the order they were written.
   */
  @Test
  public void contentRoundTripsThroughParcel() {
    Parcel tagIn = Parcel.obtain();
    tagIn.writeString("#files");
    // Rewinding to 0 lets the hashtag's CREATOR read the string just written.
    tagIn.setDataPosition(0);
    Parcel in = Parcel.obtain();
    in.writeParcelable(Uri.parse("https://example.com/a"), 0);
    in.writeStringList(Arrays.asList("p1", "p2"));
    in.writeString("place");
    in.writeString("page");
    in.writeString("ref");
    in.writeParcelable(ShareHashtag.CREATOR.createFromParcel(tagIn), 0);
    in.writeParcelable(new ShareOpenGraphAction.Builder().g("article").d(), 0);
    in.writeString("preview");
    // Reading starts at the first byte, so the parcel has to be rewound after writing.
    in.setDataPosition(0);

    ShareOpenGraphContent content = ShareOpenGraphContent.CREATOR.createFromParcel(in);
    // The URI written first comes back from a(), which shows the base fields are read first.
    assertEquals(Uri.parse("https://example.com/a"), content.a());
    assertEquals("article", content.getAction().h());

    Parcel out = Parcel.obtain();
    content.writeToParcel(out, 0);
    // Comparing the raw bytes catches any field written in a different order or format, not only
    // the two values checked above.
    assertArrayEquals(in.marshall(), out.marshall());
  }
}
