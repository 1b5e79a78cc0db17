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
        // Locale.ROOT keeps the lowercasing independent of the device language, so the order never
        // changes with the locale setting.
        String strToLowerCase = file.getName().toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(strToLowerCase, "toLowerCase(...)");
        File file2 = (File) o2;
        Intrinsics.checkNotNullExpressionValue(file2.getName(), "getName(...)");
        String strToLowerCase2 = file2.getName().toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(strToLowerCase2, "toLowerCase(...)");
        return ComparisonsKt.compareValues(strToLowerCase, strToLowerCase2);
    }
}
