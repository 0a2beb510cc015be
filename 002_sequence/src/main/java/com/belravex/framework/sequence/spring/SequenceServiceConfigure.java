/*
 * Declares getting a SequenceService by data source name, and a register call taking a data source
 * name and table name that returns one.
 */
package com.belravex.framework.sequence.spring;

import com.belravex.framework.sequence.SequenceService;

public interface SequenceServiceConfigure {
    SequenceService getSequenceService(String datasourceName);

    SequenceService register(String datasourceName, String tableName);
}
