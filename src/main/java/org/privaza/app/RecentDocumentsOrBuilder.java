/*
 * Read-only accessors for the repeated documents field, implemented by both the immutable
 * RecentDocuments message and its Builder, so code can read either one through this single type
 * without knowing which it holds.
 */
package org.privaza.app;

import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

import java.util.List;

public interface RecentDocumentsOrBuilder extends
        MessageLiteOrBuilder {

    @Override
    MessageLite getDefaultInstanceForType();

    /**
     * <code>repeated RecentDocument documents = 1;</code>
     */
    List<RecentDocument> 
        getDocumentsList();
    /**
     * <code>repeated RecentDocument documents = 1;</code>
     */
    RecentDocument getDocuments(int index);
    /**
     * <code>repeated RecentDocument documents = 1;</code>
     */
    int getDocumentsCount();

    @Override
    boolean isInitialized();
}
