package com.lormetec.apt.service.imageloader.view.decode;

/** A reusable byte buffer holding one file's bytes: content[position, position + length). */
class NIODrawableArray {
    private final byte[] content;
    private int position;
    private int length;

    NIODrawableArray(int capacity) {
        content = new byte[capacity];
    }

    byte[] getContent() {
        return content;
    }

    int getCapacity() {
        return content.length;
    }

    int getPosition() {
        return position;
    }

    void setPosition(int position) {
        this.position = position;
    }

    int getLength() {
        return length;
    }

    void setLength(int length) {
        this.length = length;
    }
}
