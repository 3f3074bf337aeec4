package com.welrario;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class OBEventProto {
    public static Descriptors.FileDescriptor descriptor;
    public static final com.google.protobuf.Descriptors.Descriptor internal_static_OBEventData_descriptor;
    public static final GeneratedMessageV3.FieldAccessorTable
            internal_static_OBEventData_fieldAccessorTable;
    public static final com.google.protobuf.Descriptors.Descriptor internal_static_EDSet_descriptor;
    public static final GeneratedMessageV3.FieldAccessorTable
            internal_static_EDSet_fieldAccessorTable;

    static {
        // Serialized form of OBEventData.proto
        String[] descriptorData = new String[]{"\n\u0011OBEventData.proto\"H\n\u000bOBEventData\u0012\u0011\n\ttimestamp\u0018\u0001 \u0001(\u0004\u0012\u0012\n\nevent_name\u0018\u0002 \u0001(\t\u0012\u0012\n\nevent_data\u0018\u0003 \u0001(\t\"[\n\u0005EDSet\u0012\f\n\u0004duid\u0018\u0001 \u0001(\t\u0012\u000f\n\u0007version\u0018\u0002 \u0001(\t\u0012\u0012\n\nevent_type\u0018\u0003 \u0001(\t\u0012\u001f\n\teventData\u0018\u0004 \u0003(\u000b2\f.OBEventDataB\u001c\n\fcom.seraphicB\fOBEventProtob\u0006proto3"};
        Descriptors.FileDescriptor[] dependencies = new Descriptors.FileDescriptor[0];
        Descriptors.FileDescriptor fileDescriptor = Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, dependencies);
        descriptor = fileDescriptor;
        internal_static_OBEventData_descriptor = getDescriptor().getMessageTypes().get(0);
        internal_static_OBEventData_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_OBEventData_descriptor, new String[]{"Timestamp", "EventName", "EventData"});
        internal_static_EDSet_descriptor = getDescriptor().getMessageTypes().get(1);
        internal_static_EDSet_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_EDSet_descriptor, new String[]{"Duid", "Version", "EventType", "EventData"});
    }

    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    public static final class EDSet extends GeneratedMessageV3 implements MessageOrBuilder {
        private static final long serialVersionUID = 0L;
        public static final Parser<EDSet> PARSER = new AbstractParser<EDSet>() {
            public EDSet parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new EDSet(input, extensionRegistry);
            }
        };
        public static final EDSet DEFAULT_INSTANCE = new EDSet();
        public byte memoizedIsInitialized;
        public volatile Object duid_;
        public volatile Object version_;
        public volatile Object eventType_;
        public List<OBEventData> eventData_;

        private EDSet(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
            this.memoizedIsInitialized = -1;
        }

        private EDSet() {
            this.memoizedIsInitialized = -1;
            this.duid_ = "";
            this.version_ = "";
            this.eventType_ = "";
            this.eventData_ = Collections.emptyList();
        }

        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        private EDSet(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            if (extensionRegistry == null) {
                throw new NullPointerException();
            } else {
                int mutableBits = 0;
                UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();

                try {
                    boolean done = false;

                    while (!done) {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 10:
                                this.duid_ = input.readStringRequireUtf8();
                                break;
                            case 18:
                                this.version_ = input.readStringRequireUtf8();
                                break;
                            case 26:
                                this.eventType_ = input.readStringRequireUtf8();
                                break;
                            case 34:
                                if ((mutableBits & 1) == 0) {
                                    this.eventData_ = new ArrayList<OBEventData>();
                                    mutableBits |= 1;
                                }

                                this.eventData_.add(input.readMessage(OBEventData.parser(), extensionRegistry));
                                break;
                            default:
                                if (!this.parseUnknownField(input, unknownFieldsBuilder, extensionRegistry, tag)) {
                                    done = true;
                                }
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    throw e.setUnfinishedMessage(this);
                } catch (IOException e) {
                    throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
                } finally {
                    if ((mutableBits & 1) != 0) {
                        this.eventData_ = Collections.unmodifiableList(this.eventData_);
                    }

                    this.unknownFields = unknownFieldsBuilder.build();
                    this.makeExtensionsImmutable();
                }

            }
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return OBEventProto.internal_static_EDSet_descriptor;
        }

        public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return OBEventProto.internal_static_EDSet_fieldAccessorTable.ensureFieldAccessorsInitialized(EDSet.class, EDSet.Builder.class);
        }

        public String getDuid() {
            Object ref = this.duid_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bytes = (ByteString) ref;
                String value = bytes.toStringUtf8();
                this.duid_ = value;
                return value;
            }
        }

        public ByteString getDuidBytes() {
            Object ref = this.duid_;
            if (ref instanceof String) {
                ByteString bytes = ByteString.copyFromUtf8((String) ref);
                this.duid_ = bytes;
                return bytes;
            } else {
                return (ByteString) ref;
            }
        }

        public String getVersion() {
            Object ref = this.version_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bytes = (ByteString) ref;
                String value = bytes.toStringUtf8();
                this.version_ = value;
                return value;
            }
        }

        public ByteString getVersionBytes() {
            Object ref = this.version_;
            if (ref instanceof String) {
                ByteString bytes = ByteString.copyFromUtf8((String) ref);
                this.version_ = bytes;
                return bytes;
            } else {
                return (ByteString) ref;
            }
        }

        public String getEventType() {
            Object ref = this.eventType_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bytes = (ByteString) ref;
                String value = bytes.toStringUtf8();
                this.eventType_ = value;
                return value;
            }
        }

        public ByteString getEventTypeBytes() {
            Object ref = this.eventType_;
            if (ref instanceof String) {
                ByteString bytes = ByteString.copyFromUtf8((String) ref);
                this.eventType_ = bytes;
                return bytes;
            } else {
                return (ByteString) ref;
            }
        }

        public List<OBEventData> getEventDataList() {
            return this.eventData_;
        }

        public int getEventDataCount() {
            return this.eventData_.size();
        }

        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            } else if (isInitialized == 0) {
                return false;
            } else {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            if (!this.getDuidBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 1, this.duid_);
            }

            if (!this.getVersionBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 2, this.version_);
            }

            if (!this.getEventTypeBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 3, this.eventType_);
            }

            for (int i = 0; i < this.eventData_.size(); ++i) {
                output.writeMessage(4, this.eventData_.get(i));
            }

            this.unknownFields.writeTo(output);
        }

        public int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) {
                return size;
            } else {
                size = 0;
                if (!this.getDuidBytes().isEmpty()) {
                    size += GeneratedMessageV3.computeStringSize(1, this.duid_);
                }

                if (!this.getVersionBytes().isEmpty()) {
                    size += GeneratedMessageV3.computeStringSize(2, this.version_);
                }

                if (!this.getEventTypeBytes().isEmpty()) {
                    size += GeneratedMessageV3.computeStringSize(3, this.eventType_);
                }

                for (int i = 0; i < this.eventData_.size(); ++i) {
                    size += CodedOutputStream.computeMessageSize(4, this.eventData_.get(i));
                }

                size += this.unknownFields.getSerializedSize();
                this.memoizedSize = size;
                return size;
            }
        }

        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (!(obj instanceof EDSet)) {
                return super.equals(obj);
            } else {
                EDSet other = (EDSet) obj;
                if (!this.getDuid().equals(other.getDuid())) {
                    return false;
                } else if (!this.getVersion().equals(other.getVersion())) {
                    return false;
                } else if (!this.getEventType().equals(other.getEventType())) {
                    return false;
                } else if (!this.getEventDataList().equals(other.getEventDataList())) {
                    return false;
                } else {
                    return this.unknownFields.equals(other.unknownFields);
                }
            }
        }

        public int hashCode() {
            if (this.memoizedHashCode != 0) {
                return this.memoizedHashCode;
            } else {
                int hash = 779;
                hash = hash + getDescriptor().hashCode();
                hash = (37 * hash + 1) * 53 + this.getDuid().hashCode();
                hash = (37 * hash + 2) * 53 + this.getVersion().hashCode();
                hash = (37 * hash + 3) * 53 + this.getEventType().hashCode();
                if (this.getEventDataCount() > 0) {
                    hash = (37 * hash + 4) * 53 + this.getEventDataList().hashCode();
                }

                hash = hash * 29 + this.unknownFields.hashCode();
                this.memoizedHashCode = hash;
                return hash;
            }
        }

        public EDSet.Builder newBuilderForType() {
            return newBuilder();
        }

        public static EDSet.Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public EDSet.Builder toBuilder() {
            return this == DEFAULT_INSTANCE ? new EDSet.Builder() : (new EDSet.Builder()).mergeFrom(this);
        }

        public EDSet.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            EDSet.Builder builder = new EDSet.Builder(parent);
            return builder;
        }

        public static EDSet getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public Parser<EDSet> getParserForType() {
            return PARSER;
        }

        public EDSet getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder extends GeneratedMessageV3.Builder<EDSet.Builder> implements MessageOrBuilder {
            public int bitField0_;
            public Object duid_;
            public Object version_;
            public Object eventType_;
            public List<OBEventData> eventData_;
            public RepeatedFieldBuilderV3<OBEventData, OBEventData.Builder, MessageOrBuilder> eventDataBuilder_;

            public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return OBEventProto.internal_static_EDSet_fieldAccessorTable.ensureFieldAccessorsInitialized(EDSet.class, EDSet.Builder.class);
            }

            public EDSet.Builder clear() {
                super.clear();
                this.duid_ = "";
                this.version_ = "";
                this.eventType_ = "";
                if (this.eventDataBuilder_ == null) {
                    this.eventData_ = Collections.emptyList();
                    this.bitField0_ &= -2;
                } else {
                    this.eventDataBuilder_.clear();
                }

                return this;
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return OBEventProto.internal_static_EDSet_descriptor;
            }

            public EDSet getDefaultInstanceForType() {
                return EDSet.getDefaultInstance();
            }

            public EDSet build() {
                EDSet result = this.buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                } else {
                    return result;
                }
            }

            public EDSet buildPartial() {
                EDSet result = new EDSet(this);
                result.duid_ = this.duid_;
                result.version_ = this.version_;
                result.eventType_ = this.eventType_;
                if (this.eventDataBuilder_ == null) {
                    if ((this.bitField0_ & 1) != 0) {
                        this.eventData_ = Collections.unmodifiableList(this.eventData_);
                        this.bitField0_ &= -2;
                    }

                    result.eventData_ = this.eventData_;
                } else {
                    result.eventData_ = this.eventDataBuilder_.build();
                }

                this.onBuilt();
                return result;
            }

            public EDSet.Builder clone() {
                return super.clone();
            }

            public EDSet.Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return super.setField(field, value);
            }

            public EDSet.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return super.addRepeatedField(field, value);
            }

            public EDSet.Builder mergeFrom(Message other) {
                if (other instanceof EDSet) {
                    return this.mergeFrom((EDSet) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public EDSet.Builder mergeFrom(EDSet other) {
                if (other == EDSet.getDefaultInstance()) {
                    return this;
                } else {
                    if (!other.getDuid().isEmpty()) {
                        this.duid_ = other.duid_;
                        this.onChanged();
                    }

                    if (!other.getVersion().isEmpty()) {
                        this.version_ = other.version_;
                        this.onChanged();
                    }

                    if (!other.getEventType().isEmpty()) {
                        this.eventType_ = other.eventType_;
                        this.onChanged();
                    }

                    if (this.eventDataBuilder_ == null) {
                        if (!other.eventData_.isEmpty()) {
                            if (this.eventData_.isEmpty()) {
                                this.eventData_ = other.eventData_;
                                this.bitField0_ &= -2;
                            } else {
                                this.ensureEventDataIsMutable();
                                this.eventData_.addAll(other.eventData_);
                            }

                            this.onChanged();
                        }
                    } else if (!other.eventData_.isEmpty()) {
                        if (this.eventDataBuilder_.isEmpty()) {
                            this.eventDataBuilder_.dispose();
                            this.eventDataBuilder_ = null;
                            this.eventData_ = other.eventData_;
                            this.bitField0_ &= -2;
                            this.eventDataBuilder_ = GeneratedMessageV3.alwaysUseFieldBuilders ? this.getEventDataFieldBuilder() : null;
                        } else {
                            this.eventDataBuilder_.addAllMessages(other.eventData_);
                        }
                    }

                    this.mergeUnknownFields(other.unknownFields);
                    this.onChanged();
                    return this;
                }
            }

            public EDSet.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                EDSet parsedMessage = null;

                try {
                    parsedMessage = EDSet.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (EDSet) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        this.mergeFrom(parsedMessage);
                    }

                }

                return this;
            }

            public EDSet.Builder setDuid(String value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.duid_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public EDSet.Builder setVersion(String value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.version_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public EDSet.Builder setEventType(String value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.eventType_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public final void ensureEventDataIsMutable() {
                if ((this.bitField0_ & 1) == 0) {
                    this.eventData_ = new ArrayList<>(this.eventData_);
                    this.bitField0_ |= 1;
                }

            }

            public int getEventDataCount() {
                return this.eventDataBuilder_ == null ? this.eventData_.size() : this.eventDataBuilder_.getCount();
            }

            public EDSet.Builder addEventData(OBEventData value) {
                if (this.eventDataBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }

                    this.ensureEventDataIsMutable();
                    this.eventData_.add(value);
                    this.onChanged();
                } else {
                    this.eventDataBuilder_.addMessage(value);
                }

                return this;
            }

            public EDSet.Builder clearEventData() {
                if (this.eventDataBuilder_ == null) {
                    this.eventData_ = Collections.emptyList();
                    this.bitField0_ &= -2;
                    this.onChanged();
                } else {
                    this.eventDataBuilder_.clear();
                }

                return this;
            }

            public final RepeatedFieldBuilderV3<OBEventData, OBEventData.Builder, MessageOrBuilder> getEventDataFieldBuilder() {
                if (this.eventDataBuilder_ == null) {
                    this.eventDataBuilder_ = new RepeatedFieldBuilderV3<OBEventData, OBEventData.Builder, MessageOrBuilder>(this.eventData_, (this.bitField0_ & 1) != 0, this.getParentForChildren(), this.isClean());
                    this.eventData_ = null;
                }

                return this.eventDataBuilder_;
            }

            public final EDSet.Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return super.setUnknownFields(unknownFields);
            }

            public final EDSet.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }

            private Builder() {
                this.duid_ = "";
                this.version_ = "";
                this.eventType_ = "";
                this.eventData_ = Collections.emptyList();
                this.maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                this.duid_ = "";
                this.version_ = "";
                this.eventType_ = "";
                this.eventData_ = Collections.emptyList();
                this.maybeForceBuilderInitialization();
            }

            public final void maybeForceBuilderInitialization() {
                if (GeneratedMessageV3.alwaysUseFieldBuilders) {
                    this.getEventDataFieldBuilder();
                }

            }
        }
    }

    public static final class OBEventData extends GeneratedMessageV3 implements MessageOrBuilder {
        private static final long serialVersionUID = 0L;
        public long timestamp_;
        public volatile Object eventName_;
        public volatile Object eventData_;
        public byte memoizedIsInitialized;
        public static final Parser<OBEventData> PARSER = new AbstractParser<OBEventData>() {
            public OBEventData parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new OBEventData(input, extensionRegistry);
            }
        };
        public static final OBEventData DEFAULT_INSTANCE = new OBEventData();

        private OBEventData(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
            this.memoizedIsInitialized = -1;
        }

        private OBEventData() {
            this.memoizedIsInitialized = -1;
            this.eventName_ = "";
            this.eventData_ = "";
        }

        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        private OBEventData(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            if (extensionRegistry == null) {
                throw new NullPointerException();
            } else {
                UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();

                try {
                    boolean done = false;

                    while (!done) {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 8:
                                this.timestamp_ = input.readUInt64();
                                break;
                            case 18:
                                this.eventName_ = input.readStringRequireUtf8();
                                break;
                            case 26:
                                this.eventData_ = input.readStringRequireUtf8();
                                break;
                            default:
                                if (!this.parseUnknownField(input, unknownFieldsBuilder, extensionRegistry, tag)) {
                                    done = true;
                                }
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    throw e.setUnfinishedMessage(this);
                } catch (IOException e) {
                    throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
                } finally {
                    this.unknownFields = unknownFieldsBuilder.build();
                    this.makeExtensionsImmutable();
                }

            }
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return OBEventProto.internal_static_OBEventData_descriptor;
        }

        public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return OBEventProto.internal_static_OBEventData_fieldAccessorTable.ensureFieldAccessorsInitialized(OBEventData.class, OBEventData.Builder.class);
        }

        public long getTimestamp() {
            return this.timestamp_;
        }

        public String getEventName() {
            Object ref = this.eventName_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bytes = (ByteString) ref;
                String value = bytes.toStringUtf8();
                this.eventName_ = value;
                return value;
            }
        }

        public ByteString getEventNameBytes() {
            Object ref = this.eventName_;
            if (ref instanceof String) {
                ByteString bytes = ByteString.copyFromUtf8((String) ref);
                this.eventName_ = bytes;
                return bytes;
            } else {
                return (ByteString) ref;
            }
        }

        public String getEventData() {
            Object ref = this.eventData_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bytes = (ByteString) ref;
                String value = bytes.toStringUtf8();
                this.eventData_ = value;
                return value;
            }
        }

        public ByteString getEventDataBytes() {
            Object ref = this.eventData_;
            if (ref instanceof String) {
                ByteString bytes = ByteString.copyFromUtf8((String) ref);
                this.eventData_ = bytes;
                return bytes;
            } else {
                return (ByteString) ref;
            }
        }

        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            } else if (isInitialized == 0) {
                return false;
            } else {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            if (this.timestamp_ != 0L) {
                output.writeUInt64(1, this.timestamp_);
            }

            if (!this.getEventNameBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 2, this.eventName_);
            }

            if (!this.getEventDataBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 3, this.eventData_);
            }

            this.unknownFields.writeTo(output);
        }

        public int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) {
                return size;
            } else {
                size = 0;
                if (this.timestamp_ != 0L) {
                    size += CodedOutputStream.computeUInt64Size(1, this.timestamp_);
                }

                if (!this.getEventNameBytes().isEmpty()) {
                    size += GeneratedMessageV3.computeStringSize(2, this.eventName_);
                }

                if (!this.getEventDataBytes().isEmpty()) {
                    size += GeneratedMessageV3.computeStringSize(3, this.eventData_);
                }

                size += this.unknownFields.getSerializedSize();
                this.memoizedSize = size;
                return size;
            }
        }

        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (!(obj instanceof OBEventData)) {
                return super.equals(obj);
            } else {
                OBEventData other = (OBEventData) obj;
                if (this.getTimestamp() != other.getTimestamp()) {
                    return false;
                } else if (!this.getEventName().equals(other.getEventName())) {
                    return false;
                } else if (!this.getEventData().equals(other.getEventData())) {
                    return false;
                } else {
                    return this.unknownFields.equals(other.unknownFields);
                }
            }
        }

        public int hashCode() {
            if (this.memoizedHashCode != 0) {
                return this.memoizedHashCode;
            } else {
                int hash = 779;
                hash = hash + getDescriptor().hashCode();
                hash = (37 * hash + 1) * 53 + Internal.hashLong(this.getTimestamp());
                hash = (37 * hash + 2) * 53 + this.getEventName().hashCode();
                hash = (37 * hash + 3) * 53 + this.getEventData().hashCode();
                hash = hash * 29 + this.unknownFields.hashCode();
                this.memoizedHashCode = hash;
                return hash;
            }
        }

        public static OBEventData parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public OBEventData.Builder newBuilderForType() {
            return newBuilder();
        }

        public static OBEventData.Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public OBEventData.Builder toBuilder() {
            return this == DEFAULT_INSTANCE ? new OBEventData.Builder() : (new OBEventData.Builder()).mergeFrom(this);
        }

        public OBEventData.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            OBEventData.Builder builder = new OBEventData.Builder(parent);
            return builder;
        }

        public static OBEventData getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<OBEventData> parser() {
            return PARSER;
        }

        public Parser<OBEventData> getParserForType() {
            return PARSER;
        }

        public OBEventData getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements MessageOrBuilder {
            public long timestamp_;
            public Object eventName_;
            public Object eventData_;

            public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return OBEventProto.internal_static_OBEventData_fieldAccessorTable.ensureFieldAccessorsInitialized(OBEventData.class, OBEventData.Builder.class);
            }

            private Builder() {
                this.eventName_ = "";
                this.eventData_ = "";
                this.maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                this.eventName_ = "";
                this.eventData_ = "";
                this.maybeForceBuilderInitialization();
            }

            public final void maybeForceBuilderInitialization() {
                if (GeneratedMessageV3.alwaysUseFieldBuilders) {
                }

            }

            public OBEventData.Builder clear() {
                super.clear();
                this.timestamp_ = 0L;
                this.eventName_ = "";
                this.eventData_ = "";
                return this;
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return OBEventProto.internal_static_OBEventData_descriptor;
            }

            public OBEventData getDefaultInstanceForType() {
                return OBEventData.getDefaultInstance();
            }

            public OBEventData build() {
                OBEventData result = this.buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                } else {
                    return result;
                }
            }

            public OBEventData buildPartial() {
                OBEventData result = new OBEventData(this);
                result.timestamp_ = this.timestamp_;
                result.eventName_ = this.eventName_;
                result.eventData_ = this.eventData_;
                this.onBuilt();
                return result;
            }

            public OBEventData.Builder clone() {
                return super.clone();
            }

            public OBEventData.Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return super.setField(field, value);
            }

            public OBEventData.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return super.addRepeatedField(field, value);
            }

            public OBEventData.Builder mergeFrom(Message other) {
                if (other instanceof OBEventData) {
                    return this.mergeFrom((OBEventData) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public OBEventData.Builder mergeFrom(OBEventData other) {
                if (other == OBEventData.getDefaultInstance()) {
                    return this;
                } else {
                    if (other.getTimestamp() != 0L) {
                        this.setTimestamp(other.getTimestamp());
                    }

                    if (!other.getEventName().isEmpty()) {
                        this.eventName_ = other.eventName_;
                        this.onChanged();
                    }

                    if (!other.getEventData().isEmpty()) {
                        this.eventData_ = other.eventData_;
                        this.onChanged();
                    }

                    this.mergeUnknownFields(other.unknownFields);
                    this.onChanged();
                    return this;
                }
            }

            public OBEventData.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                OBEventData parsedMessage = null;

                try {
                    parsedMessage = OBEventData.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (OBEventData) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        this.mergeFrom(parsedMessage);
                    }

                }

                return this;
            }

            public OBEventData.Builder setTimestamp(long value) {
                this.timestamp_ = value;
                this.onChanged();
                return this;
            }

            public OBEventData.Builder setEventName(String value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.eventName_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public OBEventData.Builder setEventData(String value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.eventData_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public final OBEventData.Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return super.setUnknownFields(unknownFields);
            }

            public final OBEventData.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }

        }
    }
}
