/*
 * Supplies the accumulators behind the catalogue's value aggregates. Each factory returns a fresh
 * object: add sees one feature's converted arguments, and getResult writes into the caller's
 * holder. ValueList keeps every non-null first argument and computes StdDev, Median, Mode,
 * Majority and Same from the whole list at the end. Sum keeps running totals for SUM, AVG and
 * WtAvg, and Proportion weighs values by overlapped area. COUNT, MIN and MAX use small anonymous
 * classes with a single running field.
 */
package com.zalberio.midev.language.misql.function;

import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.language.misql.literal.MapInfoSqlTypeConverter;

import org.locationtech.jts.geom.Geometry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The accumulators of the value aggregates. Null values are left out (but counted by COUNT(*));
 * an aggregate of no values is null, COUNT's is 0.
 */
final class Aggregates
{
    /**
     * Only the static factories are used; no instance is made.
     */
    private Aggregates()
    {
    }

    /** Adds each non-null first argument to a list; the result is computed from the list. */
    private abstract static class ValueList implements AggregateAccumulator
    {
        /**
         * One entry per non-null value in arrival order, so memory grows with the group size.
         */
        final List<AllType> m_values = new ArrayList<>();

        @Override
        public void add(AllType[] arguments)
        {
            if (!arguments[0].isNull())
            {
                // Stores a copy taken with getCopy rather than the argument holder itself.
                m_values.add(arguments[0].getCopy());
            }
        }

        @Override
        public void getResult(AllType result)
        {
            // Subclasses are reached only with at least one stored value, so they need no empty
            // check of their own.
            if (m_values.isEmpty())
            {
                result.setNull();
            }
            else
            {
                result(result);
            }
        }

        abstract void result(AllType result);

        double[] doubles()
        {
            final double[] d = new double[m_values.size()];
            for (int i = 0; i < d.length; i++)
            {
                d[i] = MapInfoSqlTypeConverter.toDouble(m_values.get(i));
            }
            return d;
        }

        /** @return the distinct values with their counts, in value order. */
        Map<AllType, Integer> counts()
        {
            // The tree map orders keys with the converter's compare, so values it compares as
            // equal share one key. Iteration runs from least to greatest.
            final Map<AllType, Integer> counts = new TreeMap<>(MapInfoSqlTypeConverter::compare);
            for (AllType value : m_values)
            {
                // merge starts a value at 1 and adds 1 per repeat. For example, the values 3, 5, 3
                // give {3=2, 5=1}.
                counts.merge(value, 1, Integer::sum);
            }
            return counts;
        }
    }

    /** A running sum (and count) of numbers, optionally weighted. */
    private static final class Sum implements AggregateAccumulator
    {
        private final boolean m_average;

        /**
         * Index of the weight argument, or -1 for the unweighted forms where every weight is 1.
         */
        private final int m_weightArgument;

        private double m_sum;

        private double m_weights;

        private int m_count;

        Sum(boolean average, int weightArgument)
        {
            m_average = average;
            m_weightArgument = weightArgument;
        }

        @Override
        public void add(AllType[] arguments)
        {
            // A row with a null value or a null weight is skipped entirely and adds to neither the
            // sum nor the count.
            if (arguments[0].isNull() || m_weightArgument >= 0 && arguments[m_weightArgument].isNull())
            {
                return;
            }
            final double weight = m_weightArgument < 0 ? 1 : arguments[m_weightArgument].getDouble();
            // For WtAvg, values 10 and 20 with weights 1 and 3 give a sum of 70 and weights of 4,
            // so the result is 17.5.
            m_sum += arguments[0].getDouble() * weight;
            m_weights += weight;
            m_count++;
        }

        @Override
        public void getResult(AllType result)
        {
            // A weighted average whose weights total 0 gives null instead of a division by zero. A
            // plain SUM checks only the count.
            if (m_count == 0 || m_average && m_weights == 0)
            {
                result.setNull();
            }
            else
            {
                result.setDouble(m_average ? m_sum / m_weights : m_sum);
            }
        }
    }

    /**
     * Counts every call of add whatever the arguments, so features with null values count too.
     */
    static AggregateAccumulator countAll()
    {
        return new AggregateAccumulator()
        {
            private int m_count;

            @Override
            public void add(AllType[] arguments)
            {
                m_count++;
            }

            @Override
            public void getResult(AllType result)
            {
                result.setInt(m_count);
            }
        };
    }

    /**
     * Counts only features whose first argument is not null.
     */
    static AggregateAccumulator count()
    {
        return new AggregateAccumulator()
        {
            private int m_count;

            @Override
            public void add(AllType[] arguments)
            {
                if (!arguments[0].isNull())
                {
                    m_count++;
                }
            }

            @Override
            public void getResult(AllType result)
            {
                result.setInt(m_count);
            }
        };
    }

    static AggregateAccumulator sum()
    {
        return new Sum(false, -1);
    }

    /**
     * AVG shares Sum with no weight argument, so m_weights equals the count and the result is the
     * plain mean.
     */
    static AggregateAccumulator avg()
    {
        return new Sum(true, -1);
    }

    static AggregateAccumulator weightedAvg()
    {
        // The weight is read from argument 1, which matches WtAvg's value-then-weight order.
        return new Sum(true, 1);
    }

    static AggregateAccumulator min()
    {
        return extreme(-1);
    }

    static AggregateAccumulator max()
    {
        return extreme(1);
    }

    /**
     * A sign of -1 flips the comparison so the same code keeps the least value. Because the test
     * is strictly greater, ties keep the first value seen.
     */
    private static AggregateAccumulator extreme(int sign)
    {
        return new AggregateAccumulator()
        {
            private AllType m_best;

            @Override
            public void add(AllType[] arguments)
            {
                if (!arguments[0].isNull()
                        && (m_best == null || sign * MapInfoSqlTypeConverter.compare(arguments[0], m_best) > 0))
                {
                    m_best = arguments[0].getCopy();
                }
            }

            @Override
            public void getResult(AllType result)
            {
                if (m_best == null)
                {
                    result.setNull();
                }
                else
                {
                    result.setValue(m_best, false);
                }
            }
        };
    }

    /** The sample standard deviation; null for fewer than two values. */
    static AggregateAccumulator stdDev()
    {
        return new ValueList()
        {
            @Override
            void result(AllType result)
            {
                final double[] d = doubles();
                // One value alone gives null because the sample divisor n - 1 would be 0.
                if (d.length < 2)
                {
                    result.setNull();
                    return;
                }
                // The mean is built term by term as v / n. For 2, 4, 6 the mean is 4 and the
                // squares sum to 8, so the result is sqrt(8 / 2) = 2.
                double mean = 0;
                for (double v : d)
                {
                    mean += v / d.length;
                }
                double squares = 0;
                for (double v : d)
                {
                    squares += (v - mean) * (v - mean);
                }
                result.setDouble(Math.sqrt(squares / (d.length - 1)));
            }
        };
    }

    static AggregateAccumulator median()
    {
        return new ValueList()
        {
            @Override
            void result(AllType result)
            {
                final double[] d = doubles();
                // Sorts the converted copy. For 1, 3, 4, 9 the middle index is 2, giving (3 + 4) /
                // 2 = 3.5; an odd count returns the middle element itself.
                java.util.Arrays.sort(d);
                final int middle = d.length / 2;
                result.setDouble(d.length % 2 == 1 ? d[middle] : (d[middle - 1] + d[middle]) / 2);
            }
        };
    }

    /** The most frequent value; the least of equally frequent ones. */
    static AggregateAccumulator mode()
    {
        return new ValueList()
        {
            @Override
            void result(AllType result)
            {
                final Map<AllType, Integer> counts = counts();
                // counts is never empty here, since the list holds at least one value whenever
                // result runs.
                final int most = Collections.max(counts.values());
                for (Map.Entry<AllType, Integer> entry : counts.entrySet())
                {
                    // Scanning in value order returns the least of any tied values. For example,
                    // 2, 2, 5, 5 gives 2.
                    if (entry.getValue() == most)
                    {
                        result.setValue(entry.getKey(), false);
                        return;
                    }
                }
            }
        };
    }

    /** The value held by more than half of the values, else null. */
    static AggregateAccumulator majority()
    {
        return new ValueList()
        {
            @Override
            void result(AllType result)
            {
                for (Map.Entry<AllType, Integer> entry : counts().entrySet())
                {
                    // Needs strictly more than half: 3 equal values out of 5 win, while 2 out of 4
                    // leave the result null.
                    if (entry.getValue() * 2 > m_values.size())
                    {
                        result.setValue(entry.getKey(), false);
                        return;
                    }
                }
                result.setNull();
            }
        };
    }

    /** The value when all values are equal, else null. */
    static AggregateAccumulator same()
    {
        return new ValueList()
        {
            @Override
            void result(AllType result)
            {
                // A single key under the converter's ordering means all values compare equal, and
                // the first stored value is returned.
                if (counts().size() == 1)
                {
                    result.setValue(m_values.get(0), false);
                }
                else
                {
                    result.setNull();
                }
            }
        };
    }

    /**
     * Sums value (times weight) times the part of the geometry's area that lies in the region;
     * ProportionAvg divides by the count of features, ProportionWtAvg by the sum of the
     * proportioned weights.
     */
    private static final class Proportion implements AggregateAccumulator
    {
        /**
         * 0 for ProportionSum, 1 for ProportionAvg and 2 for ProportionWtAvg. It selects both the
         * argument layout and the divisor.
         */
        private final int m_kind;

        private double m_sum;

        private double m_divisor;

        Proportion(int kind)
        {
            m_kind = kind;
        }

        @Override
        public void add(AllType[] arguments)
        {
            // With a weight at index 1, the geometry moves to index 2 and the region to index 3.
            final int geometryArgument = m_kind == 2 ? 2 : 1;
            for (AllType argument : arguments)
            {
                // Any null argument drops the whole row, which then adds nothing to the divisor
                // either.
                if (argument.isNull())
                {
                    return;
                }
            }
            final IFeatureGeometry geometry = arguments[geometryArgument].getFeatureGeometry();
            final Geometry g = GeometryFunctions.jts(geometry);
            // The region is put into the geometry's coordinate system before the two are compared
            // in JTS form.
            final Geometry region = GeometryFunctions.jts(
                    GeometryFunctions.inCoordSysOf(arguments[geometryArgument + 1].getFeatureGeometry(), geometry));
            // A geometry of zero area counts as 1 or 0 depending on whether it touches the region.
            // Otherwise the proportion is the overlap fraction: a 10 by 10 square half inside the
            // region gives 50 / 100 = 0.5.
            final double proportion = g.getArea() == 0 ? (g.intersects(region) ? 1 : 0)
                    : g.intersection(region).getArea() / g.getArea();
            final double weight = m_kind == 2 ? arguments[1].getDouble() : 1;
            m_sum += arguments[0].getDouble() * weight * proportion;
            // For ProportionWtAvg, value 8 with weight 2 and proportion 0.5 adds 8 to the sum and
            // 1 to the divisor. The other kinds add 1 to the divisor per row.
            m_divisor += m_kind == 2 ? weight * proportion : 1;
        }

        @Override
        public void getResult(AllType result)
        {
            // With no rows counted the result is null, even for ProportionSum, whose result
            // otherwise ignores the divisor.
            if (m_divisor == 0)
            {
                result.setNull();
            }
            else
            {
                result.setDouble(m_kind == 0 ? m_sum : m_sum / m_divisor);
            }
        }
    }

    static AggregateAccumulator proportionSum()
    {
        return new Proportion(0);
    }

    static AggregateAccumulator proportionAvg()
    {
        return new Proportion(1);
    }

    static AggregateAccumulator proportionWeightedAvg()
    {
        return new Proportion(2);
    }
}
