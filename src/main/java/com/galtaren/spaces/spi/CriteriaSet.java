package com.galtaren.spaces.spi;

import com.galtaren.spaces.Criteria;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Builds the conditions of space queries. A field that holds an array meets a condition when one
 * of its elements does. A string value written as "/pattern/" is a regular expression that the
 * field's text must contain a match of.
 */
public class CriteriaSet {

    /**
     * The comparison of a field's value with a given value.
     */
    private interface Test {
        boolean test(Object stored);
    }

    /**
     * A path that yields no values never matches, since the loop has nothing to test.
     */
    private static Criteria field(final String path, final Test test) {
        return new Criteria() {
            public boolean matches(Map<String, Object> document) {
                for (Object stored : valuesAt(document, path)) {
                    if (test.test(stored)) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    public Criteria is(String field, final Object value) {
        // The string needs at least two characters, so "/" alone is compared as plain text, while
        // "//" gives an empty pattern that any non-null value matches.
        if (value instanceof String && ((String) value).length() > 1
                && ((String) value).startsWith("/") && ((String) value).endsWith("/")) {
            String text = (String) value;
            // A bad expression throws PatternSyntaxException here, when the criteria is built, not
            // when documents are matched.
            final Pattern pattern = Pattern.compile(text.substring(1, text.length() - 1));
            return field(field, new Test() {
                public boolean test(Object stored) {
                    // find looks for a match anywhere in the text, so "/ab/" matches "xaby"; use ^
                    // and $ for a whole match.
                    return stored != null && pattern.matcher(stored.toString()).find();
                }
            });
        }
        return field(field, new Test() {
            public boolean test(Object stored) {
                return Criteria.same(stored, value);
            }
        });
    }

    public Criteria notEquals(final String field, final Object value) {
        // This negates the whole field test: an array with any equal element fails, and a path
        // with no values passes.
        final Criteria is = is(field, value);
        return new Criteria() {
            public boolean matches(Map<String, Object> document) {
                return !is.matches(document);
            }
        };
    }

    public Criteria greaterThan(String field, final Object value) {
        return field(field, new Test() {
            public boolean test(Object stored) {
                // A null stored value never passes this or the other range tests.
                return stored != null && Criteria.compare(stored, value) > 0;
            }
        });
    }

    public Criteria greaterThanEquals(String field, final Object value) {
        return field(field, new Test() {
            public boolean test(Object stored) {
                return stored != null && Criteria.compare(stored, value) >= 0;
            }
        });
    }

    public Criteria lessThan(String field, final Object value) {
        return field(field, new Test() {
            public boolean test(Object stored) {
                return stored != null && Criteria.compare(stored, value) < 0;
            }
        });
    }

    public Criteria lessThanEquals(String field, final Object value) {
        return field(field, new Test() {
            public boolean test(Object stored) {
                return stored != null && Criteria.compare(stored, value) <= 0;
            }
        });
    }

    public Criteria in(String field, Object... values) {
        // Passing null as the whole array gives an empty list, so this criteria never matches and
        // notIn always does.
        final List<Object> list = values == null ? Arrays.asList() : Arrays.asList(values);
        return field(field, new Test() {
            public boolean test(Object stored) {
                for (Object value : list) {
                    if (Criteria.same(stored, value)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public Criteria notIn(String field, Object... values) {
        final Criteria in = in(field, values);
        return new Criteria() {
            public boolean matches(Map<String, Object> document) {
                return !in.matches(document);
            }
        };
    }

    /**
     * @param exists true: the field must be present and not null; false: it must be absent or null
     */
    public Criteria exists(final String field, final boolean exists) {
        return new Criteria() {
            public boolean matches(Map<String, Object> document) {
                boolean found = false;
                for (Object stored : valuesAt(document, field)) {
                    // Every value is looked at; one non-null element of an array is enough to
                    // count as present.
                    found |= stored != null;
                }
                return found == exists;
            }
        };
    }

    public Criteria and(final Criteria... criteria) {
        return new Criteria() {
            public boolean matches(Map<String, Object> document) {
                for (Criteria c : criteria) {
                    // Null entries are skipped, and with no entries left this matches every
                    // document.
                    if (c != null && !c.matches(document)) {
                        return false;
                    }
                }
                return true;
            }
        };
    }

    public Criteria or(final Criteria... criteria) {
        return new Criteria() {
            public boolean matches(Map<String, Object> document) {
                for (Criteria c : criteria) {
                    // Null entries are skipped, and with no entries left this matches no document.
                    if (c != null && c.matches(document)) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

}
