/*
 * Tests the chainable ValidatorHelper. create takes a value and a field name, each rule method
 * returns the helper, and validat throws a ValidatorException whose getError text starts with the
 * field name when a rule fails. The tests check one passing and one failing value per rule. They
 * also check that null and non-string values pass the string rules, that length bounds are
 * inclusive, that all failures are joined in order, and that object runs bean validation on beans
 * and collections.
 */
package com.caltadex.core.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;
import java.util.Map;

import javax.validation.constraints.NotNull;

import org.junit.Test;

public class ValidatorHelperTest {

	/**
	 * Returns the error text of the expected exception; fail throws an AssertionError when validat
	 * passes, so the return after it is never reached.
	 */
	private static String fails(ValidatorHelper helper) {
		try {
			helper.validat();
		} catch (ValidatorException e) {
			return e.getError();
		}
		fail("expected a ValidatorException");
		return null;
	}

	@Test
	public void eachValidatorPassesGoodValueAndRejectsBadOne() {
		// For range, 5 lies inside 1 to 10 and 11 outside it; number rejects 1. because no digit
		// follows the point.
		Object[][] cases = {
				// value that passes, value that fails, validator
				{"abc", "abcdef", "length"}, {"a@b.cn", "a@b", "email"}, {"https://h.org/x?y=1", "h.org", "url"},
				{"Ab", "A1", "alpha"}, {"A1b", "A-1", "alphaAndNumber"}, {"AB", "Ab", "upperAlpha"},
				{"ab", "aB", "lowerAlpha"}, {"-1.5", "1.", "number"}, {5, 11, "range"}, {"x", null, "notNull"},
				{"a12", "a1x", "regexp"}};
		for (Object[] c : cases) {
			create(c[0], (String) c[2]).validat();
			String error = fails(create(c[1], (String) c[2]));
			// Only the prefix is checked, since each rule adds its own message after it.
			assertEquals(c[2] + " message", true, error.startsWith("v校验失败:"));
		}
	}

	/**
	 * length allows 1 to 3 and range 1 to 10; any kind not matched falls to the regexp rule, which
	 * needs an a followed by at least one digit.
	 */
	private static ValidatorHelper create(Object value, String kind) {
		ValidatorHelper h = ValidatorHelper.create(value, "v");
		switch (kind) {
		case "length": return h.length(1, 3);
		case "email": return h.email();
		case "url": return h.url();
		case "alpha": return h.alpha();
		case "alphaAndNumber": return h.alphaAndNumber();
		case "upperAlpha": return h.upperAlpha();
		case "lowerAlpha": return h.lowerAlpha();
		case "number": return h.number();
		case "range": return h.range(1, 10);
		case "notNull": return h.notNull();
		default: return h.regexp("a\\d+");
		}
	}

	@Test
	public void nullAndOtherTypesPassAndLengthBoundsAreInclusive() {
		// null passes every rule other than notNull, and the Integer 42 passes string rules such
		// as length and email.
		ValidatorHelper.create(null, "v").length(1, 2).email().url().alpha().number().validat();
		ValidatorHelper.create(42, "v").length(5, 6).email().lowerAlpha().validat();
		ValidatorHelper.create("ab", "v").length(2, 2).validat();
		// ab has length 2, outside 3 to 4, while length(2,2) above passed.
		assertEquals("v校验失败:长度不在有效的范围(3,4)内", fails(ValidatorHelper.create("ab", "v").length(3, 4)));
	}

	@Test
	public void everyFailureIsJoinedInOrder() {
		// ab1 fails alpha, and fails length because 3 exceeds 2, but passes alphaAndNumber, so two
		// messages are joined with a semicolon in call order.
		assertEquals("v校验失败:表达式(ab1)不符合数据格式;长度不在有效的范围(1,2)内",
				fails(ValidatorHelper.create("ab1", "v").alpha().length(1, 2).alphaAndNumber()));
	}

	public static class Person {
		@NotNull
		private String name;

		@Override
		public String toString() {
			return "Person";
		}
	}

	@Test
	public void objectRunsBeanValidationOnBeansAndCollections() {
		String error = fails(ValidatorHelper.create(List.of(new Person()), "v").object());
		assertTrue(error, error.startsWith("v校验失败:Person(") && error.endsWith(")"));
		// A list of plain strings has nothing to validate and passes.
		ValidatorHelper.create(List.of("not a framework bean"), "v").object().validat();
		// a later plain element or map value does not hide the failure
		fails(ValidatorHelper.create(List.of(new Person(), "x"), "v").object());
		fails(ValidatorHelper.create(Map.of(new Person(), "x"), "v").object());
	}
}
