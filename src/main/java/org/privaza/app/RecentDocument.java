package org.privaza.app;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.Parser;

import java.io.InputStream;
import java.nio.ByteBuffer;

public final class RecentDocument extends com.google.protobuf.GeneratedMessageLite<RecentDocument, RecentDocument.Builder> implements RecentDocumentOrBuilder {
    public static final int CREATED_AT_FIELD_NUMBER = 2;

    private static final RecentDocument DEFAULT_INSTANCE;
    public static final int FILE_NAME_FIELD_NUMBER = 5;

    public static final int FILE_PATH_FIELD_NUMBER = 1;
    public static final int FILE_URI_FIELD_NUMBER = 4;
    private static volatile Parser<RecentDocument> PARSER = null;
    public static final int PAGE_COUNT_FIELD_NUMBER = 3;
    private long createdAt_;
    private String filePath_ = "";
    private String fileUri_ = "";
    private String fileName_ = "";
    private int pageCount_;

    public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<RecentDocument, Builder> implements RecentDocumentOrBuilder {
        private Builder() {
            super(RecentDocument.DEFAULT_INSTANCE);
        }

        @Override
        public long getCreatedAt() {
            return this.instance.getCreatedAt();
        }

        @Override
        public String getFileName() {
            return this.instance.getFileName();
        }

        @Override
        public ByteString getFileNameBytes() {
            return this.instance.getFileNameBytes();
        }

        @Override
        public String getFilePath() {
            return this.instance.getFilePath();
        }

        @Override
        public ByteString getFilePathBytes() {
            return this.instance.getFilePathBytes();
        }

        @Override
        public String getFileUri() {
            return this.instance.getFileUri();
        }

        @Override
        public ByteString getFileUriBytes() {
            return this.instance.getFileUriBytes();
        }

        @Override
        public int getPageCount() {
            return this.instance.getPageCount();
        }

        public Builder setCreatedAt(long value) {
            copyOnWrite();
            RecentDocument.setCreatedAt(this.instance, value);
            return this;
        }

        public Builder setFileName(String value) {
            copyOnWrite();
            RecentDocument.setFileName(this.instance, value);
            return this;
        }

        public Builder setFileNameBytes(ByteString value) {
            copyOnWrite();
            RecentDocument.setFileNameBytes(this.instance, value);
            return this;
        }

        public Builder setFilePath(String value) {
            copyOnWrite();
            RecentDocument.setFilePath(this.instance, value);
            return this;
        }

        public Builder setFilePathBytes(ByteString value) {
            copyOnWrite();
            RecentDocument.setFilePathBytes(this.instance, value);
            return this;
        }

        public Builder setFileUri(String value) {
            copyOnWrite();
            RecentDocument.setFileUri(this.instance, value);
            return this;
        }

        public Builder setFileUriBytes(ByteString value) {
            copyOnWrite();
            RecentDocument.setFileUriBytes(this.instance, value);
            return this;
        }

        public Builder setPageCount(int value) {
            copyOnWrite();
            RecentDocument.setPageCount(value, this.instance);
            return this;
        }

        public Builder clearCreatedAt() {
            copyOnWrite();
            RecentDocument.clearCreatedAt(this.instance);
            return this;
        }

        public Builder clearFileName() {
            copyOnWrite();
            RecentDocument.clearFileName(this.instance);
            return this;
        }

        public Builder clearFilePath() {
            copyOnWrite();
            RecentDocument.clearFilePath(this.instance);
            return this;
        }

        public Builder clearFileUri() {
            copyOnWrite();
            RecentDocument.clearFileUri(this.instance);
            return this;
        }

        public Builder clearPageCount() {
            copyOnWrite();
            RecentDocument.clearPageCount(this.instance);
            return this;
        }
    }

    static {
        RecentDocument recentDocument = new RecentDocument();
        DEFAULT_INSTANCE = recentDocument;
        com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(RecentDocument.class, recentDocument);
    }

    private RecentDocument() {
    }

    public static void clearCreatedAt(RecentDocument messageLite) {
        messageLite.clearCreatedAt();
    }

    private void clearCreatedAt() {
        this.createdAt_ = 0L;
    }

    public static void clearFileName(RecentDocument messageLite) {
        messageLite.clearFileName();
    }

    private void clearFileName() {
        this.fileName_ = getDefaultInstance().getFileName();
    }

    public static void clearFilePath(RecentDocument messageLite) {
        messageLite.clearFilePath();
    }

    private void clearFilePath() {
        this.filePath_ = getDefaultInstance().getFilePath();
    }

    public static void clearFileUri(RecentDocument messageLite) {
        messageLite.clearFileUri();
    }

    private void clearFileUri() {
        this.fileUri_ = getDefaultInstance().getFileUri();
    }

    public static void clearPageCount(RecentDocument messageLite) {
        messageLite.clearPageCount();
    }

    private void clearPageCount() {
        this.pageCount_ = 0;
    }

    public static RecentDocument getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(RecentDocument recentDocument) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(recentDocument);
    }

    public static RecentDocument parseDelimitedFrom(InputStream inputStream) throws InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static RecentDocument parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
    }

    public static void setCreatedAt(RecentDocument messageLite, long value) {
        messageLite.setCreatedAt(value);
    }

    private void setCreatedAt(long value) {
        this.createdAt_ = value;
    }

    public static void setFileName(RecentDocument messageLite, String value) {
        messageLite.setFileName(value);
    }

    private void setFileName(String value) {
        value.getClass();
        this.fileName_ = value;
    }

    public static void setFileNameBytes(RecentDocument messageLite, ByteString value) {
        messageLite.setFileNameBytes(value);
    }

    private void setFileNameBytes(ByteString value) {
        com.google.protobuf.AbstractMessageLite.checkByteStringIsUtf8(value);
        this.fileName_ = value.toStringUtf8();
    }

    public static void setFilePath(RecentDocument messageLite, String value) {
        messageLite.setFilePath(value);
    }

    private void setFilePath(String value) {
        value.getClass();
        this.filePath_ = value;
    }

    public static void setFilePathBytes(RecentDocument messageLite, ByteString value) {
        messageLite.setFilePathBytes(value);
    }

    private void setFilePathBytes(ByteString value) {
        com.google.protobuf.AbstractMessageLite.checkByteStringIsUtf8(value);
        this.filePath_ = value.toStringUtf8();
    }

    public static void setFileUri(RecentDocument messageLite, String value) {
        messageLite.setFileUri(value);
    }

    private void setFileUri(String value) {
        value.getClass();
        this.fileUri_ = value;
    }

    public static void setFileUriBytes(RecentDocument messageLite, ByteString value) {
        messageLite.setFileUriBytes(value);
    }

    private void setFileUriBytes(ByteString value) {
        com.google.protobuf.AbstractMessageLite.checkByteStringIsUtf8(value);
        this.fileUri_ = value.toStringUtf8();
    }

    public static Parser<RecentDocument> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    public static void setPageCount(int value, RecentDocument messageLite) {
        messageLite.setPageCount(value);
    }

    private void setPageCount(int value) {
        this.pageCount_ = value;
    }

    public static RecentDocument defaultInstanceForBuilder() {
        return DEFAULT_INSTANCE;
    }

    public static RecentDocument parseDelimitedFrom(InputStream inputStream, com.google.protobuf.ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
    }

    public static RecentDocument parseFrom(ByteBuffer byteBuffer, com.google.protobuf.ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistryLite);
    }

    public static RecentDocument parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
    }

    public static RecentDocument parseFrom(ByteString byteString, com.google.protobuf.ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
    }

    public static RecentDocument parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static RecentDocument parseFrom(byte[] data, com.google.protobuf.ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistryLite);
    }

    public static RecentDocument parseFrom(InputStream inputStream) throws InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static RecentDocument parseFrom(InputStream inputStream, com.google.protobuf.ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
    }

    public static RecentDocument parseFrom(CodedInputStream codedInputStream) throws InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
    }

    public static RecentDocument parseFrom(CodedInputStream codedInputStream, com.google.protobuf.ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
    }

    @Override
    public final Object dynamicMethod(com.google.protobuf.GeneratedMessageLite.MethodToInvoke methodToInvoke, Object arg0, Object arg1) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new RecentDocument();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                Object[] objects = {"filePath_", "createdAt_", "pageCount_", "fileUri_", "fileName_"};
                return com.google.protobuf.GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0005\u0000\u0000\u0001\u0005\u0005\u0000\u0000\u0000\u0001\u0208\u0002\u0002\u0003\u0004\u0004\u0208\u0005\u0208", objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<RecentDocument> parserForType = PARSER;
                if (parserForType == null) {
                    synchronized (RecentDocument.class) {
                        parserForType = PARSER;
                        if (parserForType == null) {
                            parserForType = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parserForType;
                        }
                    }
                }
                return parserForType;
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            default:
                throw null;
        }
    }

    @Override
    public long getCreatedAt() {
        return this.createdAt_;
    }

    @Override
    public String getFileName() {
        return this.fileName_;
    }

    @Override
    public ByteString getFileNameBytes() {
        return ByteString.copyFromUtf8(this.fileName_);
    }

    @Override
    public String getFilePath() {
        return this.filePath_;
    }

    @Override
    public ByteString getFilePathBytes() {
        return ByteString.copyFromUtf8(this.filePath_);
    }

    @Override
    public String getFileUri() {
        return this.fileUri_;
    }

    @Override
    public ByteString getFileUriBytes() {
        return ByteString.copyFromUtf8(this.fileUri_);
    }

    @Override
    public int getPageCount() {
        return this.pageCount_;
    }
}
