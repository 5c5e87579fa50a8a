package com.ralvavan.utils.dao;

import java.util.List;

/**
 * T is the model type and C the criteria type taken by find; ids are always passed as strings.
 */
@SuppressWarnings("UnusedDeclaration")
public interface IRepository<T, C> {

    /**
     * Return all datas
     *
     * @return List<T>
     */
	List<T> getAll();

    /**
     * Save a model
     *
     * @param model the model to save
     * @return result boolean
     */
	boolean save(T model);

    /**
     * Return a model specifying id
     *
     * @param id
     * @return T
     */
	T findOneById(String id);

    /**
     * Return a model specifying criteria
     *
     * @param criteria
     * @return List<T>
     */
	List<T> find(C criteria);

    /**
     * Delete a model
     *
     * @param model
     * @return boolean
     */
	boolean delete(T model);
	
}
