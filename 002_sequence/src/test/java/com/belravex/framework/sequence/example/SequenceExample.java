/*
 * Starts a Spring context holding an H2 in-memory data source and the sequence configurer. It
 * registers a service on table sys_sequence, then prints three nextval results and the curval of
 * one sequence.
 */
package com.belravex.framework.sequence.example;

import com.belravex.framework.sequence.SequenceService;
import com.belravex.framework.sequence.spring.SequenceServiceConfigure;
import com.belravex.framework.sequence.spring.SpringSequenceServiceConfigure;
import org.h2.jdbcx.JdbcDataSource;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import javax.sql.DataSource;

/**
 * Example: sequences on an H2 in-memory database, registered through a Spring context.
 */
public class SequenceExample {

    @Configuration
    public static class Config {
        @Bean
        public DataSource orders() {
            JdbcDataSource dataSource = new JdbcDataSource();
            // DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, and each
            // service call opens its own connection. INIT runs the schema script on every
            // connection.
            dataSource.setURL("jdbc:h2:mem:orders;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:sequence-schema.sql'");
            return dataSource;
        }

        @Bean
        public SequenceServiceConfigure sequenceServiceConfigure() {
            return new SpringSequenceServiceConfigure();
        }
    }

    public static void main(String[] args) {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Config.class)) {
            // orders is the bean name, taken from the name of the DataSource method above.
            SequenceService sequences = context.getBean(SequenceServiceConfigure.class).register("orders", "sys_sequence");
            for (int i = 0; i < 3; i++) {
                // On a fresh database this prints 1, 2 and 3.
                System.out.println("nextval " + sequences.nextval("orders", "shop", "order_no", "example"));
            }
            System.out.println("curval " + sequences.curval("orders", "shop", "order_no", "example"));
        }
    }
}
