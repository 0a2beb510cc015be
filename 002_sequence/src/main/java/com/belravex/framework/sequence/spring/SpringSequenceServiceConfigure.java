/*
 * Builds table-backed sequence services from DataSource beans looked up by name in the Spring
 * context and caches each one under that name for getSequenceService. The context must be injected
 * before register is called.
 */
package com.belravex.framework.sequence.spring;

import com.belravex.framework.sequence.JdbcSequenceService;
import com.belravex.framework.sequence.SequenceService;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

import javax.sql.DataSource;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 序列服务配置: keeps one sequence service per data source bean of the application context.
 */
public class SpringSequenceServiceConfigure implements SequenceServiceConfigure, ApplicationContextAware {
    private final Map<String, SequenceService> sequenceServices = new ConcurrentHashMap<>();
    private ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    @Override
    public SequenceService getSequenceService(String datasourceName) {
        // Returns null for a name that was never registered.
        return sequenceServices.get(datasourceName);
    }

    /**
     * Makes a table-backed sequence service on the DataSource bean named datasourceName.
     */
    @Override
    public SequenceService register(String datasourceName, String tableName) {
        JdbcSequenceService sequenceService = new JdbcSequenceService(tableName);
        // An unknown bean name, or a bean that is not a DataSource, fails here before anything is
        // cached.
        sequenceService.setDataSource(applicationContext.getBean(datasourceName, DataSource.class));
        // Registering the same name again replaces the cached service with a new one.
        sequenceServices.put(datasourceName, sequenceService);
        return sequenceService;
    }
}
