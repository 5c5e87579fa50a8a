package com.ralvavan.utils.dao;

/**
 * Converts a source object (a database row, a JSON node...) into a model object.
 */
@SuppressWarnings("UnusedDeclaration")
public interface IMapper<S, T>
{
    /**
     * Convert the source into a model
     *
     * @param source the source object
     * @return the model
     */
    public T convert(S source);
}
