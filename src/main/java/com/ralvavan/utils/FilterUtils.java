/*
 * Composes predicates into a tree: each Filter holds child Filters and a strategy that decides how
 * their results combine. apply walks the children in insertion order and stops as soon as the
 * outcome is fixed. A Filter with no children accepts every input, whatever its strategy.
 */
package com.ralvavan.utils;

import java.util.ArrayList;
import java.util.List;

public class FilterUtils {

    public enum FilterStrategy {
        ALL, ANY, NONE, AT_LEAST
    }

    public static class Filter<T> implements CollectionsUtils.Predicate<T> {

        private FilterStrategy _strategy;
        private List<Filter<T>> _filters;
        /**
         * Only read under AT_LEAST; it stays at 1 unless the two-argument strategy sets it, so
         * AT_LEAST with the default count behaves like ANY.
         */
        private int _atLeasNumbertOfSatisfiedFilter = 1;

        public Filter() {
            strategy(FilterStrategy.ALL);
        }

        @Override
        public boolean apply(T input) {
            return processChainedFilters(input);
        }

        private boolean processChainedFilters(T input) {
            if (_filters == null || _filters.size() == 0) {
                return true;
            }

            int i = 0;

            // Example with AT_LEAST and a count of 2 over children giving true, false, true: i
            // becomes 1, stays 1, then reaches 2 at the third child and true is returned; NONE
            // returns false at the first match and ALL at the first miss.
            for (Filter<T> filter : _filters) {
                if (filter.apply(input)) {
                    i++;
                    if (_strategy == FilterStrategy.ANY) {
                        return true;
                    }

                    if (i >= _atLeasNumbertOfSatisfiedFilter && _strategy == FilterStrategy.AT_LEAST) {
                        return true;
                    }

                    if (_strategy == FilterStrategy.NONE) {
                        return false;
                    }
                } else {
                    if (_strategy == FilterStrategy.ALL) {
                        return false;
                    }
                }
            }

            // Reaching the end means success for ALL and NONE; ANY and AT_LEAST pass only
            // when enough children matched.
            return _strategy == FilterStrategy.ALL || _strategy == FilterStrategy.NONE
                    || (_strategy == FilterStrategy.AT_LEAST && i >= _atLeasNumbertOfSatisfiedFilter);
        }

        public Filter<T> addFilter(Filter<T> filter) {
            if (_filters == null) {
                _filters = new ArrayList<Filter<T>>();
            }

            _filters.add(filter);
            return this;
        }

        /**
         * Leaves the at-least count as it was, so switching strategy does not reset it.
         */
        public Filter<T> strategy(FilterStrategy strategy) {
            _strategy = strategy;
            return this;
        }

        public Filter<T> strategy(FilterStrategy strategy, int atLeasNumbertOfSatisfiedFilter) {
            _strategy = strategy;
            _atLeasNumbertOfSatisfiedFilter = atLeasNumbertOfSatisfiedFilter;
            return this;
        }
    }
}
