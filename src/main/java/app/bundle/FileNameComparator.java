/*
 * Orders files by name ignoring case, by lowercasing both names and comparing the resulting
 * strings.
 */
package app.bundle;

import java.io.File;
import java.util.Comparator;
import java.util.Locale;

import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Comparator of [File] rows by lowercase name.
 */
public final class FileNameComparator implements Comparator {
    @Override public final int compare(Object o, Object o2) {
        File file = (File) o;
        Intrinsics.checkNotNullExpressionValue(file.getName(), "getName(...)");
        // Locale.ROOT keeps the lowercase mapping the same under every device locale; "B.txt"
        // sorts after "a.txt" here, though a plain comparison would put it first.
        String name = file.getName().toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(name, "toLowerCase(...)");
        File other = (File) o2;
        Intrinsics.checkNotNullExpressionValue(other.getName(), "getName(...)");
        String otherName = other.getName().toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(otherName, "toLowerCase(...)");
        return ComparisonsKt.compareValues(name, otherName);
    }
}
