/*
 * Registers a service through the example configuration and checks three things: each nextval is
 * seen by curval, sequences with different names count separately, and reading a sequence that was
 * never raised fails.
 */
package com.belravex.framework.sequence.spring;

import com.belravex.framework.sequence.SequenceService;
import com.belravex.framework.sequence.example.SequenceExample;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import static org.junit.jupiter.api.Assertions.*;

class SpringSequenceServiceConfigureTest {

    @Test
    void countsEachSequenceInTheDatabase() {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(SequenceExample.Config.class)) {
            SequenceServiceConfigure configure = context.getBean(SequenceServiceConfigure.class);
            SequenceService sequences = configure.register("orders", "sys_sequence");
            // register caches the same instance that getSequenceService hands back.
            assertSame(sequences, configure.getSequenceService("orders"));
            for (long i = 1; i <= 3; i++) {
                assertEquals(i, sequences.nextval("orders", "shop", "test_a", "test"));
                assertEquals(i, sequences.curval("orders", "shop", "test_a", "test"));
            }
            // test_b starts at 1 and leaves test_a at 3.
            assertEquals(1, sequences.nextval("orders", "shop", "test_b", "test"));
            assertEquals(3, sequences.curval("orders", "shop", "test_a", "test"));
            // curval creates no row, so an unknown sequence throws.
            assertThrows(IllegalStateException.class, () -> sequences.curval("orders", "shop", "unknown", "test"));
        }
    }
}
