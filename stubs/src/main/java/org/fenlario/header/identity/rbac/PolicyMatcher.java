// Platform stand-in: matches an API name pattern against a dotted class name (* one part, ** any parts).
package org.fenlario.header.identity.rbac;

import org.springframework.util.AntPathMatcher;

public class PolicyMatcher {
    private final AntPathMatcher matcher = new AntPathMatcher(".");

    public boolean match(String pattern, String name) {
        return matcher.match(pattern, name);
    }
}
