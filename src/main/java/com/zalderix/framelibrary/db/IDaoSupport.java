/*
 * Per-entity contract: a batch insert and an entry point to the query builder.
 */
package com.zalderix.framelibrary.db;

import java.util.List;

/**
 * 类描述：数据库操作接口，表名为实体类名，列为实体的字段
 */
public interface IDaoSupport<T> {

    void insert(List<T> datas);

    QuerySupport<T> querySupport();
}
