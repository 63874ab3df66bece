/*
 * Extension registration hook; the method body is empty, so the registry passed in is left
 * unchanged.
 */
package org.privaza.app;

import com.google.protobuf.ExtensionRegistryLite;

public final class RecentDocumentsOuterClass {
  private RecentDocumentsOuterClass() {}
  public static void registerAllExtensions(
      ExtensionRegistryLite registry) {
  }
}
