// Replaces SyuuCommon's LocalizedText, written from its callers.
package net.obsaren.common.localization;

public class LocalizedText {

    private final String text;

    public LocalizedText(String text) {
        this.text = text;
    }

    /** The text as loaded (colour codes translated), before any argument is filled in. */
    public String getText() {
        return text;
    }
}
