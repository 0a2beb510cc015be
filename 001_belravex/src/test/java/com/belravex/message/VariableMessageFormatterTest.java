/*
 * Exercises the template formatter on placeholders with type and format options, the flag
 * overloads, escapes, lone delimiter characters, custom delimiters, built-in functions, a
 * classpath template and the tokens returned by parse.
 */
package com.belravex.message;

import com.belravex.time.FastDate;
import org.junit.jupiter.api.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.*;

class VariableMessageFormatterTest {

    @Test
    void formatsVariables() {
        Map<String, Object> args = new HashMap<>();
        args.put("name", "Ann");
        args.put("count", 42);
        args.put("day", "2024-02-29 16:04:05");
        args.put("when", new FastDate(2024, 2, 29, 16, 4, 5, 0, TimeZone.getDefault()).toDate());
        // L6 pads Ann to six characters on the right and R6 on the left, format 4 right-aligns 42
        // in four places, and the DATE string is parsed and then reformatted.
        assertEquals("[Ann   ][   Ann][  42][2024-02-29][2024年02月29日 16时04分05秒]",
                VariableMessageFormatter.format("[${name, format=L6}][${name, format=R6}][${count, type=INTEGER, format=4}]"
                        + "[${day, type=DATE, format=DAY_FORMAT1}][${when, type=DATE, format=CHINESE_FORMAT1}]", args));
        // With these flags the string value comes out in single quotes.
        assertEquals("name='Ann'", VariableMessageFormatter.format("name=${name}", true, false, true, args));
        assertThrows(NullPointerException.class, () -> VariableMessageFormatter.format("${missing}", true, true, false, args));
        // 29.02.2024 fits no DateStyle pattern, so the DATE conversion refuses it.
        assertThrows(IllegalArgumentException.class, () -> VariableMessageFormatter.format("${day, type=DATE}", Map.of("day", "29.02.2024")));
    }

    @Test
    void keepsLoneDelimiterCharsEscapesAndDelimitersApart() {
        Map<String, Object> args = Map.of("name", "Ann", "x}y", "V");
        // A $ with no { after it stays literal, and in $${name} only the second $ opens the
        // placeholder.
        assertEquals("Cost $5 for Ann", VariableMessageFormatter.format("Cost $5 for ${name}", args));
        assertEquals("$Ann 5$", VariableMessageFormatter.format("$${name} 5$", args));
        // A backslash escapes the opening delimiter outside a name and the closing brace inside
        // one, so the key on the next line is x}y.
        assertEquals("${a} Ann", VariableMessageFormatter.format("\\${a} ${name}", args));
        assertEquals("<V>", VariableMessageFormatter.format("<${x\\}y}>", args));
        assertEquals("#{name}", VariableMessageFormatter.format("#{name}", args));
        // #{ acts as a delimiter only in the overload that is given it.
        assertEquals("Ann", VariableMessageFormatter.format("#{name}", true, false, "#{", "}", false, args));
    }

    @Test
    void formatsFunctions() {
        String text = VariableMessageFormatter.format("${uuid()}|${random(), format=6}|${sysdate()}");
        // Only shapes are checked: a lowercase UUID, six digits, and sysdate() in yyyy/MM/dd
        // HH:mm:ss.
        assertTrue(text.matches("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}\\|\\d{6}\\|\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"), text);
    }

    @Test
    void rendersClasspathTemplate() throws Exception {
        String text = VariableMessageFormatter.render("classpath*:com.belravex.message/mail.txt", true, true, "#{", "}",
                Map.of("name", "Ann", "code", 7));
        // The template is found on the classpath from a package-style path, and 7 comes out four
        // characters wide.
        assertEquals("Dear Ann,\nyour code is    7.\n", text);
    }

    @Test
    void parsesTokensWithOtherDelimiters() {
        VariableMessageFormatter.Expression expression = VariableMessageFormatter.parse("Hi <<name>>, <<n, type=INTEGER>>!", false, "<<", ">>");
        List<String> tokens = Stream.of(expression.getTokens())
                .map(t -> t.getTokenType() + ":" + (t.getTokenType() == VariableMessageFormatter.TokenType.TEXT ? t.getFormat() : t.getTokenName() + "/" + t.getJdbcType()))
                .collect(Collectors.toList());
        // Text between placeholders becomes TEXT tokens that keep the literal, and a variable with
        // no type defaults to VARCHAR.
        assertEquals(List.of("TEXT:Hi ", "VARIABLE:name/VARCHAR", "TEXT:, ", "VARIABLE:n/INTEGER", "TEXT:!"), tokens);
    }
}
