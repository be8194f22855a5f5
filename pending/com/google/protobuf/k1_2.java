package com.google.protobuf;

import java.io.IOException;

/**
 * Merges the fields read from a wire input into a builder.
 *
 * @param <T> The built field set type
 * @param <B> The builder type
 */
abstract class k1_2<T, B> {
  /**
   * Maximum group nesting depth. Reaching it while parsing throws instead of recursing deeper.
   */
  private static volatile int a = 100;

  /**
   * Build the mutable field set for a nested group in a message.
   */
  abstract B n();

  abstract B f(Object message);

  abstract void o(Object message, B builder);

  abstract void j(Object message);

  abstract T k(T first, T second);

  /**
   * Build the immutable field set from the mutable builder.
   */
  abstract T r(B builder);

  abstract T g(Object message);

  abstract void p(Object message, T fields);

  abstract boolean q(c1_2 input);

  abstract int h(T value);

  abstract int i(T value);

  abstract void s(T value, Writer writer) throws IOException;

  abstract void t(T value, Writer writer) throws IOException;

  abstract void e(B builder, int fieldNumber, long value);

  abstract void a(B builder, int fieldNumber, int value);

  abstract void b(B builder, int fieldNumber, long value);

  abstract void d(B builder, int fieldNumber, ByteString value);

  abstract void c(B builder, int fieldNumber, T subFieldSet);

  /**
   * Reads fields into the builder until the input ends or an end-group tag is reached.
   */
  private final void l(B unknownFields, c1_2 reader, int endGroup) throws IOException {
    for (; ; ) {
      if (reader.w() == Integer.MAX_VALUE || !m(unknownFields, reader, endGroup)) {
        return;
      }
    }
  }

  /**
   * Reads one field into the builder; returns false on an end-group tag.
   */
  final boolean m(B unknownFields, c1_2 input, int endGroup) throws IOException {
    final int tag = input.a();
    final int fieldNumber = WireFormat.a(tag);
    // Cases follow the protobuf wire types: 0 varint, 1 fixed64, 2 length-delimited, 3 start
    // group, 4 end group, 5 fixed32.
    switch (WireFormat.b(tag)) {
      case 0:
        e(unknownFields, fieldNumber, input.G());
        return true;
      case 1:
        b(unknownFields, fieldNumber, input.d());
        return true;
      case 2:
        d(unknownFields, fieldNumber, input.z());
        return true;
      case 3: {
        final B subFieldSet = n();
        final int endTag = WireFormat.c(fieldNumber, 4);
        // endGroup counts nesting depth. Each level increments its own copy, so with the limit at 100 the
        // hundredth nested group throws.
        if (++endGroup >= a) {
          throw InvalidProtocolBufferException.recursionLimitExceeded();
        }
        l(subFieldSet, input, endGroup);
        // The group must close with an end tag carrying its own field number, or the input is
        // rejected.
        if (endTag != input.a()) {
          throw InvalidProtocolBufferException.invalidEndTag();
        }
        c(unknownFields, fieldNumber, r(subFieldSet));
        return true;
      }
      case 4:
        // The tag is already consumed. Returning false ends the reading loop.
        return false;
      case 5:
        a(unknownFields, fieldNumber, input.h());
        return true;
      default:
        throw InvalidProtocolBufferException.invalidWireType();
    }
  }
}
