package org.privaza.app;

import com.google.protobuf.k0_2;
import com.google.protobuf.l0_2;
import com.google.protobuf.m_2;

/**
 * Both RecentDocument and its Builder implement this, so builder reads show values set so far.
 */
public interface RecentDocumentOrBuilder extends l0_2 {
    @Override
    k0_2 getDefaultInstanceForType();

    long getCreatedAt();

    String getFileName();

    m_2 getFileNameBytes();

    String getFilePath();

    m_2 getFilePathBytes();

    String getFileUri();

    m_2 getFileUriBytes();

    int getPageCount();

    @Override
    boolean isInitialized();
}
