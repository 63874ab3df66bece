package org.privaza.app;

import com.google.protobuf.x_2;

public final class RecentDocumentsOuterClass {
  private RecentDocumentsOuterClass() {}
  /**
   * Registers nothing; the registry passed in is left unchanged.
   */
  public static void registerAllExtensions(
      x_2 registry) {
  }
}
