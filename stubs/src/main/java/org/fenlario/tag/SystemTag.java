// Platform stand-in: a system tag, present or not on a resource.
package org.fenlario.tag;

import org.fenlario.core.db.Q;
import org.fenlario.core.db.SQL;

public class SystemTag {
    private final String tagFormat;

    public SystemTag(String tagFormat) {
        this.tagFormat = tagFormat;
    }

    public String getTagFormat() {
        return tagFormat;
    }

    public boolean hasTag(String resourceUuid) {
        return Q.New(SystemTagVO.class).eq(SystemTagVO_.resourceUuid, resourceUuid).eq(SystemTagVO_.tag, tagFormat).isExists();
    }

    public void delete(String resourceUuid) {
        SQL.New(SystemTagVO.class).eq(SystemTagVO_.resourceUuid, resourceUuid).eq(SystemTagVO_.tag, tagFormat).delete();
    }
}
