/*
 * Defines, on the protobuf lite runtime, the envelope message that carries compressed, encrypted
 * payloads. Enc holds a key (field 1, int32), the uncompressed length (field 2, int64) and the
 * content bytes (field 3). Bits 1, 2 and 4 of bitField0_ record which of these were set or read,
 * and only those fields are serialized. Instances come from the Builder, which collects values and
 * presence bits and copies them in buildPartial, or from PARSER, which reads a coded stream
 * through the private parsing constructor. Len and content are required; key is optional.
 */
package com.evrovan.valdatra.framework.cronus.protolbuf;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;

public final class EncCronus {

	public static final class Enc extends AbstractMessageLite implements
			EncOrBuilder {

		/**
		 * parsePartialFrom skips the required-field check. The AbstractParser parseFrom methods
		 * used by the static helpers below apply isInitialized afterwards, so they reject a
		 * message lacking len or content.
		 */
		public static Parser PARSER = new AbstractParser<Enc>() {
			@Override
			public Enc parsePartialFrom(CodedInputStream input,
					ExtensionRegistryLite extensionRegistry)
					throws InvalidProtocolBufferException {
				return new Enc(input, extensionRegistry);
			}
		};

		/**
		 * Shared empty message with default fields and no presence bits. getDefaultInstance
		 * returns it, and Builder.mergeFrom recognises it by identity to skip merging.
		 */
		private static final Enc defaultInstance;
		private static final long serialVersionUID = 0L;

		static {
			defaultInstance = new Enc(true);
			defaultInstance.initFields();
		}

		public static final Enc getDefaultInstance() {
			return defaultInstance;
		}

		public static Builder newBuilder() {
			return Builder.create();
		}

		public static Builder newBuilder(Enc prototype) {
			return newBuilder().mergeFrom(prototype);
		}

		public static Enc parseDelimitedFrom(InputStream input)
				throws InvalidProtocolBufferException {
			return (Enc) PARSER.parseDelimitedFrom(input);
		}

		public static Enc parseDelimitedFrom(InputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return (Enc) PARSER.parseDelimitedFrom(input, extensionRegistry);
		}

		public static Enc parseFrom(byte data[])
				throws InvalidProtocolBufferException {
			return (Enc) PARSER.parseFrom(data);
		}

		public static Enc parseFrom(byte data[],
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return (Enc) PARSER.parseFrom(data, extensionRegistry);
		}

		public static Enc parseFrom(ByteString data)
				throws InvalidProtocolBufferException {
			return (Enc) PARSER.parseFrom(data);
		}

		public static Enc parseFrom(ByteString data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return (Enc) PARSER.parseFrom(data, extensionRegistry);
		}

		public static Enc parseFrom(CodedInputStream input)
				throws InvalidProtocolBufferException {
			return (Enc) PARSER.parseFrom(input);
		}

		public static Enc parseFrom(CodedInputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return (Enc) PARSER.parseFrom(input, extensionRegistry);
		}

		public static Enc parseFrom(InputStream input)
				throws InvalidProtocolBufferException {
			return (Enc) PARSER.parseFrom(input);
		}

		public static Enc parseFrom(InputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return (Enc) PARSER.parseFrom(input, extensionRegistry);
		}

		/**
		 * Presence bits: 1 for key, 2 for len, 4 for content. A getter returns the default when
		 * its bit is clear, so only hasX tells whether a field was sent.
		 */
		private int bitField0_;

		public static final int CONTENT_FIELD_NUMBER = 3;

		private ByteString content_;

		public static final int KEY_FIELD_NUMBER = 1;

		private int key_;

		public static final int LEN_FIELD_NUMBER = 2;

		private long len_;

		/**
		 * Caches for isInitialized (-1 unknown, 0 false, 1 true) and getSerializedSize (-1 not
		 * computed). They stay valid because fields are set only by buildPartial and the parsing
		 * constructor.
		 */
		private byte memoizedIsInitialized;

		private int memoizedSerializedSize;

		/**
		 * Bytes of fields with unrecognised tags, kept verbatim so that writeTo emits them again
		 * after the known fields.
		 */
		private final ByteString unknownFields;

		/**
		 * buildPartial fills the fields and presence bits right after this constructor, so only
		 * the caches and unknownFields are set here.
		 */
		private Enc(Builder builder) {
			memoizedIsInitialized = -1;
			memoizedSerializedSize = -1;
			unknownFields = ByteString.EMPTY;
		}

		private Enc(boolean noInit) {
			memoizedIsInitialized = -1;
			memoizedSerializedSize = -1;
			unknownFields = ByteString.EMPTY;
		}

		/**
		 * Reads tag after tag until readTag returns 0 at end of input. Each tag combines field
		 * number and wire type: 8 is field 1 varint, 16 is field 2 varint, 26 is field 3
		 * length-delimited. Any other tag is skipped and copied to unknownFields, and the loop
		 * stops if skipField returns false.
		 */
		private Enc(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
			memoizedIsInitialized = -1;
			memoizedSerializedSize = -1;
			initFields();
			ByteString.Output unknownFieldsOutput = ByteString.newOutput();
			CodedOutputStream unknownFieldsCodedOutput = CodedOutputStream.newInstance(unknownFieldsOutput);
			boolean done = false;
			try {
				while (!done) {
					int tag = input.readTag();
					switch (tag) {
					case 0:
						done = true;
						break;
					default:
						if (!input.skipField(tag, unknownFieldsCodedOutput))
							done = true;
						break;
					case 8:
						bitField0_ |= 1;
						key_ = input.readInt32();
						break;
					case 16:
						bitField0_ |= 2;
						len_ = input.readInt64();
						break;
					case 26:
						bitField0_ |= 4;
						content_ = input.readBytes();
						break;
					}
				}
			} catch (InvalidProtocolBufferException e) {
				// Attaching the partly filled message lets Builder.mergeFrom keep the fields that
				// were read before the error.
				throw e.setUnfinishedMessage(this);
			} catch (IOException e) {
				throw new InvalidProtocolBufferException(e.getMessage())
						.setUnfinishedMessage(this);
			} finally {
				// The finally runs on success and on error alike, so unknownFields is set even on
				// the unfinished message carried by the exception.
				try {
					unknownFieldsCodedOutput.flush();
				} catch (IOException e) {
				} finally {
					unknownFields = unknownFieldsOutput.toByteString();
				}
			}
		}

		/**
		 * Defaults for parsed and default instances. A field absent from the input keeps its value
		 * here with its presence bit clear.
		 */
		private void initFields() {
			key_ = 0;
			len_ = 0L;
			content_ = ByteString.EMPTY;
		}

		public ByteString getContent() {
			return content_;
		}

		public Enc getDefaultInstanceForType() {
			return defaultInstance;
		}

		public int getKey() {
			return key_;
		}

		public long getLen() {
			return len_;
		}

		public Parser getParserForType() {
			return PARSER;
		}

		/**
		 * Sums the encoded size of each present field plus the unknown bytes and memoizes it. For
		 * example, key 5 alone costs 2 bytes: one tag byte for field 1 and one varint byte for 5.
		 */
		public int getSerializedSize() {
			int size = memoizedSerializedSize;
			if (size != -1)
				return size;
			size = 0;
			if ((bitField0_ & 1) == 1)
				size += CodedOutputStream
						.computeInt32Size(1, key_);
			if ((bitField0_ & 2) == 2)
				size += CodedOutputStream
						.computeInt64Size(2, len_);
			if ((bitField0_ & 4) == 4)
				size += CodedOutputStream
						.computeBytesSize(3, content_);
			size += unknownFields.size();
			memoizedSerializedSize = size;
			return size;
		}

		public boolean hasContent() {
			return (bitField0_ & 4) == 4;
		}

		public boolean hasKey() {
			return (bitField0_ & 1) == 1;
		}

		public boolean hasLen() {
			return (bitField0_ & 2) == 2;
		}

		/**
		 * Key is not checked, so a message counts as complete once len and content are both
		 * present. The answer is memoized.
		 */
		public final boolean isInitialized() {
			byte isInitialized = memoizedIsInitialized;
			if (isInitialized == 1)
				return true;
			if (isInitialized == 0) {
				return false;
			} else {

				if (!hasLen()) {
					memoizedIsInitialized = 0;
					return false;
				}
				if (!hasContent()) {
					memoizedIsInitialized = 0;
					return false;
				}
				memoizedIsInitialized = 1;
				return true;
			}

		}

		public Builder newBuilderForType() {
			return newBuilder();
		}

		public Builder toBuilder() {
			return newBuilder(this);
		}

		protected Object writeReplace() throws ObjectStreamException {
			return this;
		}

		/**
		 * Writes fields in field-number order, and only those whose presence bit is set, so an
		 * unset key is left out rather than written as 0. Unknown fields come last.
		 */
		public void writeTo(CodedOutputStream output) throws IOException {
			getSerializedSize();
			if ((bitField0_ & 1) == 1)
				output.writeInt32(1, key_);
			if ((bitField0_ & 2) == 2)
				output.writeInt64(2, len_);
			if ((bitField0_ & 4) == 4)
				output.writeBytes(3, content_);
			output.writeRawBytes(unknownFields);
		}

		/**
		 * Setters store a value and set its presence bit; clearers reset both. buildPartial copies
		 * the values into a new Enc, so one builder can produce several messages.
		 */
		public static final class Builder extends AbstractMessageLite.Builder implements EncOrBuilder {

			private int bitField0_;

			private ByteString content_;

			private int key_;

			private long len_;

			private static Builder create() {
				return new Builder();
			}

			private void maybeForceBuilderInitialization() {
			}

			/**
			 * Throws an UninitializedMessageException when len or content is missing. buildPartial
			 * returns the incomplete message instead.
			 */
			public Enc build() {
				Enc result = buildPartial();
				if (!result.isInitialized())
					throw newUninitializedMessageException(result);
				return result;
			}

			/**
			 * Copies every value but only the presence bits that are set, so an unset field
			 * arrives as its default and stays absent when written.
			 */
			public Enc buildPartial() {
				Enc result = new Enc(this);
				int fromBitField0_ = bitField0_;
				int toBitField0_ = 0;
				if ((fromBitField0_ & 1) == 1)
					toBitField0_ |= 1;
				result.key_ = key_;
				if ((fromBitField0_ & 2) == 2)
					toBitField0_ |= 2;
				result.len_ = len_;
				if ((fromBitField0_ & 4) == 4)
					toBitField0_ |= 4;
				result.content_ = content_;
				result.bitField0_ = toBitField0_;
				return result;
			}

			public Builder clear() {
				key_ = 0;
				// The masks -2, -3 and -5 equal ~1, ~2 and ~4, each clearing a single presence
				// bit.
				bitField0_ = bitField0_ & -2;
				len_ = 0L;
				bitField0_ = bitField0_ & -3;
				content_ = ByteString.EMPTY;
				bitField0_ = bitField0_ & -5;
				return this;
			}

			public Builder clearContent() {
				bitField0_ = bitField0_ & -5;
				content_ = Enc.getDefaultInstance()
						.getContent();
				return this;
			}

			public Builder clearKey() {
				bitField0_ = bitField0_ & -2;
				key_ = 0;
				return this;
			}

			public Builder clearLen() {
				bitField0_ = bitField0_ & -3;
				len_ = 0L;
				return this;
			}

			public Builder clone() {
				return create().mergeFrom(buildPartial());
			}

			public ByteString getContent() {
				return content_;
			}

			public Enc getDefaultInstanceForType() {
				return Enc.getDefaultInstance();
			}

			public int getKey() {
				return key_;
			}

			public long getLen() {
				return len_;
			}

			public boolean hasContent() {
				return (bitField0_ & 4) == 4;
			}

			public boolean hasKey() {
				return (bitField0_ & 1) == 1;
			}

			public boolean hasLen() {
				return (bitField0_ & 2) == 2;
			}

			public final boolean isInitialized() {

				if (!hasLen())
					return false;
				return hasContent();
			}

			/**
			 * Copies only the fields present in other, overwriting this builder's values; merging
			 * the default instance returns at once.
			 */
			public Builder mergeFrom(Enc other) {
				if (other == Enc.getDefaultInstance())
					return this;
				if (other.hasKey())
					setKey(other.getKey());
				if (other.hasLen())
					setLen(other.getLen());
				if (other.hasContent())
					setContent(other.getContent());
				return this;
			}

			/**
			 * On a parse error the partly read message is still merged before the exception is
			 * rethrown, so the fields read before the failure remain in the builder.
			 */
			public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
					throws InvalidProtocolBufferException {
				Enc parsedMessage = null;
				try {
					parsedMessage = (Enc) Enc.PARSER
							.parsePartialFrom(input, extensionRegistry);
				} catch (InvalidProtocolBufferException e) {
					parsedMessage = (Enc) e
							.getUnfinishedMessage();
					throw e;
				} finally {
					if (parsedMessage != null)
						mergeFrom(parsedMessage);
				}
				return this;
			}

			@Override
			protected Builder internalMergeFrom(AbstractMessageLite other) {
				return mergeFrom((Enc) other);
			}
			/**
			 * Rejects null; clearContent restores the empty default instead.
			 */
			public Builder setContent(ByteString value) {
				if (value == null) {
					throw new NullPointerException();
				} else {
					bitField0_ = bitField0_ | 4;
					content_ = value;
					return this;
				}
			}

			public Builder setKey(int value) {
				bitField0_ = bitField0_ | 1;
				key_ = value;
				return this;
			}

			public Builder setLen(long value) {
				bitField0_ = bitField0_ | 2;
				len_ = value;
				return this;
			}

			/**
			 * Content starts as the empty ByteString, and setContent rejects null, so the
			 * builder's getContent never returns null.
			 */
			private Builder() {
				content_ = ByteString.EMPTY;
				maybeForceBuilderInitialization();
			}
		}

	}

	/**
	 * Read-only view shared by Enc and its Builder, so fields can be read from either one.
	 */
	public static interface EncOrBuilder extends
			MessageLiteOrBuilder {

		public abstract ByteString getContent();

		public abstract int getKey();

		public abstract long getLen();

		public abstract boolean hasContent();

		public abstract boolean hasKey();

		public abstract boolean hasLen();
	}

	private EncCronus() {
	}

	/**
	 * Enc declares no extensions, so there is nothing to register.
	 */
	public static void registerAllExtensions(ExtensionRegistryLite registry) {
	}

}
