/*
 * Checks that a generator for data center 3 and machine 17 gives strictly rising ids that decode
 * back to those parts, and that ids out of range are refused.
 */
package com.belravex.id;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class SnowFlakeIdGeneratorTest {

    @Test
    void idsRiseAndDecodeBack() {
        SnowFlakeIdGenerator generator = SnowFlakeIdGenerator.newInstance(3, 17);
        long previous = generator.next();
        for (int i = 0; i < 5000; i++) {
            long id = generator.next();
            assertTrue(id > previous);
            previous = id;
        }
        SnowFlakeIdGenerator.Id id = SnowFlakeIdGenerator.valueOf(previous);
        assertEquals(3, id.getDataCenterId());
        assertEquals(17, id.getMachineId());
        // The low 12 bits hold the sequence (4095 is 2^12 - 1) and the timestamp starts at bit 22,
        // so the 10 bits between them carry the data center and machine ids.
        assertEquals(previous & 4095, id.getSequence());
        assertEquals(previous >> 22, id.getTimestamp());
    }

    @Test
    void idsOutOfRangeAreRefused() {
        assertThrows(IllegalArgumentException.class, () -> SnowFlakeIdGenerator.newInstance(32, 0));
        assertThrows(IllegalArgumentException.class, () -> SnowFlakeIdGenerator.newInstance(0, -1));
    }
}
