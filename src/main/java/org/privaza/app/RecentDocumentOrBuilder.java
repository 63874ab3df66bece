/*
 * Read-only accessors shared by the RecentDocument message and its Builder; the Builder answers
 * each call by reading the message instance it is building.
 */
package org.privaza.app;

import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.ByteString;

public interface RecentDocumentOrBuilder extends MessageLiteOrBuilder {
    @Override
    MessageLite getDefaultInstanceForType();

    long getCreatedAt();

    String getFileName();

    /**
     * Encodes the field's string as UTF-8 anew on every call.
     */
    ByteString getFileNameBytes();

    String getFilePath();

    ByteString getFilePathBytes();

    String getFileUri();

    ByteString getFileUriBytes();

    int getPageCount();

    @Override
    boolean isInitialized();
}
