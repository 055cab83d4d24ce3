package com.jalverex.connector.sapis.expression;

import com.google.re2j.Matcher;
import com.google.re2j.Pattern;

import org.apache.camel.CamelExecutionException;
import org.apache.camel.Exchange;
import org.apache.camel.ExpressionIllegalSyntaxException;
import org.apache.camel.RuntimeCamelException;
import org.apache.camel.builder.SimpleBuilder;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility that evaluates Camel Simple Expressions into the requested Java type.
 *
 */
public class CommonCamelExpressionEvaluator {

    private static final Logger LOG = LoggerFactory.getLogger(CommonCamelExpressionEvaluator.class);
    /**
     * The whole input must match, so any text containing a "${...}" anywhere counts as an
     * expression; a literal with no "${" is returned unevaluated.
     */
    private static final String CAMEL_EXPRESSION_REGEX = ".*\\$\\{.*\\}.*";
    private static final Pattern CAMEL_EXPRESSION_PATTERN = Pattern.compile(CAMEL_EXPRESSION_REGEX, Pattern.DOTALL);

    private CommonCamelExpressionEvaluator() {
    }

    /**
     * Read an input and determine if it is a Camel Expression and if so, then evaluate it and return its String result.
     *
     * @param input String input which may or may not be a Camel Expression
     * @param exchange Camel Exchange context object
     * @return String result of input evaluation, or the input itself, if not a Camel Expression
     */
    public static String evaluateInputAsString(String input, Exchange exchange) {
        return evaluateInput(input, exchange, String.class, input);
    }

    /**
     * Read an input and determine if it is a Camel Expression and if so, then evaluate it and return result as
     * the requested class type.
     *
     * @param input String input which may or may not be a Camel Expression
     * @param exchange Camel Exchange context object
     * @param outputClazz Class type of the return object.
     * @param defaultValue default return value if the input string is blank or not a camel expression
     * @param <T> Type of the return object.
     * @return result of input evaluation, or the defaultValue, if not a Camel Expression
     * @throws RuntimeCamelException if the evaluation fails
     */
    public static <T> T evaluateInput(String input, Exchange exchange, Class<T> outputClazz, T defaultValue) {
        // Blank input (null, empty or whitespace only) never reaches the parser and yields the
        // default, which for evaluateInputAsString is the input itself.
        if (StringUtils.isBlank(input)) {
            return defaultValue;
        }

        Matcher matcher = CAMEL_EXPRESSION_PATTERN.matcher(input);
        if (matcher.matches()) {
            // A new builder is made per call, so the expression is parsed on every evaluation.
            SimpleBuilder simpleBuilder = new SimpleBuilder(input);
            LOG.debug("Found a Camel Expression match, evaluating...");
            T evaluationResult = null;
            try {
                evaluationResult = simpleBuilder.evaluate(exchange, outputClazz);
            } catch (ExpressionIllegalSyntaxException syntaxException) {
                throw new RuntimeCamelException("ExpressionIllegalSyntaxException: " + syntaxException.getMessage(), syntaxException);
            } catch (CamelExecutionException camelExecutionException) {
                // The cause's message is preferred because the wrapping exception's own message is
                // usually less specific; the original exception is still kept as the cause.
                String exceptionCause = camelExecutionException.getCause() != null ?
                    camelExecutionException.getCause().getMessage() : camelExecutionException.getMessage();
                throw new RuntimeCamelException("CamelExecutionException: " + exceptionCause, camelExecutionException);
            } catch(Exception e) {
                throw new RuntimeCamelException(e.getMessage(), e);
            }
            return evaluationResult;
        } else {
            LOG.debug("Input field is not a Camel Expression, returning as-is");
            // Non-matching input returns the default, not the input, unless the caller passed the
            // input as the default.
            return defaultValue;
        }
    }

}
