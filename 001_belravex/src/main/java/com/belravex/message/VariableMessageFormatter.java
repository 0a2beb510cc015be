/*
 * Expands placeholders in a template string, by default written as ${...}, into argument values,
 * padded values, dates and the results of built-in functions such as uuid() or random(). The
 * format and render entry points fill an ExpressionContext and hand it to ExpressionHelper.eval.
 * eval copies its switches into a Setting and gets a parsed Expression, either from a shared weak
 * cache or by parsing afresh. Parsing runs every character through one TokenMatcher. Runs of plain
 * text become TextToken objects, and each completed placeholder body becomes a typed token through
 * getToken. Evaluation asks value for each token in order and joins the strings; render first
 * reads the template from a classpath resource.
 */
package com.belravex.message;

import com.belravex.time.DateStyle;
import com.belravex.utils.DateUtils;
import com.belravex.utils.StringUtils;
import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.Getter;
import lombok.ToString;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * 可变消息格式化器
 */
public class VariableMessageFormatter {

    /**
     * 风格1的变量开始分隔符
     */
    public static final String DELIMITER_PLACEHOLDER_BEGIN_STYLE1 = "${";
    /**
     * 风格1的变量结束分隔符
     */
    public static final String DELIMITER_PLACEHOLDER_END_STYLE1 = "}";

    /**
     * Parsed form of one template: the source text plus its tokens in output order. tokens starts
     * as an empty array, and setTokens copies the given list into a new array, so later changes to
     * that list do not reach the expression.
     */
    @Getter
    @ToString
    public static class Expression {
        final String expression;//表达式
        Token[] tokens;

        public Expression(String expression) {
            tokens = new Token[0];
            this.expression = expression;
        }

        public void setTokens(List<Token> tokens) {
            this.tokens = tokens.toArray(new Token[tokens.size()]);
        }
    }

    /**
     * Per-call input of eval: the template, the argument map and the switches that become a
     * Setting. args is created empty with each instance and is filled through putArg or, in the
     * format and render methods, by putAll.
     */
    @Data
    @AllArgsConstructor(access = AccessLevel.PACKAGE)
    @ToString
    @Builder
    public static class ExpressionContext {
        String expression;
        final Map<String, Object> args = new HashMap<String, Object>();
        //是否启用缓存
        boolean useCache = true;
        //不存在变量是否报错
        boolean notExistsVarError = false;
        //变量中参数开始分隔符
        String delimiterPlaceholderBegin;
        //变量中参数结束分隔符
        String delimiterPlaceholderEnd;
        //当为VARCHAR时，是否添加单引号
        boolean varcharSingleQuotes = false;

        /**
         * Returns this so several arguments can be chained; a repeated name replaces the earlier
         * value, as in any HashMap.
         */
        public ExpressionContext putArg(String name, Object value) {
            this.args.put(name, value);
            return this;
        }
    }

    /**
     * Fixed-size character store that TokenMatcher uses to hold delimiter, body and end characters
     * while a placeholder is being matched.
     */
    static class CharBuffer {
        char[] buffer = new char[255];
        /**
         * Index of the last stored character, -1 when empty, so the stored length is bufferIndex +
         * 1.
         */
        int bufferIndex = -1;

        public CharBuffer append(char c) {
            if (bufferIndex + 1 > 255) {
                throw new StackOverflowError();
            }
            buffer[++bufferIndex] = c;
            return this;
        }

        public CharBuffer append(char[] chars) {
            for (char c : chars) {
                append(c);
            }
            return this;
        }

        /**
         * Allocates a fresh array as well as resetting the index; arrays handed out by
         * getCharArray are copies, so they are not affected either way.
         */
        public CharBuffer clear() {
            bufferIndex = -1;
            this.buffer = new char[255];
            return this;
        }

        /**
         * Copies exactly bufferIndex + 1 characters; after clear this is an empty array, which
         * getTokenAsString turns into an empty string.
         */
        public char[] getCharArray() {
            char[] chars = new char[bufferIndex + 1];
            System.arraycopy(buffer, 0, chars, 0, bufferIndex + 1);
            return chars;
        }

        public String getTokenAsString() {
            return new String(getCharArray());
        }
    }

    /**
     * 令牌匹配器
     */
    static class TokenMatcher {
        /**
         * Result codes of match. BEGIN_CHAR_MATCH and END_CHAR_MATCH mean part of a
         * multi-character delimiter has been seen, and BEGIN_MATCH and END_MATCH mean the whole
         * delimiter. VALUE_MATCH is plain text outside a placeholder, TOKEN_MATCH is a character
         * added to the body, and NOT_MATCH is returned for a consumed escape character.
         */
        public static final int ILLEGAL = -1;
        public static final int NOT_MATCH = 0;
        public static final int BEGIN_CHAR_MATCH = 1;
        public static final int BEGIN_MATCH = 2;
        public static final int END_CHAR_MATCH = 3;
        public static final int END_MATCH = 4;
        public static final int VALUE_MATCH = 5;
        public static final int TOKEN_MATCH = 6;
        char escapeChar = '\\';
        final int beginCharsLength;
        final int endCharsLength;
        final char[] beginChars;
        final char[] endChars;
        /**
         * Position of the last matched character inside beginChars or endChars, -1 before the
         * first; match reads index + 1 as the next expected character.
         */
        int beginIndex = -1;
        int endIndex = -1;
        boolean escape = false;
        /**
         * matchPartBegin and matchPartEnd mark a partly matched delimiter. matchBegin is set once
         * the whole begin delimiter is seen, and matchEnd once the end delimiter follows; both
         * stay set until the next call to match.
         */
        boolean matchBegin = false;
        boolean matchPartBegin = false;
        boolean matchEnd = false;
        boolean matchPartEnd = false;
        /**
         * beginBuffer holds characters of a possible begin delimiter, valueBuffer the placeholder
         * body, and endBuffer characters of a possible end delimiter that may still turn out to be
         * body text.
         */
        final CharBuffer beginBuffer = new CharBuffer();
        final CharBuffer valueBuffer = new CharBuffer();
        final CharBuffer endBuffer = new CharBuffer();
        /**
         * Held-back characters of a begin delimiter that broke; the parser takes them as static
         * text before the current character.
         */
        final StringBuilder releasedText = new StringBuilder();

        /**
         * match indexes beginChars[0] and endChars[0] without a length check, so both delimiters
         * need at least one character.
         */
        public TokenMatcher(char[] beginChars, char[] endChars) {
            this.beginChars = beginChars;
            this.endChars = endChars;
            this.beginCharsLength = beginChars.length;
            this.endCharsLength = endChars.length;
        }

        /**
         * @param c
         * @return -1非法状态，其余为匹配结果常量
         */
        public int match(char c) {
            // A placeholder completed on the previous call, and the parser has already read its
            // body through isFound and getValueAsString, so all state is dropped before this
            // character is looked at.
            if (matchBegin && matchEnd) {
                matchBegin = false;
                matchEnd = false;
                beginBuffer.clear();
                valueBuffer.clear();
                endBuffer.clear();
            }
            // The escape character itself is never stored. Outside a placeholder the character
            // after it is reported as VALUE_MATCH, so the parser copies it into the static text. For
            // example, "\${a}" renders as "${a}" with no substitution. Inside a placeholder it
            // belongs to the body.
            if (!escape && c == escapeChar) {
                escape = true;
                return NOT_MATCH;
            }
            if (escape) {
                escape = false;
                // For example, with "}" as the end delimiter, "${a\}b}" yields the body a}b.
                if (matchBegin) {
                    valueBuffer.append(c);
                    return TOKEN_MATCH;
                }
                return VALUE_MATCH;
            }
            // Outside a placeholder. With "${", a '$' gives BEGIN_CHAR_MATCH and a following '{'
            // gives BEGIN_MATCH; any other first character is plain text.
            if (!matchBegin) {
                beginBuffer.append(c);
                char nextBeginChar = beginChars[beginIndex + 1];
                if (c == nextBeginChar) {
                    beginIndex++;
                    // Completes when the character just matched is the last one of the delimiter.
                    // The next branch covers a one-character delimiter, which completes on its
                    // first character without passing through the partial state.
                    if(matchPartBegin && beginIndex + 1==beginCharsLength){
                        matchBegin = true;
                        this.matchPartBegin = false;
                        beginIndex = -1;
                        endIndex = -1;
                        return BEGIN_MATCH;
                    }else if(beginCharsLength==1){
                        matchBegin = true;
                        this.matchPartBegin = false;
                        beginIndex = -1;
                        endIndex = -1;
                        return BEGIN_MATCH;
                    }else{
                        matchPartBegin = true;
                        return BEGIN_CHAR_MATCH;
                    }
                } else if (matchPartBegin) {
                    // A partly matched begin delimiter broke: the held-back characters are static
                    // text, and the match starts again at c, which may itself begin a delimiter (as
                    // in "$${name}").
                    releasedText.append(beginBuffer.getCharArray(), 0, beginIndex + 1);
                    beginBuffer.clear();
                    beginIndex = -1;
                    matchPartBegin = false;
                    return match(c);
                } else {
                    beginBuffer.clear();
                    return VALUE_MATCH;
                }
            } else if (matchBegin || matchPartEnd) {
                char nextEndChar = endChars[endIndex + 1];
                if (c == nextEndChar) {
                    endIndex++;
                    endBuffer.append(c);
                    // Same completion rule as for the begin delimiter. With "}" as the end,
                    // "${ab}" gives TOKEN_MATCH for 'a' and 'b' and END_MATCH for '}', leaving
                    // "ab" in valueBuffer.
                    if(matchPartEnd && endIndex + 1==endCharsLength){
                        matchEnd = true;
                        this.matchPartEnd = false;
                        beginIndex = -1;
                        endIndex = -1;
                        return END_MATCH;
                    }else if(endCharsLength==1){
                        matchEnd = true;
                        this.matchPartEnd = false;
                        beginIndex = -1;
                        endIndex = -1;
                        return END_MATCH;
                    } else {
                        matchPartEnd = true;
                        return END_CHAR_MATCH;
                    }
                } else {
                    // End characters held back as a possible partial end delimiter are moved into
                    // the value when the match breaks, and the end is matched again from c. This
                    // way no body character is lost before the current character is appended.
                    valueBuffer.append(endBuffer.getCharArray());
                    endBuffer.clear();
                    if (matchPartEnd) {
                        endIndex = -1;
                        matchPartEnd = false;
                        return match(c);
                    }
                    // With no partial end pending, c is plain body text.
                    valueBuffer.append(c);
                    return TOKEN_MATCH;
                }
            }else {
                return ILLEGAL;
            }
        }

        /**
         * 是分隔符匹配操作的结果
         * @param i
         * @return
         */
        public boolean isDelimiterMatch(int i){
            return i==BEGIN_MATCH || i==BEGIN_CHAR_MATCH || i==END_CHAR_MATCH|| i==END_MATCH;
        }

        /**
         * 是纯值匹配操作的结果
         * @param i
         * @return
         */
        public boolean isValueMatch(int i){
            return i==VALUE_MATCH;
        }

        /**
         * 是令牌值操作的结果
         * @param i
         * @return
         */
        public boolean isTokenMatch(int i){
            return i==TOKEN_MATCH;
        }
        public char[] getValue() {
            return valueBuffer.getCharArray();
        }

        public String getValueAsString() {
            return valueBuffer.getTokenAsString();
        }

        /**
         * True from the END_MATCH result until the next call to match, so the parser sees each
         * finished placeholder on exactly one character.
         */
        boolean isFound() {
            return matchBegin && matchEnd;
        }

        /**
         * Resets the indexes and the four state flags only; the three buffers, releasedText and
         * the escape flag keep their contents.
         */
        public void clear(){
            this.beginIndex = -1;
            this.endIndex = -1;
            this.matchBegin = false;
            this.matchPartBegin = false;
            this.matchEnd = false;
            this.matchPartEnd = false;
        }

    }

    /**
     * 表达式助手
     */
    public static class ExpressionHelper {
        /**
         * 表达式缓存, synchronized on itself, which is also the lock of getExpression
         */
        final static Map<String, Expression> CACHE = Collections.synchronizedMap(new WeakHashMap<String, Expression>());

        /**
         * The cache is keyed by the delimiter pair and the template text, so a text parsed with
         * one delimiter pair is not returned for another.
         */
        static Expression getExpression(String exp, Setting setting) {
            // The '\0' separators keep different delimiter splits apart: begin "a" with end "bc"
            // and begin "ab" with end "c" give different keys for the same text.
            String key = setting.delimiterPlaceholderBegin + '\0' + setting.delimiterPlaceholderEnd + '\0' + exp;
            Expression expression = null;
            // Without caching, a fresh parse is made; because it is non-null, it skips the block
            // below and nothing is stored.
            if (setting.useCache) {
                expression = CACHE.get(key);
            }else{
                expression = parse0(exp, setting);
            }
            // A miss is checked again under the cache lock, so threads that miss together parse
            // the text once and share the stored Expression. Entries sit under weak keys, so the
            // garbage collector may remove one once its key string is no longer strongly
            // referenced, and a later call then parses again.
            if (expression == null) {
                synchronized (CACHE) {
                    Expression cachedExpression = CACHE.get(key);
                    if (cachedExpression == null) {
                        expression = parse0(exp, setting);
                        CACHE.put(key, expression);
                    } else {
                        expression = cachedExpression;
                    }
                }
            }
            return expression;
        }

        /**
         * Makes a single left-to-right pass with a new TokenMatcher. Plain characters collect in
         * staticText, which is emitted as a TextToken just before each completed placeholder, and
         * each placeholder body goes through getToken. For "a${b}c" with the default delimiters,
         * the tokens are the text "a", the variable b and the text "c".
         */
        static Expression parse0(String exp, Setting setting) {
            Expression expression = new Expression(exp);
            List<Token> list = new ArrayList<>();
            TokenMatcher matcher = new TokenMatcher(setting.delimiterPlaceholderBegin.toCharArray(), setting.delimiterPlaceholderEnd.toCharArray());
            char[] chars = exp.toCharArray();
            StringBuilder staticText = new StringBuilder(1024);
            for (int i = 0; i < chars.length; i++) {
                char c = chars[i];
                int result = matcher.match(c);
                // Released characters go in before c is handled, which keeps their order: in
                // "$${x}" the first '$' is released while the second starts the delimiter, so the
                // text before the variable is "$".
                staticText.append(matcher.releasedText);
                matcher.releasedText.setLength(0);
                // Only VALUE_MATCH characters, after the held-back characters of a broken begin
                // delimiter, become static text. Delimiter characters and
                // placeholder body characters stay inside the matcher until the placeholder
                // completes.
                if(matcher.isValueMatch(result)){
                    staticText.append(c);
                }else if (matcher.isFound()) {
                    // Two adjacent placeholders therefore produce no empty text token between
                    // them.
                    if (staticText.length() > 0) {
                        list.add(TextToken.builder().length(staticText.length()).format(staticText.toString()).build());
                    }
                    staticText.delete(0, staticText.length());
                    // A body that getToken rejects throws out of the whole parse, so nothing is
                    // cached for that text.
                    list.add(getToken(matcher.getValueAsString()));
                }
            }
            // Text after the last placeholder is flushed here, with the characters of a begin
            // delimiter cut off by the end. A begin delimiter that is never closed produces no
            // token at all.
            if (matcher.matchPartBegin) {
                staticText.append(matcher.beginBuffer.getCharArray());
            }
            if (staticText.length() > 0) {
                list.add(TextToken.builder().length(staticText.length()).format(staticText.toString()).build());
            }
            expression.setTokens(list);
            return expression;
        }

        /**
         * Public entry that follows the cache rules of getExpression.
         */
        public static Expression parse(String exp, Setting setting) {
            return getExpression(exp, setting);
        }

        /**
         * 计算表达式
         *
         * @param ctx
         * @return
         */
        public static String eval(ExpressionContext ctx) {
            String exp = ctx.getExpression();
            StringBuilder expBuilder = new StringBuilder();
            // Arguments follow Setting's field order: useCache, notExistsVarError, begin
            // delimiter, end delimiter, varcharSingleQuotes. Only useCache and the delimiters
            // affect parsing; value reads the other two switches from ctx again.
            Setting setting = new Setting(
                    ctx.isUseCache(),
                    ctx.isNotExistsVarError(),
                    ctx.getDelimiterPlaceholderBegin(),
                    ctx.getDelimiterPlaceholderEnd(),
                    ctx.isVarcharSingleQuotes());
            Expression expression = parse(exp, setting);
            // Tokens are evaluated on every call, so function tokens such as uuid() or sysdate()
            // yield fresh values even when the Expression comes from the cache.
            for (Token token : expression.tokens) {
                expBuilder.append(value(token, ctx));
            }
            return expBuilder.toString();
        }

        /**
         * 获取令牌的值
         *
         * @param token
         * @param ctx
         * @return
         */
        public static String value(Token token, ExpressionContext ctx) {
            // Function tokens are matched by class and by name, ignoring case. Variable tokens
            // look up args by tokenName, and text tokens return their stored text. A token that
            // fits none of the branches ends in the RuntimeException at the bottom.
            if (token.isFunction()) {
                if (token instanceof DateToken) {
                    if (token.getTokenName().equalsIgnoreCase("sysdate()")) {
                        // sysdate() formats the current time with the token's pattern and passes
                        // the result to StringUtils.fill with a space fill character, the token
                        // length and whether the alignment is 'L'.
                        return StringUtils.fill(DateUtils.formatJavaDate2String(new Date(), DateStyle.of(token.getFormat(), false)), token.getAlign() == 'L', ' ', token.getLength());
                    }
                } else if (token instanceof TimestampToken) {
                    if (token.getTokenName().equalsIgnoreCase("currentTimestamp()")) {
                        // currentTimestamp() uses the fixed pattern of TimestampToken and is not
                        // passed through fill.
                        return DateUtils.formatJavaDate2String(new Date(), DateStyle.of(token.getFormat(), false));
                    }
                } else if (token instanceof UuidToken) {
                    if (token.getTokenName().equalsIgnoreCase("uuid()")) {
                        return UUID.randomUUID().toString();
                    }
                } else if (token instanceof RandomToken) {
                    if (token.getTokenName().equalsIgnoreCase("random()")) {
                        // Adds one decimal digit per unit of length, each taken from Math.random()
                        // * 10 truncated to 0 to 9. A length of 6 gives six digits; a length of 0,
                        // or -1 from an unreadable format, gives an empty string.
                        String result = "";
                        for (int i = 0; i < token.getLength(); i++) {
                            int num = (int) (Math.random() * 10);
                            result += num;
                        }
                        return result;
                    }
                }
            } else if (token.getTokenType() == TokenType.VARIABLE) {
                // The check uses containsKey, so a key mapped to null counts as present; without
                // notExistsVarError, a missing key reads as null.
                if (ctx.isNotExistsVarError() && !ctx.args.containsKey(token.getTokenName())) {
                    throw new NullPointerException("not exists '" + token.getTokenName() + "' var value");
                }
                Object val = ctx.args.get(token.getTokenName());
                // Date variables accept a Date, a String parsed by DateUtils.toDate, or a Long
                // taken as epoch milliseconds. Null and other types, including Integer, throw even
                // when notExistsVarError is off.
                if (token instanceof DateToken) {
                    Date date = null;
                    if (val instanceof Date) {
                        date = (Date)val;
                    }else if(val instanceof String){
                        date = DateUtils.toDate((String)val);
                    }else if(val instanceof Long){
                        date = new Date((long)val);
                    }else{
                        throw new RuntimeException("不支持的数据");
                    }
                    return DateUtils.formatJavaDate2String(date, DateStyle.of(token.getFormat(), false));
                }
                if (token instanceof TimestampToken) {
                    Date date = null;
                    if (val instanceof Date) {
                        date = (Date)val;
                    }else if(val instanceof String){
                        date = DateUtils.toDate((String)val);
                    }else if(val instanceof Long){
                        date = new Date((long)val);
                    }else{
                        throw new RuntimeException("不支持的数据");
                    }
                    return DateUtils.formatJavaDate2String(date, DateStyle.of(token.getFormat(), false));
                }
                if (token instanceof VariableToken) {
                    // VARCHAR, DECIMAL and INTEGER values are all rendered with toString, with
                    // null becoming an empty string, and then passed through fill. Only VARCHAR
                    // adds single quotes, and only when varcharSingleQuotes is on; the quotes go
                    // outside the filled text.
                    if (token.getJdbcType() == JdbcType.VARCHAR) {
                        if (ctx.isVarcharSingleQuotes()){
                            return "'" + StringUtils.fill(val == null ? "" : val.toString(), token.getAlign() == 'L', ' ', token.getLength()) + "'";
                        }else{
                            return StringUtils.fill(val == null ? "" : val.toString(), token.getAlign() == 'L', ' ', token.getLength());
                        }
                    } else if (token.getJdbcType() == JdbcType.DECIMAL) {
                        return StringUtils.fill(val == null ? "" : val.toString(), token.getAlign() == 'L', ' ', token.getLength());
                    } else if (token.getJdbcType() == JdbcType.INTEGER) {
                        return StringUtils.fill(val == null ? "" : val.toString(), token.getAlign() == 'L', ' ', token.getLength());
                    }
                }
            } else {
                // A TextToken keeps its text in format.
                return token.getFormat();
            }
            throw new RuntimeException("不支持的表达式");
        }

        /**
         * ${name, type=VARCHAR, format=L6}
         *
         * @param string
         * @return
         */
        public static Token getToken(String string) {
            // Parses a placeholder body of the form "name" or "name, option, option", where an
            // option is type=NAME or format=SPEC. The defaults are type VARCHAR, alignment 'R' and
            // length 0. The token class is chosen first by the name, since names ending in "()"
            // are functions, and then by the type.
            String tokenName = null;
            String functionName = null;
            String type = JdbcType.VARCHAR.name();
            JdbcType jdbcType = JdbcType.VARCHAR;
            String format = null;
            char align = 'R';
            int length = 0;
            // The name is everything before the first comma, trimmed. Options are trimmed too, but
            // their prefixes must match exactly, so "type = DATE" matches neither prefix and is
            // ignored.
            int nameIndex = string.indexOf(',');
            if (nameIndex > -1) {//是表达式
                tokenName = string.substring(0, nameIndex).trim();
                int beginPos = nameIndex + 1;
                int endPos = string.indexOf(',', beginPos);
                if (endPos > -1) {
                    String option = string.substring(beginPos, endPos).trim();
                    if (option.startsWith("type=")) {
                        type = option.substring("type=".length());
                    } else if (option.startsWith("format=")) {
                        format = option.substring("format=".length());
                    }
                } else {
                    String option = string.substring(beginPos).trim();
                    if (option.startsWith("type=")) {
                        type = option.substring("type=".length());
                    } else if (option.startsWith("format=")) {
                        format = option.substring("format=".length());
                    }
                }
                // Reads the second option; anything after a third comma is ignored. If the first
                // option ended the text, endPos was -1, so this pass starts at 0 and reads the
                // name again, which sets nothing unless the name itself starts with one of the
                // prefixes.
                beginPos = endPos + 1;
                endPos = string.indexOf(',', beginPos);
                if (endPos > -1) {
                    String option = string.substring(beginPos, endPos).trim();
                    if (option.startsWith("type=")) {
                        type = option.substring("type=".length());
                    } else if (option.startsWith("format=")) {
                        format = option.substring("format=".length());
                    }
                } else {
                    String option = string.substring(beginPos).trim();
                    if (option.startsWith("type=")) {
                        type = option.substring("type=".length());
                    } else if (option.startsWith("format=")) {
                        format = option.substring("format=".length());
                    }
                }
            } else {
                tokenName = string.trim();
            }
            if (tokenName.endsWith("()")) {
                functionName = tokenName;
            }
            // A type name must equal a JdbcType constant exactly, case included, so "varchar"
            // throws.
            if (type != null) {
                boolean found = false;
                for (JdbcType value : JdbcType.values()) {
                    if (value.name().equals(type)) {
                        found = true;
                        jdbcType = value;
                        break;
                    }
                }
                if (!found) {
                    throw new RuntimeException("无效的类型");
                }
            } else {
                jdbcType = JdbcType.VARCHAR;
            }
            if (format != null) {
                char[] chars = format.toCharArray();
                char c = chars[0];
                // "L6" gives align 'L' and length 6, and "R12" gives 'R' and 12. Any non-digit
                // after the letter sets length to -1, as in "L6x".
                if (c == 'L' || c == 'R') {
                    align = c;
                    for (int j = 1; j < chars.length; j++) {
                        char digit = chars[j];
                        if (!Character.isDigit(digit)) {
                            length = -1;
                            break;
                        }
                        length = length * 10 + Character.digit(digit, 10);
                    }
                } else if (Character.isDigit(c)) {
                    for (int j = 0; j < chars.length; j++) {
                        char digit = chars[j];
                        if (!Character.isDigit(digit)) {
                            length = -1;
                            break;
                        }
                        length = length * 10 + Character.digit(digit, 10);
                    }
                } else {
                    // Any other spec must be known to DateStyle.of; format becomes that style's
                    // pattern, and length becomes the pattern's length.
                    DateStyle dateStyle = DateStyle.of(format, false);
                    if (dateStyle == null) {
                        throw new IllegalArgumentException("不支持的格式" + format);
                    }
                    format = dateStyle.getFormat();
                    length = format.length();
                }
            }
            // Function names are compared ignoring case, and a type option is not used for them.
            // uuid() and currentTimestamp() ignore the format, random() stores align and length
            // from it, and sysdate() takes its pattern.
            if (functionName != null) {
                if (functionName.equalsIgnoreCase("uuid()")) {
                    return UuidToken.builder().tokenName(functionName).build();
                } else if (functionName.equalsIgnoreCase("random()")) {
                    return RandomToken.builder().tokenName(functionName).align(align).length(length).build();
                } else if (functionName.equalsIgnoreCase("currentTimestamp()")) {
                    return TimestampToken.builder().tokenName(functionName).tokenType(TokenType.FUNCTION).build();
                } else if (functionName.equalsIgnoreCase("sysdate()")) {
                    // Without a format, sysdate() and DATE variables use the pattern of
                    // DateStyle.SECOND_FORMAT2, and length is set to that pattern's length.
                    if (format == null) {
                        format = DateStyle.SECOND_FORMAT2.getFormat();
                    }
                    return DateToken.builder().tokenName(functionName).tokenType(TokenType.FUNCTION).format(format).length(format.length()).build();
                } else {
                    throw new IllegalArgumentException("不支持的格式" + format);
                }
            } else if (tokenName != null) {
                // DATE and TIMESTAMP get their own token classes. VARCHAR, INTEGER and DECIMAL
                // become a VariableToken, for which the format only supplied alignment and length.
                if (jdbcType == JdbcType.DATE) {
                    if (format == null) {
                        format = DateStyle.SECOND_FORMAT2.getFormat();
                    }
                    return DateToken.builder().tokenName(tokenName).tokenType(TokenType.VARIABLE).format(format).length(format.length()).build();
                } else if (jdbcType == JdbcType.TIMESTAMP) {
                    return TimestampToken.builder().tokenName(tokenName).tokenType(TokenType.VARIABLE).build();
                } else if (jdbcType == JdbcType.VARCHAR) {
                    return VariableToken.builder().tokenName(tokenName).tokenType(TokenType.VARIABLE).jdbcType(JdbcType.valueOf(type)).align(align).length(length).build();
                } else if (jdbcType == JdbcType.INTEGER) {
                    return VariableToken.builder().tokenName(tokenName).tokenType(TokenType.VARIABLE).jdbcType(JdbcType.valueOf(type)).align(align).length(length).build();
                } else {
                    return VariableToken.builder().tokenName(tokenName).tokenType(TokenType.VARIABLE).jdbcType(JdbcType.valueOf(type)).align(align).length(length).build();
                }
            } else {
                throw new IllegalArgumentException("不支持的格式" + format);
            }
        }

        /**
         * True only for a non-empty string in which every character passes Character.isDigit,
         * which also accepts non-ASCII digits; null and "" give false.
         */
        static boolean isDigit(String value) {
            if (value == null || value.isEmpty()) {
                return false;
            }
            for (char c : value.toCharArray()) {
                if (!Character.isDigit(c)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * UUID令牌
     */
    @Data
    @Builder
    @AllArgsConstructor(access = AccessLevel.PACKAGE)
    @ToString
    static class UuidToken implements Token {
        /**
         * Keeps the case written in the template, since value compares it ignoring case; all other
         * fields are fixed, so UuidTokens differ only in this name.
         */
        String tokenName;
        final boolean function = true;
        final TokenType tokenType = TokenType.FUNCTION;
        final char align = 'R';
        /**
         * 36 is the length of the string from UUID.randomUUID().toString().
         */
        final int length = 36;
        final String format = "";
        final JdbcType jdbcType = JdbcType.VARCHAR;
    }

    /**
     * 文本令牌
     */
    @Data
    @Builder
    @AllArgsConstructor(access = AccessLevel.PACKAGE)
    @ToString
    static class TextToken implements Token {
        /**
         * A text token has no name and no alignment; length is the text length and format is the
         * text itself, which value returns unchanged.
         */
        final String tokenName = "";
        final boolean function = false;
        final TokenType tokenType = TokenType.TEXT;
        final char align = ' ';
        int length;
        String format;
        final JdbcType jdbcType = JdbcType.VARCHAR;
    }

    /**
     * 时间戳表达
     */
    @Data
    @Builder
    @AllArgsConstructor(access = AccessLevel.PACKAGE)
    @ToString
    static class TimestampToken implements Token {
        String tokenName;
        /**
         * FUNCTION for currentTimestamp() and VARIABLE for a type=TIMESTAMP variable; isFunction
         * below is derived from it.
         */
        TokenType tokenType;
        final char align = 'R';
        /**
         * The width is derived from the fixed pattern yyyyMMddHHmmssSSS: 17 characters.
         */
        final int length = DateStyle.FILE_FORMAT2.getFormat().length();
        final String format = DateStyle.FILE_FORMAT2.getFormat();
        final JdbcType jdbcType = JdbcType.TIMESTAMP;

        @Override
        public boolean isFunction() {
            return this.tokenType == TokenType.FUNCTION;
        }
    }

    /**
     * 日期时间表达
     */
    @Data
    @Builder
    @AllArgsConstructor(access = AccessLevel.PACKAGE)
    @ToString
    static class DateToken implements Token {
        /**
         * Used for sysdate() and for type=DATE variables; format holds the date pattern and length
         * its character count.
         */
        String tokenName;
        TokenType tokenType;
        final char align = 'R';
        int length;
        String format;
        final JdbcType jdbcType = JdbcType.DATE;

        @Override
        public boolean isFunction() {
            return this.tokenType == TokenType.FUNCTION;
        }
    }

    /**
     * 随机数表达
     */
    @Data
    @Builder
    @AllArgsConstructor(access = AccessLevel.PACKAGE)
    @ToString
    static class RandomToken implements Token {
        /**
         * align and length come from the format spec; value reads only length, as the digit count.
         */
        String tokenName;
        final boolean function = true;
        final TokenType tokenType = TokenType.FUNCTION;
        char align = 'R';
        int length;
        final String format = "";
        final JdbcType jdbcType = JdbcType.INTEGER;
    }

    /**
     * 变量令牌
     */
    @Data
    @Builder
    @AllArgsConstructor(access = AccessLevel.PACKAGE)
    @ToString
    static class VariableToken implements Token {
        /**
         * jdbcType is VARCHAR, INTEGER or DECIMAL as built by getToken. format stays empty, since
         * the parsed spec only sets align and length.
         */
        String tokenName;
        TokenType tokenType;
        char align = 'R';
        int length;
        final String format = "";
        JdbcType jdbcType;

        @Override
        public boolean isFunction() {
            return this.tokenType == TokenType.FUNCTION;
        }
    }


    /**
     * Common read view of all token kinds; value dispatches on the concrete class and on
     * getTokenType.
     */
    public interface Token {
        String getTokenName();

        boolean isFunction();

        TokenType getTokenType();

        char getAlign();

        int getLength();

        String getFormat();

        JdbcType getJdbcType();
    }

    /**
     * value returns TEXT tokens as stored, recomputes FUNCTION tokens on each evaluation, and
     * reads VARIABLE tokens from the context arguments.
     */
    public enum TokenType {
        /**
         * 普通文本
         */
        TEXT,
        /**
         * 内置函数
         */
        FUNCTION,
        /**
         * 变量
         */
        VARIABLE;
    }

    /**
     * JDBC类型
     */
    public enum JdbcType {
        /**
         * Looked up by exact name from a type= option.
         */
        VARCHAR,
        INTEGER,
        DECIMAL,
        TIMESTAMP,
        DATE
    }

    /**
     * Runs with no arguments, so every VARCHAR, INTEGER or DECIMAL variable renders from an empty
     * string, while a DATE or TIMESTAMP variable throws.
     */
    public static String format(String format) {
        return format(format, true, false, false, new HashMap<>());
    }

    /**
     * Uses the cache and the default "${" and "}" delimiters; missing variables read as null, and
     * text values get no quotes.
     */
    public static String format(String format, Map<String, Object> args) {
        return format(format, true, false, false, args);
    }

    /**
     * 格式化
     * @param format 格式
     * @param useCache 使用缓存
     * @param notExistsVarError 不存在变量时报错
     * @param varcharSingleQuotes 字符型变量时使用单引号
     * @param args
     * @return
     */
    public static String format(String format, boolean useCache, boolean notExistsVarError, boolean varcharSingleQuotes, Map<String, Object> args) {
        // Fixes the delimiters to "${" and "}".
        return format(format, useCache, notExistsVarError, DELIMITER_PLACEHOLDER_BEGIN_STYLE1, DELIMITER_PLACEHOLDER_END_STYLE1, varcharSingleQuotes, args);
    }

    /**
     * 格式化
     * @param format 格式
     * @param useCache 使用缓存
     * @param notExistsVarError 不存在变量时报错
     * @param delimiterPlaceholderBegin 变量开始标记
     * @param delimiterPlaceholderEnd 变量结束标记
     * @param varcharSingleQuotes 字符变量使用单引号包围
     * @param args
     * @return
     */
    public static String format(String format, boolean useCache, boolean notExistsVarError, String delimiterPlaceholderBegin, String delimiterPlaceholderEnd, boolean varcharSingleQuotes, Map<String, Object> args) {
        ExpressionContext ctx = ExpressionContext.builder().expression(format).useCache(useCache).notExistsVarError(notExistsVarError)
                .delimiterPlaceholderBegin(delimiterPlaceholderBegin).delimiterPlaceholderEnd(delimiterPlaceholderEnd).varcharSingleQuotes(varcharSingleQuotes).build();
        // putAll copies the entries, so the caller's map is only read; a null map throws
        // NullPointerException.
        ctx.args.putAll(args);
        return ExpressionHelper.eval(ctx);
    }

    /**
     * 格式化
     * @param classpathFileName 模板类路径文件名
     * @param useCache 使用缓存
     * @param notExistsVarError 不存在变量时报错
     * @param delimiterPlaceholderBegin 变量开始标记
     * @param delimiterPlaceholderEnd 变量结束标记
     * @param args
     * @return
     */
    public static String render(String classpathFileName, boolean useCache, boolean notExistsVarError, String delimiterPlaceholderBegin, String delimiterPlaceholderEnd, Map<String, Object> args) throws IOException {
        // The name must start with "classpath*:". Otherwise, or when the resource is missing, a
        // FileNotFoundException is thrown. The bytes are decoded as UTF-8.
        String expression = Resources.readFileToString(VariableMessageFormatter.class.getClassLoader(), classpathFileName, "UTF-8");
        // Same as format, except that varcharSingleQuotes is not set here.
        ExpressionContext ctx = ExpressionContext.builder().expression(expression).useCache(useCache).notExistsVarError(notExistsVarError)
                .delimiterPlaceholderBegin(delimiterPlaceholderBegin).delimiterPlaceholderEnd(delimiterPlaceholderEnd).build();
        ctx.args.putAll(args);
        return ExpressionHelper.eval(ctx);
    }

    /**
     * Parses without evaluating. Only useCache and the delimiters matter to parsing, so the other
     * Setting values are fixed.
     */
    public static Expression parse(String format, boolean useCache, String delimiterPlaceholderBegin, String delimiterPlaceholderEnd) {
        Setting setting = new Setting(useCache, false, delimiterPlaceholderBegin, delimiterPlaceholderEnd, false);
        return ExpressionHelper.parse(format, setting);
    }

    /**
     * Parser switches, copied from an ExpressionContext in eval. The no-arg constructor keeps the
     * declared defaults, with cache and single quotes on; the all-args constructor takes the
     * fields in declaration order.
     */
    @Builder
    @AllArgsConstructor
    public static class Setting {
        public boolean useCache = true;
        public boolean notExistsVarError = false;
        public String delimiterPlaceholderBegin;
        public String delimiterPlaceholderEnd;
        public boolean varcharSingleQuotes = true;

        public Setting(){

        }
    }

    static class Resources {
        /**
         * 获取文件
         *
         * @param classLoader 类加载器
         * @param src         资源定位
         * @return
         */
        public static URL getFile(ClassLoader classLoader, String src) {
            // A null loader falls back to the current thread's context class loader.
            if (classLoader == null) classLoader = Thread.currentThread().getContextClassLoader();
            // Failures are reported on System.err and returned as null, which readFileToByteArray
            // turns into a FileNotFoundException.
            if (!src.startsWith("classpath*:")) {
                System.err.println("文件'" + src + "'不是有效的classpath*资源访问");
                return null;
            }
            // Two StringUtils helpers turn src into the resource name given to getResource.
            String path = StringUtils.deleteClassPathStar(src);
            String file = StringUtils.convertPackageToPath(path);
            URL url = classLoader.getResource(file);
            if (url == null) {
                System.err.println("文件'" + src + "'不存在");
                return null;
            }
            return url;
        }

        /**
         * 读取文件二进制
         *
         * @param classLoader 类加载器
         * @param src         文件
         * @return
         * @throws IOException
         */
        public static byte[] readFileToByteArray(ClassLoader classLoader, String src) throws IOException {
            // A missing or invalid resource is an IOException. The stream is closed in finally
            // whether or not reading succeeds, and is read to its end.
            URL url = getFile(classLoader, src);
            if (url == null) {
                throw new FileNotFoundException(src);
            }
            InputStream is = url.openStream();
            try {
                return is.readAllBytes();
            } finally {
                closeQuietly(is);
            }
        }

        /**
         * 读取文件字符串
         *
         * @param classLoader 类加载器
         * @param src         文件
         * @return
         * @throws IOException
         */
        public static String readFileToString(ClassLoader classLoader, String src, String encoding) throws IOException {
            // The encoding name goes to the String constructor, which throws
            // UnsupportedEncodingException, a kind of IOException, for an unknown name.
            return new String(readFileToByteArray(classLoader, src), encoding);
        }

        /**
         * 读取文件字符串
         *
         * @param src 文件
         * @return
         * @throws IOException
         */
        public static String readFileToString(String src, String encoding) throws IOException {
            // Uses the current thread's context class loader.
            return new String(readFileToByteArray(Thread.currentThread().getContextClassLoader(), src), encoding);
        }


        /**
         * Close errors are swallowed so they cannot replace the result or the exception of the
         * read in progress.
         */
        static void closeQuietly(Closeable closeable) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
