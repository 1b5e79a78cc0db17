/*
 * Value object holding a hint's text and title as int values plus a flag for whether a picture is
 * shown. It has field-by-field equality, hashing and a readable string form.
 */
package app.hud;

public final class HintView {
    public final boolean showsPicture;
    public final int text;
    public final int title;

    public HintView(int text, int title, boolean showsPicture) {
        this.text = text;
        this.title = title;
        this.showsPicture = showsPicture;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HintView)) {
            return false;
        }
        HintView hintView = (HintView) obj;
        if (this.text != hintView.text || this.title != hintView.title || this.showsPicture != hintView.showsPicture) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash folds text, then title, then the flag, with multiplier 31. These are the same
        // three fields equals compares, so equal hints always hash alike.
        int result = Integer.hashCode(this.text) * 31;
        result = (Integer.hashCode(this.title) + result) * 31;
        return Boolean.hashCode(this.showsPicture) + result;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("HintView(text=");
        sb.append(this.text);
        sb.append(", title=");
        sb.append(this.title);
        sb.append(", showsPicture=");
        sb.append(this.showsPicture);
        sb.append(")");
        return sb.toString();
    }
}
