// Platform stand-in: creates system tags.
package org.fenlario.tag;

import org.fenlario.core.Platform;
import org.fenlario.core.db.DatabaseFacade;
import org.springframework.beans.factory.annotation.Autowired;

public class TagManager {
    @Autowired
    private DatabaseFacade dbf;

    public void createInherentSystemTag(String resourceUuid, String tag, String resourceType) {
        dbf.persist(new SystemTagVO(Platform.getUuid(), resourceUuid, resourceType, tag));
    }
}
