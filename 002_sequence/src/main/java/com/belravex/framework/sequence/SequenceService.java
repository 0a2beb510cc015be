/*
 * Declares reading a sequence's next or current long value, addressed by data source name, group
 * name, sequence name and app.
 */
package com.belravex.framework.sequence;

/**
 * 序列服务接口
 */
public interface SequenceService {
    long nextval(String dataSourceName, String seqGroupName, String seqName, String app);

    long curval(String dataSourceName, String seqGroupName, String seqName, String app);
}
