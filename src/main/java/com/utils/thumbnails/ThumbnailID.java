/*
 * Describes a thumbnail: its size bound, URL, stream source and adaptation need.
 */
package com.utils.thumbnails;

import java.io.IOException;
import java.io.InputStream;

public interface ThumbnailID {
  int getSize();
  InputStream getInputStream() throws IOException;
  String getURL();
  boolean needToBeAdapted();
}
