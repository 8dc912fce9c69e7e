// Platform stand-in: holds the checkers that every API call passes before the interceptors.
package org.fenlario.iam2.rbac;

import java.util.ArrayList;
import java.util.List;

import org.fenlario.identity.APIRequestChecker;

public class IAM2AuthorizationBackend {
    public static final List<APIRequestChecker> preApiRequestCheckers = new ArrayList<>();

    public static void installPreApiRequestChecker(APIRequestChecker checker) {
        preApiRequestCheckers.add(checker);
    }
}
