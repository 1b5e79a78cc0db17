/*
 * An immutable text holder whose toString returns the text itself, so it prints as is.
 */
package usb;

/** A finished report, or the end of one USB link run, as text. */
public final class LinkResult {
    public final String text;

    public LinkResult(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
