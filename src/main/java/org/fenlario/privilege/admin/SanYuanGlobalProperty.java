/*
 * Declares the sanyuan.installed global property, bound to SANYUAN_INSTALLED and defaulting to
 * false.
 */
package org.fenlario.privilege.admin;

import org.fenlario.core.GlobalProperty;
import org.fenlario.core.GlobalPropertyDefinition;

@GlobalPropertyDefinition
public class SanYuanGlobalProperty {
    @GlobalProperty(name = "sanyuan.installed", defaultValue = "false")
    public static boolean SANYUAN_INSTALLED;
}
