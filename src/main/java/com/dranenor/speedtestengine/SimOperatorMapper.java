package com.dranenor.speedtestengine;

/**
 * Interface that defines the operations needed to implement a result filter.
 */

public interface SimOperatorMapper {
    /**
     * Indicates if this is an active result filter.
     *
     * @return boolean value indicating if this filter should have apply called
     */
    boolean isActive();

    /**
     * Applies this filter to the given operator.
     *
     * @param simOperator the operator to filter
     * @return the filtered operator
     */
    SimOperator apply(SimOperator simOperator);
}
