/*
 * Defines six immutable protocol-buffer-lite message types and their builders, nested as Body →
 * Command → User → UserDetail → DataWrapper → Data, where a User can also hold child Users.
 * Incoming bytes go through a type's static parseFrom or parseDelimitedFrom, which delegate to its
 * PARSER. The parser's parsePartialFrom runs the message's stream constructor, which reads tags in
 * a loop, fills known fields, copies everything else into unknownFields and hands nested fields to
 * the nested type's PARSER. Outgoing bytes come from writeTo, which emits present fields in
 * field-number order and then the unknown bytes. Builders track which fields are present with
 * has-bits in bitField0_, and build() rejects a message that isInitialized reports as missing a
 * required field.
 */
package com.evrovan.valdatra.framework.cronus.protolbuf;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holder class with a private constructor and no state of its own. Every message type, builder,
 * read interface and parser is nested inside it as a static type.
 */
public final class Cronus {
	/**
	 * Top-level message with a userName string (field 1), which isInitialized treats as required,
	 * and an ordered list of Command messages (field 2). Field values do not change after
	 * construction. Only the memo fields and the String or ByteString form of userName_ are
	 * rewritten, and only by getters.
	 */
	public static final class Body extends AbstractMessageLite implements BodyOrBuilder {

		/**
		 * A tag combines the field number and the wire type as (number << 3) | wireType. Field 2
		 * with wire type 2 (length-delimited) gives 18, the tag the stream constructor matches for
		 * commands.
		 */
		public static final int COMMAND_CONTAINER_FIELD_NUMBER = 2;
		/**
		 * Every static parse method of Body and Builder.mergeFrom read this field at call time, so
		 * the parser it holds decides how Body bytes are decoded. Its parsePartialFrom runs the
		 * stream constructor below.
		 */
		public static Parser PARSER = new BodyParser();
		/**
		 * Field 1 with wire type 2 gives tag (1 << 3) | 2 = 10, which is the userName case in the
		 * stream constructor.
		 */
		public static final int USER_NAME_FIELD_NUMBER = 1;
		/**
		 * Built with the boolean constructor, which leaves userName_ and commandContainer_ null.
		 * The static block below fills them, and it runs after this initializer because static
		 * initializers run in source order.
		 */
		private static final Body defaultInstance = new Body(true);
		private static final long serialVersionUID = 0x0L;
		/**
		 * Holds Command messages. In a finished Body this is either the shared empty list or a
		 * list wrapped read-only, by the stream constructor or by Builder.buildPartial, so getters
		 * can return it without copying.
		 */
		private List commandContainer_;
		/**
		 * Bit 1 marks userName as present. The list needs no has-bit on the message, because an
		 * empty list already means absent.
		 */
		private int bitField0_;
		/**
		 * Caches the isInitialized result: -1 means not yet checked, 0 means a required field is
		 * missing, 1 means complete. The cache stays valid because the fields it checks never
		 * change after construction.
		 */
		private byte memoizedIsInitialized;
		/**
		 * Holds -1 until getSerializedSize first runs. After that, writeTo and any enclosing
		 * message reuse the cached total.
		 */
		private int memoizedSerializedSize;
		/**
		 * Holds the raw bytes of every field the parser did not recognise, in wire order. writeTo
		 * appends them unchanged, so they survive a parse-and-write round trip.
		 */
		private final com.google.protobuf.ByteString unknownFields;
		/**
		 * Holds either a String or the ByteString read from the wire. getUserName and
		 * getUserNameBytes each convert on demand and write the converted form back here.
		 */
		private Object userName_;

		static {
			// Needed because the boolean constructor sets no field values. Without this call, the
			// default instance's getters would fail on null fields.
			defaultInstance.initFields();
		}

		/**
		 * Sets only the memo markers and an empty unknown-field set. Builder.buildPartial assigns
		 * every field and the has-bits directly, right after this constructor returns.
		 */
		private Body(Builder builder) {
			memoizedIsInitialized = -1;
			memoizedSerializedSize = -1;
			unknownFields = com.google.protobuf.ByteString.EMPTY;
		}

		/**
		 * Used only to create defaultInstance. The flag's value is never read.
		 */
		private Body(boolean noInit) {
			memoizedIsInitialized = -1;
			memoizedSerializedSize = -1;
			unknownFields = com.google.protobuf.ByteString.EMPTY;
		}

		/**
		 * Decodes one Body from the stream. It reads tags until end of input or an end-group tag,
		 * stores field 1, appends one Command per field 2 and copies any other field into
		 * unknownFields. On a read failure it throws with this partly filled object attached.
		 * Required fields are not checked here; the calling parser does that.
		 */
		private Body(CodedInputStream codedinputstream, com.google.protobuf.ExtensionRegistryLite extensionregistrylite) throws com.google.protobuf.InvalidProtocolBufferException {
			boolean done = false;
			memoizedIsInitialized = -1;
			memoizedSerializedSize = -1;
			// Starts every field at its default, so fields absent from the input read as "" and an
			// empty list rather than null.
			initFields();
			// Unknown fields are copied into this in-memory output through codedoutputstream. The
			// finally block turns it into the unknownFields bytes.
			com.google.protobuf.ByteString.Output output = com.google.protobuf.ByteString.newOutput();
			CodedOutputStream codedoutputstream = com.google.protobuf.CodedOutputStream.newInstance(output);
			// Bit 2 records that commandContainer_ was replaced by a private ArrayList during this
			// parse. It is kept apart from bitField0_, which holds has-bits that stay on the
			// message; this flag only tells the finally block whether to wrap the list read-only.
			int mutable_bitField0_ = 0;
			try {
				while (true) {
					if (done)
						break;
					// readTag returns 0 when no bytes remain, or when the length limit set by an
					// enclosing readMessage has been reached.
					int tag = codedinputstream.readTag();
					switch (tag) {
					// Marks a clean end of this message.
					case 0:
						done = true;
						break;

					// The value is stored as raw bytes, and UTF-8 decoding waits until getUserName
					// is called. If field 1 appears twice, the later value replaces the earlier
					// one.
					case 10:
						com.google.protobuf.ByteString bytestring = codedinputstream.readBytes();
						bitField0_ |= 1;
						userName_ = bytestring;
						break;

					// Each occurrence of field 2 appends one Command, so wire order becomes list
					// order. For example, two tag-18 records produce a list of size 2.
					case 18:
						// The first element replaces the shared, immutable empty list with a fresh
						// ArrayList. Later elements reuse that same list.
						if ((mutable_bitField0_ & 2) != 2) {
							commandContainer_ = new ArrayList();
							mutable_bitField0_ |= 2;
						}
						// readMessage reads the length prefix, limits the stream to that many
						// bytes and runs Command.PARSER's partial parse. A nested Command without
						// cmd is therefore accepted here and is caught only by isInitialized.
						commandContainer_.add(codedinputstream.readMessage(com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command.PARSER, extensionregistrylite));
						break;

					// skipField copies the unknown field, tag included, into codedoutputstream and
					// returns true. It returns false for an end-group tag, which ends this
					// message.
					default:
						if (codedinputstream.skipField(tag, codedoutputstream))
							continue;
						done = true;
						break;
					}
				}
			} catch (InvalidProtocolBufferException invalidprotocolbufferexception) {
				// Attaching this object lets Builder.mergeFrom recover the fields read before the
				// failure.
				throw invalidprotocolbufferexception.setUnfinishedMessage(this);
			} catch (IOException ioexception) {
				// Failures of the underlying stream are rethrown as
				// InvalidProtocolBufferException. The new exception keeps the same message text
				// and carries the partial Body.
				throw (new InvalidProtocolBufferException(ioexception.getMessage())).setUnfinishedMessage(this);
			} finally {
				// Runs on success and on failure, so even a partial Body attached to an exception
				// exposes a read-only list.
				if ((mutable_bitField0_ & 2) == 2)
					commandContainer_ = Collections.unmodifiableList(commandContainer_);
				// A flush failure is ignored. The inner finally still assigns unknownFields, so
				// the final field is set on every path out of the constructor.
				try {
					codedoutputstream.flush();
				} catch (IOException ioexception1) {
				} finally {
					unknownFields = output.toByteString();
				}
			}
		}

		/**
		 * Shared instance with no fields present. Builder.mergeFrom recognises it by identity and
		 * does nothing when given it.
		 */
		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body getDefaultInstance() {
			return defaultInstance;
		}

		/**
		 * Resets field values only, not has-bits. Callers rely on bitField0_ starting at 0.
		 */
		private void initFields() {
			userName_ = "";
			commandContainer_ = Collections.emptyList();
		}

		/**
		 * The new builder starts with userName "" (not marked present) and an empty list.
		 */
		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body.Builder newBuilder() {
			return com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body.Builder.create();
		}

		/**
		 * Returns a builder holding body's present fields. The command list stays shared with body
		 * until the builder first edits it.
		 */
		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body.Builder newBuilder(com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body body) {
			return newBuilder().mergeFrom(body);
		}

		/**
		 * Reads a varint length prefix, then exactly that many bytes as one Body. This lets
		 * several Bodies be read one after another from the same stream.
		 */
		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body parseDelimitedFrom(InputStream inputstream) throws InvalidProtocolBufferException {
			return (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body) PARSER.parseDelimitedFrom(inputstream);
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body parseDelimitedFrom(InputStream inputstream, com.google.protobuf.ExtensionRegistryLite extensionregistrylite) throws InvalidProtocolBufferException {
			return (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body) PARSER.parseDelimitedFrom(inputstream, extensionregistrylite);
		}

		/**
		 * AbstractParser parses the bytes and then rejects a Body that isInitialized reports as
		 * incomplete, throwing InvalidProtocolBufferException.
		 */
		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body parseFrom(com.google.protobuf.ByteString bytestring) throws InvalidProtocolBufferException {
			return (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body) PARSER.parseFrom(bytestring);
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body parseFrom(com.google.protobuf.ByteString bytestring, com.google.protobuf.ExtensionRegistryLite extensionregistrylite) throws InvalidProtocolBufferException {
			return (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body) PARSER.parseFrom(bytestring, extensionregistrylite);
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body parseFrom(CodedInputStream codedinputstream) throws InvalidProtocolBufferException {
			return (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body) PARSER.parseFrom(codedinputstream);
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body parseFrom(CodedInputStream codedinputstream, com.google.protobuf.ExtensionRegistryLite extensionregistrylite) throws InvalidProtocolBufferException {
			return (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body) PARSER.parseFrom(codedinputstream, extensionregistrylite);
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body parseFrom(InputStream inputstream) throws InvalidProtocolBufferException {
			return (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body) PARSER.parseFrom(inputstream);
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body parseFrom(InputStream inputstream, com.google.protobuf.ExtensionRegistryLite extensionregistrylite) throws InvalidProtocolBufferException {
			return (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body) PARSER.parseFrom(inputstream, extensionregistrylite);
		}

		/**
		 * Unlike the other overloads, this one declares no checked exception. Failures still reach
		 * the caller unchanged through rethrow, including InvalidProtocolBufferException for bad
		 * or incomplete input. Because the compiler cannot see that checked exception, a caller
		 * can only handle it with a catch of Exception or Throwable around this call.
		 */
		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body parseFrom(byte bytes[]) {
			Body body;
			try {
				body = (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body) PARSER.parseFrom(bytes);
			} catch (Throwable throwable) {
				// Writing `throw` on the returned value tells the compiler this path ends. rethrow
				// itself never returns.
				throw rethrow(throwable);
			}
			return body;
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body parseFrom(byte bytes[], com.google.protobuf.ExtensionRegistryLite extensionregistrylite) throws InvalidProtocolBufferException {
			return (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body) PARSER.parseFrom(bytes, extensionregistrylite);
		}

		/**
		 * The list checks the index: out-of-range values throw IndexOutOfBoundsException.
		 */
		public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command getCommandContainer(int i) {
			return (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command) commandContainer_.get(i);
		}

		public int getCommandContainerCount() {
			return commandContainer_.size();
		}

		/**
		 * Returns the stored read-only list itself, not a copy, so callers cannot add to it.
		 */
		public List getCommandContainerList() {
			return commandContainer_;
		}

		/**
		 * Command implements CommandOrBuilder, so this returns the same object as
		 * getCommandContainer.
		 */
		public CommandOrBuilder getCommandContainerOrBuilder(int i) {
			return (CommandOrBuilder) commandContainer_.get(i);
		}

		public List getCommandContainerOrBuilderList() {
			return commandContainer_;
		}

		public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body getDefaultInstanceForType() {
			return defaultInstance;
		}

		/**
		 * Returns whatever parser the static PARSER field holds at the time of the call.
		 */
		public Parser getParserForType() {
			return PARSER;
		}

		/**
		 * Adds up each present field's tag, length prefix and payload, plus the unknown bytes,
		 * then caches the total. Example: userName "bob" takes 1 tag byte + 1 length byte + 3 = 5.
		 * One Command whose own size is 7 adds 1 + 1 + 7 = 9. With no unknown bytes the result is
		 * 14.
		 */
		public int getSerializedSize() {
			int size = memoizedSerializedSize;
			if (size != -1) {
				return size;
			}
			size = 0;
			// The has-bit, not the value, decides whether field 1 is counted. A Body that never
			// set userName contributes nothing here, even though getUserName returns "".
			if ((bitField0_ & 1) == 1)
				size += com.google.protobuf.CodedOutputStream.computeBytesSize(1, getUserNameBytes());
			// Each Command memoizes its own size, so repeated calls stay cheap.
			for (int i = 0; i < commandContainer_.size(); i++)
				size += com.google.protobuf.CodedOutputStream.computeMessageSize(2, (MessageLite) commandContainer_.get(i));

			// Unknown bytes are counted at their raw length because writeTo emits them verbatim.
			size += unknownFields.size();
			memoizedSerializedSize = size;
			return size;
		}

		/**
		 * Decodes lazily. The decoded String is cached only when the bytes are valid UTF-8.
		 * Decoding replaces malformed sequences, so caching that String would make
		 * getUserNameBytes later return different bytes from those that were read.
		 */
		public String getUserName() {
			Object ref = userName_;
			if (ref instanceof String) {
				return (String) ref;
			} else {
				com.google.protobuf.ByteString bytestring = (com.google.protobuf.ByteString) ref;
				String str = bytestring.toStringUtf8();
				if (bytestring.isValidUtf8())
					userName_ = str;
				return str;
			}
		}

		/**
		 * Encodes a String value to UTF-8 once and caches the bytes. getSerializedSize and writeTo
		 * then reuse them.
		 */
		public com.google.protobuf.ByteString getUserNameBytes() {
			Object ref = userName_;
			if (ref instanceof String) {
				com.google.protobuf.ByteString bytestring = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
				userName_ = bytestring;
				return bytestring;
			} else {
				return (com.google.protobuf.ByteString) ref;
			}
		}

		/**
		 * True only when field 1 was read from the wire or set on a builder, even if its value is
		 * "".
		 */
		public boolean hasUserName() {
			return (bitField0_ & 1) == 1;
		}

		/**
		 * Requires userName to be present and every Command to be complete by its own
		 * isInitialized (cmd present, and cmdUser complete if present). Example: a Body whose
		 * second Command lacks cmd returns false and caches 0, so later calls skip the scan.
		 */
		public final boolean isInitialized() {
			byte initialized = memoizedIsInitialized;
			if (initialized == 1)
				return true;
			if (initialized == 0) {
				return false;
			} else {
				if (!hasUserName()) {
					memoizedIsInitialized = 0;
					return false;
				}
				// Stops at the first incomplete Command.
				for (int i = 0; i < getCommandContainerCount(); i++)
					if (!getCommandContainer(i).isInitialized()) {
						memoizedIsInitialized = 0;
						return false;
					}

				memoizedIsInitialized = 1;
				return true;
			}
		}

		public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body.Builder newBuilderForType() {
			return newBuilder();
		}

		/**
		 * The builder starts as a copy of this Body's present fields. Editing it leaves this Body
		 * unchanged, because the builder copies the list before its first edit.
		 */
		public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body.Builder toBuilder() {
			return newBuilder(this);
		}

		/**
		 * Java serialization writes this object itself; no replacement form is substituted.
		 */
		protected Object writeReplace() throws ObjectStreamException {
			return this;
		}

		/**
		 * Writes fields in field-number order, each only when present, then the unknown bytes. The
		 * number of bytes written equals getSerializedSize().
		 */
		public void writeTo(CodedOutputStream codedoutputstream) throws IOException {
			// Fills the memoized sizes, including each nested Command's. writeMessage reads those
			// sizes for the length prefixes.
			getSerializedSize();
			if ((bitField0_ & 1) == 1)
				codedoutputstream.writeBytes(1, getUserNameBytes());
			for (int i = 0; i < commandContainer_.size(); i++)
				codedoutputstream.writeMessage(2, (MessageLite) commandContainer_.get(i));

			// Unknown fields come last, so a round trip moves them after the known fields,
			// whatever their original position.
			codedoutputstream.writeRawBytes(unknownFields);
		}

		// Rethrows any throwable without declaring it.
		@SuppressWarnings("unchecked")
		private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
			// The unchecked cast to T is erased at runtime, so the original throwable is thrown
			// unwrapped, whether it is checked or not.
			throw (T) throwable;
		}


		/**
		 * Mutable collector for a Body. bitField0_ bit 1 marks userName as set. Bit 2 means
		 * commandContainer_ is this builder's own ArrayList and can be edited in place; a clear
		 * bit 2 means the list may be shared and must be copied first.
		 */
		public static final class Builder extends com.google.protobuf.AbstractMessageLite.Builder implements com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.BodyOrBuilder {

			private List commandContainer_;
			private int bitField0_;
			/**
			 * Uses the same String-or-ByteString scheme as the message field.
			 */
			private Object userName_;

			private static Builder create() {
				return new Builder();
			}

			/**
			 * Starts with the same defaults as the default Body, with neither bit set.
			 */
			private Builder() {
				userName_ = "";
				commandContainer_ = Collections.emptyList();
				// Empty hook; construction does nothing beyond the assignments above.
				maybeForceBuilderInitialization();
			}

			/**
			 * Copy-on-write. When bit 2 is clear, the current list may be shared with a built Body
			 * or an adopted Body, so it is copied into a new ArrayList before any edit. Example:
			 * buildPartial clears bit 2, and the next addCommandContainer copies the list, leaving
			 * the built Body's list as it was.
			 */
			private void ensureCommandContainerIsMutable() {
				if ((bitField0_ & 2) != 2) {
					commandContainer_ = new ArrayList(commandContainer_);
					bitField0_ |= 2;
				}
			}

			private void maybeForceBuilderInitialization() {
			}

			/**
			 * Makes the list private to this builder, then appends the iterable's elements in
			 * iteration order.
			 */
			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body.Builder addAllCommandContainer(Iterable iterable) {
				ensureCommandContainerIsMutable();
				com.google.protobuf.AbstractMessageLite.Builder.addAll(iterable, commandContainer_);
				return this;
			}

			/**
			 * Calls build() on the given builder, so an incomplete Command throws before anything
			 * is inserted. The index follows List.add rules: 0 through size.
			 */
			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body.Builder addCommandContainer(int i, com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command.Builder builder) {
				ensureCommandContainerIsMutable();
				commandContainer_.add(i, builder.build());
				return this;
			}

			/**
			 * Null is rejected before the list is copied, so a failed call leaves the builder
			 * unchanged.
			 */
			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body.Builder addCommandContainer(int i, com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command command) {
				if (command == null)
					throw new NullPointerException();
				ensureCommandContainerIsMutable();
				commandContainer_.add(i, command);
				return this;
			}

			/**
			 * Appends at the end. build() throws first if that Command lacks cmd.
			 */
			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body.Builder addCommandContainer(com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command.Builder builder) {
				ensureCommandContainerIsMutable();
				commandContainer_.add(builder.build());
				return this;
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body.Builder addCommandContainer(com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command command) {
				if (command == null)
					throw new NullPointerException();
				ensureCommandContainerIsMutable();
				commandContainer_.add(command);
				return this;
			}

			/**
			 * Throws the exception from newUninitializedMessageException when userName is missing
			 * or any Command is incomplete. Otherwise it returns the object buildPartial created.
			 */
			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body build() {
				com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body body = buildPartial();
				if (!body.isInitialized())
					throw newUninitializedMessageException(body);
				else
					return body;
			}

			/**
			 * Builds without checking required fields. The list is handed to the Body, not copied.
			 * The builder then marks the list as shared, so its next edit copies it instead of
			 * changing the Body.
			 */
			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body buildPartial() {
				com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body body = new com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body(this);
				// Only the userName has-bit moves to the Body. Bit 2 describes list ownership and
				// has no meaning on the message.
				int from_bitField0_ = bitField0_;
				int to_bitField0_ = 0;
				if ((from_bitField0_ & 1) == 1)
					to_bitField0_ = 1;
				// The userName object is shared in whichever form it is currently held. Both
				// String and ByteString are immutable.
				body.userName_ = userName_;
				// -3 is ~2 in two's complement, so this clears only bit 2, after the list has been
				// wrapped read-only.
				if ((bitField0_ & 2) == 2) {
					commandContainer_ = Collections.unmodifiableList(commandContainer_);
					bitField0_ &= -3;
				}
				body.commandContainer_ = commandContainer_;
				body.bitField0_ = to_bitField0_;
				return body;
			}

			/**
			 * -2 is ~1 and -3 is ~2, so this clears both the userName bit and the list-ownership
			 * bit. The fresh empty list is therefore treated as shared.
			 */
			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body.Builder clear() {
				userName_ = "";
				bitField0_ &= -2;
				commandContainer_ = Collections.emptyList();
				bitField0_ &= -3;
				return this;
			}

			/**
			 * Dropping the list and clearing bit 2 makes the next add start a new ArrayList rather
			 * than edit the shared empty list.
			 */
			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body.Builder clearCommandContainer() {
				commandContainer_ = Collections.emptyList();
				bitField0_ &= -3;
				return this;
			}

			/**
			 * The value comes from the default Body, which is "" after its static setup.
			 */
			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body.Builder clearUserName() {
				bitField0_ &= -2;
				userName_ = com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body.getDefaultInstance().getUserName();
				return this;
			}

			/**
			 * Goes through buildPartial, so this builder's list also becomes shared. The clone and
			 * this builder each copy the list on their next edit.
			 */
			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body.Builder clone() {
				return create().mergeFrom(buildPartial());
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command getCommandContainer(int i) {
				return (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command) commandContainer_.get(i);
			}

			public int getCommandContainerCount() {
				return commandContainer_.size();
			}

			/**
			 * Returns a read-only view over the builder's current list, not a snapshot.
			 */
			public List getCommandContainerList() {
				return Collections.unmodifiableList(commandContainer_);
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body getDefaultInstanceForType() {
				return com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body.getDefaultInstance();
			}

			public String getUserName() {
				Object ref = userName_;
				if (!(ref instanceof String)) {
					com.google.protobuf.ByteString bytestring = (com.google.protobuf.ByteString) ref;
					String str = bytestring.toStringUtf8();
					if (bytestring.isValidUtf8())
						userName_ = str;
					return str;
				} else {
					return (String) ref;
				}
			}

			public com.google.protobuf.ByteString getUserNameBytes() {
				Object ref = userName_;
				if (ref instanceof String) {
					com.google.protobuf.ByteString bytestring = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
					userName_ = bytestring;
					return bytestring;
				} else {
					return (com.google.protobuf.ByteString) ref;
				}
			}

			public boolean hasUserName() {
				return (bitField0_ & 1) == 1;
			}

			/**
			 * Applies the same rule as Body.isInitialized, but recomputes it on every call because
			 * builder state can change.
			 */
			public final boolean isInitialized() {
				if (!hasUserName())
					return false;
				for (int i = 0; i < getCommandContainerCount(); i++)
					if (!getCommandContainer(i).isInitialized())
						return false;
				return true;
			}

			/**
			 * Bridge used by the AbstractMessageLite.Builder merge helpers. An argument that is
			 * not a Body fails the cast with ClassCastException.
			 */
			protected com.google.protobuf.AbstractMessageLite.Builder internalMergeFrom(AbstractMessageLite generatedmessagelite) {
				return mergeFrom((com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body) generatedmessagelite);
			}

			/**
			 * Parses one Body from the stream and merges it into this builder. On a parse failure,
			 * the fields read before the failure are merged too and the exception is then
			 * rethrown, so the builder keeps partial data.
			 */
			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body.Builder mergeFrom(CodedInputStream codedinputstream, com.google.protobuf.ExtensionRegistryLite extensionregistrylite) throws InvalidProtocolBufferException {
				com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body body1 = null;
				com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body body = null;
				try {
					// Partial parse: a missing required field is not an error here, only later in
					// build().
					body1 = (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body) com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body.PARSER.parsePartialFrom(codedinputstream, extensionregistrylite);
				} catch (InvalidProtocolBufferException invalidprotocolbufferexception) {
					// The stream constructor attached its partly filled Body to this exception.
					body = (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body) invalidprotocolbufferexception.getUnfinishedMessage();
					throw invalidprotocolbufferexception;
				} finally {
					// Runs before the exception leaves this method. On success, body stays null
					// and this step does nothing.
					if (body != null)
						mergeFrom(body);
				}

				if (body1 != null)
					mergeFrom(body1);
				return this;
			}

			/**
			 * Present fields from body replace this builder's values. body's commands are appended
			 * after the builder's own.
			 */
			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body.Builder mergeFrom(com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body body) {
				// Identity check: the default instance has nothing present, so merging it is
				// skipped.
				if (body == com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body.getDefaultInstance())
					return this;
				if (body.hasUserName()) {
					bitField0_ |= 1;
					userName_ = body.userName_;
				}
				// Example: a builder list [a] and a body list [b, c] become [a, b, c].
				if (!body.commandContainer_.isEmpty()) {
					// An empty builder list adopts body's read-only list without copying. Clearing
					// bit 2 (-3 is ~2) makes the next edit copy the list first.
					if (commandContainer_.isEmpty()) {
						commandContainer_ = body.commandContainer_;
						bitField0_ &= -3;
					} else {
						ensureCommandContainerIsMutable();
						commandContainer_.addAll(body.commandContainer_);
					}
				}
				return this;
			}

			/**
			 * Shifts later elements down by one. An out-of-range index throws
			 * IndexOutOfBoundsException from the list.
			 */
			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body.Builder removeCommandContainer(int i) {
				ensureCommandContainerIsMutable();
				commandContainer_.remove(i);
				return this;
			}

			/**
			 * Replaces the element at i with the built Command. build() throws first if that
			 * Command lacks cmd.
			 */
			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body.Builder setCommandContainer(int i, com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command.Builder builder) {
				ensureCommandContainerIsMutable();
				commandContainer_.set(i, builder.build());
				return this;
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body.Builder setCommandContainer(int i, com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command command) {
				if (command == null)
					throw new NullPointerException();
				ensureCommandContainerIsMutable();
				commandContainer_.set(i, command);
				return this;
			}

			/**
			 * Null is refused so the String-or-ByteString field never holds null.
			 */
			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body.Builder setUserName(String value) {
				if (value == null) {
					throw new NullPointerException();
				} else {
					bitField0_ |= 1;
					userName_ = value;
					return this;
				}
			}

			/**
			 * Stores the bytes without checking UTF-8. getUserName decodes them later, and invalid
			 * bytes are kept as-is for writing back.
			 */
			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body.Builder setUserNameBytes(com.google.protobuf.ByteString bytestring) {
				if (bytestring == null)
					throw new NullPointerException();
				bitField0_ |= 1;
				userName_ = bytestring;
				return this;
			}
		}


	}

	/**
	 * Message holding a cmd string (field 1), which isInitialized requires, and an optional nested
	 * User (field 2) that must itself be complete when present. bitField0_ bit 1 marks cmd and bit
	 * 2 marks cmdUser.
	 */
	public static final class Command extends AbstractMessageLite implements CommandOrBuilder {

		/**
		 * Field 1 as length-delimited: tag (1 << 3) | 2 = 10.
		 */
		public static final int CMD_FIELD_NUMBER = 1;
		/**
		 * Field 2 as length-delimited: tag (2 << 3) | 2 = 18.
		 */
		public static final int CMD_USER_FIELD_NUMBER = 2;
		/**
		 * Read by every static parse method of this class, by Body's stream constructor for each
		 * nested Command, and by Builder.mergeFrom.
		 */
		public static Parser PARSER = new CommandParser();
		/**
		 * The boolean constructor leaves cmd_ and cmdUser_ null; the static block below sets them.
		 */
		private static final Command defaultInstance = new Command(true);
		private static final long serialVersionUID = 0x0L;
		private Object cmd_;
		/**
		 * Holds the default User when field 2 is absent, so absence is detected with hasCmdUser
		 * rather than a null check.
		 */
		private com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User cmdUser_;
		/**
		 * Bit 1 is cmd and bit 2 is cmdUser. No list exists here, so no other bit is used.
		 */
		private int bitField0_;
		/**
		 * Same scheme as Body: -1 unchecked, 0 incomplete, 1 complete.
		 */
		private byte memoizedIsInitialized;
		private int memoizedSerializedSize;
		private final com.google.protobuf.ByteString unknownFields;

		static {
			defaultInstance.initFields();
		}

		private Command(Builder builder) {
			memoizedIsInitialized = -1;
			memoizedSerializedSize = -1;
			unknownFields = com.google.protobuf.ByteString.EMPTY;
		}

		private Command(boolean noInit) {
			memoizedIsInitialized = -1;
			memoizedSerializedSize = -1;
			unknownFields = com.google.protobuf.ByteString.EMPTY;
		}

		/**
		 * Decodes one Command. Field 1 goes into cmd_, field 2 into cmdUser_ (merging repeated
		 * occurrences) and other fields into unknownFields. Failures carry this partial Command.
		 */
		private Command(CodedInputStream codedinputstream, com.google.protobuf.ExtensionRegistryLite extensionregistrylite) throws com.google.protobuf.InvalidProtocolBufferException {
			boolean done = false;
			memoizedIsInitialized = -1;
			memoizedSerializedSize = -1;
			initFields();
			com.google.protobuf.ByteString.Output output = com.google.protobuf.ByteString.newOutput();
			CodedOutputStream codedoutputstream = com.google.protobuf.CodedOutputStream.newInstance(output);
			try {
				while (true) {
					if (done) { break; }
					int tag = codedinputstream.readTag();
					switch (tag) {
					// Placing default first changes nothing. A switch jumps to the matching case
					// label whatever its position, and uses default only when no label matches.
					default:
						if (codedinputstream.skipField(tag, codedoutputstream))
							continue;
						done = true;
						break;
					case 0:
						done = true;
						break;
					// Stores raw bytes for getCmd to decode later. A repeated field 1 keeps its
					// last value.
					case 10:
						com.google.protobuf.ByteString bytestring = codedinputstream.readBytes();
						bitField0_ |= 1;
						cmd_ = bytestring;
						break;

					// When field 2 appears more than once, the later User is merged into the
					// earlier one rather than replacing it. Their details are merged field by
					// field and their children lists are concatenated.
					case 18:
						com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User.Builder builder = null;
						// The has-bit, not a null check, tells whether a previous User was read.
						if ((bitField0_ & 2) == 2)
							builder = cmdUser_.toBuilder();
						cmdUser_ = (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User) codedinputstream.readMessage(com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User.PARSER, extensionregistrylite);
						if (builder != null) {
							builder.mergeFrom(cmdUser_);
							cmdUser_ = builder.buildPartial();
						}
						// This case is last in the switch, so falling out of it ends the switch.
						// Any case added below it would be reached by fall-through.
						bitField0_ |= 2;
					}

				}
			} catch (InvalidProtocolBufferException invalidprotocolbufferexception) {
				// The partial Command lets Builder.mergeFrom keep the fields read so far.
				throw invalidprotocolbufferexception.setUnfinishedMessage(this);
			} catch (IOException ioexception) {
				throw (new InvalidProtocolBufferException(ioexception.getMessage())).setUnfinishedMessage(this);
			} finally {
				// Any flush failure is ignored; the inner finally still assigns unknownFields on
				// every path.
				try {
					codedoutputstream.flush();
				} catch (IOException ioexception1) {
				} finally {
					unknownFields = output.toByteString();
				}
			}
		}

		/**
		 * Shared Command with nothing present. Its cmdUser_ is User's default instance.
		 */
		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command getDefaultInstance() {
			return defaultInstance;
		}

		/**
		 * Reading User.getDefaultInstance here triggers User's class initialisation if it has not
		 * already happened.
		 */
		private void initFields() {
			cmd_ = "";
			cmdUser_ = com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User.getDefaultInstance();
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command.Builder newBuilder() {
			return com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command.Builder.create();
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command.Builder newBuilder(com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command command) {
			return newBuilder().mergeFrom(command);
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command parseDelimitedFrom(InputStream inputstream) throws InvalidProtocolBufferException {
			return (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command) PARSER.parseDelimitedFrom(inputstream);
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command parseDelimitedFrom(InputStream inputstream, com.google.protobuf.ExtensionRegistryLite extensionregistrylite) throws InvalidProtocolBufferException {
			return (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command) PARSER.parseDelimitedFrom(inputstream, extensionregistrylite);
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command parseFrom(com.google.protobuf.ByteString bytestring) throws InvalidProtocolBufferException {
			return (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command) PARSER.parseFrom(bytestring);
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command parseFrom(com.google.protobuf.ByteString bytestring, com.google.protobuf.ExtensionRegistryLite extensionregistrylite) throws InvalidProtocolBufferException {
			return (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command) PARSER.parseFrom(bytestring, extensionregistrylite);
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command parseFrom(CodedInputStream codedinputstream) throws InvalidProtocolBufferException {
			return (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command) PARSER.parseFrom(codedinputstream);
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command parseFrom(CodedInputStream codedinputstream, com.google.protobuf.ExtensionRegistryLite extensionregistrylite) throws InvalidProtocolBufferException {
			return (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command) PARSER.parseFrom(codedinputstream, extensionregistrylite);
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command parseFrom(InputStream inputstream) throws InvalidProtocolBufferException {
			return (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command) PARSER.parseFrom(inputstream);
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command parseFrom(InputStream inputstream, com.google.protobuf.ExtensionRegistryLite extensionregistrylite) throws InvalidProtocolBufferException {
			return (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command) PARSER.parseFrom(inputstream, extensionregistrylite);
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command parseFrom(byte bytes[]) throws InvalidProtocolBufferException {
			return (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command) PARSER.parseFrom(bytes);
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command parseFrom(byte bytes[], com.google.protobuf.ExtensionRegistryLite extensionregistrylite) throws InvalidProtocolBufferException {
			return (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command) PARSER.parseFrom(bytes, extensionregistrylite);
		}

		/**
		 * Same lazy decode as Body.getUserName. The String is cached only for valid UTF-8, so
		 * invalid bytes survive for getCmdBytes.
		 */
		public String getCmd() {
			Object ref = cmd_;
			if (ref instanceof String) {
				return (String) ref;
			} else {
				com.google.protobuf.ByteString bytestring = (com.google.protobuf.ByteString) ref;
				String str = bytestring.toStringUtf8();
				if (bytestring.isValidUtf8())
					cmd_ = str;
				return str;
			}
		}

		/**
		 * Encodes once and caches the bytes for getSerializedSize and writeTo.
		 */
		public com.google.protobuf.ByteString getCmdBytes() {
			Object ref = cmd_;
			if (ref instanceof String) {
				com.google.protobuf.ByteString bytestring = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
				cmd_ = bytestring;
				return bytestring;
			} else {
				return (com.google.protobuf.ByteString) ref;
			}
		}

		/**
		 * Returns the default User when field 2 is absent; use hasCmdUser to tell.
		 */
		public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User getCmdUser() {
			return cmdUser_;
		}

		public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command getDefaultInstanceForType() {
			return defaultInstance;
		}

		public Parser getParserForType() {
			return PARSER;
		}

		/**
		 * Example: cmd "run" adds 1 + 1 + 3 = 5 bytes. A cmdUser of size 12 adds 1 tag + 1 length
		 * + 12 = 14. The total is 19 without unknown fields.
		 */
		public int getSerializedSize() {
			int size = memoizedSerializedSize;
			if (size != -1) {
				return size;
			}
			size = 0;
			if ((bitField0_ & 1) == 1)
				size += com.google.protobuf.CodedOutputStream.computeBytesSize(1, getCmdBytes());
			// Only the has-bit is checked, so an explicitly set empty User is still counted: 1 tag
			// byte + 1 zero-length byte = 2.
			if ((bitField0_ & 2) == 2)
				size += com.google.protobuf.CodedOutputStream.computeMessageSize(2, cmdUser_);
			size += unknownFields.size();
			memoizedSerializedSize = size;
			return size;
		}

		public boolean hasCmd() {
			return (bitField0_ & 1) == 1;
		}

		public boolean hasCmdUser() {
			return (bitField0_ & 2) == 2;
		}

		/**
		 * cmd must be present, and cmdUser is checked only when present. User requires details
		 * with an accountName. Example: a Command with cmd set and a cmdUser lacking details
		 * returns false and caches 0.
		 */
		public final boolean isInitialized() {
			byte initialized = memoizedIsInitialized;
			if (initialized == 1)
				return true;
			if (initialized == 0) {
				return false;
			} else {
				if (!hasCmd()) {
					memoizedIsInitialized = 0;
					return false;
				}
				if (hasCmdUser() && !getCmdUser().isInitialized()) {
					memoizedIsInitialized = 0;
					return false;
				} else {
					memoizedIsInitialized = 1;
					return true;
				}
			}
		}

		public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command.Builder newBuilderForType() {
			return newBuilder();
		}

		public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command.Builder toBuilder() {
			return newBuilder(this);
		}

		protected Object writeReplace() throws ObjectStreamException {
			return this;
		}

		/**
		 * Writes field 1 and then field 2 when present, followed by the unknown bytes. Sizes are
		 * primed first so the nested User's length prefix is ready.
		 */
		public void writeTo(CodedOutputStream codedoutputstream) throws IOException {
			getSerializedSize();
			if ((bitField0_ & 1) == 1)
				codedoutputstream.writeBytes(1, getCmdBytes());
			if ((bitField0_ & 2) == 2)
				codedoutputstream.writeMessage(2, cmdUser_);
			codedoutputstream.writeRawBytes(unknownFields);
		}


		/**
		 * Builder with bit 1 for cmd and bit 2 for cmdUser. It holds no lists, so it needs no
		 * ownership bit.
		 */
		public static final class Builder extends com.google.protobuf.AbstractMessageLite.Builder implements CommandOrBuilder {

			private Object cmd_;
			private com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User cmdUser_;
			private int bitField0_;

			private static Builder create() {
				return new Builder();
			}

			/**
			 * Defaults mirror the default Command, with no has-bits set.
			 */
			private Builder() {
				cmd_ = "";
				cmdUser_ = com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User.getDefaultInstance();
				maybeForceBuilderInitialization();
			}

			private void maybeForceBuilderInitialization() {
			}

			/**
			 * Throws when cmd is missing, or when a present cmdUser is incomplete.
			 */
			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command build() {
				com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command command = buildPartial();
				if (!command.isInitialized())
					throw newUninitializedMessageException(command);
				else
					return command;
			}

			/**
			 * Copies both has-bits and shares the values, which are immutable. Nothing needs
			 * freezing because there are no lists.
			 */
			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command buildPartial() {
				com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command command = new com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command(this);
				int from_bitField0_ = bitField0_;
				int to_bitField0_ = 0;
				if ((from_bitField0_ & 1) == 1)
					to_bitField0_ = 1;
				command.cmd_ = cmd_;
				if ((bitField0_ & 2) == 2)
					to_bitField0_ |= 2;
				command.cmdUser_ = cmdUser_;
				command.bitField0_ = to_bitField0_;
				return command;
			}

			/**
			 * -2 and -3 are ~1 and ~2, clearing the cmd and cmdUser bits.
			 */
			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command.Builder clear() {
				cmd_ = "";
				bitField0_ &= -2;
				cmdUser_ = com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User.getDefaultInstance();
				bitField0_ &= -3;
				return this;
			}

			/**
			 * The value is taken from the default Command, which is "" after its static setup.
			 */
			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command.Builder clearCmd() {
				bitField0_ &= -2;
				cmd_ = com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command.getDefaultInstance().getCmd();
				return this;
			}

			/**
			 * Returns cmdUser to the default User and clears bit 2, so nothing is written for
			 * field 2.
			 */
			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command.Builder clearCmdUser() {
				cmdUser_ = com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User.getDefaultInstance();
				bitField0_ &= -3;
				return this;
			}

			/**
			 * Clones through buildPartial. There are no lists, so neither builder can change
			 * anything the other holds.
			 */
			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command.Builder clone() {
				return create().mergeFrom(buildPartial());
			}

			public String getCmd() {
				Object ref = cmd_;
				if (!(ref instanceof String)) {
					com.google.protobuf.ByteString bytestring = (com.google.protobuf.ByteString) ref;
					String str = bytestring.toStringUtf8();
					if (bytestring.isValidUtf8())
						cmd_ = str;
					return str;
				} else {
					return (String) ref;
				}
			}

			public com.google.protobuf.ByteString getCmdBytes() {
				Object ref = cmd_;
				if (ref instanceof String) {
					com.google.protobuf.ByteString bytestring = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
					cmd_ = bytestring;
					return bytestring;
				} else {
					return (com.google.protobuf.ByteString) ref;
				}
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User getCmdUser() {
				return cmdUser_;
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command getDefaultInstanceForType() {
				return com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command.getDefaultInstance();
			}

			public boolean hasCmd() {
				return (bitField0_ & 1) == 1;
			}

			public boolean hasCmdUser() {
				return (bitField0_ & 2) == 2;
			}

			/**
			 * Same rule as Command.isInitialized, recomputed on every call.
			 */
			public final boolean isInitialized() {
				return hasCmd() && (!hasCmdUser() || getCmdUser().isInitialized());
			}

			/**
			 * If a non-default User is already set, this merges: the existing User's fields come
			 * first, and user's present fields override or append. Otherwise user simply replaces
			 * the current value. Either way field 2 becomes present. Example: existing details
			 * with accountName "a" merged with details holding only provider "p" give accountName
			 * "a" and provider "p".
			 */
			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command.Builder mergeCmdUser(com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User user) {
				// Comparing with the default instance by identity avoids building a merged copy
				// when there is nothing to merge into.
				if ((bitField0_ & 2) == 2 && cmdUser_ != com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User.getDefaultInstance())
					cmdUser_ = com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User.newBuilder(cmdUser_).mergeFrom(user).buildPartial();
				else
					cmdUser_ = user;
				bitField0_ |= 2;
				return this;
			}

			protected com.google.protobuf.AbstractMessageLite.Builder internalMergeFrom(AbstractMessageLite generatedmessagelite) {
				return mergeFrom((com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command) generatedmessagelite);
			}

			/**
			 * Uses the same pattern as Body.Builder.mergeFrom: merge whatever was parsed, even
			 * partially, then rethrow any failure.
			 */
			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command.Builder mergeFrom(CodedInputStream codedinputstream, com.google.protobuf.ExtensionRegistryLite extensionregistrylite) throws InvalidProtocolBufferException {
				com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command command1 = null;
				com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command command = null;
				try {
					command1 = (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command) com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command.PARSER.parsePartialFrom(codedinputstream, extensionregistrylite);
				} catch (InvalidProtocolBufferException invalidprotocolbufferexception) {
					command = (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command) invalidprotocolbufferexception.getUnfinishedMessage();
					throw invalidprotocolbufferexception;
				} finally {
					if (command != null)
						mergeFrom(command);
				}

				if (command1 != null)
					mergeFrom(command1);
				return this;
			}

			/**
			 * cmd is replaced when present in command, while cmdUser is merged through
			 * mergeCmdUser rather than replaced.
			 */
			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command.Builder mergeFrom(com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command command) {
				if (command == com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command.getDefaultInstance())
					return this;
				if (command.hasCmd()) {
					bitField0_ |= 1;
					cmd_ = command.cmd_;
				}
				if (command.hasCmdUser())
					mergeCmdUser(command.getCmdUser());
				return this;
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command.Builder setCmd(String value) {
				if (value == null) {
					throw new NullPointerException();
				} else {
					bitField0_ |= 1;
					cmd_ = value;
					return this;
				}
			}

			/**
			 * Stores the bytes unchecked; getCmd decodes them later.
			 */
			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command.Builder setCmdBytes(com.google.protobuf.ByteString bytestring) {
				if (bytestring == null) {
					throw new NullPointerException();
				} else {
					bitField0_ |= 1;
					cmd_ = bytestring;
					return this;
				}
			}

			/**
			 * build() on the User builder throws when its details are missing or incomplete, and
			 * this builder is then left unchanged.
			 */
			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command.Builder setCmdUser(com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User.Builder builder) {
				cmdUser_ = builder.build();
				bitField0_ |= 2;
				return this;
			}

			/**
			 * Replaces any existing User outright instead of merging with it.
			 */
			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command.Builder setCmdUser(com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User user) {
				if (user == null) {
					throw new NullPointerException();
				} else {
					cmdUser_ = user;
					bitField0_ |= 2;
					return this;
				}
			}
		}


	}

	/**
	 * Message with no required fields. versionLower (1) and versionUpper (2) are int64, dataType
	 * (3) and status (4) are strings, and dataChain (5) is an ordered list of Data. Has-bits 1, 2,
	 * 4 and 8 follow that field order; only the builder uses 0x10, for list ownership.
	 */
	public static final class DataWrapper extends AbstractMessageLite implements DataWrapperOrBuilder {

		/**
		 * Field 5 as length-delimited: (5 << 3) | 2 = 42.
		 */
		public static final int DATA_CHAIN_FIELD_NUMBER = 5;
		public static final int DATA_TYPE_FIELD_NUMBER = 3;
		public static Parser PARSER = new DataWrapperParser();
		public static final int STATUS_FIELD_NUMBER = 4;
		/**
		 * Field 1 as a varint: (1 << 3) | 0 = 8.
		 */
		public static final int VERSION_LOWER_FIELD_NUMBER = 1;
		public static final int VERSION_UPPER_FIELD_NUMBER = 2;
		private static final DataWrapper defaultInstance = new DataWrapper(true);
		private static final long serialVersionUID = 0x0L;
		/**
		 * String-or-ByteString, like userName in Body.
		 */
		private Object status_;
		/**
		 * List of Data, read-only once the message is parsed or built.
		 */
		private List dataChain_;
		private int bitField0_;
		/**
		 * 0 when absent. hasVersionLower tells a default 0 apart from an explicit 0.
		 */
		private long versionLower_;
		private long versionUpper_;
		private Object dataType_;
		private byte memoizedIsInitialized;
		private int memoizedSerializedSize;
		private final com.google.protobuf.ByteString unknownFields;

		static {
			defaultInstance.initFields();
		}

		private DataWrapper(Builder builder) {
			memoizedIsInitialized = -1;
			memoizedSerializedSize = -1;
			unknownFields = com.google.protobuf.ByteString.EMPTY;
		}

		private DataWrapper(boolean noInit) {
			memoizedIsInitialized = -1;
			memoizedSerializedSize = -1;
			unknownFields = com.google.protobuf.ByteString.EMPTY;
		}

		/**
		 * Decodes one DataWrapper. Its field cases are listed out of number order, which does not
		 * affect matching. Bit 0x10 of mutable_bitField0_ plays the role that bit 2 plays in
		 * Body's constructor.
		 */
		private DataWrapper(CodedInputStream codedinputstream, com.google.protobuf.ExtensionRegistryLite extensionregistrylite) throws com.google.protobuf.InvalidProtocolBufferException {
			boolean done = false;
			memoizedIsInitialized = -1;
			memoizedSerializedSize = -1;
			initFields();
			com.google.protobuf.ByteString.Output output = com.google.protobuf.ByteString.newOutput();
			CodedOutputStream codedoutputstream = com.google.protobuf.CodedOutputStream.newInstance(output);
			int mutable_bitField0_ = 0;
			try {
				while (true) {
					if (done) { break; }
					int tag = codedinputstream.readTag();
					switch (tag) {
					// This default breaks instead of continuing. The effect is the same, because
					// the loop checks done next.
					default:
						if (!codedinputstream.skipField(tag, codedoutputstream))
						{
							done = true;
						}
						break;
					case 0:
						done = true;
						break;

					// Tag 42: one Data is appended per occurrence, in wire order.
					case 42:
						// 0x10 and 16 are the same value.
						if ((mutable_bitField0_ & 0x10) != 16) {
							dataChain_ = new ArrayList();
							mutable_bitField0_ |= 0x10;
						}
						dataChain_.add(codedinputstream.readMessage(com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Data.PARSER, extensionregistrylite));
						break;
					// Tag 34 = (4 << 3) | 2, which is status.
					case 34:
						com.google.protobuf.ByteString bytestring1 = codedinputstream.readBytes();
						bitField0_ |= 8;
						status_ = bytestring1;
						break;
					// Tag 26 = (3 << 3) | 2, which is dataType.
					case 26:
						com.google.protobuf.ByteString bytestring = codedinputstream.readBytes();
						bitField0_ |= 4;
						dataType_ = bytestring;
						break;

					// Tag 8 is field 1 as a varint. readInt64 accepts up to 10 bytes, and a
					// negative value is encoded with all 10.
					case 8:
						bitField0_ |= 1;
						versionLower_ = codedinputstream.readInt64();
						break;

					// Tag 16 = (2 << 3) | 0, which is versionUpper.
					case 16:
						bitField0_ |= 2;
						versionUpper_ = codedinputstream.readInt64();
						break;

					}
				}
			} catch (InvalidProtocolBufferException invalidprotocolbufferexception) {
				throw invalidprotocolbufferexception.setUnfinishedMessage(this);
			} catch (IOException ioexception) {
				throw (new InvalidProtocolBufferException(ioexception.getMessage())).setUnfinishedMessage(this);
			} finally {
				// Wraps the list read-only on success and on failure.
				if ((mutable_bitField0_ & 0x10) == 16)
					dataChain_ = Collections.unmodifiableList(dataChain_);
				try {
					codedoutputstream.flush();
				} catch (IOException ioexception1) {
				} finally {
					unknownFields = output.toByteString();
				}
			}
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper getDefaultInstance() {
			return defaultInstance;
		}

		/**
		 * Numbers start at 0, strings at "" and the list empty.
		 */
		private void initFields() {
			versionLower_ = 0L;
			versionUpper_ = 0L;
			dataType_ = "";
			status_ = "";
			dataChain_ = Collections.emptyList();
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper.Builder newBuilder() {
			return com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper.Builder.create();
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper.Builder newBuilder(com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper datawrapper) {
			return newBuilder().mergeFrom(datawrapper);
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper parseDelimitedFrom(InputStream inputstream) throws InvalidProtocolBufferException {
			return (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper) PARSER.parseDelimitedFrom(inputstream);
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper parseDelimitedFrom(InputStream inputstream, com.google.protobuf.ExtensionRegistryLite extensionregistrylite) throws InvalidProtocolBufferException {
			return (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper) PARSER.parseDelimitedFrom(inputstream, extensionregistrylite);
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper parseFrom(com.google.protobuf.ByteString bytestring) throws InvalidProtocolBufferException {
			return (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper) PARSER.parseFrom(bytestring);
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper parseFrom(com.google.protobuf.ByteString bytestring, com.google.protobuf.ExtensionRegistryLite extensionregistrylite) throws InvalidProtocolBufferException {
			return (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper) PARSER.parseFrom(bytestring, extensionregistrylite);
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper parseFrom(CodedInputStream codedinputstream) throws InvalidProtocolBufferException {
			return (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper) PARSER.parseFrom(codedinputstream);
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper parseFrom(CodedInputStream codedinputstream, com.google.protobuf.ExtensionRegistryLite extensionregistrylite) throws InvalidProtocolBufferException {
			return (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper) PARSER.parseFrom(codedinputstream, extensionregistrylite);
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper parseFrom(InputStream inputstream) throws InvalidProtocolBufferException {
			return (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper) PARSER.parseFrom(inputstream);
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper parseFrom(InputStream inputstream, com.google.protobuf.ExtensionRegistryLite extensionregistrylite) throws InvalidProtocolBufferException {
			return (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper) PARSER.parseFrom(inputstream, extensionregistrylite);
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper parseFrom(byte bytes[]) throws InvalidProtocolBufferException {
			return (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper) PARSER.parseFrom(bytes);
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper parseFrom(byte bytes[], com.google.protobuf.ExtensionRegistryLite extensionregistrylite) throws InvalidProtocolBufferException {
			return (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper) PARSER.parseFrom(bytes, extensionregistrylite);
		}

		public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Data getDataChain(int i) {
			return (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Data) dataChain_.get(i);
		}

		public int getDataChainCount() {
			return dataChain_.size();
		}

		/**
		 * Returns the stored read-only list, not a copy.
		 */
		public List getDataChainList() {
			return dataChain_;
		}

		public DataOrBuilder getDataChainOrBuilder(int i) {
			return (DataOrBuilder) dataChain_.get(i);
		}

		public List getDataChainOrBuilderList() {
			return dataChain_;
		}

		/**
		 * Same lazy decode as the other string getters; only valid UTF-8 is cached as a String.
		 */
		public String getDataType() {
			Object ref = dataType_;
			if (ref instanceof String) {
				return (String) ref;
			} else {
				com.google.protobuf.ByteString bytestring = (com.google.protobuf.ByteString) ref;
				String str = bytestring.toStringUtf8();
				if (bytestring.isValidUtf8())
					dataType_ = str;
				return str;
			}
		}

		public com.google.protobuf.ByteString getDataTypeBytes() {
			Object ref = dataType_;
			if (ref instanceof String) {
				com.google.protobuf.ByteString bytestring = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
				dataType_ = bytestring;
				return bytestring;
			} else {
				return (com.google.protobuf.ByteString) ref;
			}
		}

		public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper getDefaultInstanceForType() {
			return defaultInstance;
		}

		public Parser getParserForType() {
			return PARSER;
		}

		/**
		 * Example: versionLower 5 costs 1 tag byte + 1 varint byte = 2. versionLower -1 costs 1 +
		 * 10 = 11, because negative int64 values are sign-extended to 64 bits. A dataType "ab"
		 * costs 1 + 1 + 2 = 4.
		 */
		public int getSerializedSize() {
			int size = memoizedSerializedSize;
			if (size != -1) {
				return size;
			}
			size = 0;
			if ((bitField0_ & 1) == 1)
				size += com.google.protobuf.CodedOutputStream.computeInt64Size(1, versionLower_);
			if ((bitField0_ & 2) == 2)
				size += com.google.protobuf.CodedOutputStream.computeInt64Size(2, versionUpper_);
			if ((bitField0_ & 4) == 4)
				size += com.google.protobuf.CodedOutputStream.computeBytesSize(3, getDataTypeBytes());
			if ((bitField0_ & 8) == 8)
				size += com.google.protobuf.CodedOutputStream.computeBytesSize(4, getStatusBytes());
			for (int i = 0; i < dataChain_.size(); i++)
				size += com.google.protobuf.CodedOutputStream.computeMessageSize(5, (MessageLite) dataChain_.get(i));

			size += unknownFields.size();
			memoizedSerializedSize = size;
			return size;
		}

		public String getStatus() {
			Object ref = status_;
			if (ref instanceof String) {
				return (String) ref;
			} else {
				com.google.protobuf.ByteString bytestring = (com.google.protobuf.ByteString) ref;
				String str = bytestring.toStringUtf8();
				if (bytestring.isValidUtf8())
					status_ = str;
				return str;
			}
		}

		public com.google.protobuf.ByteString getStatusBytes() {
			Object ref = status_;
			if (ref instanceof String) {
				com.google.protobuf.ByteString bytestring = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
				status_ = bytestring;
				return bytestring;
			} else {
				return (com.google.protobuf.ByteString) ref;
			}
		}

		/**
		 * Returns 0 when absent.
		 */
		public long getVersionLower() {
			return versionLower_;
		}

		public long getVersionUpper() {
			return versionUpper_;
		}

		public boolean hasDataType() {
			return (bitField0_ & 4) == 4;
		}

		public boolean hasStatus() {
			return (bitField0_ & 8) == 8;
		}

		public boolean hasVersionLower() {
			return (bitField0_ & 1) == 1;
		}

		public boolean hasVersionUpper() {
			return (bitField0_ & 2) == 2;
		}

		/**
		 * With no required fields, the only value ever stored in the memo is 1, so this always
		 * returns true. The Data entries are not examined, and Data.isInitialized always returns
		 * true as well.
		 */
		public final boolean isInitialized() {
			byte initialized = memoizedIsInitialized;
			if (initialized == 1)
				return true;
			if (initialized == 0) {
				return false;
			} else {
				memoizedIsInitialized = 1;
				return true;
			}
		}

		public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper.Builder newBuilderForType() {
			return newBuilder();
		}

		public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper.Builder toBuilder() {
			return newBuilder(this);
		}

		protected Object writeReplace() throws ObjectStreamException {
			return this;
		}

		/**
		 * Writes fields 1 through 5 in order, each only when present, then the unknown bytes.
		 */
		public void writeTo(CodedOutputStream codedoutputstream) throws IOException {
			getSerializedSize();
			if ((bitField0_ & 1) == 1)
				codedoutputstream.writeInt64(1, versionLower_);
			if ((bitField0_ & 2) == 2)
				codedoutputstream.writeInt64(2, versionUpper_);
			if ((bitField0_ & 4) == 4)
				codedoutputstream.writeBytes(3, getDataTypeBytes());
			if ((bitField0_ & 8) == 8)
				codedoutputstream.writeBytes(4, getStatusBytes());
			for (int i = 0; i < dataChain_.size(); i++)
				codedoutputstream.writeMessage(5, (MessageLite) dataChain_.get(i));

			codedoutputstream.writeRawBytes(unknownFields);
		}


		/**
		 * Builder using the message's bits 1, 2, 4 and 8. Bit 0x10 means dataChain_ is this
		 * builder's own ArrayList.
		 */
		public static final class Builder extends com.google.protobuf.AbstractMessageLite.Builder implements com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapperOrBuilder {

			private Object status_;
			private List dataChain_;
			private int bitField0_;
			private long versionLower_;
			private long versionUpper_;
			private Object dataType_;

			private static Builder create() {
				return new Builder();
			}

			private Builder() {
				dataType_ = "";
				status_ = "";
				dataChain_ = Collections.emptyList();
				maybeForceBuilderInitialization();
			}

			/**
			 * Copy-on-write keyed on bit 0x10: a possibly shared list is copied before its first
			 * edit.
			 */
			private void ensureDataChainIsMutable() {
				if ((bitField0_ & 0x10) != 16) {
					dataChain_ = new ArrayList(dataChain_);
					bitField0_ |= 0x10;
				}
			}

			private void maybeForceBuilderInitialization() {
			}

			/**
			 * Makes the list private to this builder, then appends the iterable's elements in
			 * order.
			 */
			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper.Builder addAllDataChain(Iterable iterable) {
				ensureDataChainIsMutable();
				com.google.protobuf.AbstractMessageLite.Builder.addAll(iterable, dataChain_);
				return this;
			}

			/**
			 * Data.Builder.build cannot fail for missing fields, because Data has no required
			 * fields.
			 */
			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper.Builder addDataChain(int i, com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Data.Builder builder) {
				ensureDataChainIsMutable();
				dataChain_.add(i, builder.build());
				return this;
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper.Builder addDataChain(int i, com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Data data) {
				if (data == null)
					throw new NullPointerException();
				ensureDataChainIsMutable();
				dataChain_.add(i, data);
				return this;
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper.Builder addDataChain(com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Data.Builder builder) {
				ensureDataChainIsMutable();
				dataChain_.add(builder.build());
				return this;
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper.Builder addDataChain(com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Data data) {
				if (data == null)
					throw new NullPointerException();
				ensureDataChainIsMutable();
				dataChain_.add(data);
				return this;
			}

			/**
			 * Never throws for missing fields, because DataWrapper.isInitialized always returns
			 * true.
			 */
			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper build() {
				com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper datawrapper = buildPartial();
				if (!datawrapper.isInitialized())
					throw newUninitializedMessageException(datawrapper);
				else
					return datawrapper;
			}

			/**
			 * Copies the four has-bits and shares the values. 0xffffffef is ~0x10, clearing only
			 * the ownership bit after the list is frozen.
			 */
			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper buildPartial() {
				com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper datawrapper = new com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper(this);
				int from_bitField0_ = bitField0_;
				int to_bitField0_ = 0;
				if ((from_bitField0_ & 1) == 1)
					to_bitField0_ = 1;
				datawrapper.versionLower_ = versionLower_;
				if ((bitField0_ & 2) == 2)
					to_bitField0_ |= 2;
				datawrapper.versionUpper_ = versionUpper_;
				if ((bitField0_ & 4) == 4)
					to_bitField0_ |= 4;
				datawrapper.dataType_ = dataType_;
				if ((bitField0_ & 8) == 8)
					to_bitField0_ |= 8;
				datawrapper.status_ = status_;
				if ((bitField0_ & 0x10) == 16) {
					dataChain_ = Collections.unmodifiableList(dataChain_);
					bitField0_ &= 0xffffffef;
				}
				datawrapper.dataChain_ = dataChain_;
				datawrapper.bitField0_ = to_bitField0_;
				return datawrapper;
			}

			/**
			 * Each mask clears one bit: 0xfffffffe is ~1, 0xfffffffd is ~2, 0xfffffffb is ~4,
			 * 0xfffffff7 is ~8 and 0xffffffef is ~0x10.
			 */
			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper.Builder clear() {
				versionLower_ = 0L;
				bitField0_ &= 0xfffffffe;
				versionUpper_ = 0L;
				bitField0_ &= 0xfffffffd;
				dataType_ = "";
				bitField0_ &= 0xfffffffb;
				status_ = "";
				bitField0_ &= 0xfffffff7;
				dataChain_ = Collections.emptyList();
				bitField0_ &= 0xffffffef;
				return this;
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper.Builder clearDataChain() {
				dataChain_ = Collections.emptyList();
				bitField0_ &= 0xffffffef;
				return this;
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper.Builder clearDataType() {
				bitField0_ &= 0xfffffffb;
				dataType_ = com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper.getDefaultInstance().getDataType();
				return this;
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper.Builder clearStatus() {
				bitField0_ &= 0xfffffff7;
				status_ = com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper.getDefaultInstance().getStatus();
				return this;
			}

			/**
			 * Clears the has-bit, so field 1 is no longer written, and resets the value to 0.
			 */
			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper.Builder clearVersionLower() {
				bitField0_ &= 0xfffffffe;
				versionLower_ = 0L;
				return this;
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper.Builder clearVersionUpper() {
				bitField0_ &= 0xfffffffd;
				versionUpper_ = 0L;
				return this;
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper.Builder clone() {
				return create().mergeFrom(buildPartial());
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Data getDataChain(int i) {
				return (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Data) dataChain_.get(i);
			}

			public int getDataChainCount() {
				return dataChain_.size();
			}

			public List getDataChainList() {
				return Collections.unmodifiableList(dataChain_);
			}

			public String getDataType() {
				Object ref = dataType_;
				if (!(ref instanceof String)) {
					com.google.protobuf.ByteString bytestring = (com.google.protobuf.ByteString) ref;
					String str = bytestring.toStringUtf8();
					if (bytestring.isValidUtf8())
						dataType_ = str;
					return str;
				} else {
					return (String) ref;
				}
			}

			public com.google.protobuf.ByteString getDataTypeBytes() {
				Object ref = dataType_;
				if (ref instanceof String) {
					com.google.protobuf.ByteString bytestring = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
					dataType_ = bytestring;
					return bytestring;
				} else {
					return (com.google.protobuf.ByteString) ref;
				}
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper getDefaultInstanceForType() {
				return com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper.getDefaultInstance();
			}

			public String getStatus() {
				Object ref = status_;
				if (!(ref instanceof String)) {
					com.google.protobuf.ByteString bytestring = (com.google.protobuf.ByteString) ref;
					String str = bytestring.toStringUtf8();
					if (bytestring.isValidUtf8())
						status_ = str;
					return str;
				} else {
					return (String) ref;
				}
			}

			public com.google.protobuf.ByteString getStatusBytes() {
				Object ref = status_;
				if (ref instanceof String) {
					com.google.protobuf.ByteString bytestring = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
					status_ = bytestring;
					return bytestring;
				} else {
					return (com.google.protobuf.ByteString) ref;
				}
			}

			public long getVersionLower() {
				return versionLower_;
			}

			public long getVersionUpper() {
				return versionUpper_;
			}

			public boolean hasDataType() {
				return (bitField0_ & 4) == 4;
			}

			public boolean hasStatus() {
				return (bitField0_ & 8) == 8;
			}

			public boolean hasVersionLower() {
				return (bitField0_ & 1) == 1;
			}

			public boolean hasVersionUpper() {
				return (bitField0_ & 2) == 2;
			}

			/**
			 * Always true, since no field is required.
			 */
			public final boolean isInitialized() {
				return true;
			}

			protected com.google.protobuf.AbstractMessageLite.Builder internalMergeFrom(AbstractMessageLite generatedmessagelite) {
				return mergeFrom((com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper) generatedmessagelite);
			}

			/**
			 * Merges whatever was parsed, even partially, then rethrows any failure.
			 */
			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper.Builder mergeFrom(CodedInputStream codedinputstream, com.google.protobuf.ExtensionRegistryLite extensionregistrylite) throws InvalidProtocolBufferException {
				com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper datawrapper1 = null;
				com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper datawrapper = null;
				try {
					datawrapper1 = (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper) com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper.PARSER.parsePartialFrom(codedinputstream, extensionregistrylite);
				} catch (InvalidProtocolBufferException invalidprotocolbufferexception) {
					datawrapper = (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper) invalidprotocolbufferexception.getUnfinishedMessage();
					throw invalidprotocolbufferexception;
				} finally {
					if (datawrapper != null)
						mergeFrom(datawrapper);
				}

				if (datawrapper1 != null)
					mergeFrom(datawrapper1);
				return this;
			}

			/**
			 * The version fields go through the setters, which also set their has-bits. The string
			 * fields are copied in whatever form they are currently held.
			 */
			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper.Builder mergeFrom(com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper datawrapper) {
				if (datawrapper == com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper.getDefaultInstance())
					return this;
				if (datawrapper.hasVersionLower())
					setVersionLower(datawrapper.getVersionLower());
				if (datawrapper.hasVersionUpper())
					setVersionUpper(datawrapper.getVersionUpper());
				if (datawrapper.hasDataType()) {
					bitField0_ |= 4;
					dataType_ = datawrapper.dataType_;
				}
				if (datawrapper.hasStatus()) {
					bitField0_ |= 8;
					status_ = datawrapper.status_;
				}
				// Lists are concatenated, builder entries first. An empty builder list adopts the
				// other list and marks it shared by clearing 0x10.
				if (!datawrapper.dataChain_.isEmpty()) {
					if (dataChain_.isEmpty()) {
						dataChain_ = datawrapper.dataChain_;
						bitField0_ &= 0xffffffef;
					} else {
						ensureDataChainIsMutable();
						dataChain_.addAll(datawrapper.dataChain_);
					}
				}
				return this;
			}

			/**
			 * Removes one entry; out-of-range indexes throw IndexOutOfBoundsException from the
			 * list.
			 */
			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper.Builder removeDataChain(int i) {
				ensureDataChainIsMutable();
				dataChain_.remove(i);
				return this;
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper.Builder setDataChain(int i, com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Data.Builder builder) {
				ensureDataChainIsMutable();
				dataChain_.set(i, builder.build());
				return this;
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper.Builder setDataChain(int i, com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Data data) {
				if (data == null)
					throw new NullPointerException();
				ensureDataChainIsMutable();
				dataChain_.set(i, data);
				return this;
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper.Builder setDataType(String value) {
				if (value == null) {
					throw new NullPointerException();
				} else {
					bitField0_ |= 4;
					dataType_ = value;
					return this;
				}
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper.Builder setDataTypeBytes(com.google.protobuf.ByteString bytestring) {
				if (bytestring == null)
					throw new NullPointerException();
				bitField0_ |= 4;
				dataType_ = bytestring;
				return this;
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper.Builder setStatus(String value) {
				if (value == null) {
					throw new NullPointerException();
				} else {
					bitField0_ |= 8;
					status_ = value;
					return this;
				}
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper.Builder setStatusBytes(com.google.protobuf.ByteString bytestring) {
				if (bytestring == null)
					throw new NullPointerException();
				bitField0_ |= 8;
				status_ = bytestring;
				return this;
			}

			/**
			 * Any value, including 0, marks the field present. An explicit 0 is therefore written
			 * (2 bytes), while an unset field is not written at all.
			 */
			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper.Builder setVersionLower(long value) {
				bitField0_ |= 1;
				versionLower_ = value;
				return this;
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper.Builder setVersionUpper(long value) {
				bitField0_ |= 2;
				versionUpper_ = value;
				return this;
			}
		}


	}

	/**
	 * Leaf message with no required fields. serverId (1) and operation (3) are strings,
	 * dataVersion (2) and lastModify (5) are int64, and realData (4) is raw bytes. Has-bits 1, 2,
	 * 4, 8 and 0x10 follow the field numbers.
	 */
	public static final class Data extends AbstractMessageLite implements DataOrBuilder {

		/**
		 * Field 2 as a varint: (2 << 3) | 0 = 16.
		 */
		public static final int DATA_VERSION_FIELD_NUMBER = 2;
		/**
		 * Field 5 as a varint: (5 << 3) | 0 = 40.
		 */
		public static final int LAST_MODIFY_FIELD_NUMBER = 5;
		public static final int OPERATION_FIELD_NUMBER = 3;
		public static Parser PARSER = new DataParser();
		/**
		 * Field 4 as length-delimited: (4 << 3) | 2 = 34.
		 */
		public static final int REAL_DATA_FIELD_NUMBER = 4;
		public static final int SERVER_ID_FIELD_NUMBER = 1;
		private static final Data defaultInstance = new Data(true);
		private static final long serialVersionUID = 0x0L;
		private Object operation_;
		private long dataVersion_;
		/**
		 * Kept only as a ByteString: there is no String form and no UTF-8 handling.
		 */
		private ByteString realData_;
		private Object serverId_;
		private long lastModify_;
		/**
		 * Bit 1 is serverId, 2 is dataVersion, 4 is operation, 8 is realData and 0x10 is
		 * lastModify.
		 */
		private int bitField0_;
		private byte memoizedIsInitialized;
		private int memoizedSerializedSize;
		private final com.google.protobuf.ByteString unknownFields;

		static {
			defaultInstance.initFields();
		}

		private Data(Builder builder) {
			memoizedIsInitialized = -1;
			memoizedSerializedSize = -1;
			unknownFields = com.google.protobuf.ByteString.EMPTY;
		}

		private Data(boolean noInit) {
			memoizedIsInitialized = -1;
			memoizedSerializedSize = -1;
			unknownFields = com.google.protobuf.ByteString.EMPTY;
		}

		/**
		 * Decodes one Data from tags 10, 16, 26, 34 and 40. Other tags go to unknownFields, and a
		 * repeated field keeps its last value.
		 */
		private Data(CodedInputStream codedinputstream, com.google.protobuf.ExtensionRegistryLite extensionregistrylite) throws com.google.protobuf.InvalidProtocolBufferException {
			boolean done = false;
			memoizedIsInitialized = -1;
			memoizedSerializedSize = -1;
			initFields();
			com.google.protobuf.ByteString.Output output = com.google.protobuf.ByteString.newOutput();
			CodedOutputStream codedoutputstream = com.google.protobuf.CodedOutputStream.newInstance(output);
			try {
				while (true) {
					if (done) { break; }
					
					int tag = codedinputstream.readTag();
					switch (tag) {
					default:
						if (codedinputstream.skipField(tag, codedoutputstream))
							continue;
						done = true;
						break;

					case 0:
						done = true;
						break;

					case 10:
						com.google.protobuf.ByteString bytestring = codedinputstream.readBytes();
						bitField0_ |= 1;
						serverId_ = bytestring;
						break;

					case 16:
						bitField0_ |= 2;
						dataVersion_ = codedinputstream.readInt64();
						break;

					case 26:
						com.google.protobuf.ByteString bytestring1 = codedinputstream.readBytes();
						bitField0_ |= 4;
						operation_ = bytestring1;
						break;

					// The bytes are stored as read, with no decoding.
					case 34:
						bitField0_ |= 8;
						realData_ = codedinputstream.readBytes();
						break;

					// lastModify is read as a varint, using up to 10 bytes.
					case 40:
						bitField0_ |= 0x10;
						lastModify_ = codedinputstream.readInt64();
						break;
					}
				}
			} catch (InvalidProtocolBufferException invalidprotocolbufferexception) {
				throw invalidprotocolbufferexception.setUnfinishedMessage(this);
			} catch (IOException ioexception) {
				throw (new InvalidProtocolBufferException(ioexception.getMessage())).setUnfinishedMessage(this);
			} finally {
				try {
					codedoutputstream.flush();
				} catch (IOException ioexception1) {
				} finally {
					unknownFields = output.toByteString();
				}
			}
		}

		/**
		 * Shared instance with nothing present: strings "", numbers 0 and empty realData.
		 */
		public static Data getDefaultInstance() {
			return defaultInstance;
		}

		private void initFields() {
			serverId_ = "";
			dataVersion_ = 0L;
			operation_ = "";
			realData_ = ByteString.EMPTY;
			lastModify_ = 0L;
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Data.Builder newBuilder() {
			return com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Data.Builder.create();
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Data.Builder newBuilder(Data data) {
			return newBuilder().mergeFrom(data);
		}

		public static Data parseDelimitedFrom(InputStream inputstream) throws InvalidProtocolBufferException {
			return (Data) PARSER.parseDelimitedFrom(inputstream);
		}

		public static Data parseDelimitedFrom(InputStream inputstream, com.google.protobuf.ExtensionRegistryLite extensionregistrylite) throws InvalidProtocolBufferException {
			return (Data) PARSER.parseDelimitedFrom(inputstream, extensionregistrylite);
		}

		public static Data parseFrom(ByteString bytestring) throws InvalidProtocolBufferException {
			return (Data) PARSER.parseFrom(bytestring);
		}

		public static Data parseFrom(ByteString bytestring, com.google.protobuf.ExtensionRegistryLite extensionregistrylite) throws InvalidProtocolBufferException {
			return (Data) PARSER.parseFrom(bytestring, extensionregistrylite);
		}

		public static Data parseFrom(CodedInputStream codedinputstream) throws InvalidProtocolBufferException {
			return (Data) PARSER.parseFrom(codedinputstream);
		}

		public static Data parseFrom(CodedInputStream codedinputstream, com.google.protobuf.ExtensionRegistryLite extensionregistrylite) throws InvalidProtocolBufferException {
			return (Data) PARSER.parseFrom(codedinputstream, extensionregistrylite);
		}

		public static Data parseFrom(InputStream inputstream) throws InvalidProtocolBufferException {
			return (Data) PARSER.parseFrom(inputstream);
		}

		public static Data parseFrom(InputStream inputstream, com.google.protobuf.ExtensionRegistryLite extensionregistrylite) throws InvalidProtocolBufferException {
			return (Data) PARSER.parseFrom(inputstream, extensionregistrylite);
		}

		public static Data parseFrom(byte bytes[]) throws InvalidProtocolBufferException {
			return (Data) PARSER.parseFrom(bytes);
		}

		public static Data parseFrom(byte bytes[], com.google.protobuf.ExtensionRegistryLite extensionregistrylite) throws InvalidProtocolBufferException {
			return (Data) PARSER.parseFrom(bytes, extensionregistrylite);
		}

		public long getDataVersion() {
			return dataVersion_;
		}

		public Data getDefaultInstanceForType() {
			return defaultInstance;
		}

		public long getLastModify() {
			return lastModify_;
		}

		public String getOperation() {
			Object ref = operation_;
			if (ref instanceof String) {
				return (String) ref;
			} else {
				com.google.protobuf.ByteString bytestring = (com.google.protobuf.ByteString) ref;
				String str = bytestring.toStringUtf8();
				if (bytestring.isValidUtf8())
					operation_ = str;
				return str;
			}
		}

		public com.google.protobuf.ByteString getOperationBytes() {
			Object ref = operation_;
			if (ref instanceof String) {
				com.google.protobuf.ByteString bytestring = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
				operation_ = bytestring;
				return bytestring;
			} else {
				return (com.google.protobuf.ByteString) ref;
			}
		}

		public Parser getParserForType() {
			return PARSER;
		}

		/**
		 * Returns an empty ByteString when absent. hasRealData tells that apart from an explicitly
		 * set empty value.
		 */
		public ByteString getRealData() {
			return realData_;
		}

		/**
		 * Example: realData of 200 bytes costs 1 tag byte + 2 length bytes (200 is at least 128,
		 * so its varint needs two bytes) + 200 = 203. A dataVersion of 1 adds 2, for a total of
		 * 205.
		 */
		public int getSerializedSize() {
			int size = memoizedSerializedSize;
			if (size != -1) {
				return size;
			}
			size = 0;
			if ((bitField0_ & 1) == 1)
				size += com.google.protobuf.CodedOutputStream.computeBytesSize(1, getServerIdBytes());
			if ((bitField0_ & 2) == 2)
				size += com.google.protobuf.CodedOutputStream.computeInt64Size(2, dataVersion_);
			if ((bitField0_ & 4) == 4)
				size += com.google.protobuf.CodedOutputStream.computeBytesSize(3, getOperationBytes());
			if ((bitField0_ & 8) == 8)
				size += com.google.protobuf.CodedOutputStream.computeBytesSize(4, realData_);
			if ((bitField0_ & 0x10) == 16)
				size += com.google.protobuf.CodedOutputStream.computeInt64Size(5, lastModify_);
			size += unknownFields.size();
			memoizedSerializedSize = size;
			return size;
		}

		public String getServerId() {
			Object ref = serverId_;
			if (ref instanceof String) {
				return (String) ref;
			} else {
				com.google.protobuf.ByteString bytestring = (com.google.protobuf.ByteString) ref;
				String str = bytestring.toStringUtf8();
				if (bytestring.isValidUtf8())
					serverId_ = str;
				return str;
			}
		}

		public com.google.protobuf.ByteString getServerIdBytes() {
			Object ref = serverId_;
			if (ref instanceof String) {
				com.google.protobuf.ByteString bytestring = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
				serverId_ = bytestring;
				return bytestring;
			} else {
				return (com.google.protobuf.ByteString) ref;
			}
		}

		public boolean hasDataVersion() {
			return (bitField0_ & 2) == 2;
		}

		public boolean hasLastModify() {
			return (bitField0_ & 0x10) == 16;
		}

		public boolean hasOperation() {
			return (bitField0_ & 4) == 4;
		}

		public boolean hasRealData() {
			return (bitField0_ & 8) == 8;
		}

		public boolean hasServerId() {
			return (bitField0_ & 1) == 1;
		}

		/**
		 * Always true: no field is required, and the memo is only ever set to 1.
		 */
		public final boolean isInitialized() {
			byte initialized = memoizedIsInitialized;
			if (initialized == 1)
				return true;
			if (initialized == 0) {
				return false;
			} else {
				memoizedIsInitialized = 1;
				return true;
			}
		}

		public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Data.Builder newBuilderForType() {
			return newBuilder();
		}

		public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Data.Builder toBuilder() {
			return newBuilder(this);
		}

		protected Object writeReplace() throws ObjectStreamException {
			return this;
		}

		public void writeTo(CodedOutputStream codedoutputstream) throws IOException {
			getSerializedSize();
			if ((bitField0_ & 1) == 1)
				codedoutputstream.writeBytes(1, getServerIdBytes());
			if ((bitField0_ & 2) == 2)
				codedoutputstream.writeInt64(2, dataVersion_);
			if ((bitField0_ & 4) == 4)
				codedoutputstream.writeBytes(3, getOperationBytes());
			if ((bitField0_ & 8) == 8)
				codedoutputstream.writeBytes(4, realData_);
			if ((bitField0_ & 0x10) == 16)
				codedoutputstream.writeInt64(5, lastModify_);
			codedoutputstream.writeRawBytes(unknownFields);
		}



		/**
		 * Builder with the same five bits as the message. It holds no list, so no ownership bit
		 * exists.
		 */
		public static final class Builder extends com.google.protobuf.AbstractMessageLite.Builder implements com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataOrBuilder {

			private Object operation_;
			private long dataVersion_;
			private ByteString realData_;
			private Object serverId_;
			private long lastModify_;
			private int bitField0_;

			private static Builder create() {
				return new Builder();
			}

			private Builder() {
				serverId_ = "";
				dataVersion_ = 0L;
				operation_ = "";
				realData_ = ByteString.EMPTY;
				lastModify_ = 0L;
				maybeForceBuilderInitialization();
			}

			private void maybeForceBuilderInitialization() {
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Data build() {
				com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Data data = buildPartial();
				if (!data.isInitialized())
					throw newUninitializedMessageException(data);
				else
					return data;
			}

			/**
			 * Copies every has-bit and shares every value. Strings and ByteString are immutable,
			 * so nothing needs freezing.
			 */
			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Data buildPartial() {
				com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Data data = new com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Data(this);
				int from_bitField0_ = bitField0_;
				int to_bitField0_ = 0;
				if ((from_bitField0_ & 1) == 1)
					to_bitField0_ = 1;
				data.serverId_ = serverId_;
				if ((bitField0_ & 2) == 2)
					to_bitField0_ |= 2;
				data.dataVersion_ = dataVersion_;
				if ((bitField0_ & 4) == 4)
					to_bitField0_ |= 4;
				data.operation_ = operation_;
				if ((bitField0_ & 8) == 8)
					to_bitField0_ |= 8;
				data.realData_ = realData_;
				if ((bitField0_ & 0x10) == 16)
					to_bitField0_ |= 0x10;
				data.lastModify_ = lastModify_;
				data.bitField0_ = to_bitField0_;
				return data;
			}

			/**
			 * -2, -3, -5, -9 and -17 are ~1, ~2, ~4, ~8 and ~16, each clearing one field's
			 * has-bit.
			 */
			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Data.Builder clear() {
				serverId_ = "";
				bitField0_ &= -2;
				dataVersion_ = 0L;
				bitField0_ &= -3;
				operation_ = "";
				bitField0_ &= -5;
				realData_ = ByteString.EMPTY;
				bitField0_ &= -9;
				lastModify_ = 0L;
				bitField0_ &= -17;
				return this;
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Data.Builder clearDataVersion() {
				bitField0_ &= -3;
				dataVersion_ = 0L;
				return this;
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Data.Builder clearLastModify() {
				bitField0_ &= -17;
				lastModify_ = 0L;
				return this;
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Data.Builder clearOperation() {
				bitField0_ &= -5;
				operation_ = com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Data.getDefaultInstance().getOperation();
				return this;
			}

			/**
			 * Resets realData to the default instance's empty ByteString and clears bit 8.
			 */
			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Data.Builder clearRealData() {
				bitField0_ &= -9;
				realData_ = com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Data.getDefaultInstance().getRealData();
				return this;
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Data.Builder clearServerId() {
				bitField0_ &= -2;
				serverId_ = com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Data.getDefaultInstance().getServerId();
				return this;
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Data.Builder clone() {
				return create().mergeFrom(buildPartial());
			}

			public long getDataVersion() {
				return dataVersion_;
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Data getDefaultInstanceForType() {
				return com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Data.getDefaultInstance();
			}

			public long getLastModify() {
				return lastModify_;
			}

			public String getOperation() {
				Object ref = operation_;
				if (!(ref instanceof String)) {
					com.google.protobuf.ByteString bytestring = (com.google.protobuf.ByteString) ref;
					String str = bytestring.toStringUtf8();
					if (bytestring.isValidUtf8())
						operation_ = str;
					return str;
				} else {
					return (String) ref;
				}
			}

			public com.google.protobuf.ByteString getOperationBytes() {
				Object ref = operation_;
				if (ref instanceof String) {
					com.google.protobuf.ByteString bytestring = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
					operation_ = bytestring;
					return bytestring;
				} else {
					return (com.google.protobuf.ByteString) ref;
				}
			}

			public ByteString getRealData() {
				return realData_;
			}

			public String getServerId() {
				Object ref = serverId_;
				if (!(ref instanceof String)) {
					com.google.protobuf.ByteString bytestring = (com.google.protobuf.ByteString) ref;
					String str = bytestring.toStringUtf8();
					if (bytestring.isValidUtf8())
						serverId_ = str;
					return str;
				} else {
					return (String) ref;
				}
			}

			public com.google.protobuf.ByteString getServerIdBytes() {
				Object ref = serverId_;
				if (ref instanceof String) {
					com.google.protobuf.ByteString bytestring = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
					serverId_ = bytestring;
					return bytestring;
				} else {
					return (com.google.protobuf.ByteString) ref;
				}
			}

			public boolean hasDataVersion() {
				return (bitField0_ & 2) == 2;
			}

			public boolean hasLastModify() {
				return (bitField0_ & 0x10) == 16;
			}

			public boolean hasOperation() {
				return (bitField0_ & 4) == 4;
			}

			public boolean hasRealData() {
				return (bitField0_ & 8) == 8;
			}

			public boolean hasServerId() {
				return (bitField0_ & 1) == 1;
			}

			public final boolean isInitialized() {
				return true;
			}

			protected com.google.protobuf.AbstractMessageLite.Builder internalMergeFrom(AbstractMessageLite generatedmessagelite) {
				return mergeFrom((com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Data) generatedmessagelite);
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Data.Builder mergeFrom(CodedInputStream codedinputstream, com.google.protobuf.ExtensionRegistryLite extensionregistrylite) throws InvalidProtocolBufferException {
				com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Data data1 = null;
				com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Data data = null;
				try {
					data1 = (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Data) com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Data.PARSER.parsePartialFrom(codedinputstream, extensionregistrylite);
				} catch (InvalidProtocolBufferException invalidprotocolbufferexception) {
					data = (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Data) invalidprotocolbufferexception.getUnfinishedMessage();
					throw invalidprotocolbufferexception;
				} finally {
					if (data != null)
						mergeFrom(data);
				}

				if (data1 != null)
					mergeFrom(data1);
				return this;
			}

			/**
			 * Scalar and byte fields go through the setters, which set their bits. String fields
			 * are copied in their current form, so no decoding happens.
			 */
			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Data.Builder mergeFrom(com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Data data) {
				if (data == com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Data.getDefaultInstance())
					return this;
				if (data.hasServerId()) {
					bitField0_ |= 1;
					serverId_ = data.serverId_;
				}
				if (data.hasDataVersion())
					setDataVersion(data.getDataVersion());
				if (data.hasOperation()) {
					bitField0_ |= 4;
					operation_ = data.operation_;
				}
				if (data.hasRealData())
					setRealData(data.getRealData());
				if (data.hasLastModify())
					setLastModify(data.getLastModify());
				return this;
			}

			/**
			 * Marks the field present even for 0.
			 */
			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Data.Builder setDataVersion(long value) {
				bitField0_ |= 2;
				dataVersion_ = value;
				return this;
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Data.Builder setLastModify(long value) {
				bitField0_ |= 0x10;
				lastModify_ = value;
				return this;
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Data.Builder setOperation(String value) {
				if (value == null) {
					throw new NullPointerException();
				} else {
					bitField0_ |= 4;
					operation_ = value;
					return this;
				}
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Data.Builder setOperationBytes(com.google.protobuf.ByteString bytestring) {
				if (bytestring == null)
					throw new NullPointerException();
				bitField0_ |= 4;
				operation_ = bytestring;
				return this;
			}

			/**
			 * A ByteString cannot change after creation, so storing the caller's reference is
			 * enough.
			 */
			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Data.Builder setRealData(ByteString bytestring) {
				if (bytestring == null)
					throw new NullPointerException();
				bitField0_ |= 8;
				realData_ = bytestring;
				return this;
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Data.Builder setServerId(String value) {
				if (value == null) {
					throw new NullPointerException();
				} else {
					bitField0_ |= 1;
					serverId_ = value;
					return this;
				}
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Data.Builder setServerIdBytes(com.google.protobuf.ByteString bytestring) {
				if (bytestring == null)
					throw new NullPointerException();
				bitField0_ |= 1;
				serverId_ = bytestring;
				return this;
			}
		}


	}

	/**
	 * Tree node. details (field 1, a UserDetail) is required and must itself be complete. children
	 * (field 2) is an ordered list of further User messages, which isInitialized checks
	 * recursively.
	 */
	public static final class User extends AbstractMessageLite implements UserOrBuilder {

		/**
		 * Field 2 as length-delimited: (2 << 3) | 2 = 18.
		 */
		public static final int CHILDREN_FIELD_NUMBER = 2;
		/**
		 * Field 1 as length-delimited: (1 << 3) | 2 = 10.
		 */
		public static final int DETAILS_FIELD_NUMBER = 1;
		public static Parser PARSER = new UserParser();
		private static final User defaultInstance = new User(true);
		private static final long serialVersionUID = 0x0L;
		/**
		 * Holds the default UserDetail when absent; hasDetails tells the two apart.
		 */
		private UserDetail details_;
		/**
		 * Child users in wire order, read-only once parsed or built.
		 */
		private List children_;
		private int bitField0_;
		private byte memoizedIsInitialized;
		private int memoizedSerializedSize;
		private final com.google.protobuf.ByteString unknownFields;

		static {
			defaultInstance.initFields();
		}

		private User(Builder builder) {
			memoizedIsInitialized = -1;
			memoizedSerializedSize = -1;
			unknownFields = com.google.protobuf.ByteString.EMPTY;
		}

		private User(boolean noInit) {
			memoizedIsInitialized = -1;
			memoizedSerializedSize = -1;
			unknownFields = com.google.protobuf.ByteString.EMPTY;
		}

		/**
		 * Decodes one User. Field 1 goes into details (merging repeated occurrences), each field 2
		 * becomes a child User parsed by this same class, and other tags go to unknownFields.
		 * Nesting depth is bounded by CodedInputStream's recursion limit, which readMessage
		 * enforces by throwing.
		 */
		private User(CodedInputStream codedinputstream, com.google.protobuf.ExtensionRegistryLite extensionregistrylite) throws com.google.protobuf.InvalidProtocolBufferException {
			boolean done = false;
			memoizedIsInitialized = -1;
			memoizedSerializedSize = -1;
			initFields();
			com.google.protobuf.ByteString.Output output = com.google.protobuf.ByteString.newOutput();
			CodedOutputStream codedoutputstream = com.google.protobuf.CodedOutputStream.newInstance(output);
			int mutable_bitField0_ = 0;
			try {
				while (true) {
					if (done)
						break;
					int tag = codedinputstream.readTag();
					switch (tag) {

					case 10:

						com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail.Builder builder = null;
						// A second details record is merged into the first: accountName and
						// provider are overwritten when present, and the DataWrapper lists are
						// concatenated.
						if ((bitField0_ & 1) == 1)
							builder = details_.toBuilder();
						details_ = (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail) codedinputstream.readMessage(com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail.PARSER, extensionregistrylite);
						if (builder != null) {
							builder.mergeFrom(details_);
							details_ = builder.buildPartial();
						}
						bitField0_ |= 1;
						break;

					case 18:
						if ((mutable_bitField0_ & 2) != 2) {
							children_ = new ArrayList();
							mutable_bitField0_ |= 2;
						}
						// PARSER here is User's own parser, so each child runs this constructor
						// again on its own bytes.
						children_.add(codedinputstream.readMessage(PARSER, extensionregistrylite));
						break;

					// default comes before case 0 here; case order does not affect matching.
					default:
						if (codedinputstream.skipField(tag, codedoutputstream))
							continue;
						done = true;
						break;
					case 0:
						done = true;
						break;
					}
				}
			} catch (InvalidProtocolBufferException invalidprotocolbufferexception) {
				throw invalidprotocolbufferexception.setUnfinishedMessage(this);
			} catch (IOException ioexception) {
				throw (new InvalidProtocolBufferException(ioexception.getMessage())).setUnfinishedMessage(this);
			} finally {
				// Wraps the children list read-only on success and on failure.
				if ((mutable_bitField0_ & 2) == 2)
					children_ = Collections.unmodifiableList(children_);
				try {
					codedoutputstream.flush();
				} catch (IOException ioexception1) {
				} finally {
					unknownFields = output.toByteString();
				}
			}
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User getDefaultInstance() {
			return defaultInstance;
		}

		/**
		 * Reading UserDetail.getDefaultInstance triggers UserDetail's class initialisation if it
		 * has not already happened.
		 */
		private void initFields() {
			details_ = com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail.getDefaultInstance();
			children_ = Collections.emptyList();
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User.Builder newBuilder() {
			
			return com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User.Builder.create();
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User.Builder newBuilder(com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User user) {
			return newBuilder().mergeFrom(user);
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User parseDelimitedFrom(InputStream inputstream) throws InvalidProtocolBufferException {
			return (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User) PARSER.parseDelimitedFrom(inputstream);
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User parseDelimitedFrom(InputStream inputstream, com.google.protobuf.ExtensionRegistryLite extensionregistrylite) throws InvalidProtocolBufferException {
			return (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User) PARSER.parseDelimitedFrom(inputstream, extensionregistrylite);
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User parseFrom(com.google.protobuf.ByteString bytestring) throws InvalidProtocolBufferException {
			return (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User) PARSER.parseFrom(bytestring);
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User parseFrom(com.google.protobuf.ByteString bytestring, com.google.protobuf.ExtensionRegistryLite extensionregistrylite) throws InvalidProtocolBufferException {
			return (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User) PARSER.parseFrom(bytestring, extensionregistrylite);
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User parseFrom(CodedInputStream codedinputstream) throws InvalidProtocolBufferException {
			return (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User) PARSER.parseFrom(codedinputstream);
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User parseFrom(CodedInputStream codedinputstream, com.google.protobuf.ExtensionRegistryLite extensionregistrylite) throws InvalidProtocolBufferException {
			return (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User) PARSER.parseFrom(codedinputstream, extensionregistrylite);
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User parseFrom(InputStream inputstream) throws InvalidProtocolBufferException {
			return (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User) PARSER.parseFrom(inputstream);
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User parseFrom(InputStream inputstream, com.google.protobuf.ExtensionRegistryLite extensionregistrylite) throws InvalidProtocolBufferException {
			return (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User) PARSER.parseFrom(inputstream, extensionregistrylite);
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User parseFrom(byte bytes[]) throws InvalidProtocolBufferException {
			return (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User) PARSER.parseFrom(bytes);
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User parseFrom(byte bytes[], com.google.protobuf.ExtensionRegistryLite extensionregistrylite) throws InvalidProtocolBufferException {
			return (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User) PARSER.parseFrom(bytes, extensionregistrylite);
		}

		/**
		 * The list checks the index: out-of-range values throw IndexOutOfBoundsException.
		 */
		public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User getChildren(int i) {
			return (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User) children_.get(i);
		}

		public int getChildrenCount() {
			return children_.size();
		}

		public List getChildrenList() {
			return children_;
		}

		public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserOrBuilder getChildrenOrBuilder(int i) {
			return (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserOrBuilder) children_.get(i);
		}

		public List getChildrenOrBuilderList() {
			return children_;
		}

		public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User getDefaultInstanceForType() {
			return defaultInstance;
		}

		/**
		 * Returns the default UserDetail when absent.
		 */
		public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail getDetails() {
			return details_;
		}

		public Parser getParserForType() {
			return PARSER;
		}

		/**
		 * Each child's size includes its whole subtree, so the total is summed recursively and
		 * cached on every node. Example: details of size 4 plus one child of size 6 gives (1 + 1 +
		 * 4) + (1 + 1 + 6) = 14.
		 */
		public int getSerializedSize() {
			int size = memoizedSerializedSize;
			if (size != -1) {
				return size;
			}
			size = 0;
			if ((bitField0_ & 1) == 1)
				size += com.google.protobuf.CodedOutputStream.computeMessageSize(1, details_);
			for (int i = 0; i < children_.size(); i++)
				size += com.google.protobuf.CodedOutputStream.computeMessageSize(2, (MessageLite) children_.get(i));

			size += unknownFields.size();
			memoizedSerializedSize = size;
			return size;
		}

		public boolean hasDetails() {
			return (bitField0_ & 1) == 1;
		}

		/**
		 * details must be present and complete, and every child must be complete, recursively.
		 * Example: a root whose details have an accountName, but with one child lacking details,
		 * returns false.
		 */
		public final boolean isInitialized() {
			byte initialized = memoizedIsInitialized;
			if (initialized == 1)
				return true;
			if (initialized == 0) {
				return false;
			} else {
				if (!hasDetails()) {
					memoizedIsInitialized = 0;
					return false;
				}
				// UserDetail is complete only when accountName is present.
				if (!getDetails().isInitialized()) {
					memoizedIsInitialized = 0;
					return false;
				}
				// Recursion depth follows the depth of the tree.
				for (int i = 0; i < getChildrenCount(); i++)
					if (!getChildren(i).isInitialized()) {
						memoizedIsInitialized = 0;
						return false;
					}

				memoizedIsInitialized = 1;
				return true;
			}
		}

		public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User.Builder newBuilderForType() {
			return newBuilder();
		}


		public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User.Builder toBuilder() {
			return newBuilder(this);
		}

		protected Object writeReplace() throws ObjectStreamException {
			return this;
		}

		/**
		 * Writes details, then each child with its own tag and length, then the unknown bytes.
		 */
		public void writeTo(CodedOutputStream codedoutputstream) throws IOException {
			getSerializedSize();
			if ((bitField0_ & 1) == 1)
				codedoutputstream.writeMessage(1, details_);
			for (int i = 0; i < children_.size(); i++)
				codedoutputstream.writeMessage(2, (MessageLite) children_.get(i));

			codedoutputstream.writeRawBytes(unknownFields);
		}


		/**
		 * Builder where bit 1 marks details as set and bit 2 means children_ is this builder's own
		 * ArrayList.
		 */
		public static final class Builder extends com.google.protobuf.AbstractMessageLite.Builder implements com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserOrBuilder {

			private UserDetail details_;
			private List children_;
			private int bitField0_;

			private static Builder create() {
				 return new Builder();
			}

			private Builder() {
				details_ = UserDetail.getDefaultInstance();
				children_ = Collections.emptyList();
				maybeForceBuilderInitialization();
			}

			/**
			 * Copy-on-write: a possibly shared children list is copied before its first edit.
			 */
			private void ensureChildrenIsMutable() {
				if ((bitField0_ & 2) != 2) {
					children_ = new ArrayList(children_);
					bitField0_ |= 2;
				}
			}

			private void maybeForceBuilderInitialization() {
			}

			/**
			 * Makes the list private to this builder, then appends in iteration order.
			 */
			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User.Builder addAllChildren(Iterable iterable) {
				ensureChildrenIsMutable();
				com.google.protobuf.AbstractMessageLite.Builder.addAll(iterable, children_);
				return this;
			}

			/**
			 * build() on the child builder throws before insertion if that child is incomplete.
			 */
			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User.Builder addChildren(int i, com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User.Builder builder) {
				ensureChildrenIsMutable();
				children_.add(i, builder.build());
				return this;
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User.Builder addChildren(int i, com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User user) {
				if (user == null)
					throw new NullPointerException();
				ensureChildrenIsMutable();
				children_.add(i, user);
				return this;
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User.Builder addChildren(com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User.Builder builder) {
				ensureChildrenIsMutable();
				children_.add(builder.build());
				return this;
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User.Builder addChildren(com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User user) {
				if (user == null)
					throw new NullPointerException();
				ensureChildrenIsMutable();
				children_.add(user);
				return this;
			}

			/**
			 * Throws when details are missing or incomplete, or when any child is incomplete at
			 * any depth.
			 */
			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User build() {
				com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User user = buildPartial();
				if (!user.isInitialized())
					throw newUninitializedMessageException(user);
				else
					return user;
			}

			/**
			 * Copies only the details has-bit. -3 is ~2, clearing list ownership after the
			 * children list is frozen.
			 */
			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User buildPartial() {
				com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User user = new com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User(this);
				int from_bitField0_ = bitField0_;
				int to_bitField0_ = 0;
				if ((from_bitField0_ & 1) == 1)
					to_bitField0_ = 1;
				user.details_ = details_;
				if ((bitField0_ & 2) == 2) {
					children_ = Collections.unmodifiableList(children_);
					bitField0_ &= -3;
				}
				user.children_ = children_;
				user.bitField0_ = to_bitField0_;
				return user;
			}

			/**
			 * -2 and -3 clear the details bit and the ownership bit.
			 */
			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User.Builder clear() {
				details_ = com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail.getDefaultInstance();
				bitField0_ &= -2;
				children_ = Collections.emptyList();
				bitField0_ &= -3;
				return this;
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User.Builder clearChildren() {
				children_ = Collections.emptyList();
				bitField0_ &= -3;
				return this;
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User.Builder clearDetails() {
				details_ = com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail.getDefaultInstance();
				bitField0_ &= -2;
				return this;
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User.Builder clone() {
				return create().mergeFrom(buildPartial());
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User getChildren(int i) {
				return (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User) children_.get(i);
			}

			public int getChildrenCount() {
				return children_.size();
			}

			public List getChildrenList() {
				return Collections.unmodifiableList(children_);
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User getDefaultInstanceForType() {
				return com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User.getDefaultInstance();
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail getDetails() {
				return details_;
			}

			public boolean hasDetails() {
				return (bitField0_ & 1) == 1;
			}

			/**
			 * Same rules as User.isInitialized, recomputed on every call.
			 */
			public final boolean isInitialized() {
				if (!hasDetails())
					return false;
				if (!getDetails().isInitialized())
					return false;
				for (int i = 0; i < getChildrenCount(); i++)
					if (!getChildren(i).isInitialized())
						return false;

				return true;
			}

			/**
			 * If non-default details are already set, userdetail is merged into them: present
			 * strings override and DataWrapper lists are concatenated. Otherwise userdetail
			 * replaces the current value. Either way, details become present.
			 */
			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User.Builder mergeDetails(com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail userdetail) {
				if ((bitField0_ & 1) == 1 && details_ != com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail.getDefaultInstance())
					details_ = com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail.newBuilder(details_).mergeFrom(userdetail).buildPartial();
				else
					details_ = userdetail;
				bitField0_ |= 1;
				return this;
			}

			protected com.google.protobuf.AbstractMessageLite.Builder internalMergeFrom(AbstractMessageLite generatedmessagelite) {
				return mergeFrom((com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User) generatedmessagelite);
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User.Builder mergeFrom(CodedInputStream codedinputstream, com.google.protobuf.ExtensionRegistryLite extensionregistrylite) throws InvalidProtocolBufferException {
				com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User user1 = null;
				com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User user = null;
				try {
					user1 = (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User) com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User.PARSER.parsePartialFrom(codedinputstream, extensionregistrylite);
				} catch (InvalidProtocolBufferException invalidprotocolbufferexception) {
					user = (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User) invalidprotocolbufferexception.getUnfinishedMessage();
					throw invalidprotocolbufferexception;
				} finally {
					if (user != null)
						mergeFrom(user);
				}

				if (user1 != null)
					mergeFrom(user1);
				return this;
			}

			/**
			 * details go through mergeDetails; children are appended after the builder's own. An
			 * empty builder list adopts user's list and marks it shared.
			 */
			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User.Builder mergeFrom(com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User user) {
				if (user == com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User.getDefaultInstance())
					return this;
				if (user.hasDetails())
					mergeDetails(user.getDetails());
				if (!user.children_.isEmpty()) {
					if (children_.isEmpty()) {
						children_ = user.children_;
						bitField0_ &= -3;
					} else {
						ensureChildrenIsMutable();
						children_.addAll(user.children_);
					}
				}
				return this;
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User.Builder removeChildren(int i) {
				ensureChildrenIsMutable();
				children_.remove(i);
				return this;
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User.Builder setChildren(int i, com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User.Builder builder) {
				ensureChildrenIsMutable();
				children_.set(i, builder.build());
				return this;
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User.Builder setChildren(int i, com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User user) {
				if (user == null)
					throw new NullPointerException();
				ensureChildrenIsMutable();
				children_.set(i, user);
				return this;
			}

			/**
			 * Throws if the built UserDetail lacks accountName, leaving this builder unchanged.
			 */
			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User.Builder setDetails(com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail.Builder builder) {
				details_ = builder.build();
				bitField0_ |= 1;
				return this;
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User.Builder setDetails(com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail userdetail) {
				if (userdetail == null) {
					throw new NullPointerException();
				} else {
					details_ = userdetail;
					bitField0_ |= 1;
					return this;
				}
			}
		}


	}

	/**
	 * Message with accountName (field 1), which isInitialized requires, provider (field 2) and an
	 * ordered list of DataWrapper messages (field 3). Has-bits 1 and 2 cover the strings; only the
	 * builder uses bit 4, for list ownership.
	 */
	public static final class UserDetail extends AbstractMessageLite implements UserDetailOrBuilder {

		/**
		 * Field 1 as length-delimited: tag 10.
		 */
		public static final int ACCOUNT_NAME_FIELD_NUMBER = 1;
		/**
		 * Field 3 as length-delimited: (3 << 3) | 2 = 26.
		 */
		public static final int DATA_WRAPPER_CONTAINER_FIELD_NUMBER = 3;
		public static Parser PARSER = new UserDetailParser();
		/**
		 * Field 2 as length-delimited: (2 << 3) | 2 = 18.
		 */
		public static final int PROVIDER_FIELD_NUMBER = 2;
		private static final UserDetail defaultInstance = new UserDetail(true);
		private static final long serialVersionUID = 0x0L;
		private Object accountName_;
		private Object provider_;
		private List dataWrapperContainer_;
		/**
		 * Bit 1 is accountName and bit 2 is provider.
		 */
		private int bitField0_;
		private byte memoizedIsInitialized;
		private int memoizedSerializedSize;
		private final com.google.protobuf.ByteString unknownFields;

		static {
			defaultInstance.initFields();
		}

		private UserDetail(Builder builder) {
			memoizedIsInitialized = -1;
			memoizedSerializedSize = -1;
			unknownFields = com.google.protobuf.ByteString.EMPTY;
		}

		private UserDetail(boolean noInit) {
			memoizedIsInitialized = -1;
			memoizedSerializedSize = -1;
			unknownFields = com.google.protobuf.ByteString.EMPTY;
		}

		/**
		 * Decodes one UserDetail from tags 10, 18 and 26. Other tags go to unknownFields. Bit 4 of
		 * mutable_bitField0_ records that the DataWrapper list was created during this parse.
		 */
		private UserDetail(CodedInputStream codedinputstream, com.google.protobuf.ExtensionRegistryLite extensionregistrylite) throws com.google.protobuf.InvalidProtocolBufferException {
			boolean done = false;
			memoizedIsInitialized = -1;
			memoizedSerializedSize = -1;
			initFields();
			com.google.protobuf.ByteString.Output output = com.google.protobuf.ByteString.newOutput();
			CodedOutputStream codedoutputstream = com.google.protobuf.CodedOutputStream.newInstance(output);
			int mutable_bitField0_ = 0;
			try {
				while (true) {
					if (done)
						break;
					int tag = codedinputstream.readTag();
					switch (tag) {
					// A false result from skipField (an end-group tag) stops the loop. Otherwise
					// the field was copied to the unknown output.
					default:
						if (!codedinputstream.skipField(tag, codedoutputstream))
							done = true;
						break;
					case 0:
						done = true;
						break;
					// Raw bytes, decoded by getAccountName. A later duplicate replaces the earlier
					// value.
					case 10:
						com.google.protobuf.ByteString bytestring1 = codedinputstream.readBytes();
						bitField0_ |= 1;
						accountName_ = bytestring1;
						break;

					// Raw bytes, decoded by getProvider.
					case 18:
						com.google.protobuf.ByteString bytestring = codedinputstream.readBytes();
						bitField0_ |= 2;
						provider_ = bytestring;
						break;

					// One DataWrapper is appended per occurrence, parsed partially by
					// DataWrapper.PARSER.
					case 26:
						if ((mutable_bitField0_ & 4) != 4) {
							dataWrapperContainer_ = new ArrayList();
							mutable_bitField0_ |= 4;
						}
						dataWrapperContainer_.add(codedinputstream.readMessage(com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper.PARSER, extensionregistrylite));
						break;
					}
				}
			} catch (InvalidProtocolBufferException invalidprotocolbufferexception) {
				throw invalidprotocolbufferexception.setUnfinishedMessage(this);
			} catch (IOException ioexception) {
				throw (new InvalidProtocolBufferException(ioexception.getMessage())).setUnfinishedMessage(this);
			} finally {
				// Wraps the list read-only on success and on failure.
				if ((mutable_bitField0_ & 4) == 4)
					dataWrapperContainer_ = Collections.unmodifiableList(dataWrapperContainer_);
				try {
					codedoutputstream.flush();
				} catch (IOException ioexception1) {
				} finally {
					unknownFields = output.toByteString();
				}
			}
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail getDefaultInstance() {
			return defaultInstance;
		}

		private void initFields() {
			accountName_ = "";
			provider_ = "";
			dataWrapperContainer_ = Collections.emptyList();
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail.Builder newBuilder() {
			return com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail.Builder.create();
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail.Builder newBuilder(com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail userdetail) {
			return newBuilder().mergeFrom(userdetail);
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail parseDelimitedFrom(InputStream inputstream) throws InvalidProtocolBufferException {
			return (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail) PARSER.parseDelimitedFrom(inputstream);
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail parseDelimitedFrom(InputStream inputstream, com.google.protobuf.ExtensionRegistryLite extensionregistrylite) throws InvalidProtocolBufferException {
			return (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail) PARSER.parseDelimitedFrom(inputstream, extensionregistrylite);
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail parseFrom(com.google.protobuf.ByteString bytestring) throws InvalidProtocolBufferException {
			return (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail) PARSER.parseFrom(bytestring);
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail parseFrom(com.google.protobuf.ByteString bytestring, com.google.protobuf.ExtensionRegistryLite extensionregistrylite) throws InvalidProtocolBufferException {
			return (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail) PARSER.parseFrom(bytestring, extensionregistrylite);
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail parseFrom(CodedInputStream codedinputstream) throws InvalidProtocolBufferException {
			return (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail) PARSER.parseFrom(codedinputstream);
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail parseFrom(CodedInputStream codedinputstream, com.google.protobuf.ExtensionRegistryLite extensionregistrylite) throws InvalidProtocolBufferException {
			return (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail) PARSER.parseFrom(codedinputstream, extensionregistrylite);
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail parseFrom(InputStream inputstream) throws InvalidProtocolBufferException {
			return (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail) PARSER.parseFrom(inputstream);
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail parseFrom(InputStream inputstream, com.google.protobuf.ExtensionRegistryLite extensionregistrylite) throws InvalidProtocolBufferException {
			return (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail) PARSER.parseFrom(inputstream, extensionregistrylite);
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail parseFrom(byte bytes[]) throws InvalidProtocolBufferException {
			return (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail) PARSER.parseFrom(bytes);
		}

		public static com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail parseFrom(byte bytes[], com.google.protobuf.ExtensionRegistryLite extensionregistrylite) throws InvalidProtocolBufferException {
			return (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail) PARSER.parseFrom(bytes, extensionregistrylite);
		}

		/**
		 * Lazy decode; the String is cached only for valid UTF-8.
		 */
		public String getAccountName() {
			Object ref = accountName_;
			if (ref instanceof String) {
				return (String) ref;
			} else {
				com.google.protobuf.ByteString bytestring = (com.google.protobuf.ByteString) ref;
				String str = bytestring.toStringUtf8();
				if (bytestring.isValidUtf8())
					accountName_ = str;
				return str;
			}
		}

		public com.google.protobuf.ByteString getAccountNameBytes() {
			Object ref = accountName_;
			if (ref instanceof String) {
				com.google.protobuf.ByteString bytestring = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
				accountName_ = bytestring;
				return bytestring;
			} else {
				return (com.google.protobuf.ByteString) ref;
			}
		}

		public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper getDataWrapperContainer(int i) {
			return (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper) dataWrapperContainer_.get(i);
		}

		public int getDataWrapperContainerCount() {
			return dataWrapperContainer_.size();
		}

		public List getDataWrapperContainerList() {
			return dataWrapperContainer_;
		}

		public DataWrapperOrBuilder getDataWrapperContainerOrBuilder(int i) {
			return (DataWrapperOrBuilder) dataWrapperContainer_.get(i);
		}

		public List getDataWrapperContainerOrBuilderList() {
			return dataWrapperContainer_;
		}

		public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail getDefaultInstanceForType() {
			return defaultInstance;
		}

		public Parser getParserForType() {
			return PARSER;
		}

		/**
		 * Same caching rule as getAccountName.
		 */
		public String getProvider() {
			Object ref = provider_;
			if (ref instanceof String) {
				return (String) ref;
			} else {
				com.google.protobuf.ByteString bytestring = (com.google.protobuf.ByteString) ref;
				String str = bytestring.toStringUtf8();
				if (bytestring.isValidUtf8())
					provider_ = str;
				return str;
			}
		}

		public com.google.protobuf.ByteString getProviderBytes() {
			Object ref = provider_;
			if (ref instanceof String) {
				com.google.protobuf.ByteString bytestring = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
				provider_ = bytestring;
				return bytestring;
			} else {
				return (com.google.protobuf.ByteString) ref;
			}
		}

		/**
		 * Example: accountName "ann" costs 1 + 1 + 3 = 5, provider "x" costs 3, and one
		 * DataWrapper of size 2 costs 1 + 1 + 2 = 4, for a total of 12.
		 */
		public int getSerializedSize() {
			int size = memoizedSerializedSize;
			if (size != -1) {
				return size;
			}
			size = 0;
			if ((bitField0_ & 1) == 1)
				size += com.google.protobuf.CodedOutputStream.computeBytesSize(1, getAccountNameBytes());
			if ((bitField0_ & 2) == 2)
				size += com.google.protobuf.CodedOutputStream.computeBytesSize(2, getProviderBytes());
			for (int i = 0; i < dataWrapperContainer_.size(); i++)
				size += com.google.protobuf.CodedOutputStream.computeMessageSize(3, (MessageLite) dataWrapperContainer_.get(i));

			size += unknownFields.size();
			memoizedSerializedSize = size;
			return size;
		}

		public boolean hasAccountName() {
			return (bitField0_ & 1) == 1;
		}

		public boolean hasProvider() {
			return (bitField0_ & 2) == 2;
		}

		/**
		 * Only accountName is required. DataWrapper entries are not checked here, and their own
		 * isInitialized always returns true.
		 */
		public final boolean isInitialized() {
			byte initialized = memoizedIsInitialized;
			if (initialized == 1)
				return true;
			if (initialized == 0) {
				return false;
			} else {
				if (!hasAccountName()) {
					memoizedIsInitialized = 0;
					return false;
				} else {
					memoizedIsInitialized = 1;
					return true;
				}
			}
		}

		public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail.Builder newBuilderForType() {
			return newBuilder();
		}


		public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail.Builder toBuilder() {
			return newBuilder(this);
		}

		protected Object writeReplace() throws ObjectStreamException {
			return this;
		}

		/**
		 * Writes fields 1, 2 and then each DataWrapper, followed by the unknown bytes.
		 */
		public void writeTo(CodedOutputStream codedoutputstream) throws IOException {
			getSerializedSize();
			if ((bitField0_ & 1) == 1)
				codedoutputstream.writeBytes(1, getAccountNameBytes());
			if ((bitField0_ & 2) == 2)
				codedoutputstream.writeBytes(2, getProviderBytes());
			for (int i = 0; i < dataWrapperContainer_.size(); i++)
				codedoutputstream.writeMessage(3, (MessageLite) dataWrapperContainer_.get(i));

			codedoutputstream.writeRawBytes(unknownFields);
		}


		/**
		 * Builder where bits 1 and 2 mark accountName and provider, and bit 4 means
		 * dataWrapperContainer_ is this builder's own ArrayList.
		 */
		public static final class Builder extends com.google.protobuf.AbstractMessageLite.Builder implements com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetailOrBuilder {

			private Object accountName_;
			private Object provider_;
			private List dataWrapperContainer_;
			private int bitField0_;

			private static Builder create() {
				 return new Builder();
			}

			private Builder() {
				accountName_ = "";
				provider_ = "";
				dataWrapperContainer_ = Collections.emptyList();
				maybeForceBuilderInitialization();
			}

			/**
			 * Copy-on-write keyed on bit 4.
			 */
			private void ensureDataWrapperContainerIsMutable() {
				if ((bitField0_ & 4) != 4) {
					dataWrapperContainer_ = new ArrayList(dataWrapperContainer_);
					bitField0_ |= 4;
				}
			}

			private void maybeForceBuilderInitialization() {
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail.Builder addAllDataWrapperContainer(Iterable iterable) {
				ensureDataWrapperContainerIsMutable();
				com.google.protobuf.AbstractMessageLite.Builder.addAll(iterable, dataWrapperContainer_);
				return this;
			}

			/**
			 * DataWrapper.Builder.build cannot fail for missing fields, since DataWrapper has none
			 * required.
			 */
			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail.Builder addDataWrapperContainer(int i, com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper.Builder builder) {
				ensureDataWrapperContainerIsMutable();
				dataWrapperContainer_.add(i, builder.build());
				return this;
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail.Builder addDataWrapperContainer(int i, com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper datawrapper) {
				if (datawrapper == null)
					throw new NullPointerException();
				ensureDataWrapperContainerIsMutable();
				dataWrapperContainer_.add(i, datawrapper);
				return this;
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail.Builder addDataWrapperContainer(com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper.Builder builder) {
				ensureDataWrapperContainerIsMutable();
				dataWrapperContainer_.add(builder.build());
				return this;
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail.Builder addDataWrapperContainer(com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper datawrapper) {
				if (datawrapper == null)
					throw new NullPointerException();
				ensureDataWrapperContainerIsMutable();
				dataWrapperContainer_.add(datawrapper);
				return this;
			}

			/**
			 * Throws only when accountName is missing.
			 */
			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail build() {
				com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail userdetail = buildPartial();
				if (!userdetail.isInitialized())
					throw newUninitializedMessageException(userdetail);
				else
					return userdetail;
			}

			/**
			 * Copies bits 1 and 2. -5 is ~4, clearing list ownership after the list is frozen.
			 */
			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail buildPartial() {
				com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail userdetail = new com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail(this);
				int from_bitField0_ = bitField0_;
				int to_bitField0_ = 0;
				if ((from_bitField0_ & 1) == 1)
					to_bitField0_ = 1;
				userdetail.accountName_ = accountName_;
				if ((bitField0_ & 2) == 2)
					to_bitField0_ |= 2;
				userdetail.provider_ = provider_;
				if ((bitField0_ & 4) == 4) {
					dataWrapperContainer_ = Collections.unmodifiableList(dataWrapperContainer_);
					bitField0_ &= -5;
				}
				userdetail.dataWrapperContainer_ = dataWrapperContainer_;
				userdetail.bitField0_ = to_bitField0_;
				return userdetail;
			}

			/**
			 * -2, -3 and -5 clear the accountName, provider and ownership bits.
			 */
			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail.Builder clear() {
				accountName_ = "";
				bitField0_ &= -2;
				provider_ = "";
				bitField0_ &= -3;
				dataWrapperContainer_ = Collections.emptyList();
				bitField0_ &= -5;
				return this;
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail.Builder clearAccountName() {
				bitField0_ &= -2;
				accountName_ = com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail.getDefaultInstance().getAccountName();
				return this;
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail.Builder clearDataWrapperContainer() {
				dataWrapperContainer_ = Collections.emptyList();
				bitField0_ &= -5;
				return this;
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail.Builder clearProvider() {
				bitField0_ &= -3;
				provider_ = com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail.getDefaultInstance().getProvider();
				return this;
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail.Builder clone() {
				return create().mergeFrom(buildPartial());
			}

			public String getAccountName() {
				Object ref = accountName_;
				if (!(ref instanceof String)) {
					com.google.protobuf.ByteString bytestring = (com.google.protobuf.ByteString) ref;
					String str = bytestring.toStringUtf8();
					if (bytestring.isValidUtf8())
						accountName_ = str;
					return str;
				} else {
					return (String) ref;
				}
			}

			public com.google.protobuf.ByteString getAccountNameBytes() {
				Object ref = accountName_;
				if (ref instanceof String) {
					com.google.protobuf.ByteString bytestring = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
					accountName_ = bytestring;
					return bytestring;
				} else {
					return (com.google.protobuf.ByteString) ref;
				}
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper getDataWrapperContainer(int i) {
				return (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper) dataWrapperContainer_.get(i);
			}

			public int getDataWrapperContainerCount() {
				return dataWrapperContainer_.size();
			}

			public List getDataWrapperContainerList() {
				return Collections.unmodifiableList(dataWrapperContainer_);
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail getDefaultInstanceForType() {
				return com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail.getDefaultInstance();
			}

			public String getProvider() {
				Object ref = provider_;
				if (!(ref instanceof String)) {
					com.google.protobuf.ByteString bytestring = (com.google.protobuf.ByteString) ref;
					String str = bytestring.toStringUtf8();
					if (bytestring.isValidUtf8())
						provider_ = str;
					return str;
				} else {
					return (String) ref;
				}
			}

			public com.google.protobuf.ByteString getProviderBytes() {
				Object ref = provider_;
				if (ref instanceof String) {
					com.google.protobuf.ByteString bytestring = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
					provider_ = bytestring;
					return bytestring;
				} else {
					return (com.google.protobuf.ByteString) ref;
				}
			}

			public boolean hasAccountName() {
				return (bitField0_ & 1) == 1;
			}

			public boolean hasProvider() {
				return (bitField0_ & 2) == 2;
			}

			/**
			 * Matches the message: only accountName is required.
			 */
			public final boolean isInitialized() {
				return hasAccountName();
			}

			protected com.google.protobuf.AbstractMessageLite.Builder internalMergeFrom(AbstractMessageLite generatedmessagelite) {
				return mergeFrom((com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail) generatedmessagelite);
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail.Builder mergeFrom(CodedInputStream codedinputstream, com.google.protobuf.ExtensionRegistryLite extensionregistrylite) throws InvalidProtocolBufferException {
				com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail userdetail1 = null;
				com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail userdetail = null;
				try {
					userdetail1 = (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail) com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail.PARSER.parsePartialFrom(codedinputstream, extensionregistrylite);
				} catch (InvalidProtocolBufferException invalidprotocolbufferexception) {
					userdetail = (com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail) invalidprotocolbufferexception.getUnfinishedMessage();
					throw invalidprotocolbufferexception;
				} finally {
					if (userdetail != null)
						mergeFrom(userdetail);
				}

				if (userdetail1 != null)
					mergeFrom(userdetail1);
				return this;
			}

			/**
			 * Present strings replace the builder's values, and lists are concatenated. An empty
			 * builder list adopts the other list and marks it shared by clearing bit 4.
			 */
			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail.Builder mergeFrom(com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail userdetail) {
				if (userdetail == com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail.getDefaultInstance())
					return this;
				if (userdetail.hasAccountName()) {
					bitField0_ |= 1;
					accountName_ = userdetail.accountName_;
				}
				if (userdetail.hasProvider()) {
					bitField0_ |= 2;
					provider_ = userdetail.provider_;
				}
				if (!userdetail.dataWrapperContainer_.isEmpty()) {
					if (dataWrapperContainer_.isEmpty()) {
						dataWrapperContainer_ = userdetail.dataWrapperContainer_;
						bitField0_ &= -5;
					} else {
						ensureDataWrapperContainerIsMutable();
						dataWrapperContainer_.addAll(userdetail.dataWrapperContainer_);
					}
				}
				return this;
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail.Builder removeDataWrapperContainer(int i) {
				ensureDataWrapperContainerIsMutable();
				dataWrapperContainer_.remove(i);
				return this;
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail.Builder setAccountName(String value) {
				if (value == null) {
					throw new NullPointerException();
				} else {
					bitField0_ |= 1;
					accountName_ = value;
					return this;
				}
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail.Builder setAccountNameBytes(com.google.protobuf.ByteString bytestring) {
				if (bytestring == null)
					throw new NullPointerException();
				bitField0_ |= 1;
				accountName_ = bytestring;
				return this;
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail.Builder setDataWrapperContainer(int i, com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper.Builder builder) {
				ensureDataWrapperContainerIsMutable();
				dataWrapperContainer_.set(i, builder.build());
				return this;
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail.Builder setDataWrapperContainer(int i, com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper datawrapper) {
				if (datawrapper == null)
					throw new NullPointerException();
				ensureDataWrapperContainerIsMutable();
				dataWrapperContainer_.set(i, datawrapper);
				return this;
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail.Builder setProvider(String value) {
				if (value == null) {
					throw new NullPointerException();
				} else {
					bitField0_ |= 2;
					provider_ = value;
					return this;
				}
			}

			public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail.Builder setProviderBytes(com.google.protobuf.ByteString bytestring) {
				if (bytestring == null)
					throw new NullPointerException();
				bitField0_ |= 2;
				provider_ = bytestring;
				return this;
			}


		}

	}

	/**
	 * Read-only view implemented by both Body and Body.Builder, so code that only reads can accept
	 * either.
	 */
	public static interface BodyOrBuilder extends MessageLiteOrBuilder {

		public abstract Command getCommandContainer(int i);

		public abstract int getCommandContainerCount();

		public abstract List getCommandContainerList();

		public abstract String getUserName();

		public abstract com.google.protobuf.ByteString getUserNameBytes();

		public abstract boolean hasUserName();
	}

	/**
	 * Read-only view implemented by both Command and its builder.
	 */
	public static interface CommandOrBuilder extends MessageLiteOrBuilder {

		public abstract String getCmd();

		public abstract com.google.protobuf.ByteString getCmdBytes();

		public abstract User getCmdUser();

		public abstract boolean hasCmd();

		public abstract boolean hasCmdUser();
	}

	/**
	 * Read-only view implemented by both Data and its builder.
	 */
	public static interface DataOrBuilder extends MessageLiteOrBuilder {

		public abstract long getDataVersion();

		public abstract long getLastModify();

		public abstract String getOperation();

		public abstract com.google.protobuf.ByteString getOperationBytes();

		public abstract ByteString getRealData();

		public abstract String getServerId();

		public abstract com.google.protobuf.ByteString getServerIdBytes();

		public abstract boolean hasDataVersion();

		public abstract boolean hasLastModify();

		public abstract boolean hasOperation();

		public abstract boolean hasRealData();

		public abstract boolean hasServerId();
	}

	/**
	 * Read-only view implemented by both DataWrapper and its builder.
	 */
	public static interface DataWrapperOrBuilder extends MessageLiteOrBuilder {

		public abstract Data getDataChain(int i);

		public abstract int getDataChainCount();

		public abstract List getDataChainList();

		public abstract String getDataType();

		public abstract com.google.protobuf.ByteString getDataTypeBytes();

		public abstract String getStatus();

		public abstract com.google.protobuf.ByteString getStatusBytes();

		public abstract long getVersionLower();

		public abstract long getVersionUpper();

		public abstract boolean hasDataType();

		public abstract boolean hasStatus();

		public abstract boolean hasVersionLower();

		public abstract boolean hasVersionUpper();
	}

	/**
	 * Read-only view implemented by both UserDetail and its builder.
	 */
	public static interface UserDetailOrBuilder extends MessageLiteOrBuilder {

		public abstract String getAccountName();

		public abstract com.google.protobuf.ByteString getAccountNameBytes();

		public abstract DataWrapper getDataWrapperContainer(int i);

		public abstract int getDataWrapperContainerCount();

		public abstract List getDataWrapperContainerList();

		public abstract String getProvider();

		public abstract com.google.protobuf.ByteString getProviderBytes();

		public abstract boolean hasAccountName();

		public abstract boolean hasProvider();
	}

	/**
	 * Read-only view implemented by both User and its builder.
	 */
	public static interface UserOrBuilder extends MessageLiteOrBuilder {

		public abstract User getChildren(int i);

		public abstract int getChildrenCount();

		public abstract List getChildrenList();

		public abstract UserDetail getDetails();

		public abstract boolean hasDetails();
	}

	/**
	 * Parser for Body. AbstractParser supplies parseFrom, parseDelimitedFrom and the completeness
	 * check that throws for an incomplete message. This class adds only the partial parse.
	 */
	static class BodyParser extends AbstractParser<Body> {

		BodyParser() {
		}

		/**
		 * Runs Body's stream constructor. Required fields are not checked at this step.
		 */
		public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body parsePartialFrom(CodedInputStream codedinputstream, com.google.protobuf.ExtensionRegistryLite extensionregistrylite) throws InvalidProtocolBufferException {
			return new com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Body(codedinputstream, extensionregistrylite);
		}
	}

	static class CommandParser extends AbstractParser<Command> {

		CommandParser() {
		}

		/**
		 * Runs Command's stream constructor without checking whether cmd is present.
		 */
		public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command parsePartialFrom(CodedInputStream codedinputstream, com.google.protobuf.ExtensionRegistryLite extensionregistrylite) throws InvalidProtocolBufferException {
			return new com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Command(codedinputstream, extensionregistrylite);
		}
	}

	static class DataWrapperParser extends AbstractParser<DataWrapper> {

		DataWrapperParser() {
		}

		/**
		 * Runs DataWrapper's stream constructor. DataWrapper has no required fields, so the later
		 * completeness check always passes.
		 */
		public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper parsePartialFrom(CodedInputStream codedinputstream, com.google.protobuf.ExtensionRegistryLite extensionregistrylite) throws InvalidProtocolBufferException {
			return new com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.DataWrapper(codedinputstream, extensionregistrylite);
		}
	}

	static class DataParser extends AbstractParser<Data> {

		DataParser() {
		}

		/**
		 * Runs Data's stream constructor. Data has no required fields either.
		 */
		public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.Data parsePartialFrom(CodedInputStream codedinputstream, com.google.protobuf.ExtensionRegistryLite extensionregistrylite) throws InvalidProtocolBufferException {
			return new Data(codedinputstream, extensionregistrylite);
		}
	}

	static class UserParser extends AbstractParser<User> {

		UserParser() {
		}

		/**
		 * Runs User's stream constructor, which also parses child Users through this same parser.
		 */
		public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User parsePartialFrom(CodedInputStream codedinputstream, com.google.protobuf.ExtensionRegistryLite extensionregistrylite) throws InvalidProtocolBufferException {
			return new com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.User(codedinputstream, extensionregistrylite);
		}
	}

	static class UserDetailParser extends AbstractParser<UserDetail> {

		UserDetailParser() {
		}

		/**
		 * Runs UserDetail's stream constructor. AbstractParser's check afterwards requires
		 * accountName.
		 */
		public com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail parsePartialFrom(CodedInputStream codedinputstream, com.google.protobuf.ExtensionRegistryLite extensionregistrylite) throws InvalidProtocolBufferException {
			return new com.evrovan.valdatra.framework.cronus.protolbuf.Cronus.UserDetail(codedinputstream, extensionregistrylite);
		}
	}

	/**
	 * Prevents instances; Cronus only groups the nested types.
	 */
	private Cronus() {
	}

	/**
	 * These messages declare no extensions, so nothing is added to the registry.
	 */
	public static void registerAllExtensions(com.google.protobuf.ExtensionRegistryLite extensionregistrylite) {
	}

}
