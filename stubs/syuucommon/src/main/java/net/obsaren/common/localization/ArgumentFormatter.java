// Replaces SyuuCommon's ArgumentFormatter, written from its callers.
package net.obsaren.common.localization;

/** Fills a message's placeholders from the arguments; each locale has one. */
public abstract class ArgumentFormatter {

    public abstract String format(String message, Object... args);
}
