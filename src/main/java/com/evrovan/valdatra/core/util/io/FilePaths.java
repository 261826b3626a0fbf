package com.evrovan.valdatra.core.util.io;

import android.text.TextUtils;

import java.io.File;

/**
 * 1. 对一个文件路径定界符只有一个
 * 2. 它是根据当前应该所在的平台来提供的一般java.io.File#separator
 */
public final class FilePaths {

    /**
     * Null or empty input gives null. Trailing separators are stripped, but the first character is
     * always kept: "/" stays "/", "//" becomes "/", and "a//" becomes "a".
     */
    private static String trimTrailingSeparators(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        int i = 0, j = path.length() - 1;

        for (; j >= i + 1; j--) {
            if (path.charAt(j) != File.separatorChar) {
                break;
            }
        }

        if (j != path.length() - 1) {
            return path.substring(i, j + 1);
        }
        return path;
    }

    /**
     * Unlike the trailing trim, empty input comes back unchanged. Input made only of separators
     * gives null: "//a" gives "a", and "//" gives null.
     */
    private static String trimLeadingSeparators(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        int i = 0, j = path.length() - 1;

        for (; i <= j; i++) {
            if (path.charAt(i) != File.separatorChar) {
                break;
            }
        }
        if (i == 0) {
            return path;
        }
        return i > j ? null : path.substring(i);
    }

    private String path;

    private FilePaths(String path) {
        this.path = trimTrailingSeparators(path);
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(path);
    }

    public String getPath() {
        return path;
    }

    /**
     * If either side is empty, the other operand is returned as-is. Otherwise the two are joined
     * with exactly one separator: "a/" resolved with "/b" gives "a/b".
     */
    public FilePaths resolve(FilePaths fp) {
        if (isEmpty()) {
            return fp;
        }
        if (fp == null || fp.isEmpty()) {
            return this;
        }
        // A path made only of separators trims to empty here, so this path is returned unchanged.
        fp = new FilePaths(trimLeadingSeparators(fp.getPath()));

        if (fp.isEmpty()) {
            return this;
        }
        return new FilePaths(String.format("%s%c%s", path, File.separatorChar,
                fp.path));
    }

    public FilePaths resolve(String path) {
        return resolve(new FilePaths(path));
    }

    public static FilePaths join(String path1, String path2) {
        FilePaths fp1 = new FilePaths(path1);

        return fp1.resolve(path2);
    }

    public static String joinPath(String path1, String path2) {
        return join(path1, path2).getPath();
    }
}
