/*
 * Defines a protocol buffer lite message, SyncEntry, with nine fields, together with its Builder
 * and a parser. Three string fields (key, label, group) are required. The optional fields are
 * three more strings, one int32 and two int64 values. Bytes are decoded by SyncItemParser through
 * the private stream constructor, which reads tags until the input ends, sets one presence bit per
 * field it sees and keeps fields it does not recognise as raw bytes. Writing goes the other way
 * through getSerializedSize and writeTo, which emit only fields whose presence bit is set and then
 * append the kept unknown bytes. Builders collect values with setters or mergeFromEntry and
 * produce a message with buildInternal, while buildEntry also rejects a message that lacks a
 * required field.
 */
package com.evrovan.valdatra.framework.blacklist;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.ObjectStreamException;

/**
 * Serves only as a container for the nested message types, and the private constructor blocks
 * instances of it.
 */
public final class BlackSyncItem {
	private BlackSyncItem() {}
	/**
	 * No extensions are registered, so the registry argument has no effect.
	 */
	public static void registerAllExtensions(
			ExtensionRegistryLite registry) {
	}
	/**
	 * Declares no accessors of its own and is implemented by both SyncEntry and its Builder.
	 */
	public interface ItemOrBuilder
			extends MessageLiteOrBuilder {
	}
	public static final class SyncEntry extends
	AbstractMessageLite
	implements ItemOrBuilder {
		// Use SyncEntry.newBuilder() to construct.
		private SyncEntry(AbstractMessageLite.Builder builder) {
			// Field values and presence bits are filled in afterwards by Builder.buildInternal, so
			// a message built this way never carries unknown fields.
			this.unknownFields = ByteString.EMPTY;
		}
		/**
		 * Used only for the shared default instance, whose fields are set by initFields in the
		 * static block.
		 */
		private SyncEntry(boolean noInit) { this.unknownFields = ByteString.EMPTY; }

		private SyncEntry(
				CodedInputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			// Defaults are set first so that fields missing from the input read as "" or 0 instead
			// of null.
			initFields();
			// Unrecognised fields are re-encoded into this buffer and become unknownFields when
			// parsing ends.
			ByteString.Output unknownFieldsOutput = ByteString.newOutput();
			CodedOutputStream unknownFieldsCodedOutput =
					CodedOutputStream.newInstance(unknownFieldsOutput);
			try {
				boolean done = false;
				while (!done) {
					// readTag returns 0 at the end of input, which ends the loop.
					int readTag = input.readTag();
					// Each tag is the field number shifted left by three, OR the wire type: 10 =
					// 1<<3|2 is field 1, length-delimited, and 40 = 5<<3|0 is field 5, a varint.
					switch (readTag) {
						case 0:
							done = true;
							break;
						case 10: {
							// String fields are stored as raw ByteString, and decoding to UTF-8
							// happens later in the getters.
							ByteString bs = input.readBytes();
							// If a field repeats in the input, the later value overwrites the
							// earlier one and the bit stays set.
							bitField |= 0x00000001;
							key = bs;
							break;
						}
						case 18: {
							ByteString bs = input.readBytes();
							bitField |= 0x00000002;
							label = bs;
							break;
						}
						case 26: {
							ByteString bs = input.readBytes();
							bitField |= 0x00000004;
							group = bs;
							break;
						}
						case 34: {
							ByteString bs = input.readBytes();
							bitField |= 0x00000008;
							source = bs;
							break;
						}
						case 40: {
							bitField |= 0x00000010;
							count = input.readInt32();
							break;
						}
						case 48: {
							bitField |= 0x00000020;
							lastUpdated = input.readInt64();
							break;
						}
						case 58: {
							ByteString bs = input.readBytes();
							bitField |= 0x00000040;
							tag = bs;
							break;
						}
						case 66: {
							ByteString bs = input.readBytes();
							bitField |= 0x00000080;
							note = bs;
							break;
						}
						case 72: {
							bitField |= 0x00000100;
							expireTime = input.readInt64();
							break;
						}
						// skipField copies the unknown field into the buffer. It returns false for
						// an end-group tag, which also stops parsing.
						default: {
							if (!input.skipField(readTag, unknownFieldsCodedOutput)) {
								done = true;
							}
							break;
						}
					}
				}
			} catch (InvalidProtocolBufferException e) {
				// The partly filled message is attached so that Builder.mergeFrom can still merge
				// what was read before the error.
				throw e.setUnfinishedMessage(this);
			} catch (IOException e) {
				// Any other I/O failure is wrapped in the protobuf exception type, with the
				// partial message attached in the same way.
				throw new InvalidProtocolBufferException(
						e.getMessage()).setUnfinishedMessage(this);
			} finally {
				try {
					unknownFieldsCodedOutput.flush();
				} catch (IOException e) {
					// ignored, unknown fields keep what was written so far
				} finally {
					// Assigned in a finally block so the final field is set on every path,
					// including when parsing throws.
					unknownFields = unknownFieldsOutput.toByteString();
				}
			}
		}

		/**
		 * Its presence bits are all clear, its strings are "" and its numbers are 0, so every has
		 * method returns false on it.
		 */
		private static final SyncEntry defaultInstance;
		public static SyncEntry getDefaultInstance() {
			return defaultInstance;
		}

		public SyncEntry getDefaultEntry() {
			return defaultInstance;
		}

		public MessageLite getDefaultInstanceForType() {
			return getDefaultEntry();
		}

		private final ByteString unknownFields;
		/**
		 * Field number n maps to bit 1 << (n-1): 0x1 is key, 0x2 is label, and so on up to 0x100
		 * for expireTime.
		 */
		private int bitField;



		// required string key = 1;
		private Object key;
		public boolean hasKey() {
			return ((bitField & 0x00000001) == 0x00000001);
		}
		/**
		 * The field holds either a String or a ByteString. The first call converts a String to
		 * UTF-8 bytes and caches them in the field, so later calls and serialization reuse them.
		 */
		public ByteString getKeyBytes() {
			Object ref = key;
			if (ref instanceof String) {
				ByteString b =
						ByteString.copyFromUtf8((String) ref);
				key = b;
				return b;
			} else {
				return (ByteString) ref;
			}
		}

		// required string label = 2;
		private Object label;
		public boolean hasLabel() {
			return ((bitField & 0x00000002) == 0x00000002);
		}
		/**
		 * The decoded String replaces the cached bytes only when they are valid UTF-8. For invalid
		 * bytes, the returned String has replacement characters, but the field keeps the original
		 * bytes so writeTo still emits them unchanged.
		 */
		public String getLabel() {
			Object ref = label;
			if (ref instanceof String) {
				return (String) ref;
			} else {
				ByteString bs = (ByteString) ref;
				String s = bs.toStringUtf8();
				if (bs.isValidUtf8()) {
					label = s;
				}
				return s;
			}
		}
		public ByteString getLabelBytes() {
			Object ref = label;
			if (ref instanceof String) {
				ByteString b =
						ByteString.copyFromUtf8((String) ref);
				label = b;
				return b;
			} else {
				return (ByteString) ref;
			}
		}

		// required string group = 3;
		private Object group;
		public boolean hasGroup() {
			return ((bitField & 0x00000004) == 0x00000004);
		}
		public String getGroup() {
			Object ref = group;
			if (ref instanceof String) {
				return (String) ref;
			} else {
				ByteString bs = (ByteString) ref;
				String s = bs.toStringUtf8();
				if (bs.isValidUtf8()) {
					group = s;
				}
				return s;
			}
		}
		public ByteString getGroupBytes() {
			Object ref = group;
			if (ref instanceof String) {
				ByteString b =
						ByteString.copyFromUtf8((String) ref);
				group = b;
				return b;
			} else {
				return (ByteString) ref;
			}
		}

		// optional string source = 4;
		private Object source;
		public boolean hasSource() {
			return ((bitField & 0x00000008) == 0x00000008);
		}
		public String getSource() {
			Object ref = source;
			if (ref instanceof String) {
				return (String) ref;
			} else {
				ByteString bs = (ByteString) ref;
				String s = bs.toStringUtf8();
				if (bs.isValidUtf8()) {
					source = s;
				}
				return s;
			}
		}
		public ByteString getSourceBytes() {
			Object ref = source;
			if (ref instanceof String) {
				ByteString b =
						ByteString.copyFromUtf8((String) ref);
				source = b;
				return b;
			} else {
				return (ByteString) ref;
			}
		}

		// optional int32 count = 5;
		private int count;
		public boolean hasCount() {
			return ((bitField & 0x00000010) == 0x00000010);
		}
		/**
		 * Returns 0 both when the field is absent and when it was sent as 0, so hasCount is needed
		 * to tell the two apart.
		 */
		public int getCount() {
			return count;
		}

		// optional int64 lastUpdated = 6;
		private long lastUpdated;
		public boolean hasLastUpdated() {
			return ((bitField & 0x00000020) == 0x00000020);
		}
		public long getLastUpdated() {
			return lastUpdated;
		}

		// optional string tag = 7;
		private Object tag;
		public boolean hasTag() {
			return ((bitField & 0x00000040) == 0x00000040);
		}
		public String getTag() {
			Object ref = tag;
			if (ref instanceof String) {
				return (String) ref;
			} else {
				ByteString bs = (ByteString) ref;
				String s = bs.toStringUtf8();
				if (bs.isValidUtf8()) {
					tag = s;
				}
				return s;
			}
		}
		public ByteString getTagBytes() {
			Object ref = tag;
			if (ref instanceof String) {
				ByteString b =
						ByteString.copyFromUtf8((String) ref);
				tag = b;
				return b;
			} else {
				return (ByteString) ref;
			}
		}

		// optional string note = 8;
		private Object note;
		public boolean hasNote() {
			return ((bitField & 0x00000080) == 0x00000080);
		}
		public ByteString getNoteBytes() {
			Object ref = note;
			if (ref instanceof String) {
				ByteString b =
						ByteString.copyFromUtf8((String) ref);
				note = b;
				return b;
			} else {
				return (ByteString) ref;
			}
		}

		// optional int64 expire_time = 9;
		private long expireTime;
		public boolean hasExpireTime() {
			return ((bitField & 0x00000100) == 0x00000100);
		}
		public long getExpireTime() {
			return expireTime;
		}




		/**
		 * These are the values a parsed message reports for fields absent from the input.
		 */
		private void initFields() {
			key = "";
			label = "";
			group = "";
			source = "";
			count = 0;
			lastUpdated = 0L;
			tag = "";
			note = "";
			expireTime = 0L;
		}
		/**
		 * -1 means not yet checked, 0 means false and 1 means true. The answer is computed once,
		 * since nothing shown changes bitField after construction.
		 */
		private byte memoizedIsInitialized = -1;
		public final boolean isInitialized() {
			byte isInitialized = memoizedIsInitialized;
			if (isInitialized != -1) return isInitialized == 1;

			// Only key, label and group are required, so optional fields never affect the result.
			if (!hasKey()) {
				memoizedIsInitialized = 0;
				return false;
			}
			if (!hasLabel()) {
				memoizedIsInitialized = 0;
				return false;
			}
			if (!hasGroup()) {
				memoizedIsInitialized = 0;
				return false;
			}
			memoizedIsInitialized = 1;
			return true;
		}

		public void writeTo(CodedOutputStream output)
				throws IOException {
			// Computes and caches the size first, which also converts any String fields to cached
			// ByteString values that the writes below reuse.
			getSerializedSize();
			// Fields are written in field-number order and only when their bit is set, so a
			// present field whose value is "" is still written.
			if (((bitField & 0x00000001) == 0x00000001)) {
				output.writeBytes(1, getKeyBytes());
			}
			if (((bitField & 0x00000002) == 0x00000002)) {
				output.writeBytes(2, getLabelBytes());
			}
			if (((bitField & 0x00000004) == 0x00000004)) {
				output.writeBytes(3, getGroupBytes());
			}
			if (((bitField & 0x00000008) == 0x00000008)) {
				output.writeBytes(4, getSourceBytes());
			}
			if (((bitField & 0x00000010) == 0x00000010)) {
				output.writeInt32(5, count);
			}
			if (((bitField & 0x00000020) == 0x00000020)) {
				output.writeInt64(6, lastUpdated);
			}
			if (((bitField & 0x00000040) == 0x00000040)) {
				output.writeBytes(7, getTagBytes());
			}
			if (((bitField & 0x00000080) == 0x00000080)) {
				output.writeBytes(8, getNoteBytes());
			}
			if (((bitField & 0x00000100) == 0x00000100)) {
				output.writeInt64(9, expireTime);
			}
			// Unknown bytes are appended raw after the known fields, so fields this parser did not
			// recognise survive a parse-and-write round trip.
			output.writeRawBytes(unknownFields);
		}

		/**
		 * -1 marks a size not yet computed. After the first call, the cached value is returned
		 * without rechecking the fields.
		 */
		private int memoizedSerializedSize = -1;
		public int getSerializedSize() {
			int size = memoizedSerializedSize;
			if (size != -1) return size;

			size = 0;
			// Example: if only key "ab" is present, computeBytesSize gives 1 tag byte + 1 length
			// byte + 2 data bytes = 4.
			if (((bitField & 0x00000001) == 0x00000001)) {
				size += CodedOutputStream
						.computeBytesSize(1, getKeyBytes());
			}
			if (((bitField & 0x00000002) == 0x00000002)) {
				size += CodedOutputStream
						.computeBytesSize(2, getLabelBytes());
			}
			if (((bitField & 0x00000004) == 0x00000004)) {
				size += CodedOutputStream
						.computeBytesSize(3, getGroupBytes());
			}
			if (((bitField & 0x00000008) == 0x00000008)) {
				size += CodedOutputStream
						.computeBytesSize(4, getSourceBytes());
			}
			if (((bitField & 0x00000010) == 0x00000010)) {
				// A negative count is sign-extended to a 10-byte varint, so with its tag it costs
				// 11 bytes.
				size += CodedOutputStream
						.computeInt32Size(5, count);
			}
			if (((bitField & 0x00000020) == 0x00000020)) {
				size += CodedOutputStream
						.computeInt64Size(6, lastUpdated);
			}
			if (((bitField & 0x00000040) == 0x00000040)) {
				size += CodedOutputStream
						.computeBytesSize(7, getTagBytes());
			}
			if (((bitField & 0x00000080) == 0x00000080)) {
				size += CodedOutputStream
						.computeBytesSize(8, getNoteBytes());
			}
			if (((bitField & 0x00000100) == 0x00000100)) {
				size += CodedOutputStream
						.computeInt64Size(9, expireTime);
			}
			size += unknownFields.size();
			memoizedSerializedSize = size;
			return size;
		}


		protected Object writeReplace()
				throws ObjectStreamException {
			return this;
		}

		/**
		 * AbstractParser.parseFrom also checks isInitialized after parsing and throws if key,
		 * label or group is absent.
		 */
		public static SyncEntry parseFrom(byte[] data)
				throws InvalidProtocolBufferException {
			return (SyncEntry) parser.parseFrom(data);
		}

		public static Builder newBuilder() {
			return Builder.create();
		}

		public Builder createBuilder() {
			return newBuilder();
		}

		public MessageLite.Builder newBuilderForType() {
			return createBuilder();
		}

		/**
		 * Only fields whose presence bit is set in the prototype are copied into the new builder.
		 */
		public static Builder newBuilderFrom(SyncEntry prototype) {
			return newBuilder().mergeFromEntry(prototype);
		}

		public Builder toEntryBuilder() {
			return newBuilderFrom(this);
		}

		public MessageLite.Builder toBuilder() {
			return toEntryBuilder();
		}

		public Parser getParserForType() {
			return parser;
		}


		/**
		 * This single parser instance is shared by parseFrom, getParserForType and
		 * Builder.mergeFrom.
		 */
		public static Parser parser
				= new SyncItemParser();

		/**
		 * A mutable counterpart of SyncEntry with its own bitField0 using the same bit-per-field
		 * layout.
		 */
		public static final class Builder extends
		AbstractMessageLite.Builder
		implements ItemOrBuilder {
			private int bitField0;

			private Builder() {
				initFields();
			}

			private static Builder create() {
				return new Builder();
			}

			/**
			 * Takes an unchecked snapshot with buildInternal and merges it into a fresh builder,
			 * so only fields marked present carry over.
			 */
			public Builder clone() {
				return create().mergeFromEntry(buildInternal());
			}
			// required string key = 1;
			private Object key = "";
			public boolean hasKey() {
				return ((bitField0 & 0x00000001) == 0x00000001);
			}
			/**
			 * Null is rejected before any state changes, so a failed call leaves the builder as it
			 * was.
			 */
			public Builder setKey(String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				bitField0 |= 0x00000001;
				key = value;

				return this;
			}

			// required string label = 2;
			private Object label = "";
			public boolean hasLabel() {
				return ((bitField0 & 0x00000002) == 0x00000002);
			}
			public Builder setLabel(String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				bitField0 |= 0x00000002;
				label = value;

				return this;
			}

			// required string group = 3;
			private Object group = "";
			public boolean hasGroup() {
				return ((bitField0 & 0x00000004) == 0x00000004);
			}
			public Builder setGroup(String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				bitField0 |= 0x00000004;
				group = value;

				return this;
			}

			// optional string source = 4;
			private Object source = "";
			public Builder setSource(String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				bitField0 |= 0x00000008;
				source = value;

				return this;
			}

			// optional int32 count = 5;
			private int count ;

			/**
			 * Any value, including 0, is accepted and marks the field present.
			 */
			public Builder setCount(int value) {
				bitField0 |= 0x00000010;
				count = value;

				return this;
			}

			// optional int64 lastUpdated = 6;
			private long lastUpdated;

			public Builder setLastUpdated(long value) {
				bitField0 |= 0x00000020;
				lastUpdated = value;

				return this;
			}

			// optional string tag = 7;
			private Object tag = "";
			public Builder setTag(String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				bitField0 |= 0x00000040;
				tag = value;

				return this;
			}

			// optional string note = 8;
			private Object note = "";
			public Builder setNote(String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				bitField0 |= 0x00000080;
				note = value;

				return this;
			}

			// optional int64 expire_time = 9;
			private long expireTime;

			public Builder setExpireTime(long value) {
				bitField0 |= 0x00000100;
				expireTime = value;

				return this;
			}

			private void initFields() {
			}
			/**
			 * Resets every value to its default and clears its bit, so isInitialized is false
			 * afterwards until the required fields are set again.
			 */
			public Builder clear() {
				key = "";
				bitField0 = (bitField0 & ~0x00000001);
				label = "";
				bitField0 = (bitField0 & ~0x00000002);
				group = "";
				bitField0 = (bitField0 & ~0x00000004);
				source = "";
				bitField0 = (bitField0 & ~0x00000008);
				count = 0;
				bitField0 = (bitField0 & ~0x00000010);
				lastUpdated = 0L;
				bitField0 = (bitField0 & ~0x00000020);
				tag = "";
				bitField0 = (bitField0 & ~0x00000040);
				note = "";
				bitField0 = (bitField0 & ~0x00000080);
				expireTime = 0L;
				bitField0 = (bitField0 & ~0x00000100);
				return this;
			}

			public SyncEntry getDefaultInstanceForType() {
				return SyncEntry.getDefaultInstance();
			}

			/**
			 * Applies the same required-field rule as the message, but without memoizing it,
			 * because a builder can still change.
			 */
			public boolean isInitialized() {
				if (!hasKey()) {

					return false;
				}
				if (!hasLabel()) {

					return false;
				}
				if (!hasGroup()) {

					return false;
				}
				return true;
			}

			/**
			 * Parses a whole message and then merges it into this builder. Because the merge is in
			 * finally, a stream that fails after the key was read still merges the key before the
			 * exception is rethrown.
			 */
			public Builder mergeFrom(
					CodedInputStream input,
					ExtensionRegistryLite extensionRegistry)
					throws InvalidProtocolBufferException {
				SyncEntry parsedMessage = null;
				try {
					parsedMessage = (SyncEntry) SyncEntry.parser.parsePartialFrom(input, extensionRegistry);
				} catch (InvalidProtocolBufferException e) {
					parsedMessage = (SyncEntry) e.getUnfinishedMessage();
					throw e;
				} finally {
					if (parsedMessage != null) {
						mergeFromEntry(parsedMessage);
					}
				}
				return this;
			}
			public Builder mergeFromEntry(SyncEntry other) {
				// Merging the shared default instance is a no-op. Any other message is merged
				// field by field, and only fields whose bit is set in it overwrite this builder.
				if (other == SyncEntry.getDefaultInstance()) return this;
				if (other.hasKey()) {
					bitField0 |= 0x00000001;
					// String fields are copied as the raw object, which may be a String or a
					// ByteString, so the builder can end up holding either form.
					key = other.key;

				}
				if (other.hasLabel()) {
					bitField0 |= 0x00000002;
					label = other.label;

				}
				if (other.hasGroup()) {
					bitField0 |= 0x00000004;
					group = other.group;

				}
				if (other.hasSource()) {
					bitField0 |= 0x00000008;
					source = other.source;

				}
				if (other.hasCount()) {
					// Numeric fields go through the setters, which set the matching bit.
					setCount(other.getCount());
				}
				if (other.hasLastUpdated()) {
					setLastUpdated(other.getLastUpdated());
				}
				if (other.hasTag()) {
					bitField0 |= 0x00000040;
					tag = other.tag;

				}
				if (other.hasNote()) {
					bitField0 |= 0x00000080;
					note = other.note;

				}
				if (other.hasExpireTime()) {
					setExpireTime(other.getExpireTime());
				}
				return this;
			}

			protected AbstractMessageLite.Builder internalMergeFrom(AbstractMessageLite other) {
				return mergeFromEntry((SyncEntry) other);
			}

			/**
			 * Skips the required-field check, so the result may report isInitialized false.
			 */
			public MessageLite buildPartial() {
				return buildInternal();
			}

			public MessageLite build() {
				return buildEntry();
			}

			/**
			 * Throws UninitializedMessageException when key, label or group is missing.
			 */
			public SyncEntry buildEntry() {
				SyncEntry result = buildInternal();
				if (!result.isInitialized()) {
					throw newUninitializedMessageException(result);
				}
				return result;
			}

			public SyncEntry buildInternal() {
				// Every value is copied whether or not it is present, but only the set bits carry
				// over. For example, with only setKey("a") called, the result has label "" with
				// hasLabel false, so buildEntry rejects it.
				SyncEntry result = new SyncEntry(this);
				int from_bitField0 = bitField0;
				int to_bitField0 = 0;
				if (((from_bitField0 & 0x00000001) == 0x00000001)) {
					to_bitField0 |= 0x00000001;
				}
				result.key = key;
				if (((from_bitField0 & 0x00000002) == 0x00000002)) {
					to_bitField0 |= 0x00000002;
				}
				result.label = label;
				if (((from_bitField0 & 0x00000004) == 0x00000004)) {
					to_bitField0 |= 0x00000004;
				}
				result.group = group;
				if (((from_bitField0 & 0x00000008) == 0x00000008)) {
					to_bitField0 |= 0x00000008;
				}
				result.source = source;
				if (((from_bitField0 & 0x00000010) == 0x00000010)) {
					to_bitField0 |= 0x00000010;
				}
				result.count = count;
				if (((from_bitField0 & 0x00000020) == 0x00000020)) {
					to_bitField0 |= 0x00000020;
				}
				result.lastUpdated = lastUpdated;
				if (((from_bitField0 & 0x00000040) == 0x00000040)) {
					to_bitField0 |= 0x00000040;
				}
				result.tag = tag;
				if (((from_bitField0 & 0x00000080) == 0x00000080)) {
					to_bitField0 |= 0x00000080;
				}
				result.note = note;
				if (((from_bitField0 & 0x00000100) == 0x00000100)) {
					to_bitField0 |= 0x00000100;
				}
				result.expireTime = expireTime;
				// The presence bits are assigned last, once all the values are in place.
				result.bitField = to_bitField0;
				return result;
			}
		}

		static {
			// Built with the noInit constructor, so bitField stays 0 and initFields supplies the
			// "" and 0 values.
			defaultInstance = new SyncEntry(true);
			defaultInstance.initFields();
		}
	}


	/** Builds a SyncEntry through its private stream constructor. */
	static class SyncItemParser extends AbstractParser<SyncEntry> {
		@Override
		public SyncEntry parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			// Errors thrown by the stream constructor already carry the partly parsed message, and
			// no required-field check happens here.
			return new SyncEntry(input, extensionRegistry);
		}
	}
}
