// Platform stand-in: the IAM2 system tags.
package org.fenlario.iam2;

import org.fenlario.tag.SystemTag;

public class IAM2SystemTags {
    public static SystemTag IAM2_VIRTUAL_ID_PASSWORD_NOT_CHANGED = new SystemTag("passwordNotChanged");
}
