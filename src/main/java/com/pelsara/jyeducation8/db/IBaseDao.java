/*
 * Declares generic insert, delete, update and query operations for entity type T.
 */
package com.pelsara.jyeducation8.db;

import java.util.List;

public interface IBaseDao<T> {
    long insert(T entity);
    int delete(T where);
    int update(T entity, T where);
    List<T> query(T where);
    List<T> query(T where, String orderBy, Integer startIndex, Integer limit);
}
