package org.privaza.app;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.Parser;
import com.google.protobuf.ExtensionRegistryLite;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

public final class RecentDocuments extends GeneratedMessageLite<RecentDocuments, RecentDocuments.Builder> implements RecentDocumentsOrBuilder {
    private RecentDocuments() {
        documents_ = emptyProtobufList();
    }

    public static final int DOCUMENTS_FIELD_NUMBER = 1;
    private Internal.ProtobufList<RecentDocument> documents_;
    private void ensureDocumentsIsMutable() {
        Internal.ProtobufList<RecentDocument> tmp = documents_;
        if (!tmp.isModifiable()) {
            documents_ = GeneratedMessageLite.mutableCopy(tmp);
        }
    }

    public List<RecentDocument> getDocumentsList() {
        return documents_;
    }

    public List<? extends RecentDocumentOrBuilder> getDocumentsOrBuilderList() {
        return documents_;
    }

    public int getDocumentsCount() {
        return documents_.size();
    }
    public RecentDocument getDocuments(int index) {
        return (RecentDocument) documents_.get(index);
    }
    public RecentDocumentOrBuilder getDocumentsOrBuilder(
            int index) {
        return (RecentDocumentOrBuilder) documents_.get(index);
    }
    private void setDocuments(
            int index, RecentDocument value) {
        value.getClass();
        ensureDocumentsIsMutable();
        documents_.set(index, value);
    }
    private void addDocuments(RecentDocument value) {
        value.getClass();
        ensureDocumentsIsMutable();
        documents_.add(value);
    }
    private void addDocuments(
            int index, RecentDocument value) {
        value.getClass();
        ensureDocumentsIsMutable();
        documents_.add(index, value);
    }
    private void addAllDocuments(
            Iterable<? extends RecentDocument> values) {
        ensureDocumentsIsMutable();
        AbstractMessageLite.addAll(values, documents_);
    }
    private void clearDocuments() {
        documents_ = emptyProtobufList();
    }
    private void removeDocuments(int index) {
        ensureDocumentsIsMutable();
        documents_.remove(index);
    }

    public static RecentDocuments parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static RecentDocuments parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static RecentDocuments parseFrom(ByteString data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static RecentDocuments parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static RecentDocuments parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static RecentDocuments parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static RecentDocuments parseFrom(InputStream input)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }
    public static RecentDocuments parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static RecentDocuments parseDelimitedFrom(InputStream input)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static RecentDocuments parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseDelimitedFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static RecentDocuments parseFrom(
            CodedInputStream input)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }
    public static RecentDocuments parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(RecentDocuments prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends
            GeneratedMessageLite.Builder<RecentDocuments, Builder>
            implements
            RecentDocumentsOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }


        public List<RecentDocument> getDocumentsList() {
            return Collections.unmodifiableList(
                    instance.getDocumentsList());
        }
        @Override
        public int getDocumentsCount() {
            return instance.getDocumentsCount();
        }
        @Override
        public RecentDocument getDocuments(int index) {
            return instance.getDocuments(index);
        }
        public Builder setDocuments(
                int index, RecentDocument value) {
            copyOnWrite();
            instance.setDocuments(index, value);
            return this;
        }
        public Builder setDocuments(
                int index, RecentDocument.Builder builderForValue) {
            copyOnWrite();
            instance.setDocuments(index,
                    builderForValue.build());
            return this;
        }
        public Builder addDocuments(RecentDocument value) {
            copyOnWrite();
            instance.addDocuments(value);
            return this;
        }
        public Builder addDocuments(
                int index, RecentDocument value) {
            copyOnWrite();
            instance.addDocuments(index, value);
            return this;
        }
        public Builder addDocuments(
                RecentDocument.Builder builderForValue) {
            copyOnWrite();
            instance.addDocuments(builderForValue.build());
            return this;
        }
        public Builder addDocuments(
                int index, RecentDocument.Builder builderForValue) {
            copyOnWrite();
            instance.addDocuments(index, builderForValue.build());
            return this;
        }
        public Builder addAllDocuments(
                Iterable<? extends RecentDocument> values) {
            copyOnWrite();
            instance.addAllDocuments(values);
            return this;
        }
        public Builder clearDocuments() {
            copyOnWrite();
            instance.clearDocuments();
            return this;
        }
        public Builder removeDocuments(int index) {
            copyOnWrite();
            instance.removeDocuments(index);
            return this;
        }
    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    public final Object dynamicMethod(
            GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method.ordinal()) {
            case 3: { // new mutable instance
                return new RecentDocuments();
            }
            case 4: { // new builder
                return new Builder();
            }
            case 2: { // build message info
                Object[] objects = new Object[] {
                        "documents_",
                        RecentDocument.class,
                };
                String info =
                        "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0001\u0000"
                                + "\u0001\u001b";
                return GeneratedMessageLite.newMessageInfo(
                        DEFAULT_INSTANCE, info, objects);
            }
            case 5: { // default instance
                return DEFAULT_INSTANCE;
            }
            case 6: { // parser
                Parser<RecentDocuments> parser = PARSER;
                if (parser == null) {
                    synchronized (RecentDocuments.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            case 0: { // memoized isInitialized
                return (byte) 1;
            }
        }
        throw new NullPointerException();
    }


    private static final RecentDocuments DEFAULT_INSTANCE;
    static {
        RecentDocuments defaultInstance = new RecentDocuments();
        // New instances are implicitly immutable so no need to make
        // immutable.
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(
                RecentDocuments.class, defaultInstance);
    }

    public static RecentDocuments getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile Parser<RecentDocuments> PARSER;

    public static Parser<RecentDocuments> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
