/*
 * Prints a snowflake id next to its decoded parts, the current time in SECOND_FORMAT1 and a
 * greeting built from a template that holds one map variable and one function call.
 */
package com.belravex.example;

import com.belravex.id.SnowFlakeIdGenerator;
import com.belravex.message.VariableMessageFormatter;
import com.belravex.time.DateStyle;
import com.belravex.time.FastDate;

import java.util.Map;

/**
 * Example: a snowflake id, a formatted date and a message from a template.
 */
public class BelravexExample {
    public static void main(String[] args) {
        long id = SnowFlakeIdGenerator.newInstance(1, 2).next();
        System.out.println("id " + id + " -> " + SnowFlakeIdGenerator.valueOf(id));
        System.out.println("now " + new FastDate().toString(DateStyle.SECOND_FORMAT1));
        // sysdate() needs no map entry, and DAY_FORMAT1 is a DateStyle name.
        System.out.println(VariableMessageFormatter.format("Hello ${name}, today is ${sysdate(), format=DAY_FORMAT1}.", Map.of("name", "Ann")));
    }
}
