// Replaces SyuuCommon's @SimpleCommand, written from its callers.
package net.obsaren.common.command.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a public method (Player or CommandSender, String[]) as the command /name. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SimpleCommand {

    String name();

    /** Non-op players are refused. */
    boolean requireop() default false;

    String[] allias() default {};
}
